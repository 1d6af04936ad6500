// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): a marker on the map. Its
// info window is made by the map's InfoWindowAdapter when shown; one is shown at a time.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    /**
     * Fixed when the marker is made, where the SDK's Marker can change it with setTitle.
     */
    private final String title;
    private LatLng position;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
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

    /** Icons are not drawn on this map. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getShownInfoWindowMarker() == this;
    }

    public void remove() {
        map.remove(this);
    }
}
