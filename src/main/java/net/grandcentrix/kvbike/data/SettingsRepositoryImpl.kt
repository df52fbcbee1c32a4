/*
 * Keeps the app version in shared preferences under one key. Writes use apply, so they are saved
 * in the background, and reads return 0 when nothing was stored.
 */
package net.grandcentrix.kvbike.data

import android.content.SharedPreferences

class SettingsRepositoryImpl(private val sharedPreferences: SharedPreferences): SettingsRepository {

    private val PREFS_VERSION_CODE = "PREFS_VERSION_CODE"

    override fun setAppVersion(version: Int) {
        sharedPreferences.edit().putInt(PREFS_VERSION_CODE, version).apply()
    }

    override fun getAppVersion(): Int {
        return sharedPreferences.getInt(PREFS_VERSION_CODE, 0)
    }

}
