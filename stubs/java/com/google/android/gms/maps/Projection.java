/*
 * Stand-in for the map's projection of Google Play services: the region that a 512-pixel square
 * view shows around the camera's target at its zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        // The world is 256 pixels wide at zoom 0, so half the view spans 360 / 2^zoom degrees.
        double halfSpan = 360 / Math.pow(2, camera.zoom);
        LatLng target = camera.target;
        // Latitude spans like longitude, with no Mercator stretch.
        return new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfSpan, target.longitude - halfSpan),
                new LatLng(target.latitude + halfSpan, target.longitude + halfSpan)));
    }
}
