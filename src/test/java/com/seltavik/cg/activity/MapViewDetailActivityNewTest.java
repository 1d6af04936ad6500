/*
 * Drives the place-detail map screen end to end under Robolectric: each test opens the app, taps
 * through home and the Beaches list to Bondi Beach, then acts on the screen's views, map, dialogs
 * and popups and checks what it shows, what it stores locally and in Firestore, and which screen
 * it starts. The helpers wait for the asynchronous map, read marker titles and capture started
 * intents; bondi, map, marker, titles and enlargeMap are static so the nearby-map tests reuse
 * them. Every test is signed in anonymously first, and rows a test adds to the category or entity
 * tables are written after the database context is set.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import billing.BillingService;
import model.Category;
import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MapViewDetailActivityNewTest {
    /**
     * The camera target the Bondi Beach screen is expected to show, and also the point tapped to
     * enlarge the map.
     */
    private static final LatLng BONDI = new LatLng(-33.8908, 151.2743);

    /**
     * Runs before each test: the anonymous sign-in lets favourites and feedback go straight
     * through, and the database context has to be set before any test calls
     * DatabaseHelper.getInstance, which some tests do before opening a screen.
     */
    @Before
    public void signInAsGuest() {
        FirebaseAuth.getInstance().signInAnonymously();
        DatabaseHelper.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Each cast throws a ClassCastException if a tap opens a different screen, so a broken
     * navigation path fails here rather than later in the test.
     */
    static MapViewDetailActivityNew bondi() {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        CategoryListActivity list = (CategoryListActivity) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "Beaches");
        return (MapViewDetailActivityNew) ActivityHomeNewTest.tap(list, list.binding.recyclerView, "Bondi Beach");
    }

    /** The screen's map, once its markers are drawn. */
    static GoogleMap map(Activity screen) {
        // A one-element array lets the callback lambda hand back the map, since a captured local
        // must be effectively final; if the callback has not run by the time idleFor(100) returns,
        // null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((HomeActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        AppRun.idleFor(100);
        return map[0];
    }

    /**
     * Titles come back in getMarkers order, and the tests compare whole lists, so the order in
     * which the screen adds markers matters; an untitled marker adds null here.
     */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * String.valueOf turns a missing title into "null", which is how tests find the untitled
     * marker drawn where several places share one spot; when no marker matches, the test fails
     * with a message instead of getting null.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (String.valueOf(marker.getTitle()).equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** Taps the map, which makes it large and shows its buttons. */
    static GoogleMap enlargeMap(Activity screen) {
        GoogleMap map = map(screen);
        // The tap lands on the place itself, and the longer 1000 ms wait gives the enlarged layout
        // time to appear before tests press buttons only shown then.
        map.clickMap(BONDI);
        AppRun.idleFor(1000);
        return map;
    }

    /**
     * The cast requires the id to name a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the screen it starts, if any. */
    private static Intent click(View view) {
        // getNextStartedActivity also takes the intent off Robolectric's queue, so each call sees
        // only what this tap started; null means the tap started nothing, which the signed-out
        // feedback test relies on.
        view.performClick();
        AppRun.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent click(Activity screen, int id) {
        return click(screen.findViewById(id));
    }


    /**
     * The document sits under the current user's uid, so a user must be signed in; getResult is
     * read without waiting, so the Firestore task must already be complete. Example: for id 1 in
     * table beaches the tests pass "beaches_1".
     */
    private static boolean favouriteStoredRemotely(String document) throws Exception {
        String path = "user_contribution/places/user_collection/" + FirebaseAuth.getInstance().getCurrentUser().getUid()
                + "/favourite_collection/" + document;
        return FirebaseFirestore.getInstance().document(path).get().getResult().exists();
    }

    @Test
    public void showsThePlaceItsDetailsAndItsMarkerWithThePlacesAround() {
        // The screen must show the Beaches toolbar, the place's name, image and texts, and a map
        // centred on Bondi at zoom 15 with the place's marker followed by Sydney's.
        MapViewDetailActivityNew screen = bondi();

        assertEquals("Beaches", text(screen, R.id.toolbar_title));
        assertEquals("Bondi Beach", text(screen, R.id.tv_entity_name));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_entity_image)).getDrawable());
        assertTrue(AppRun.visibleTexts(screen).containsAll(List.of("description",
                "Bondi Beach is a kilometre of golden sand between two headlands, with surf patrols all year.",
                "Best time", "Early morning, before the crowds.")));
        GoogleMap map = map(screen);
        assertEquals(List.of("Bondi Beach", "Sydney"), titles(map));
        assertEquals(BONDI, map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void theCategorySelectorAddsAndRemovesTheMarkersOfACategory() {
        // The added Bays category is expected to be left out of the selector, which lists only
        // Beaches and Cities, with Cities on row 1.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO category (name, table_name, image,"
                + " view_type) VALUES ('Bays', 'bays', 'bays.png', 'map_view')");
        MapViewDetailActivityNew screen = bondi();
        GoogleMap map = enlargeMap(screen);

        screen.findViewById(R.id.createEt).performClick();
        // The selector opens as a popup window whose content view holds one row per category, read
        // here in order.
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        assertEquals(List.of("Beaches", "Cities"), names);
        View cities = rows.getChildAt(1);
        // A drawable on chk_icon marks the row as ticked; each click on the Cities row flips it,
        // first removing Sydney's marker, then putting it back after Bondi Beach.
        assertNotNull(((ImageView) cities.findViewById(R.id.chk_icon)).getDrawable());
        cities.performClick();
        assertEquals(List.of("Bondi Beach"), titles(map));
        assertNull(((ImageView) cities.findViewById(R.id.chk_icon)).getDrawable());
        cities.performClick();
        assertEquals(List.of("Bondi Beach", "Sydney"), titles(map));
        assertNotNull(((ImageView) cities.findViewById(R.id.chk_icon)).getDrawable());
    }

    @Test
    public void aMarkerOfSeveralPlacesListsThemAndTheChosenOneIsShown() {
        // Both rows share one spot, so the map draws a single untitled marker for them; clicking
        // it lists the two, and choosing item 1, Bronte Beach, shows that place in this same
        // screen and moves the camera there.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO entity (table_name, name, image,"
                + " latitude, longitude) VALUES ('cities', 'Bronte', 'bronte.png', -33.9037, 151.2686),"
                + " ('beaches', 'Bronte Beach', 'bronte.png', -33.9037, 151.2686)");
        MapViewDetailActivityNew screen = bondi();
        GoogleMap map = enlargeMap(screen);

        map.clickMarker(marker(map, "null"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        AppRun.idleFor(100);

        assertEquals("Bronte Beach", text(screen, R.id.toolbar_title));
        assertEquals("Bronte Beach", text(screen, R.id.tv_entity_name));
        assertEquals(new LatLng(-33.9037, 151.2686), map.getCameraPosition().target);
    }

    @Test
    public void theInfoWindowOfAPlaceAroundOpensThatPlace() {
        MapViewDetailActivityNew screen = bondi();
        GoogleMap map = enlargeMap(screen);

        // Clicking Sydney's marker only opens its info window; clicking the window then shows
        // Sydney in this same screen rather than starting another.
        Marker sydney = marker(map, "Sydney");
        map.clickMarker(sydney);
        assertTrue(sydney.isInfoWindowShown());
        map.clickInfoWindow(sydney);
        AppRun.idleFor(100);

        assertEquals("Sydney", text(screen, R.id.toolbar_title));
        assertEquals("Sydney", text(screen, R.id.tv_entity_name));
    }

    @Test
    public void aPlaceAroundFromAnotherCategoryKeepsItsTableForFeedbackAndResizing() {
        MapViewDetailActivityNew screen = bondi();
        GoogleMap map = enlargeMap(screen);
        map.clickMarker(marker(map, "Sydney"));
        map.clickInfoWindow(marker(map, "Sydney"));
        AppRun.idleFor(100);

        // Sydney comes from the cities table, and the review intent must carry that table rather
        // than beaches, which the screen was opened with; the configuration change must also keep
        // Sydney shown.
        Intent review = click(screen, R.id.write_review);
        assertEquals("Sydney", review.getStringExtra("term_name"));
        assertEquals("cities", review.getStringExtra("table_name"));

        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        assertEquals("Sydney", text(screen, R.id.tv_entity_name));
    }

    @Test
    public void favouriteIsAddedAndRemovedHereAndInFirestore() throws Exception {
        MapViewDetailActivityNew screen = bondi();

        // The first tap stores the favourite locally and in Firestore under beaches_1 with a
        // confirming message; the second tap undoes both.
        click(screen, R.id.iv_eduBank);
        assertTrue(DatabaseHelper.getInstance().isFavourite(1, "beaches"));
        assertTrue(favouriteStoredRemotely("beaches_1"));
        assertTrue(AppRun.visibleTexts(screen).contains("Added to your favourites"));

        click(screen, R.id.iv_eduBank);
        assertFalse(DatabaseHelper.getInstance().isFavourite(1, "beaches"));
        assertFalse(favouriteStoredRemotely("beaches_1"));
        assertTrue(AppRun.visibleTexts(screen).contains("Removed from your favourites"));
    }

    @Test
    public void signedOutTheFirstFavouriteOffersSignInOnceAndIsKeptHere() {
        MapViewDetailActivityNew screen = bondi();
        // Signing out after the screen opens makes the first favourite tap show the sign-in
        // dialog; choosing later still keeps the favourite locally.
        FirebaseAuth.getInstance().signOut();

        click(screen, R.id.iv_eduBank);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("Sign in", ((TextView) login.findViewById(R.id.login_title)).getText().toString());
        login.findViewById(R.id.ll_later).performClick();
        assertTrue(DatabaseHelper.getInstance().isFavourite(1, "beaches"));

        // Two more taps remove and re-add the favourite, and the latest dialog is still the first
        // one, so the sign-in offer is not shown again.
        click(screen, R.id.iv_eduBank);
        click(screen, R.id.iv_eduBank);
        assertEquals(login, ShadowDialog.getLatestDialog());
        assertTrue(DatabaseHelper.getInstance().isFavourite(1, "beaches"));
    }

    @Test
    public void feedbackOpensTheReviewScreenForThePlace() {
        MapViewDetailActivityNew screen = bondi();

        // The intent must name the feedback screen and carry the place's id 1, its name, its table
        // and the map_view detail type.
        Intent review = click(screen, R.id.write_review);

        assertEquals("com.seltavik.cg.activity.UserFeedbackActivity", review.getComponent().getClassName());
        assertEquals(1, review.getIntExtra("term_id", 0));
        assertEquals("Bondi Beach", review.getStringExtra("term_name"));
        assertEquals("beaches", review.getStringExtra("table_name"));
        assertEquals("map_view", review.getStringExtra("detail_view_type"));
    }

    @Test
    public void signedOutFeedbackAsksToSignInAndOpensAfterAGuestSignIn() {
        MapViewDetailActivityNew screen = bondi();
        FirebaseAuth.getInstance().signOut();

        // While signed out the tap starts nothing and opens a sign-in dialog instead; its guest
        // option signs in and only then starts the feedback screen.
        assertNull(click(screen, R.id.write_review));
        Intent review = click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest));

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("com.seltavik.cg.activity.UserFeedbackActivity", review.getComponent().getClassName());
    }

    @Test
    public void shareSendsThePlaceDescription() {
        // The share tap starts a chooser, and the send intent it wraps is read from EXTRA_INTENT;
        // its subject is the place's description.
        Intent chooser = click(bondi(), R.id.share_layout);

        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Bondi Beach is a kilometre of golden sand between two headlands, with surf patrols all year.",
                share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theMapsButtonAsksTheMapsAppForThePlace() {
        // The query is the place name followed by ", Australia", and the intent is pinned to the
        // Maps app's package.
        Intent maps = click(bondi(), R.id.goto_google_map);

        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://maps.google.com/maps?q=Bondi Beach, Australia", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
    }

    @Test
    public void theNearbyButtonOpensTheNearbyMapAroundThePlace() {
        MapViewDetailActivityNew screen = bondi();
        // The nearby button is pressed after enlarging the map; the intent must carry the place's
        // name and position and the two selected categories.
        enlargeMap(screen);

        Intent nearby = click(screen, R.id.btn_goto_map);

        assertEquals("com.seltavik.cg.activity.NearByActivity", nearby.getComponent().getClassName());
        assertEquals("Bondi Beach", nearby.getStringExtra("term_name"));
        assertEquals(BONDI, nearby.getParcelableExtra("term_lat_lng"));
        ArrayList<Category> categories = nearby.getParcelableArrayListExtra("intent_selected_category_list");
        assertEquals(2, categories.size());
    }

    /** Leaves the place four times, each returning its result, and shows it a fifth time. */
    private static MapViewDetailActivityNew fifthVisit() {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        CategoryListActivity list = (CategoryListActivity) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "Beaches");
        // Visits 1 to 4 run the loop four times, each back press finishing with RESULT_OK, so the
        // fifth opening returned below is the one whose back press the upsell tests check.
        for (int visit = 1; visit < 5; visit++) {
            MapViewDetailActivityNew screen = (MapViewDetailActivityNew) ActivityHomeNewTest.tap(list, list.binding.recyclerView, "Bondi Beach");
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        }
        return (MapViewDetailActivityNew) ActivityHomeNewTest.tap(list, list.binding.recyclerView, "Bondi Beach");
    }

    @Test
    public void theFifthBackPressRunsTheInterstitialAndTheUpsellOpensPremium() {
        MapViewDetailActivityNew screen = fifthVisit();

        // On this fifth back press an upsell dialog appears; accepting it keeps this screen open,
        // starts the premium screen and sets the detailInterstitial count in myPref back to 0.
        screen.onBackPressed();
        AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tired of ads? Go premium and enjoy the guide without them.", shadowOf(upsell).getMessage());
        upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertFalse(screen.isFinishing());
        assertTrue(AppRun.follow(screen) instanceof PremiumActivity);
        assertEquals(0, screen.getSharedPreferences("myPref", Context.MODE_PRIVATE).getInt("detailInterstitial", -1));
    }

    private static PremiumActivity premium() {
        // Shared by the premium tests, which reach the premium screen only through the upsell's
        // positive button.
        MapViewDetailActivityNew screen = fifthVisit();
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (PremiumActivity) AppRun.follow(screen);
    }

    @Test
    public void premiumShowsTheProductAndBuyingOrRestoringLeavesTheUserUnpaid() {
        PremiumActivity premium = premium();
        SharedPreferences prefs = premium.getSharedPreferences("myPref", Context.MODE_PRIVATE);

        // With no recorded purchase, buying and restoring each end with a toast and leave both
        // premium flags false.
        assertTrue(AppRun.visibleTexts(premium).containsAll(List.of("Premium", "Premium guide", "US$4.99")));
        premium.findViewById(R.id.iv_purchase).performClick();
        assertEquals("The purchase was not completed; nothing has changed.", ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.restore_layout).performClick();
        assertEquals("No purchase was found to restore.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_ad", false));
    }

    @Test
    public void aRestoredPurchaseUnlocksPremium() {
        PremiumActivity premium = premium();
        // Recording premium_all before the restore tap lets the restore find it; both
        // is_premium_all and is_premium_ad then become true and the purchase button is disabled.
        BillingService.recordPurchase(premium, "premium_all");

        premium.findViewById(R.id.restore_layout).performClick();

        SharedPreferences prefs = premium.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("is_premium_all", false) && prefs.getBoolean("is_premium_ad", false));
        assertFalse(premium.findViewById(R.id.iv_purchase).isEnabled());
    }
}
