// Part of the plain stand-in for Google Play services' API client (see GoogleApiClient): the name
// of a service a client connects to.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
