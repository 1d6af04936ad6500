// Part of the plain stand-in for Google Play services' API client (see GoogleApiClient): a service
// a client connects to.
package com.google.android.gms.common.api;

public final class Api {
}
