/*
 * Contract for recording analytics events by name with a bundle of parameters; Event holds the
 * fixed event names.
 */
package net.grandcentrix.kvbike.analytics

import android.os.Bundle

interface Tracker {

    fun trackEvent(event: String, value: Bundle)

    enum class Event(val event: String) {
        REPORT_PROBLEM("report_problem"),
        BUTTON_CLICKED("button_clicked"),
        PERMISSION("permission")
    }

}
