package com.seltavik.cg.activity;

/**
 * The home screen.
 */
public class ActivityHomeNew extends HomeActivity {
}
