// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): the SDK's start, which here
// only reports the renderer asked for.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer {
        LEGACY,
        LATEST
    }

    private MapsInitializer() {
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            // Gets the renderer asked for; the real SDK reports the one it uses.
            callback.onMapsSdkInitialized(preferredRenderer == null ? Renderer.LEGACY : preferredRenderer);
        }
        return 0;
    }
}
