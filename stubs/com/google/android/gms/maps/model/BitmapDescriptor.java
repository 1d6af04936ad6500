// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): a marker's icon, which this
// map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
