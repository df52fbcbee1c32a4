/*
 * Asks the user to confirm reporting a problem with one bike, whose id comes in through the
 * fragment arguments and is shown in the title. The host must implement OnReportProblem; it is
 * stored on attach and cleared on detach. Confirming logs a report_problem event with value "call"
 * and then notifies the host, while cancelling logs the same event with value "cancel".
 */
package net.grandcentrix.kvbike

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import net.grandcentrix.kvbike.analytics.Tracker

/**
 * Argument key shared by newInstance, which writes the id, and onCreate, which reads it back.
 */
private const val ARG_BIKE_ID = "ARG_BIKE_ID"

class ReportProblemFragment : DialogFragment() {

    private var bikeId: String? = null
    private var listener: OnReportProblem? = null

    interface OnReportProblem {
        fun onReportProblem()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments bikeId stays null, and the title is formatted with null.
        arguments?.let {
            bikeId = it.getString(ARG_BIKE_ID)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnReportProblem) {
            listener = context
        } else {
            // Throws as soon as the fragment is attached to a host that could not receive the
            // confirmation.
            throw RuntimeException(context.toString() + " must implement OnReportProblem")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)

        builder.setMessage(R.string.dialog_report_problem_message)
                .setTitle(getString(R.string.dialog_report_problem_title, bikeId))
                .setPositiveButton(R.string.dialog_report_problem_confirm_button) { _, _ ->
                    Injection.provideTracker()?.trackEvent(Tracker.Event.REPORT_PROBLEM.event, Bundle().apply {
                        putString("value", "call")
                    })
                    // The event is logged before the host is notified.
                    listener?.onReportProblem()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    Injection.provideTracker()?.trackEvent(Tracker.Event.REPORT_PROBLEM.event, Bundle().apply {
                        putString("value", "cancel")
                    })
                }

        return builder.create()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so a detached fragment does not hold on to it.
        listener = null
    }

    companion object {

        @JvmStatic
        fun newInstance(bikeId: String) =
                ReportProblemFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_BIKE_ID, bikeId)
                    }
                }
    }
}
