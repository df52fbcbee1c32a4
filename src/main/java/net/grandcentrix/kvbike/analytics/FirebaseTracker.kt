/*
 * Sends each tracked event and its parameter bundle to Firebase Analytics, through the instance
 * fetched once from the context at construction.
 */
package net.grandcentrix.kvbike.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker(context: Context) : Tracker {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun trackEvent(event: String, value: Bundle) {
        firebaseAnalytics?.logEvent(event, value)
    }


}
