/* Stand-in for Google Play services' Marker: it stays on its map until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Copies only the position, title, snippet and icon from its options; the alpha, anchors,
 * rotation, draggable, flat and visible values are dropped.
 */
public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.remove(this);
    }
}
