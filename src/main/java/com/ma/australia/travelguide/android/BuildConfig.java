package com.ma.australia.travelguide.android;

/**
 * Build settings of the app, as the Android build would generate them for a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
