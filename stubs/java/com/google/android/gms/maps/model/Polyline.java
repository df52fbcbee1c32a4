/* Stand-in for Google Play services' Polyline: it stays on its map until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> map;

    public Polyline(List<Polyline> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
