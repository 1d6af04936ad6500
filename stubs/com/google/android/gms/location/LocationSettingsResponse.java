// Part of the location stand-in (see LocationServices): the answer that the settings allow locating.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
}
