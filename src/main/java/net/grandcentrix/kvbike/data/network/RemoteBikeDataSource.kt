/*
 * Fetches bike places and flex zones through BikeService, enqueuing each request asynchronously
 * and turning its outcome into a call on the BikeRepository callback passed in. Bike responses
 * arrive as a countries, cities and places tree that is either flattened or narrowed to one city,
 * with null entries dropped. Transport failures are logged and reported as no data, while an
 * unsuccessful city request retries as a full fetch. Flex zones are taken from the response's
 * geojson node, and storing them is not supported by this source.
 */
package net.grandcentrix.kvbike.data.network

import net.grandcentrix.kvbike.data.BikeRepository
import net.grandcentrix.kvbike.data.pojo.BikeResponse
import net.grandcentrix.kvbike.data.pojo.Place

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class RemoteBikeDataSource(private val bikeService: BikeService) : BikeDataSource {

    /**
     * Only a local source can store flex zones; calling this on the remote source always throws.
     */
    override fun setFlexZone(domain: String, flexZone: JSONObject) {
        throw IllegalStateException("Can't set flexzone remote")
    }

    override fun getAllBikes(callback: BikeRepository.BikeCallback) {
        bikeService.getAllBikes().enqueue(object : Callback<BikeResponse> {
            override fun onFailure(call: Call<BikeResponse>?, t: Throwable?) {
                // Transport errors such as a missing connection land here; they are logged and
                // reported as an absence of bikes.
                Timber.e(t)
                callback.onNoBikesAvailable()
            }

            override fun onResponse(call: Call<BikeResponse>?, response: Response<BikeResponse>?) {
                if (response != null && response.isSuccessful) {
                    val bikeResponse = response.body()

                    val places = mutableListOf<Place>()

                    // Walks every country, city and place, skipping null nodes at each level, so a
                    // body with no countries delivers an empty list rather than an error.
                    bikeResponse?.countries?.let {

                        for (country in it) {
                            country?.cities?.let {
                                for (city in it) {
                                    city?.places?.let {
                                        for (place in it) {
                                            place?.let { places.add(it) }
                                        }
                                    }

                                }
                            }
                        }

                    }

                    callback.onBikesLoaded(places)

                } else if (response != null) {
                    callback.onNoBikesAvailable()
                }
            }
        })
    }

    override fun getBikesByCity(cityId: Int, callback: BikeRepository.BikeCallback) {
        bikeService.getBikesFromCity(cityId).enqueue(object : Callback<BikeResponse> {
            override fun onFailure(call: Call<BikeResponse>?, t: Throwable?) {
                Timber.e(t)
                callback.onNoBikesAvailable()
            }

            override fun onResponse(call: Call<BikeResponse>?, response: Response<BikeResponse>?) {
                if (response != null && response.isSuccessful) {
                    val bikeResponse = response.body()
                    // Keep only the places of the requested city that have a name and a position
                    val bikes = mutableListOf<Place>()

                    // Picks the first country that lists a city with this uid, then that city; if
                    // none matches, bikes stays empty and an empty list is delivered.
                    bikeResponse?.countries
                            ?.firstOrNull {
                                it?.cities?.any { it?.uid == cityId } ?: false
                            }
                            ?.cities
                            ?.find { it?.uid == cityId }
                            ?.places
                            ?.filterNotNull()
                            ?.filterTo(bikes) { it.name != null && it.lat != null && it.lng != null }

                    callback.onBikesLoaded(bikes)
                } else {
                    // An unsuccessful status falls back to fetching every place, so the callback
                    // receives the unfiltered list instead of an error.
                    getAllBikes(callback)
                }
            }
        })


    }

    override fun getFlexZone(domain: String, callback: BikeRepository.FlexZoneCallback) {
        bikeService.getFlexZones(domain).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                Timber.e(t)
                callback.onNoFlexZoneAvailable()
            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                if (response != null && response.isSuccessful) {
                    val responseBody = response.body()


                    // A missing body becomes an empty string, which JSONObject rejects, so that
                    // case ends in the catch below.
                    val stringBody = responseBody?.string() ?: ""
                    // Extract the geojson node value, falling back to an empty object
                    val geoJson: JSONObject = try {
                        JSONObject(stringBody)
                                .getJSONObject("geojson")
                                .getJSONObject("nodeValue")
                    } catch (exception: JSONException) {
                        // A parse failure or a missing geojson or nodeValue key still reports a
                        // loaded zone, only as an empty object, instead of calling
                        // onNoFlexZoneAvailable.
                        JSONObject("{}")
                    }

                    callback.onFlexZoneLoaded(geoJson)
                } else {
                    callback.onNoFlexZoneAvailable()
                }
            }
        })
    }
}
