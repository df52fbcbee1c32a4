/*
 * Stores the app version number as an integer and reads it back.
 */
package net.grandcentrix.kvbike.data

interface SettingsRepository {

    fun setAppVersion(version: Int)

    fun getAppVersion(): Int

}
