/*
 * A mutable map place, with every field defaulting to null, that hands its coordinates to the Maps
 * clustering library as a ClusterItem position.
 */
package net.grandcentrix.kvbike.data.pojo

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * Equality and hashing, as a data class, cover all constructor properties, including both lists.
 */
data class Place(
        var uid: Int? = null,
        var lat: Double? = null,
        var lng: Double? = null,
        var bike: Boolean? = null,
        var name: String? = null,
        var address: String? = null,
        var spot: Boolean? = null,
        var number: Int? = null,
        var bikes: Int? = null,
        var bike_racks: Int? = null,
        var free_racks: Int? = null,
        var free_special_racks: Int? = null,
        var maintenance: Boolean? = null,
        var terminal_type: String? = null,
        var bike_list: List<BikeList>? = null,
        var bike_numbers: List<String>? = null,
        var place_type: String? = null,
        var rack_locks: Boolean? = null) : ClusterItem {

    /**
     * Builds a new LatLng on each call and throws NullPointerException if lat or lng is still
     * null, so both must be set before the position is read.
     */
    override fun getPosition() = LatLng(lat!!, lng!!)

}
