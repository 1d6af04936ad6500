/*
 * Stores the application context in a static field when the process starts, so code without a
 * screen can reach it.
 */
package com.seltavik.cg.application;

import android.app.Application;
import android.content.Context;

/** The app's Application: hands its context to code that runs outside any screen (the uploads). */
public class GlobalApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
