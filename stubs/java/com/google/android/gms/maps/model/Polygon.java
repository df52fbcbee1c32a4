/* Stand-in for Google Play services' Polygon: it stays on its map until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    private final List<LatLng> points;

    public Polygon(List<Polygon> map, PolygonOptions options) {
        this.map = map;
        points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
