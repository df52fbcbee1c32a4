/*
 * One fake source serves as both remote and local. It counts getBikesByCity calls and answers them
 * synchronously, so each Answer is filled before getBikes returns and needs no await. Its other
 * methods throw, so any use of them fails these tests.
 */
package net.grandcentrix.kvbike.data

import net.grandcentrix.kvbike.data.network.BikeDataSource
import net.grandcentrix.kvbike.data.pojo.Place

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class BikeRepositoryImplTest {

    private val remote = object : BikeDataSource {
        var places = listOf(Place(name = "Neumarkt"))
        var requests = 0

        override fun getBikesByCity(cityId: Int, callback: BikeRepository.BikeCallback) {
            requests++
            callback.onBikesLoaded(places)
        }

        override fun getAllBikes(callback: BikeRepository.BikeCallback) = throw UnsupportedOperationException()

        override fun getFlexZone(domain: String, callback: BikeRepository.FlexZoneCallback) = throw UnsupportedOperationException()

        override fun setFlexZone(domain: String, flexZone: JSONObject) = throw UnsupportedOperationException()
    }
    /**
     * The same object is passed twice, so requests counts calls through either source.
     */
    private val repository = BikeRepositoryImpl(remote, remote)

    @Test
    fun bikesComeFromTheCacheUntilRefreshBikes() {
        repository.getBikes(14, Answer())
        // The second call is answered from the cache, so the count stays at 1.
        assertEquals(listOf("Neumarkt"), Answer().also { repository.getBikes(14, it) }.bikes!!.map { it.name })
        assertEquals(1, remote.requests)

        // After refreshBikes the next getBikes asks the source again.
        repository.refreshBikes()
        repository.getBikes(14, Answer())
        assertEquals(2, remote.requests)
    }

    @Test
    fun anEmptyResultIsAskedForAgain() {
        // An empty list is not kept in the cache, so each call asks again.
        remote.places = emptyList()
        repository.getBikes(14, Answer())
        repository.getBikes(14, Answer())

        assertEquals(2, remote.requests)
    }
}
