/*
 * Three places close together in Cologne form one cluster at zoom 12, below the threshold 13, and
 * from zoom 13 on each place is its own cluster, so the size-one list holds in any set order.
 */
package net.grandcentrix.kvbike.maps.googlemaps

import net.grandcentrix.kvbike.data.pojo.Place

import org.junit.Assert.assertEquals
import org.junit.Test

class BikeClusterAlgorithmTest {

    @Test
    fun placesAreGroupedBelowTheGivenZoomAndSingleFromItOn() {
        val algorithm = BikeClusterAlgorithm(13)
        algorithm.addItems(listOf(Place(lat = 50.9360, lng = 6.9465), Place(lat = 50.9370, lng = 6.9390),
                Place(lat = 50.9430, lng = 6.9590)))

        assertEquals(listOf(3), algorithm.getClusters(12.0).map { it.size })
        assertEquals(listOf(1, 1, 1), algorithm.getClusters(13.0).map { it.size })
    }
}
