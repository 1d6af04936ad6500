// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): marker icons. As with the
// real SDK, the image is not read when the icon is made.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_ROSE = 330.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Works before the Maps SDK has started; the real factory throws until it has.
     */
    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor();
    }

    /** The default marker pin in the hue (0-360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
