/*
 * Clusters Place markers on a GoogleMap by installing BikeClusterRenderer to draw them and
 * BikeClusterAlgorithm, built with 13, to group them, both set once at construction.
 */
package net.grandcentrix.kvbike.maps.googlemaps

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager
import net.grandcentrix.kvbike.data.pojo.Place

/**
 * A class used to cluster the bike stations markers.
 */
class BikeClusterManager(context: Context, map: GoogleMap) : ClusterManager<Place>(context, map) {
    init {
        setRenderer(BikeClusterRenderer(context, map, this))
        setAlgorithm(BikeClusterAlgorithm(13))
    }
}
