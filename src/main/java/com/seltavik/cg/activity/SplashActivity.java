/*
 * Runs once per launch and never shows itself: it records launch state and preferences the other
 * screens read, then opens the next screen and finishes. The next screen is LoginActivity or
 * ActivityHomeNew depending on the user snapshot HomeActivity took in onCreate, and the launching
 * intent's extras are handed on.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import util.AppConstants;

/**
 * The launcher: marks the app as started, stores what the screens read (first launch date,
 * screen size in dp, base language) and opens the login screen, or home for a signed-in user.
 */
public class SplashActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.launchState = 1;
        // A stored value of 0 means unset, so the first launch time is written once and later
        // launches keep it.
        if (prefs.getLong("appirater_launch_date", 0) == 0) {
            prefsEditor.putLong("appirater_launch_date", System.currentTimeMillis());
        }
        // contains, rather than a default value, keeps a language the user already chose.
        if (!prefs.contains("base_lang_selected")) {
            prefsEditor.putString("base_lang_selected", "english");
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: 1080 pixels at density 3.0 stores 360 dp; the cast drops any fraction.
        prefsEditor.putInt("screenWidth", (int) (metrics.widthPixels / metrics.density))
                .putInt("screenHeight", (int) (metrics.heightPixels / metrics.density))
                .apply();

        Bundle extras = getIntent().getExtras();
        Intent next = new Intent(this, firebaseUser == null ? LoginActivity.class : ActivityHomeNew.class);
        // An empty Bundle stands in when the launch carried no extras, so putExtras always gets a
        // bundle.
        next.putExtras(extras == null ? new Bundle() : extras);
        startActivity(next);
        // Finishing keeps the splash off the back stack.
        finish();
    }
}
