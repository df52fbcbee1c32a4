/*
 * Serves bikes from an in-memory set and fetches them remotely when that set is empty or marked
 * dirty by refreshBikes. Flex zones come from the local source on about one call in four and
 * otherwise from the remote source. A local miss falls back to the remote source, and every remote
 * hit is written to the local source.
 */
package net.grandcentrix.kvbike.data

import java.util.LinkedHashSet

import kotlin.random.Random

import net.grandcentrix.kvbike.data.network.BikeDataSource
import net.grandcentrix.kvbike.data.pojo.Place

import org.json.JSONObject

class BikeRepositoryImpl(private val bikeRemoteDataSource: BikeDataSource,
                         private val bikeLocalDataSource: BikeDataSource): BikeRepository {

    /**
     * Insertion-ordered set holding the last remote result; places that are equal collapse into
     * one entry.
     */
    var cachedPlaces: LinkedHashSet<Place> = LinkedHashSet()

    private var cacheIsDirty = false

    override fun getBikes(cityId: Int, callback: BikeRepository.BikeCallback) {
        // An empty cache always triggers a fetch, so a city with zero bikes is requested again on
        // every call.
        if (cachedPlaces.isNotEmpty() && !cacheIsDirty) {
            // Hands out a copy so callers cannot change the cache.
            callback.onBikesLoaded(ArrayList(cachedPlaces))
            return
        }

        bikeRemoteDataSource.getBikesByCity(cityId, object : BikeRepository.BikeCallback {
            override fun onBikesLoaded(bikes: List<Place>) {
                cachedPlaces.clear()
                for (place in bikes) {
                    cachedPlaces.add(place)
                }
                // The dirty flag is cleared only on success, so a failed refresh is retried on the
                // next call.
                cacheIsDirty = false

                callback.onBikesLoaded(bikes)
            }

            override fun onNoBikesAvailable() {
                callback.onNoBikesAvailable()
            }
        })

    }

    override fun refreshBikes() {
        cacheIsDirty = true
    }

    override fun getFlexZone(domain: String, callback: BikeRepository.FlexZoneCallback) {
        // nextInt(4) yields 0 to 3, so only the value 2, one call in four on average, tries the
        // local copy first.
        if (Random.nextInt(4) == 2) {
            getLocalFlexZone(domain, callback)
        } else {
            getFlexZoneRemote(domain, callback)
        }
    }

    private fun getLocalFlexZone(domain: String, callback: BikeRepository.FlexZoneCallback) {

        bikeLocalDataSource.getFlexZone(domain, object : BikeRepository.FlexZoneCallback {
            override fun onFlexZoneLoaded(flexZone: JSONObject) {
                callback.onFlexZoneLoaded(flexZone)
            }

            override fun onNoFlexZoneAvailable() {
                getFlexZoneRemote(domain, callback)
            }
        })

    }

    private fun getFlexZoneRemote(domain: String, callback: BikeRepository.FlexZoneCallback) {
        bikeRemoteDataSource.getFlexZone(domain, object : BikeRepository.FlexZoneCallback {
            override fun onFlexZoneLoaded(flexZone: JSONObject) {
                callback.onFlexZoneLoaded(flexZone)
                // Stores the zone locally after the caller is notified, so later local lookups can
                // find it.
                bikeLocalDataSource.setFlexZone(domain, flexZone)
            }

            override fun onNoFlexZoneAvailable() {
                callback.onNoFlexZoneAvailable()
            }
        })
    }



}
