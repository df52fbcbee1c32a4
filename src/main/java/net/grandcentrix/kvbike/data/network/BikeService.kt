/*
 * Declares the Retrofit endpoints: two return bike data parsed into BikeResponse, one narrowed by
 * a city query parameter, and the flex zone endpoint returns the raw body for manual JSON parsing.
 */
package net.grandcentrix.kvbike.data.network

import net.grandcentrix.kvbike.data.pojo.BikeResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit service fetching the current location of available bikes from Nextbike
 */
interface BikeService {
    @GET("maps/nextbike-live.json")
    fun getAllBikes(): Call<BikeResponse>

    @GET("maps/nextbike-live.json")
    fun getBikesFromCity(@Query("city") id: Int): Call<BikeResponse>

    @GET("api/getFlexzones.json")
    fun getFlexZones(@Query("domain") domain: String): Call<ResponseBody>
}
