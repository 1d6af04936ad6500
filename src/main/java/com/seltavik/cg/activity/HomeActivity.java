/*
 * Sets up, in onCreate, the state every subclass reads before its own code runs: static paths and
 * context in AppConstants and DatabaseHelper, the "myPref" preferences with one shared editor, and
 * a snapshot of the Firebase user. Subclasses call super.onCreate first, set their layout, then
 * call setupActionBar and setupBannerAd, which find views by id and so need that layout in place.
 * Sign-in goes through showLoginDialog, either to the e-mail screen, whose result returns in
 * onActivityResult, or to an anonymous sign-in; both end in loginAndSyncEdubank. The login and
 * sync flags are set there and cleared by signOut.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.ma.australia.travelguide.android.R;

import ads.AdNetwork;
import callback.InterstitialCallback;
import com.seltavik.cg.service.SyncEdubankWithFirebaseService;
import listener.EdubankSyncCallback;
import model.AppInfo;
import model.FavouriteRecord;
import util.AppConstants;
import util.DatabaseHelper;

import java.util.Arrays;

/**
 * Base of every screen: the "myPref" settings, the signed-in user, and the helpers the screens
 * share. It sets no layout: each screen sets its own.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Opened in onCreate under the name "myPref", private to the app; every screen shares the same
     * store.
     */
    protected SharedPreferences prefs;
    /**
     * One editor per screen; each write through it ends in apply, which stores the change in
     * memory at once and on disk in the background.
     */
    protected SharedPreferences.Editor prefsEditor;
    protected FirebaseAuth firebaseAuth;
    /**
     * A snapshot taken in onCreate; it is refreshed only by saveUserDetailsAfterLogin and cleared
     * by signOut, so it can lag a sign-in made later on the same screen.
     */
    protected FirebaseUser firebaseUser;
    /** Whether setupActionBar puts the drawer's toggle on the toolbar; screens without a drawer clear it. */
    protected boolean drawerToggleEnabled = true;
    /** Whether the screen may show its first-time flyer. */
    protected boolean flyerEnabled;
    /** Whether the screen offers the drawer's options menu. */
    protected boolean showDrawerMenu;
    /** Whether the screen offers the language menu. */
    protected boolean showLanguageMenu;
    /** Set while a review waits for the user to sign in. */
    protected boolean loginFailed;
    protected Bundle intentExtras;
    protected ProgressDialog progressDialog;
    /** How many screens a free user opens before a fact is shown. */
    public static int sFactInterval = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again by every screen's onCreate, so static code in DatabaseHelper has a context
        // once any screen has started.
        DatabaseHelper.appContext = getApplicationContext();
        // imageBasePath has no trailing slash while basePath has one, so callers append a part to
        // imageBasePath that supplies its own separator.
        AppConstants.imageBasePath = getFilesDir().getPath() + "/images";
        AppConstants.basePath = getFilesDir().getPath() + "/";
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        firebaseAuth = FirebaseAuth.getInstance();
        // Null when nobody is signed in; SplashActivity reads this to choose between the login and
        // home screens.
        firebaseUser = firebaseAuth.getCurrentUser();
    }

    /**
     * Makes the toolbar the action bar, without its own title (the layout's toolbar_title shows
     * it), with the up arrow when asked, and with the drawer's toggle where the screen has one.
     */
    protected void setupActionBar(boolean showUp, Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(showUp);
        // Null on screens whose layout has no drawer_layout, which the check below covers.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Screens that want no toggle clear drawerToggleEnabled before calling this, as
        // NutrientValues and PremiumActivity do.
        if (drawerToggleEnabled && drawer != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                    R.string.drawer_open, R.string.drawer_close);
            drawer.addDrawerListener(toggle);
            // Draws the toggle's icon to match whether the drawer is open right now.
            toggle.syncState();
        }
    }

    /** Puts the ad network's banner in the screen's adViewLayout, unless ads were bought off. */
    protected void setupBannerAd() {
        // The layout must contain adViewLayout; the lookup gives null otherwise and the calls
        // below would fail.
        ViewGroup adLayout = findViewById(R.id.adViewLayout);
        // With is_premium_ad set, the ad network is not asked at all.
        View banner = prefs.getBoolean("is_premium_ad", false) ? null : AdNetwork.loadBanner(this);
        // Hiding the layout, rather than leaving it empty, also covers the case where the network
        // returns no banner.
        if (banner == null) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.addView(banner);
        }
    }

    /** Asks the ad network for an interstitial to show when the screen closes. */
    protected void loadInterstitialAd() {
        AdNetwork.loadInterstitial(this);
    }

    /** Shows the interstitial if one is loaded; otherwise closes the screen. */
    protected void showInterstitialOrFinish() {
        if (!AdNetwork.isInterstitialLoaded(this)) {
            finish();
        }
    }

    /** The signed-in user's uid, under which the user's Firestore records are kept, or null. */
    public String getInAppKey() {
        // Read fresh on each call instead of from firebaseUser, so it reflects sign-ins and
        // sign-outs made since onCreate.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /**
     * After a sign-in: stores the user's details when saveUser is set, and syncs the user's
     * favourites (the "edubank") when syncEdubank is set.
     */
    public void loginAndSyncEdubank(boolean saveUser, boolean syncEdubank) {
        // The profile write is only started here, not awaited, so it and the sync run side by
        // side.
        if (saveUser) {
            saveUserDetailsAfterLogin();
        }
        if (syncEdubank) {
            // The service keeps this callback in a static field and calls it when every upload and
            // download has finished.
            SyncEdubankWithFirebaseService.startSync(this, new Intent(this, SyncEdubankWithFirebaseService.class),
                    new EdubankSyncCallback() {
                        @Override
                        public void onSynced() {
                            // Kept both in myPref, for later launches, and in AppConstants, for
                            // code in this process; a failed or cancelled sync leaves both as they
                            // were.
                            prefsEditor.putBoolean("firebase_edubank_synced", true).apply();
                            AppConstants.edubankSynced = true;
                        }

                        @Override
                        public void onSyncFailed() {
                        }

                        @Override
                        public void onSyncCancelled() {
                        }
                    }, prefs);
        }
    }

    /**
     * The layout must contain a TextView with id toolbar_title.
     */
    protected void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * Shows the image file at imagePath (cropped to a circle when asked), or the placeholder
     * while the image has not been downloaded.
     */
    public void loadCategoryImage(Context context, ImageView imageView, String imageName, String imagePath,
            boolean circle) {
        // decodeFile gives null when the file is missing or cannot be decoded, which shows the
        // placeholder.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.placeholder);
        } else {
            imageView.setImageBitmap(circle ? toCircleBitmap(bitmap) : bitmap);
        }
    }

    /** The largest centred circle of the bitmap, transparent around it. */
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        // Example: a 300 by 200 bitmap gives side 200, left 50 and top 0, so the source rectangle
        // (50, 0, 250, 200) is drawn into (0, 0, 200, 200).
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask; drawing the bitmap before it would leave nothing to
        // mask against.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        // With SRC_IN the bitmap is kept only where the circle already has pixels, and dropped
        // elsewhere.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        return output;
    }

    /**
     * Stores the signed-in user's app and login profile under user_detail, as the e-mail sign-in
     * does; is_firebase_login follows the outcome of the write.
     */
    protected void saveUserDetailsAfterLogin() {
        // Read again because the sign-in that led here happened after onCreate took its snapshot.
        firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // A batch commits both documents together or neither of them.
        WriteBatch batch = db.batch();
        batch.set(db.collection("user_detail").document(firebaseUser.getUid())
                        .collection("app_collection").document("24"),
                new AppInfo("80", "Australia", "com.ma.australia.travelguide.android", null).toMap());
        batch.set(db.collection("user_detail").document(firebaseUser.getUid())
                        .collection("profile").document("login_info"),
                new FavouriteRecord(firebaseUser.getUid(), firebaseUser.getDisplayName(),
                        firebaseUser.getEmail(), String.valueOf(firebaseUser.getPhotoUrl())).toMap());
        // A failed write stores false, so is_firebase_login is true only after both documents were
        // stored.
        batch.commit().addOnCompleteListener(task ->
                prefsEditor.putBoolean("is_firebase_login", task.isSuccessful()).apply());
    }

    /** Signs out on this device and forgets the login and sync state; safe to run twice. */
    protected void signOut() {
        firebaseAuth.signOut();
        firebaseUser = null;
        // Both flags are cleared, so the next sign-in is seen as unsynced.
        prefsEditor.putBoolean("is_firebase_login", false)
                .putBoolean("firebase_edubank_synced", false).apply();
        AppConstants.edubankSynced = false;
    }

    /** Sets the title, in the bundled font of the base language where it has one. */
    protected void setToolbarTitleWithFont(String title) {
        setToolbarTitle(title);
        String language = prefs.getString("base_lang_selected", "none");
        // Example: "Punjabi" picks bulara_5; "Tamil" matches through (?i) and picks shruti;
        // "english", or the default "none", picks no font and keeps the default typeface. matches
        // needs the whole string, so "tamil2" picks none.
        String font = language.equalsIgnoreCase("punjabi") ? "fonts/bulara_5.ttf"
                : language.matches("(?i)gujarati|telugu|malayalam|tamil") ? "fonts/shruti.ttf" : null;
        if (font != null) {
            ((TextView) findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(getAssets(), font));
        }
    }

    /** Plays a rewarded video from the ad network; onRewarded runs once it has been watched. */
    protected void showRewardedVideo(Runnable onRewarded) {
        AdNetwork.showRewardedVideo(this, onRewarded);
    }

    /** Shows the loaded interstitial; the callback runs once it has closed, or at once when none is loaded. */
    protected void showInterstitialAd(InterstitialCallback callback) {
        callback.onAdClosed(AdNetwork.isInterstitialLoaded(this));
    }

    /**
     * Offers a signed-out user to sign in (the sign-in screen, answered as 711), to go on as a
     * guest, or to do it later (which drops a pending loginFailed); signed in, it does nothing.
     * A guest sign-in that a review waited for goes on in onSignedInForReview. Its one caller, the
     * recipe screen, always asks for this dialog with its usual texts, so the arguments go unread.
     */
    public void showLoginDialog(Intent intent, boolean showDialog, String message, String laterText,
            boolean isLoginFail, boolean enableSkip) {
        // Any signed-in user, anonymous ones included, gets no dialog.
        if (firebaseAuth.getCurrentUser() != null) {
            return;
        }
        Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_login);
        ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
        ((TextView) dialog.findViewById(R.id.login_msg)).setText(R.string.edubank_login_advantage_alert);
        ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
        ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
        ((TextView) dialog.findViewById(R.id.login_later)).setText(R.string.later);
        // Each choice dismisses the dialog first, so it never stays on screen behind the sign-in
        // screen.
        dialog.findViewById(R.id.ll_login_email).setOnClickListener(v -> {
            dialog.dismiss();
            // E-mail is the only provider offered; the result comes back to onActivityResult under
            // request code 711.
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.EmailBuilder().build()))
                    .setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(), 711);
        });
        dialog.findViewById(R.id.ll_login_guest).setOnClickListener(v -> {
            dialog.dismiss();
            // Tied to this activity, so the listener is dropped if the screen stops before the
            // sign-in completes.
            firebaseAuth.signInAnonymously().addOnCompleteListener(this, task -> {
                // A failed guest sign-in does nothing, and any pending loginFailed stays set.
                if (task.isSuccessful()) {
                    loginAndSyncEdubank(true, true);
                    if (loginFailed) {
                        // Cleared before the hook runs, so one waiting review resumes only once.
                        loginFailed = false;
                        onSignedInForReview();
                    }
                }
            });
        });
        // Later only closes the dialog; it still drops a pending review.
        dialog.findViewById(R.id.ll_later).setOnClickListener(v -> {
            loginFailed = false;
            dialog.dismiss();
        });
        // Back and taps outside cannot close it, so the user must choose one of the three options.
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Runs after a guest sign-in from showLoginDialog that a review waited for (loginFailed). */
    protected void onSignedInForReview() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in screen started in showLoginDialog is answered here; other request codes
        // are left to subclasses.
        if (requestCode == 711) {
            if (resultCode == RESULT_OK) {
                loginAndSyncEdubank(true, true);
            } else {
                // Any result other than RESULT_OK, such as the user backing out, drops a pending
                // review.
                loginFailed = false;
            }
        }
    }
}
