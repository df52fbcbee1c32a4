/*
 * A city's bike counts and places; every field defaults to null.
 */
package net.grandcentrix.kvbike.data.pojo

data class City(
    var uid: Int? = null,
    var setPointBikes: Int? = null,
    var availableBikes: Int? = null,
    var places: List<Place?>? = null
)
