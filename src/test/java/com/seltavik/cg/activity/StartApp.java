/*
 * The app is run from its launcher with the news feed served locally; the run optionally passes
 * the login and home screens as system properties ask, then prints and captures whatever screen it
 * reaches.
 */
package com.seltavik.cg.activity;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app from its launcher, prints the texts of the screen it
 * shows and writes a PNG of it; with -Dguest=true it first signs in as a guest on the login
 * screen, and with -Dcategory=NAME it then taps that category on the home screen. The news feed
 * is the local test file, served on this machine. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer feed = AppRun.serveNewsFeed();
        Activity screen = AppRun.launch();
        // Boolean.getBoolean is true only when the system property guest is the text "true",
        // ignoring case. The tap is made only if the launcher actually showed the login screen.
        if (Boolean.getBoolean("guest") && screen instanceof LoginActivity) {
            ((LoginActivity) screen).binding.guestLoginButton.performClick();
            // follow returns the screen that the guest tap opened, so the category step below sees
            // the home screen.
            screen = AppRun.follow(screen);
        }
        if (System.getProperty("category") != null && screen instanceof ActivityHomeNew) {
            screen = ActivityHomeNewTest.tap((ActivityHomeNew) screen,
                    ((ActivityHomeNew) screen).binding.homeRecyclerView, System.getProperty("category"));
            // Half a second of clock time lets the category screen's delayed loading run before
            // its texts are read.
            AppRun.idleFor(500);
            AppRun.settle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppRun.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // The PNG is taken after the texts are printed, from the same final screen.
        System.out.println("PNG: " + AppRun.screenshot(screen, "start").getAbsolutePath());
        feed.stop(0);
    }
}
