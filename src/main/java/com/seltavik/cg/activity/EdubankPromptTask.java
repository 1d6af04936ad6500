/*
 * The constructor keeps no reference to the screen, so the task holds no state, whenever it runs.
 */
package com.seltavik.cg.activity;

/**
 * Runs a moment after a screen has offered a signed-out user to sign in to keep a favourite. The
 * screen's sign-in dialog is the prompt itself, so nothing more is shown.
 */
public class EdubankPromptTask implements Runnable {
    public EdubankPromptTask(HomeActivity screen) {
    }

    @Override
    public void run() {
    }
}
