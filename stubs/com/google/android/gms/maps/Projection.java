// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): screen points to places, in
// the Web Mercator projection at the camera's zoom, with the camera's target at the centre of the
// map's view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public LatLng fromScreenLocation(Point point) {
        // Ignores the camera's tilt and bearing, which the real projection accounts for, so
        // results match only an untilted, north-up camera.
        double worldPixels = 256 * Math.pow(2, camera.zoom) * density;
        double longitude = camera.target.longitude + (point.x - width / 2.0) * 360 / worldPixels;
        double targetY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        double y = targetY - (point.y - height / 2.0) * 2 * Math.PI / worldPixels;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2), longitude);
    }
}
