// Plain stand-in for the Places SDK (a server-backed search of places, which cannot be reached
// here): initialising needs no key and the client answers nothing; a place is chosen through
// AutocompleteSupportFragment.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    /**
     * Made even before initialize has run, where the real Places throws IllegalStateException.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
        };
    }
}
