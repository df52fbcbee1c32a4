/*
 * Contract for loading a city's bikes and a domain's flex zone. Results arrive through callbacks
 * that report either the data or that none is available, and refreshBikes asks for fresh bike
 * data.
 */
package net.grandcentrix.kvbike.data

import net.grandcentrix.kvbike.data.pojo.Place

import org.json.JSONObject

interface BikeRepository {

    fun getBikes(cityId: Int, callback: BikeCallback)

    fun getFlexZone(domain: String, callback: FlexZoneCallback)

    fun refreshBikes()

    interface BikeCallback {
        fun onBikesLoaded(bikes: List<Place>)

        fun onNoBikesAvailable()
    }

    interface FlexZoneCallback {
        fun onFlexZoneLoaded(flexZone: JSONObject)

        fun onNoFlexZoneAvailable()
    }

}
