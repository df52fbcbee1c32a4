/*
 * Common contract for bike and flex zone sources; results come back through BikeRepository
 * callbacks instead of return values.
 */
package net.grandcentrix.kvbike.data.network

import net.grandcentrix.kvbike.data.BikeRepository

import org.json.JSONObject

interface BikeDataSource {

    fun getAllBikes(callback: BikeRepository.BikeCallback)

    fun getBikesByCity(cityId : Int, callback: BikeRepository.BikeCallback)

    fun getFlexZone(domain: String, callback: BikeRepository.FlexZoneCallback)

    fun setFlexZone(domain: String, flexZone: JSONObject)

}
