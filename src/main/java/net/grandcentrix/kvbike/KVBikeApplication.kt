/*
 * Sets up the analytics tracker through Injection once, when the app process starts.
 */
package net.grandcentrix.kvbike

import androidx.multidex.MultiDexApplication

class KVBikeApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        Injection.initializeTracker(this)
    }
}
