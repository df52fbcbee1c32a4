/* Stand-in for Google Play services' PolygonOptions: it keeps what a polygon is made with. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects outline points and style values; points given to addHole are discarded, whereas Play
 * services keeps them and returns them from getHoles.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10;
    private float zIndex;
    private boolean geodesic;
    private boolean visible = true;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        points.forEach(this.points::add);
        return this;
    }

    /** The stand-in draws no holes. */
    public PolygonOptions addHole(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isVisible() {
        return visible;
    }
}
