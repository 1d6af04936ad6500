// Part of the location stand-in (see LocationServices): the location requests whose settings are
// checked; the check looks at the device's providers whatever the requests ask.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** The resolution here is the system's location settings, which have no "never" choice. */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
