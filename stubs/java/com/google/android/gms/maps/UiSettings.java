/* Stand-in for the map's UI settings of Google Play services: it keeps the flags it is given. */
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Starts false; Google Maps starts the compass enabled.
     */
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
