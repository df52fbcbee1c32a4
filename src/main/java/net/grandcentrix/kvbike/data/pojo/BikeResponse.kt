/*
 * Top of the nesting: countries hold cities, which hold places.
 */
package net.grandcentrix.kvbike.data.pojo

data class BikeResponse(
    val countries: List<Country?>? = null
)
