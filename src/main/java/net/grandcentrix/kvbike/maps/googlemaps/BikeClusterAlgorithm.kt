package net.grandcentrix.kvbike.maps.googlemaps

import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.google.maps.android.clustering.algo.StaticCluster

import net.grandcentrix.kvbike.data.pojo.Place

/**
 * Groups the places as the library does below [maxClusterZoom]; from that zoom on each place is a
 * cluster of its own, so every station and bike gets its own marker.
 */
class BikeClusterAlgorithm(private val maxClusterZoom: Int) : NonHierarchicalDistanceBasedAlgorithm<Place>() {

    override fun getClusters(zoom: Double): Set<Cluster<Place>> {
        // At exactly maxClusterZoom the places are already apart: with 13, zoom 13.0 gives single
        // clusters.
        if (zoom < maxClusterZoom) {
            return super.getClusters(zoom)
        }
        // Each cluster sits at its place's position, so places sharing a spot still stay separate
        // clusters.
        return items.map { place -> StaticCluster<Place>(place.position).apply { add(place) } }.toSet()
    }
}
