/*
 * Shows an info dialog about e-bikes with a title, an explanatory text, the electric marker icon
 * and one OK button whose handler does nothing, so pressing it just closes the dialog. newInstance
 * creates the fragment without arguments.
 */
package net.grandcentrix.kvbike

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

class EbikeInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached.
        val builder = AlertDialog.Builder(context!!)

        builder.setMessage(R.string.dialog_report_problem_message)
                .setTitle(R.string.dialog_ebike_info_title)
                .setMessage(R.string.dialog_ebike_info_text)
                .setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_marker_elektro))
                .setPositiveButton(android.R.string.ok) { _, _ ->

                }

        return builder.create()
    }

    companion object {

        fun newInstance(): EbikeInfoDialog {
            return EbikeInfoDialog()
        }
    }
}
