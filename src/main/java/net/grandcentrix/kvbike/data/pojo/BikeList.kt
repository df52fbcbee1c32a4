/*
 * Holds one bike's fields, each nullable with a null default, so unset values stay null.
 */
package net.grandcentrix.kvbike.data.pojo

data class BikeList(
    var number: String? = null,
    var bikeType: Int? = null,
    var lockTypes: List<String?>? = null,
    var active: Boolean? = null,
    var state: String? = null,
    var electricLock: Boolean? = null,
    var boardcomputer: Long? = null
)
