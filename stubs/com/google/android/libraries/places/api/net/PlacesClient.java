// Part of the Places stand-in (see Places): the client of the places server.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
