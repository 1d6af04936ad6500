/*
 * Holds a screen and the intent to open, and when run switches from that screen to that intent in
 * one step.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the home intent and closes the login screen, unless that screen is already closing.
 */
class DelayedHomeLauncher implements Runnable {
    private final Activity activity;
    private final Intent homeIntent;

    DelayedHomeLauncher(Activity activity, Intent homeIntent) {
        this.activity = activity;
        this.homeIntent = homeIntent;
    }

    @Override
    public void run() {
        // Checking isFinishing keeps a late run, after the user has already left the screen, from
        // opening home over nothing.
        if (!activity.isFinishing()) {
            activity.startActivity(homeIntent);
            // Finishing after startActivity takes the screen off the back stack, so Back from home
            // does not return to it.
            activity.finish();
        }
    }
}
