// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): a street view, which draws
// nothing here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public class StreetViewPanorama {
    public void setPosition(LatLng position) {
    }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
    }
}
