/*
 * A country's cities plus hotline text; every field defaults to null.
 */
package net.grandcentrix.kvbike.data.pojo

data class Country(
    var cities: List<City?>? = null,
    var hotline: String? = null,
    var country: String? = null
)
