/*
 * Robolectric tests for the sign-in screen that the first launch lands on. They cover its welcome
 * texts, the guest, e-mail and skip paths, the deleted-account check, offline behaviour, and being
 * started without the launcher. Helpers read Firestore documents without waiting, obtain an
 * account's uid through a throwaway sign-in, drain the started-activity queue into class names,
 * and answer the e-mail sign-in request. The @Before step signs out, clears Firestore persistence
 * and sets AppConstants.launchState to 0, so every test begins signed out from the same static
 * state.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;
import com.seltavik.cg.service.SyncEdubankWithFirebaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import util.AppConstants;
import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * One Firestore instance per test object, used to seed documents before the screen is
     * launched.
     */
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    @Before
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        firestore.clearPersistence();
        AppConstants.launchState = 0;
    }

    private static DocumentSnapshot read(String path) {
        // getResult is read straight away without waiting for the task, so callers settle first.
        return FirebaseFirestore.getInstance().document(path).get().getResult();
    }

    private static String uidOf(String email) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signs in only to learn the uid, then signs out, so a test can seed data under that uid
        // before the screen's own sign-in. The password is empty.
        String uid = auth.signInWithEmailAndPassword(email, "").getResult().getUser().getUid();
        auth.signOut();
        return uid;
    }

    private static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent as it returns it, so a second call only sees
        // screens started afterwards. Intents with no component are recorded by their action.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Clicks the e-mail button and answers the sign-in screen it opens with the given result. */
    private static void signInByEmail(LoginActivity login, String email, int resultCode) {
        // The e-mail button must start the sign-in request with code 990. When email is non-null
        // the user is signed in before the result is delivered, so the screen finds a current user
        // while handling it. A null email models a sign-in that never happened.
        login.binding.emailLoginButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(990, request.requestCode);
        assertEquals(AuthUI.ACTION_SIGN_IN, request.intent.getAction());
        if (email != null) {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "");
        }
        shadowOf(login).receiveResult(request.intent, resultCode, new Intent());
        AppRun.settle();
    }

    @Test
    public void firstLaunchShowsTheLoginScreenWithThePlacesCount() {
        Activity screen = AppRun.launch();

        assertTrue(screen instanceof LoginActivity);
        LoginActivity login = (LoginActivity) screen;
        assertEquals("Australia Travel Guide - Welcome!", login.binding.welcomeText.getText().toString());
        assertEquals("by Example Studio", login.binding.bylineText.getText().toString());
        // The expected text is built from the entity table's row count, so it follows the seeded
        // data rather than a fixed number.
        int records = (int) android.database.DatabaseUtils.queryNumEntries(
                DatabaseHelper.getInstance().getReadableDatabase(), "entity");
        assertEquals(records + " places, cuisines, events, entertainment, languages, facts are just a tap away!",
                login.binding.placesCountText.getText().toString());
        // A launch date above zero shows the first launch records appirater_launch_date.
        assertTrue(login.getSharedPreferences("myPref", Context.MODE_PRIVATE).getLong("appirater_launch_date", 0) > 0);
    }

    @Test
    public void loginScreenStartedBeforeTheLauncherRestartsTheApp() {
        // Built directly instead of through AppRun.launch, the screen finishes at once without
        // creating its binding and starts only SplashActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(login.isFinishing());
        assertNull(login.binding);
        assertEquals(Collections.singletonList(SplashActivity.class.getName()), startedScreens());
    }

    @Test
    public void guestSignInSavesTheUserAndOpensHome() {
        LoginActivity login = (LoginActivity) AppRun.launch();

        login.binding.guestLoginButton.performClick();
        AppRun.settle();

        // Guest sign-in must be anonymous, write app_name "Australia" at
        // user_detail/<uid>/app_collection/24, finish this screen and start only home.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Australia", read("user_detail/" + uid + "/app_collection/24").get("app_name"));
        assertTrue(login.isFinishing());
        assertEquals(Collections.singletonList(ActivityHomeNew.class.getName()), startedScreens());
    }

    @Test
    public void emailSignInStoresKeysSavesTheUserSyncsAndOpensHome() {
        // The key document is seeded before launch. After the e-mail result, app and server keys
        // are stored in prefs; CrossAppApiKey is not asserted.
        firestore.document("test_user_contribution/android/project_configs/api_keys")
                .set(Map.of("CrossAppApiKey", "cross", "AppApiKey", "app", "AppServerKey", "server"));
        LoginActivity login = (LoginActivity) AppRun.launch();

        signInByEmail(login, "ann@example.com", Activity.RESULT_OK);
        assertEquals("app", login.prefs.getString("app_api_key", null));
        assertEquals("server", login.prefs.getString("app_server_key", null));

        // After idling and settling, the profile's login_info holds the e-mail and the sync layout
        // is shown.
        AppRun.idleFor(100);
        AppRun.settle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("ann@example.com", read("user_detail/" + uid + "/profile/login_info").get("email"));
        assertEquals(View.VISIBLE, login.binding.syncLayout.getVisibility());

        // The started sync service is run by hand here; once it finishes, the status reads
        // "Edubank Synced" and AppConstants.edubankSynced is set. After idling another 3000, the
        // screen finishes and home is among the started screens.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncEdubankWithFirebaseService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncEdubankWithFirebaseService.class, sync).create().startCommand(0, 1);
        AppRun.settle();
        assertEquals("Edubank Synced", login.binding.syncStatusText.getText().toString());
        assertTrue(AppConstants.edubankSynced);

        AppRun.idleFor(3000);
        assertTrue(login.isFinishing());
        assertTrue(startedScreens().contains(ActivityHomeNew.class.getName()));
    }

    @Test
    public void cancelledSignInBringsTheChoicesBack() {
        LoginActivity login = (LoginActivity) AppRun.launch();

        // A cancelled result with no user must restore the skip button, its hint and both
        // clickable login buttons.
        signInByEmail(login, null, Activity.RESULT_CANCELED);

        assertEquals(View.VISIBLE, login.binding.skipButton.getVisibility());
        assertEquals(View.VISIBLE, login.binding.skipHintView.getVisibility());
        assertTrue(login.binding.emailLoginButton.isClickable());
        assertTrue(login.binding.guestLoginButton.isClickable());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void skipDialogChoices() {
        LoginActivity login = (LoginActivity) AppRun.launch();

        // While the skip dialog is open the hint is INVISIBLE, and dismissing brings it back. The
        // e-mail option starts request 990 and hides the hint with GONE. The "later" option closes
        // the dialog, signs in anonymously and finishes the screen.
        login.binding.skipButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, login.binding.skipHintView.getVisibility());
        dialog.dismiss();
        AppRun.settle();
        assertEquals(View.VISIBLE, login.binding.skipHintView.getVisibility());

        login.binding.skipButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_email_ll).performClick();
        assertEquals(990, shadowOf(login).getNextStartedActivityForResult().requestCode);
        assertEquals(View.GONE, login.binding.skipHintView.getVisibility());

        login.binding.skipButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.login_later_ll).performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertTrue(login.isFinishing());
    }

    @Test
    public void deletedAccountIsToldAndSignedOut() {
        // The uid is fetched first so user_detail/<uid> can carry is_deleted true before the real
        // sign-in.
        String uid = uidOf("gone@example.com");
        firestore.collection("user_detail").document(uid).set(Map.of("is_deleted", true));
        LoginActivity login = (LoginActivity) AppRun.launch();

        signInByEmail(login, "gone@example.com", Activity.RESULT_OK);
        AppRun.idleFor(100);
        AppRun.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.user_account_deleted_msg), shadowOf(dialog).getMessage().toString());
        // A deleted account gets the message dialog, sets is_user_deleted_checked and keeps the
        // sync layout hidden. Confirming signs out, clears the flag and leaves the screen open.
        assertTrue(login.prefs.getBoolean("is_user_deleted_checked", false));
        assertEquals(View.GONE, login.binding.syncLayout.getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.prefs.getBoolean("is_user_deleted_checked", true));
        assertFalse(login.isFinishing());
    }

    @Test
    public void offlineButtonsOnlyReenableAndTellTheUser() {
        LoginActivity login = (LoginActivity) AppRun.launch();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, all three buttons only toast no_internet_connection. No user is
        // created, nothing is started, the login buttons stay clickable and the screen stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        login.binding.guestLoginButton.performClick();
        login.binding.emailLoginButton.performClick();
        login.binding.homeButton.performClick();
        AppRun.settle();

        assertEquals(login.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(startedScreens().isEmpty());
        assertTrue(login.binding.emailLoginButton.isClickable());
        assertTrue(login.binding.guestLoginButton.isClickable());
        assertFalse(login.isFinishing());
    }
}
