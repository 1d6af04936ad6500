// Part of the location stand-in (see LocationServices): the settings check's status codes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Lacks SETTINGS_CHANGE_UNAVAILABLE (8502), which the real class adds.
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}
