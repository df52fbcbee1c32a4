/*
 * Stores flex zones in SharedPreferences as JSON strings under a key of "FLEXZONE_" plus the
 * domain, so setFlexZone and getFlexZone must build the same key to find each other's data.
 */
package net.grandcentrix.kvbike.data.local

import android.content.SharedPreferences

import net.grandcentrix.kvbike.data.BikeRepository
import net.grandcentrix.kvbike.data.network.BikeDataSource

import org.json.JSONObject

/**
 * Handles reading and writing of bike data in the shared preferences storage
 */
class LocalBikeDataSource(private val sharedPreferences: SharedPreferences) : BikeDataSource {

    override fun getAllBikes(callback: BikeRepository.BikeCallback) {
        TODO("Implement me")
    }

    override fun getBikesByCity(cityId: Int, callback: BikeRepository.BikeCallback) {
        TODO("Implement me")
    }

    override fun getFlexZone(domain: String, callback: BikeRepository.FlexZoneCallback) {
        sharedPreferences.getString("FLEXZONE_" + domain, null).let {
            // A missing key gives null from getString, so both absent and empty entries report no
            // flex zone.
            if (it.isNullOrEmpty()) {
                callback.onNoFlexZoneAvailable()
            } else {
                callback.onFlexZoneLoaded(JSONObject(it))
            }
        }
    }

    override fun setFlexZone(domain: String, flexZone: JSONObject) {
        // apply writes to disk asynchronously, but the in-memory preferences return the new value
        // to a following read at once.
        sharedPreferences.edit().putString("FLEXZONE_" + domain, flexZone.toString()).apply()
    }
}
