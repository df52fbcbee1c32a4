package net.grandcentrix.kvbike.util

import android.view.View

import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    interface SnackBarConfigurator {
        fun configure(snackbar: Snackbar)
    }

    /**
     * Without a view, e.g. once the fragment's view is gone, nothing is shown.
     */
    fun show(view: View?, text: String, duration: Int) {
        view?.let { Snackbar.make(it, text, duration).show() }
    }

    /**
     * The configurator runs before show, so what it sets is in place when the snackbar appears;
     * without a view it is not called.
     */
    fun show(view: View?, textId: Int, duration: Int, configurator: SnackBarConfigurator) {
        view?.let {
            val snackbar = Snackbar.make(it, textId, duration)
            configurator.configure(snackbar)
            snackbar.show()
        }
    }
}
