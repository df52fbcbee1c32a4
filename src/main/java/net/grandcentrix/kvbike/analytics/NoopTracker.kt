/*
 * Tracker that sends nothing and only writes each event to the log.
 */
package net.grandcentrix.kvbike.analytics

import android.os.Bundle

import timber.log.Timber

class NoopTracker : Tracker {
    override fun trackEvent(event: String, value: Bundle) {
        Timber.i("Not tracking: $event $value")
    }
}
