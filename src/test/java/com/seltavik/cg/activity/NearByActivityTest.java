/*
 * Exercises the nearby map screen under Robolectric: before each test the app gets location
 * permission, a last known GPS fix at Bondi, an emptied Firestore cache and a running
 * DirectionsServer whose address is stored in the myPref preferences. Tests open the screen from
 * home or from a place, tap its buttons, dialogs, popups and markers, and check markers, circles,
 * polygons, routes, contributions and started screens. Map and marker helpers come from
 * MapViewDetailActivityNewTest; the server is stopped after every test, and route checks poll
 * while the route is fetched.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.seltavik.cg.activity.MapViewDetailActivityNewTest.map;
import static com.seltavik.cg.activity.MapViewDetailActivityNewTest.marker;
import static com.seltavik.cg.activity.MapViewDetailActivityNewTest.titles;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import directions.DirectionsServer;
import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {
    /**
     * Both the device fix set before each test and the camera target most tests expect.
     */
    private static final LatLng BONDI = new LatLng(-33.8908, 151.2743);
    /**
     * Started fresh for each test and stopped in tearDown; its url goes into the directions_url
     * preference so the screen asks it for routes.
     */
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        // Permission and the last known fix must be in place before a screen opens, since the map
        // centres on the device location; clearing Firestore persistence keeps earlier
        // contributions out of the document count checked later.
        FirebaseAuth.getInstance().signInAnonymously();
        DatabaseHelper.appContext = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(BONDI.latitude);
        here.setLongitude(BONDI.longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FirebaseFirestore.getInstance().clearPersistence();
        directions = DirectionsServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("directions_url", directions.url()).apply();
    }

    @After
    public void tearDown() throws Exception {
        directions.stop();
    }

    /** The nearby map, opened by the home screen's nearby button, with its markers drawn. */
    private static NearByActivity nearby() {
        // AppRun.follow returns the screen the home button started, and the idle gives the map
        // time to draw before tests read it.
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        home.binding.nearby.performClick();
        NearByActivity screen = (NearByActivity) AppRun.follow(home);
        AppRun.idleFor(100);
        return screen;
    }

    /**
     * Settling after the tap lets dialogs, popups and started work appear before the test looks.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppRun.settle();
    }

    /** Answers the dialog that is open with its positive button. */
    private static void gotIt() {
        // Used after buttons that first show an explanation dialog, such as marker selection,
        // itinerary and shape drawing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /** Taps a row of the popup that is open. */
    private static void choose(int row) {
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(row).performClick();
        // Rows are indexed in list order; in the category popup row 0 is Beaches and row 1 is
        // Cities.
        AppRun.settle();
    }

    /** Lets the route be fetched from the directions replacement and drawn. */
    private static String waitForRoute(Activity screen) throws InterruptedException {
        TextView length = screen.findViewById(R.id.txt_pathDistance);
        // At most 100 rounds of 20 ms, about two seconds: the real sleep gives the fetch time and
        // settle runs what it posts back. If the length never becomes visible, its current text is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 100 && length.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            AppRun.settle();
        }
        return length.getText().toString();
    }

    /** Plans the 10 km itinerary around the map's centre and waits for its route. */
    private static String itinerary(NearByActivity screen) throws InterruptedException {
        // Row 1 of the popup is the choice that gives the 10000 m circle the itinerary test
        // checks.
        click(screen, R.id.btnSelectItinerary);
        gotIt();
        choose(1);
        return waitForRoute(screen);
    }

    @Test
    public void theSelectedCategoriesPlacesAreShownAroundTheDeviceLocation() {
        // With the device fix at Bondi the camera sits there at zoom 11, and the toolbar reads
        // just Nearby.
        NearByActivity screen = nearby();

        GoogleMap map = map(screen);
        assertEquals(List.of("Bondi Beach", "Sydney"), titles(map));
        assertEquals(BONDI, map.getCameraPosition().target);
        assertEquals(11f, map.getCameraPosition().zoom, 0);
        assertEquals("Nearby", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void fromAPlaceTheMapIsAroundThePlace() {
        // The device fix is moved to Melbourne first, so a camera at Bondi shows the map follows
        // the place passed from the detail screen rather than the device; the title then names the
        // place.
        Location melbourne = new Location(LocationManager.GPS_PROVIDER);
        melbourne.setLatitude(-37.8136);
        melbourne.setLongitude(144.9631);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, melbourne);
        MapViewDetailActivityNew place = MapViewDetailActivityNewTest.bondi();
        MapViewDetailActivityNewTest.enlargeMap(place);

        place.findViewById(R.id.btn_goto_map).performClick();
        NearByActivity screen = (NearByActivity) AppRun.follow(place);
        AppRun.idleFor(100);

        assertEquals("Nearby - Bondi Beach", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(BONDI, map(screen).getCameraPosition().target);
        assertEquals(List.of("Bondi Beach", "Sydney"), titles(map(screen)));
    }

    @Test
    public void aCategoryWithoutAMarkerIconLeavesTheOtherRowsTicked() {
        // Bays is added with no other setup, yet the popup still lists two rows, both ticked.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO category (name, table_name, image,"
                + " view_type) VALUES ('Bays', 'bays', 'bays.png', 'map_view')");
        NearByActivity screen = nearby();

        click(screen, R.id.select_category);
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, rows.getChildCount());
        assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.chk_icon)).getDrawable());
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.chk_icon)).getDrawable());
    }

    @Test
    public void theCategoryPopupChangesTheMarkersAndWithNoneOnlyYourLocationIsShown() {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);

        // Trace: choose(1) unticks Cities, leaving Bondi Beach; choose(0) unticks Beaches, leaving
        // only the Your Location marker; choose(1) ticks Cities again, bringing back Sydney alone.
        click(screen, R.id.select_category);
        choose(1);
        assertEquals(List.of("Bondi Beach"), titles(map));
        choose(0);
        assertEquals(List.of("Your Location"), titles(map));
        choose(1);
        assertEquals(List.of("Sydney"), titles(map));
    }

    @Test
    public void theInfoWindowOfAPlaceOpensItsDetails() {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);

        // Sydney's info window starts the detail screen with term_id 3 and the intentFromNearby
        // flag set.
        Marker sydney = marker(map, "Sydney");
        map.clickMarker(sydney);
        assertTrue(sydney.isInfoWindowShown());
        map.clickInfoWindow(sydney);

        MapViewDetailActivityNew place = (MapViewDetailActivityNew) AppRun.follow(screen);
        assertEquals(3, place.getIntent().getIntExtra("term_id", 0));
        assertTrue(place.getIntent().getBooleanExtra("intentFromNearby", false));
        assertEquals("Sydney", ((TextView) place.findViewById(R.id.tv_entity_name)).getText().toString());
    }

    @Test
    public void aMarkerOfSeveralPlacesListsThemAndOpensTheChosenOne() {
        // Two rows at one spot give the map a single untitled marker; picking item 1 from its list
        // opens Bronte Beach's details.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO entity (table_name, name, image,"
                + " latitude, longitude) VALUES ('cities', 'Bronte', 'bronte.png', -33.9037, 151.2686),"
                + " ('beaches', 'Bronte Beach', 'bronte.png', -33.9037, 151.2686)");
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);

        map.clickMarker(marker(map, "null"));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(1);

        MapViewDetailActivityNew place = (MapViewDetailActivityNew) AppRun.follow(screen);
        assertEquals("Bronte Beach", ((TextView) place.findViewById(R.id.tv_entity_name)).getText().toString());
    }

    @Test
    public void aPressedPlaceIsContributedAndAnEmptyNameIsRefused() {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);
        LatLng pressed = new LatLng(-33.88, 151.25);

        // A long press adds an "Add place" marker whose info window opens the contribute form, and
        // the form refuses an empty name with a toast.
        map.longClickMap(pressed);
        Marker added = marker(map, "Add place");
        map.clickMarker(added);
        map.clickInfoWindow(added);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contribute_layout).getVisibility());
        click(screen, R.id.contribute_now);
        assertEquals("Enter place name first!", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.contribute_name)).setText("Bondi Icebergs");
        click(screen, R.id.contribute_now);
        ContributionActivityTest.runSaves();

        List<DocumentSnapshot> saved = FirebaseFirestore.getInstance()
                .collection("user_contribution/places/contribution_collection").get().getResult().getDocuments();
        assertEquals(1, saved.size());
        assertEquals("Bondi Icebergs", saved.get(0).get("place_name"));
        assertEquals("-33.88,151.25", saved.get(0).get("location"));
        assertEquals("beaches", saved.get(0).get("table_name"));
        assertEquals(View.GONE, screen.findViewById(R.id.contribute_layout).getVisibility());
        assertEquals(screen.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaceContributedOfflineIsKeptToSendLaterAndSaidSo() {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);
        map.longClickMap(new LatLng(-33.88, 151.25));
        Marker added = marker(map, "Add place");
        map.clickMarker(added);
        map.clickInfoWindow(added);
        ((EditText) screen.findViewById(R.id.contribute_name)).setText("Bondi Icebergs");
        // Offline, the contribution goes to the pending list in the database and the toast says it
        // was kept for later.
        ContributionActivityTest.setOnline(false);

        click(screen, R.id.contribute_now);
        ContributionActivityTest.runSaves();

        assertEquals("Bondi Icebergs", DatabaseHelper.getInstance().getPendingContributions().get(0).toMap().get("place_name"));
        assertEquals(screen.getString(R.string.contribution_kept_pending), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchedPlaceIsMarkedAndOpensTheContributeForm() {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);

        ((AutocompleteSupportFragment) screen.getSupportFragmentManager().findFragmentById(R.id.search_place_autocomplete))
                .choosePlace(Place.builder().setName("Tamarama").setLatLng(new LatLng(-33.8985, 151.2705)).build());
        AppRun.settle();
        Marker searched = marker(map, "Tamarama");
        map.clickMarker(searched);
        map.clickInfoWindow(searched);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.contribute_layout).getVisibility());
    }

    @Test
    public void selectedPlacesGetARouteWithItsLengthAndDurationInKmOrMiles() throws Exception {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);

        // In selection mode tapped markers become route stops and the button turns into Draw
        // Route; pressing it again fetches the route.
        click(screen, R.id.selectDrawMarker);
        gotIt();
        map.clickMarker(marker(map, "Bondi Beach"));
        map.clickMarker(marker(map, "Sydney"));
        TextView drawRoute = screen.findViewById(R.id.selectDrawMarker);
        assertEquals("Draw Route", drawRoute.getText().toString());
        click(screen, R.id.selectDrawMarker);

        assertEquals("6.5 km - 07 min ", waitForRoute(screen));
        assertEquals(1, map.getPolylines().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_route_play).getVisibility());
        assertTrue(drawRoute.isEnabled());
        // Tapping the length switches units: 6.5 km is about 4.04 miles, shown as 4.0, and the
        // duration stays the same.
        click(screen, R.id.txt_pathDistance);
        assertEquals("4.0 mile - 07 min ", ((TextView) screen.findViewById(R.id.txt_pathDistance)).getText().toString());
    }

    @Test
    public void anItineraryPicksTheStopsInItsRadiusAndDrawsACircleAndARoute() throws Exception {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);

        // The circle sits on the map's centre, Bondi, with a 10000 m radius, and Sydney becomes
        // the first marker, ahead of Bondi Beach.
        assertEquals("6.5 km - 07 min ", itinerary(screen));
        assertEquals(1, map.getCircles().size());
        assertEquals(10000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(BONDI, map.getCircles().get(0).getCenter());
        assertEquals(List.of("Sydney", "Bondi Beach"), titles(map).subList(0, 2));
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void playbackWalksTheRouteAndShowsAStopOnce() throws Exception {
        NearByActivity screen = nearby();
        itinerary(screen);

        // After 4000 ms of playback the walk reaches Sydney and shows its dialog with the wake
        // lock released; pressing play again takes the lock back, and 7000 more ms pass without
        // Sydney's dialog returning.
        click(screen, R.id.iv_route_play);
        AppRun.idleFor(4000);
        DialogFragment stop = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("showRoutePoiInfoDialog");
        assertEquals("Sydney", stop.getArguments().getString("rt_poiName"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        stop.dismiss();
        click(screen, R.id.iv_route_play);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AppRun.idleFor(7000);

        assertNull(screen.getSupportFragmentManager().findFragmentByTag("showRoutePoiInfoDialog"));
    }

    @Test
    public void aDrawnShapeKeepsOnlyThePlacesInsideIt() {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);

        click(screen, R.id.btn_draw_shape);
        gotIt();
        View frame = screen.findViewById(R.id.frame_map);
        // The square is 80 px wide around the frame's centre, where the camera's Bondi target
        // sits, so Sydney falls outside it.
        float x = frame.getWidth() / 2f;
        float y = frame.getHeight() / 2f;
        float[][] corners = {{x - 40, y - 40}, {x + 40, y - 40}, {x + 40, y + 40}, {x - 40, y + 40}};
        // The loop runs corners.length + 1 = 5 times: event 0 is DOWN at the first corner, events
        // 1 to 3 are MOVE, and event 4 is UP, whose index Math.min clamps so it repeats the last
        // corner.
        for (int i = 0; i <= corners.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == corners.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] corner = corners[Math.min(i, corners.length - 1)];
            frame.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, corner[0], corner[1], 0));
        }
        AppRun.settle();

        assertEquals(List.of("Bondi Beach"), titles(map));
        assertFalse(map.getPolygons().isEmpty());
    }

    @Test
    public void resetClearsTheRouteAndItsWalk() throws Exception {
        NearByActivity screen = nearby();
        GoogleMap map = map(screen);
        itinerary(screen);
        click(screen, R.id.iv_route_play);
        AppRun.idleFor(600);

        // Reset is pressed 600 ms into playback, so it must stop the walk, release the wake lock,
        // remove route and circle, bring all markers back and restore the select button's text.
        click(screen, R.id.map_reset);

        assertEquals(List.of("Bondi Beach", "Sydney"), titles(map));
        assertTrue(map.getPolylines().isEmpty() && map.getCircles().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_route_play).getVisibility());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(screen.getString(R.string.nearbySelectMarker),
                ((TextView) screen.findViewById(R.id.selectDrawMarker)).getText().toString());

        // Three stops 11 m apart: legs of 15 m or less keep only their end, so the route has two points.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO entity (table_name, name, image,"
                + " latitude, longitude) VALUES ('beaches', 'North Bondi', 'bondi.png', -33.885, 151.28),"
                + " ('beaches', 'Ben Buckler', 'bondi.png', -33.8851, 151.28), ('beaches', 'Bondi Rocks', 'bondi.png', -33.8852, 151.28)");
        NearByActivity shortRoute = nearby();
        click(shortRoute, R.id.selectDrawMarker);
        gotIt();
        for (String stop : new String[]{"North Bondi", "Ben Buckler", "Bondi Rocks"}) {
            map(shortRoute).clickMarker(marker(map(shortRoute), stop));
        }
        click(shortRoute, R.id.selectDrawMarker);
        waitForRoute(shortRoute);
        // Playback on this two-point route must be cleared by reset just the same.
        click(shortRoute, R.id.iv_route_play);
        AppRun.idleFor(600);

        click(shortRoute, R.id.map_reset);

        assertEquals(View.GONE, shortRoute.findViewById(R.id.iv_route_play).getVisibility());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Opens the nearby map as the home's button does, and takes the permission request it makes. */
    private static NearByActivity deniedNearby(ActivityHomeNew home) {
        // The home button starts the screen without a granted permission; the request then shows
        // as a started activity with ACTION_REQUEST_PERMISSIONS and code 5, and a denial for that
        // code is delivered by hand.
        home.binding.nearby.performClick();
        NearByActivity screen = (NearByActivity) AppRun.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppRun.settle();
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        screen.onRequestPermissionsResult(5, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        return screen;
    }

    @Test
    public void withoutLocationPermissionItAsksAndTheSecondDenialOffersTheSettings() {
        // The first denial finishes the screen; the second keeps it open and shows a dialog whose
        // positive button starts the app details settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();

        assertTrue(deniedNearby(home).isFinishing());
        NearByActivity second = deniedNearby(home);

        assertFalse(second.isFinishing());
        gotIt();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
