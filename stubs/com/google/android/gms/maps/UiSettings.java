// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): the map's gestures and
// controls; the map takes no gestures and draws no controls, so the switches change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
