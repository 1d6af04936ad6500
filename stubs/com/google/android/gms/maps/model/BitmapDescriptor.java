// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): a marker's icon, by where
// its image comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return source;
    }
}
