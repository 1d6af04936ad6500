/*
 * Shows a map of category places around the device, or around a location passed in the launching
 * intent, and lets the user pick stops by tapping markers, drawing a freehand shape or choosing an
 * itinerary size. It then fetches a directions route for those stops and animates a marker along
 * it, with speed control, street view and stop pop-ups. Startup runs onCreate, then onMapReady,
 * the location permission check and initMap, whose listeners find a location and call addMarkers
 * to fill nearbyMarkers for the visible area. Taps and drawing fill selectedPois, and drawRoute
 * turns them into a web request that DirectionsFetchTask and DirectionsParseTask convert into
 * routePoints for RouteAnimator. Shared flags such as isSelectingPois, routeReady, markersDrawn
 * and isDrawingShape decide whether a camera move reloads markers and whether a tap selects a
 * stop. Searched or long-pressed places can also be sent as contributions, which may need a
 * sign-in first.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ma.australia.travelguide.android.R;

import app.adapter.ItemListAdapter;
import app.adapter.MarkerInfoAdapter;
import app.adapter.QuizListAdapter;

import dialog.RoutePoiInfoDialog;

import config.AppConfig;

import util.AppUtils;
import util.DatabaseHelper;

import model.AppInfo;
import model.Category;
import model.CategoryItem;
import model.ContributionRequest;
import model.FavouriteRecord;
import model.SelectedPoi;

import maps.DirectionsJsonParser;
import maps.StreetViewDialog;
import maps.StreetViewListener;

import callback.ContributionCallback;
import callback.InterstitialCallback;

import geo.GeoUtils;
import geo.PolygonUtils;

import popup.CategoryMarker;
import popup.CategorySelectorAdapter;
import popup.PopupSelector;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NearByActivity extends HomeActivity implements
        OnMapsSdkInitializedCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    /**
     * Marker position saved by pauseRoute. resumeRoute restarts from it, and the street view
     * dialog opens its panorama here when the route is not playing.
     */
    private LatLng streetViewPosition;
    private SharedPreferences preferences;
    /**
     * Segment index saved by pauseRoute and copied back into RouteAnimator.segmentIndex by
     * resumeRoute. The street view handler also reads routeIndex + 1 so the panorama faces the
     * next route point.
     */
    private int routeIndex;
    /**
     * Display height in pixels, read once in onCreate. addMarkers projects the mid-points of the
     * screen edges through this and screenWidth to get the visible bounds.
     */
    private int screenHeight;
    private PopupSelector speedPopup;
    private int screenWidth;
    private PopupSelector itineraryPopup;
    private GoogleMap googleMap;
    private ProgressBar progressBar;
    /**
     * Stops chosen by the user, in visiting order, at most 10 when picked by tapping. drawRoute
     * creates poiMarkers in the same order, and RouteAnimator indexes both lists with one index,
     * so the two must keep the same order and length while a route plays.
     */
    private List<SelectedPoi> selectedPois;
    private MarkerOptions routeMarkerOptions;
    /**
     * Densified route built by DirectionsParseTask, with points at most stepMeters apart.
     * RouteAnimator moves the marker from each point to the next, so playback needs at least 2
     * entries.
     */
    private ArrayList<LatLng> routePoints;
    private GoogleApiClient apiClient;
    /**
     * Screen touches turned into map coordinates while a shape is drawn. drawSearchCircle also
     * replaces it with the points it selects, and resetRouteUi and the draw-shape button clear it.
     */
    private ArrayList<LatLng> drawnPoints;
    private ArrayList<Category> categories;
    /**
     * Categories whose places addMarkers loads. It starts as the list passed in the intent, or as
     * every category when none was passed. When it is empty, addMarkers shows only the current
     * location.
     */
    private ArrayList<Category> selectedCategories;
    private AutocompleteSupportFragment placesFragment;
    /**
     * Categories in the order their rows were added to the category dialog, so a dialog row
     * position indexes straight into this list.
     */
    private ArrayList<Category> categoryItems;
    private EditText contributeNameInput;
    /**
     * Items shown for the current view, rebuilt by every addMarkers call, with at most 200 of them
     * drawn. Click handlers find the tapped item here by comparing coordinates.
     */
    private ArrayList<CategoryItem> nearbyMarkers;
    private EditText contributeDetailInput;
    /**
     * Place chosen by search or long press. Each new choice clears the list first, so it holds at
     * most one item, which addMarkers appends to nearbyMarkers.
     */
    private ArrayList<CategoryItem> userPlaces;
    private ImageView contributeNowButton;
    private ImageView contributeCancelButton;
    private Button drawRouteButton;
    private LinearLayout contributeLayout;
    private Button resetButton;
    private LatLng contributePosition;
    private Button drawShapeButton;
    private String contributeType;
    private CircleButton routePlayButton;
    private String contributeTable;
    private CircleButton speedButton;
    private String contributeSource;
    private CircleButton streetViewButton;
    private CircleButton itineraryButton;
    private Circle shapeCircle;
    private CircleButton offlineMapButton;
    private ImageView categoryButton;
    private Bundle intentExtras;
    private TextView pathDistanceText;
    private RoutePoiInfoDialog poiInfoDialog;
    private MarkerInfoAdapter infoWindowAdapter;
    private ArrayList<CategoryItem> infoWindowItems;
    private CategorySelectorAdapter categoryDialog;
    /**
     * Location passed in the intent under term_lat_lng. When set, it replaces the device location
     * as the start view, and drawSearchCircle adds it as a stop when it lies inside the circle.
     */
    private LatLng termLatLng;
    private PowerManager.WakeLock wakeLock;
    private Toolbar toolbar;
    private String userContributionKey;
    /**
     * Centre that markers are placed around, set from termLatLng or from the last known device
     * location. addMarkers reads its fields directly, so it must be set before addMarkers runs.
     */
    private LatLng currentLatLng;
    private String userDetailKey;
    private PlacesClient placesClient;
    private ItemListAdapter.OnItemClickListener infoWindowClickListener;
    ContributionRequest contributionData;
    private LocationManager locationManager;
    private int backPressCount;
    private GoogleApiClient mapApiClient;
    /**
     * Marker moved along the route. It is created in animateToSegment and needed by pauseRoute,
     * resumeRoute and resetRoute.
     */
    private Marker animatedMarker;
    private FrameLayout mapFrame;
    private StreetViewDialog streetViewDialog;
    /**
     * Spacing in metres used to split each directions leg into short steps for playback.
     */
    private int stepMeters = 15;
    /**
     * Single animator instance. It is posted to handler and is also used by the listeners to
     * pause, resume or stop playback.
     */
    private RouteAnimator routeAnimator = new RouteAnimator();
    private int searchRadius = 800;
    /**
     * True while taps on markers select or deselect stops instead of showing their details.
     */
    private boolean isSelectingPois = false;
    /**
     * True once 2 or more stops are selected, so the next draw-route click fetches a route.
     */
    private boolean routeReady = false;
    /**
     * True after a route or itinerary has been drawn. It keeps the camera-idle listener from
     * clearing the map, and it makes the next draw-route click reset the screen.
     */
    private boolean markersDrawn = false;
    /**
     * True from the draw-shape click until the finger lifts. While it is set, touches on the map
     * frame add outline points.
     */
    private boolean isDrawingShape = false;
    private String markerFolder = "markers";
    /**
     * True from the first play click until resetRoute. Together with isAnimating, it tells the
     * pause, back-press and street view logic that a route is loaded.
     */
    private boolean isRouteRunning = false;
    /**
     * Set true when playback is meant to be running and false after a user pause. onResume and the
     * back dialog therefore resume only a route that the user did not pause themselves.
     */
    private boolean isRoutePaused = false;
    /**
     * True only while frames are being scheduled. pauseRoute clears it and resumeRoute sets it.
     */
    private boolean isAnimating = false;
    /**
     * True while the street view dialog reports a ready panorama. RouteAnimator.run then updates
     * the panorama at each segment end.
     */
    private boolean streetViewReady = false;
    private boolean streetViewFlag = false;
    /**
     * Main-thread handler that schedules RouteAnimator frames. pauseRoute and resetRoute remove
     * pending frames from it.
     */
    private Handler handler = new Handler();
    /**
     * Markers of the route stops, in selectedPois order. drawRoute rebuilds them and RouteAnimator
     * recolours them as they are passed.
     */
    private List<Marker> poiMarkers = new ArrayList<>();
    /**
     * Milliseconds one route segment takes to animate. The speed popup sets 3000, 2000, 1000, 500
     * or 250, and resetRouteUi restores 3000.
     */
    private int animDuration = 3000;
    /**
     * Itinerary circle radius in metres. The next field holds the largest number of stops the
     * itinerary may pick, and the itinerary popup sets both.
     */
    private double searchRadiusMeters = 5000;
    private int itineraryCount = 4;
    /**
     * Whether a selection of 2 or more stops relabels the draw-route button. It turns false once a
     * directions fetch finishes and true again on reset.
     */
    private boolean showDrawRoute = true;
    /**
     * Set once a location source is confirmed. The camera-idle listener and clearMapMarkers add
     * markers only when it is true.
     */
    private boolean hasLocation = false;
    private int pendingCount = 0;
    private String logTag = "MapAutoComplete";
    /**
     * Marker for the searched or long-pressed place, removed before the next such marker is added.
     */
    private Marker placesFragmentMarker = null;
    /**
     * Set when any camera move starts and cleared when the camera settles, so idle events without
     * a move do not reload markers.
     */
    private boolean cameraMoved = false;
    /**
     * Travel time in seconds and distance in metres, as text from the directions parser.
     * updatePathDistanceLabel formats them.
     */
    private String routeDuration = null;
    private String routeDistance = null;
    /**
     * Distance unit for the route label, stored under showPathInKM. Tapping the label flips it.
     */
    private boolean showPathInKm = true;
    /**
     * Failed directions parses so far for the current route. Up to 3 retries are made before the
     * screen gives up and resets.
     */
    private int routeRetryCount = 0;
    /**
     * Set by drawSearchCircle so that the itinerary button reappears once the route parse
     * finishes.
     */
    private boolean itineraryPending = false;
    /**
     * Read from is_premium_ad in onCreate. When it is true, maybeShowInterstitial shows no ad.
     */
    private boolean isPremium = false;

    /**
     * Formats a count of seconds. Under 60 it gives seconds alone. Otherwise the seconds are
     * dropped, and minutes, or hours and minutes, are zero-padded to two digits with a trailing
     * space. For example, 45 gives 45 sec, 125 gives 02 min, and 3725 is 62 minutes, which gives
     * 01 h 02 min.
     */
    private static String formatDuration(int durationSeconds) {
        String durationString = "";
        if (durationSeconds < 60) {
            durationString = durationString + durationSeconds + " sec";
            return durationString;
        }
        // Whole minutes only; the remaining seconds are discarded, so 119 seconds shows as 01 min.
        int durationMin = durationSeconds / 60;
        if (durationMin < 60) {
            if (durationMin < 10) {
                durationString = durationString + "0";
            }
            durationString = durationString + durationMin + " min ";
        } else {
            int durationHours = durationMin / 60;
            // Minutes left after the whole hours; for example, 62 minutes gives 1 hour and 2
            // minutes.
            int durationMinRem = durationMin - durationHours * 60;
            if (durationHours < 10) {
                durationString = durationString + "0";
            }
            durationString = durationString + durationHours + " h ";
            if (durationMinRem < 10) {
                durationString = durationString + "0";
            }
            durationString = durationString + durationMinRem + " min ";
        }
        return durationString;
    }

    /**
     * Approximates the distance in kilometres with a flat projection. The longitude gap is scaled
     * by the cosine of the second point's latitude, and the combined degree gap is multiplied by
     * 111. For example, 0.01 degrees of latitude gives about 1.11 km, and at latitude 60 a
     * longitude gap of 0.02 degrees also gives about 1.11 km. This suits short distances such as
     * the itinerary circle.
     */
    private double distanceKm(LatLng point1, LatLng point2) {
        double lat1 = point1.latitude;
        double lng1 = point1.longitude;
        double lat2 = point2.latitude;
        double lng2 = point2.longitude;

        // Approximate kilometres per degree
        double kmPerDegree = 111;

        double dLat = Math.abs(lat1 - lat2);
        double dLng = Math.abs(lng1 - lng2);

        // Latitude of the second point in radians, the form Math.cos needs.
        double meanLat2 = Math.PI * lat2 / 180;

        dLng = dLng * Math.cos(meanLat2);

        double distance = Math.sqrt(dLat * dLat + dLng * dLng) * kmPerDegree;
        return distance;
    }

    /**
     * Opens this app's system settings page after a denied permission. The result returns to
     * onActivityResult under request code 12345, which starts the map when fine location is now
     * granted and closes the screen otherwise.
     */
    private void openAppSettings(DialogInterface di, int w) {
        di.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 12345);
    }

    /**
     * Closes the screen when the user declines to open settings, since the map needs location.
     */
    private void denyLocationPermission(DialogInterface di, int w) {
        di.dismiss();
        AppUtils.showToast(NearByActivity.this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Login dialog choice that starts the email sign-in flow. Its result arrives in
     * onActivityResult under request code 990.
     */
    private void onEmailLoginClick(Dialog dialog, View v) {
        startFirebaseLogin();
        dialog.dismiss();
    }

    /**
     * Login dialog choice for an anonymous sign-in. signInGuest submits the pending contribution
     * once the sign-in succeeds.
     */
    private void onGuestLoginClick(Dialog dialog, View v) {
        signInGuest();
        dialog.dismiss();
    }

    private static void onLaterClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Centres the map at zoom 11 on termLatLng when it is given, otherwise on the device's last
     * known location, and then loads markers around that point. Without fine or coarse permission
     * it does nothing. When no last location is available the screen closes, because marker
     * loading needs a centre.
     */
    private void moveToCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (termLatLng != null) {
            currentLatLng = termLatLng;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(termLatLng, 11));
            hasLocation = true;
            if (currentLatLng != null) {
                addMarkers();
            }
        } else {
            // The fused provider returns a cached location and may return null, for example right
            // after location was switched on.
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        // Helper on the listener, called by onSuccess; a null location finishes
                        // the activity.
                        public void onLocationReceived(Location location) {
                            if (location != null) {
                                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 11));
                                hasLocation = true;
                                if (currentLatLng != null) {
                                    addMarkers();
                                }
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(Location location) {
                            onLocationReceived(location);
                        }
                    });
        }
    }

    /**
     * Configures the map once location permission is granted. It enables the buttons and turns off
     * the built-in location button and zoom controls. When permission is present, it also turns on
     * the location layer and attaches the search, long-press, load, marker, camera and info-window
     * listeners. It is reached from checkLocationPermission, onRequestPermissionsResult and the
     * settings result, so it can run more than once; each run replaces the listeners.
     */
    private void initMap() {
        resetButton.setEnabled(true);
        drawShapeButton.setEnabled(true);
        drawRouteButton.setEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setBuildingsEnabled(true);
        googleMap.setIndoorEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Without permission the method stops here and the map gets no listeners;
        // setMyLocationEnabled below requires the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        googleMap.setMyLocationEnabled(true);
        userPlaces = new ArrayList<>();
        // Places was initialised in onCreate with the stored API key; the client is created here
        // for the search fragment.
        placesClient = Places.createClient(this);
        placesFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.search_place_autocomplete);
        // Only id, position and name are requested, which is all that the selection handler reads.
        List<Place.Field> autocompleteFields = Arrays.asList(
                Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME);
        placesFragment.setPlaceFields(autocompleteFields);
        placesFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {

            @Override
            public void onError(Status status) {
                Log.i(logTag, "An error occurred: " + status);
            }

            @Override
            public void onPlaceSelected(Place place) {
                // Removes the previous user-chosen place from the map and from the lists, so only
                // one exists at a time.
                if (placesFragmentMarker != null) {
                    placesFragmentMarker.remove();
                }
                userPlaces.clear();

                if (nearbyMarkers != null) {
                    for (int i = 0; i < nearbyMarkers.size(); i++) {
                        if (nearbyMarkers.get(i).isUserPlace()) {
                            nearbyMarkers.remove(i);
                        }
                    }
                }
                Log.i(logTag, "Place: " + place.getName());
                Log.i(logTag, "Coordinate: " + place.getLatLng());

                // termId 0 marks a user place. openPlaceDetail sends such items to the
                // contribution form instead of a detail screen.
                CategoryItem userPlace = new CategoryItem();
                userPlace.setTermId(0);
                userPlace.setName(place.getName().toString());
                userPlace.setLatitude(String.valueOf(place.getLatLng().latitude));
                userPlace.setLongitude(String.valueOf(place.getLatLng().longitude));
                userPlace.setUserPlace(true);
                userPlaces.add(userPlace);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 11));
                MarkerOptions userMarkerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory
                                .fromAsset(markerFolder + "/user_position.png")).
                                title(place.getName().toString()).
                                position(place.getLatLng());
                // Kept so that the next search or long press can remove it.
                placesFragmentMarker = googleMap.addMarker(userMarkerOptions);
            }
        });

        // A long press adds a user place named Your place at the pressed point, replacing any
        // earlier one, so the user can contribute it through its info window.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (placesFragmentMarker != null) {
                    placesFragmentMarker.remove();
                }
                userPlaces.clear();
                if (nearbyMarkers != null) {
                    for (int i = 0; i < nearbyMarkers.size(); i++) {
                        if (nearbyMarkers.get(i).isUserPlace()) {
                            nearbyMarkers.remove(i);
                        }
                    }
                }

                CategoryItem userPlace = new CategoryItem();
                userPlace.setTermId(0);
                userPlace.setName("Your place");
                userPlace.setLatitude(String.valueOf(latLng.latitude));
                userPlace.setLongitude(String.valueOf(latLng.longitude));
                userPlace.setUserPlace(true);
                userPlaces.add(userPlace);
                // When nearbyMarkers already exists, the new place is appended so taps can match
                // it. Otherwise an empty list is created, and the place joins it on the next
                // addMarkers call, which appends userPlaces.
                if (nearbyMarkers == null) {
                    nearbyMarkers = new ArrayList<>();
                } else {
                    nearbyMarkers.addAll(userPlaces);
                }
                MarkerOptions userMarkerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory
                                .fromAsset(markerFolder + "/user_position.png")).
                                title("Add place").
                                position(latLng);
                placesFragmentMarker = googleMap.addMarker(userMarkerOptions);
            }
        });

        // Runs when the map has first loaded. It hides the spinner, shows the itinerary and
        // category buttons when configured, connects a second location API client and asks the
        // system whether high-accuracy location settings are met.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                progressBar.setVisibility(View.GONE);
                // The itinerary button shows only when the show_iternary resource flag is true.
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                } else {
                    itineraryButton.setVisibility(View.GONE);
                }
                if (!AppConfig.hideCategorySelection) {
                    categoryButton.setVisibility(View.VISIBLE);
                }
                drawShapeButton.setEnabled(true);
                resetButton.setEnabled(true);
                drawRouteButton.setEnabled(true);
                mapApiClient = new GoogleApiClient.Builder(NearByActivity.this).addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle connectionHint) {
                                System.out.print("Connected google api client");
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                                System.out.print("Connection Suspended google api client");
                            }
                        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                System.out.print("Connection Failed google api client");
                            }
                        }).build();
                mapApiClient.connect();
                // The request only describes the needed accuracy for the settings check; no
                // location updates are requested with it here.
                final LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(30000);
                locationRequest.setFastestInterval(5000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                        addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);

                SettingsClient settingsClient = LocationServices.getSettingsClient(NearByActivity.this);
                Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
                task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        try {
                            // getResult throws ApiException when the settings are not met. Success
                            // means location is usable, so the map centres on it if that has not
                            // happened yet.
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                            hasLocation = true;
                            if (currentLatLng == null) {
                                moveToCurrentLocation();
                            }
                        } catch (ApiException exception) {
                            switch (exception.getStatusCode()) {
                                // Only the resolvable case is handled: the system dialog for
                                // turning on location opens, and its result returns under request
                                // code 555. Other status codes are ignored here.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        resolvable.startResolutionForResult(NearByActivity.this, 555);
                                    } catch (IntentSender.SendIntentException | ClassCastException ignore) {
                                    }
                                    break;
                            }
                        }
                    }
                });
            }
        });

        // A tap on a marker toggles it as a route stop in selection mode, and otherwise shows its
        // details. The listener returns true so the map's default tap behaviour is skipped.
        // Afterwards the draw-route button is updated from the number of selected stops.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (isSelectingPois) {
                    // The tapped marker is matched to its item by exact latitude and longitude, so
                    // it must sit exactly on the item's stored coordinates.
                    for (int i = 0; i < nearbyMarkers.size(); i++) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        if (Double.compare(marker.getPosition().latitude, nearbyMarkers.get(i).getLatitude()) == 0 &&
                                Double.compare(marker.getPosition().longitude, nearbyMarkers.get(i).getLongitude()) == 0) {
                            // When stops are already chosen, a tap on a selected marker deselects
                            // it; any other tap adds the marker, up to 10 stops.
                            if (selectedPois.size() != 0) {
                                boolean isSelectedMarker = false;
                                int index = 0;
                                for (int j = 0; j < selectedPois.size(); j++) {
                                    if (Double.compare(marker.getPosition().latitude, selectedPois.get(j).getLatitude()) == 0 &&
                                            Double.compare(marker.getPosition().longitude, selectedPois.get(j).getLongitude()) == 0) {
                                        isSelectedMarker = true;
                                        index = j;
                                        break;
                                    }
                                }
                                // Deselecting swaps the marker back to its normal icon. Several
                                // places at one spot use the shared multi-place asset, and a
                                // single place uses the asset named after its table, which is also
                                // the fallback.
                                if (isSelectedMarker) {
                                    selectedPois.remove(index);
                                    marker.remove();
                                    markerOptions.position(nearbyMarkers.get(i).getLatLng()).title(nearbyMarkers.get(i).getName());
                                    if (nearbyMarkers.get(i).getCount() > 1) {
                                        LayoutInflater inflater = (LayoutInflater) NearByActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View markerView = inflater.inflate(R.layout.custom_marker, null);
                                        TextView markerTxt = (TextView) markerView.findViewById(R.id.markerTxt);

                                        if (nearbyMarkers.get(i).getCount() > 99) {
                                            markerTxt.setText("99+");
                                            markerTxt.setTextSize(12);
                                        } else {
                                            markerTxt.setText(nearbyMarkers.get(i).getCount() + "");
                                            markerTxt.setTextSize(15);
                                        }
                                        try {
                                            markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            markerOptions.icon(BitmapDescriptorFactory.
                                                    fromAsset(markerFolder + "/" + nearbyMarkers.get(i).getTableName() + "Marker.png"));
                                        }
                                    } else {
                                        markerOptions.icon(BitmapDescriptorFactory.
                                                fromAsset(markerFolder + "/" + nearbyMarkers.get(i).getTableName() + "Marker.png"));
                                    }

                                } else if (selectedPois.size() >= 10) {
                                    // With 10 stops already chosen, the message is shown and the
                                    // loop ends without changing the marker.
                                    AppUtils.showToast(NearByActivity.this, getString(R.string.maxPoiAddMsg), Toast.LENGTH_SHORT);
                                    break;
                                } else {
                                    selectedPois.add(new SelectedPoi(nearbyMarkers.get(i).getName(), nearbyMarkers.get(i).getDescription(), nearbyMarkers.get(i).getLatitude(), nearbyMarkers.get(i).getLongitude(), true));
                                    marker.remove();
                                    markerOptions.position(nearbyMarkers.get(i).getLatLng()).title(nearbyMarkers.get(i).getName())
                                            .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                                }
                            } else {
                                // First stop: the marker gets the selected icon and is added right
                                // here, because the break skips the shared addMarker call below.
                                contributeNameInput.setText("");
                                marker.remove();
                                markerOptions.position(nearbyMarkers.get(i).getLatLng()).title(nearbyMarkers.get(i).getName())
                                        .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                                googleMap.addMarker(markerOptions);
                                selectedPois.add(new SelectedPoi(nearbyMarkers.get(i).getName(), nearbyMarkers.get(i).getDescription(),
                                        nearbyMarkers.get(i).getLatitude(), nearbyMarkers.get(i).getLongitude(), true));
                                break;
                            }
                            // Adds the replacement marker for the select and deselect cases; the
                            // tapped marker was removed above.
                            googleMap.addMarker(markerOptions);
                            break;
                        }
                    }
                    // A tap in selection mode means the map no longer shows a finished route or
                    // itinerary.
                    markersDrawn = false;
                } else {
                    // Outside selection mode a tap shows details: a list dialog when several
                    // places share the spot, or the info window otherwise.
                    for (int i = 0; i < nearbyMarkers.size(); i++) {
                        if (marker.getPosition().latitude == nearbyMarkers.get(i).getLatitude() &&
                                marker.getPosition().longitude == nearbyMarkers.get(i).getLongitude()) {
                            if (nearbyMarkers.get(i).getCount() > 1) {
                                infoWindowClickListener = new ItemListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        openPlaceDetail(infoWindowItems.get(position).getTermId(),
                                                infoWindowItems.get(position).getTableName(), infoWindowItems.get(position).getName(), infoWindowItems.get(position).getLatLng());
                                    }
                                };

                                // Items at the tapped spot are fetched for the selected
                                // categories, or for the first item's table when no category is
                                // selected.
                                ArrayList<Category> categoryList = new ArrayList<>();
                                if (selectedCategories.size() == 0) {
                                    categoryList.add(new Category("", nearbyMarkers.get(0).getTableName()));
                                    infoWindowItems = DatabaseHelper.getInstance().getItemsAtLocation(nearbyMarkers.get(i), categoryList);
                                } else {
                                    infoWindowItems = DatabaseHelper.getInstance().getItemsAtLocation(nearbyMarkers.get(i), selectedCategories);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                                TextView dialogTitle = new TextView(NearByActivity.this);
                                dialogTitle.setText("Select Location");
                                dialogTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                                dialogTitle.setPadding(10, 10, 10, 10);
                                dialogTitle.setGravity(Gravity.CENTER);
                                dialogTitle.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.title_bg));
                                dialogTitle.setTextSize(20);

                                QuizListAdapter quizListAdapter;
                                // The list adapter gets the term_name from the launching intent
                                // when extras exist.
                                if (intentExtras != null) {
                                    quizListAdapter = new QuizListAdapter(NearByActivity.this, infoWindowItems, intentExtras.getString("term_name"), markerFolder);
                                } else {
                                    quizListAdapter = new QuizListAdapter(NearByActivity.this, infoWindowItems, null, markerFolder);
                                }
                                builder.setCancelable(true)
                                        .setCustomTitle(dialogTitle)
                                        .setAdapter(quizListAdapter, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int item) {
                                                openPlaceDetail(infoWindowItems.get(item).getTermId(),
                                                        infoWindowItems.get(item).getTableName(), infoWindowItems.get(item).getName(), infoWindowItems.get(item).getLatLng());
                                            }
                                        });

                                AlertDialog dialog = builder.show();
                                dialog.show();
                            } else {
                                // A single place shows the custom info window; clicking it opens
                                // the place through the info-window listener below.
                                infoWindowAdapter = new MarkerInfoAdapter(NearByActivity.this);
                                googleMap.setInfoWindowAdapter(infoWindowAdapter);
                                marker.showInfoWindow();
                            }
                        }
                    }
                }
                // Two stops are the least a route needs. For example, after the first tap the
                // button still asks for markers; after the second it reads Draw Route in blue,
                // unless a route was already fetched and showDrawRoute is false.
                if (selectedPois.size() >= 2) {
                    if (showDrawRoute) {
                        drawRouteButton.setText("Draw Route");
                        drawRouteButton.setTextColor(Color.BLUE);
                    }
                    routeReady = true;
                } else {
                    drawRouteButton.setText(getString(R.string.nearbySelectMarker));
                    drawRouteButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                    routeReady = false;
                }
                return true;
            }
        });
        // Reset here so that only camera moves from now on trigger a marker reload.
        cameraMoved = false;
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                cameraMoved = true;
            }
        });
        // When the camera settles after a move, markers are reloaded for the new area. This
        // happens only while no route is ready, no stops are being picked, nothing is drawn and no
        // shape is being drawn. A zoom below 10 is raised to 10, and the map is cleared first; the
        // user place comes back through userPlaces.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (googleMap != null && cameraMoved) {
                    cameraMoved = false;
                    if (!routeReady) {
                        if (!isSelectingPois && !markersDrawn && !isDrawingShape) {
                            if (googleMap.getCameraPosition().zoom < 10) {
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                            }
                            googleMap.clear();
                            if (hasLocation) {
                                addMarkers();
                            }
                        }
                    }
                }
            }
        });

        // Clicking an info window opens the first nearby item whose distance from the marker, as
        // measured by GeoUtils.distanceBetween, is below 1.0. User places go to the contribution
        // form.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (int i = 0; i < nearbyMarkers.size(); i++) {
                    if (GeoUtils.distanceBetween(marker.getPosition(), nearbyMarkers.get(i).getLatLng()) < 1.0) {
                        openPlaceDetail(nearbyMarkers.get(i).getTermId(), nearbyMarkers.get(i).getTableName(), nearbyMarkers.get(i).getName(), nearbyMarkers.get(i).getLatLng());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Empties the map and the stop and user-place lists, then redraws markers for the view when a
     * location is known. The category button is shown again unless category selection is hidden.
     */
    private void clearMapMarkers() {
        googleMap.clear();
        selectedPois.clear();
        userPlaces.clear();
        if (hasLocation && currentLatLng != null) {
            addMarkers();
        }
        if (!AppConfig.hideCategorySelection)
            categoryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the screen to its start state after a route, shape or itinerary. Markers are
     * reloaded, and the camera goes back to termLatLng at zoom 10, or to zoom 11 in place. Buttons
     * get their start labels and colours, the mode flags and drawn points are cleared, speed
     * returns to 1x, and a loaded route is stopped.
     */
    private void resetRouteUi() {
        clearMapMarkers();
        if (termLatLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(termLatLng, 10));
        } else {
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
        }

        drawRouteButton.setText(getString(R.string.nearbySelectMarker));
        drawRouteButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
        drawShapeButton.setText(getString(R.string.drawShape));
        drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
        if (getResources().getBoolean(R.bool.show_iternary)) {
            itineraryButton.setVisibility(View.VISIBLE);
            itineraryButton.setImageResource(R.drawable.ic_map_itinerary);
        } else {
            itineraryButton.setVisibility(View.GONE);
        }
        drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
        drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
        routeReady = false;
        isSelectingPois = false;
        markersDrawn = false;
        isDrawingShape = false;
        showDrawRoute = true;
        contributeNameInput.setText("");
        contributeDetailInput.setText("");
        drawnPoints.clear();
        drawShapeButton.setEnabled(true);
        drawRouteButton.setEnabled(true);
        animDuration = 3000;
        speedButton.setImageResource(R.drawable.ic_onex);
        selectedPois.clear();
        routePlayButton.setVisibility(View.GONE);
        streetViewButton.setVisibility(View.GONE);
        speedButton.setVisibility(View.GONE);
        pathDistanceText.setVisibility(View.GONE);
        // stopRoute needs animatedMarker, which exists once playback has started, and either flag
        // being set means it has.
        if (isRouteRunning || isAnimating) {
            routeAnimator.stopRoute();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Items with termId 0 are user places and open the contribution form. Any other item opens the
     * detail screen with its id, its table and a flag saying it came from this screen.
     */
    private void openPlaceDetail(int termId, String tableName, String termName, LatLng latLng) {
        if (termId == 0) {
            showContributeForm(termName, latLng);
        } else {
            if (!DatabaseHelper.getInstance().isFreeTerm(termId, tableName) && !preferences.getBoolean("is_premium_all", false)) {
                preferences.getBoolean("is_premium_place", false);
            }

            Intent intent = new Intent(NearByActivity.this, MapViewDetailActivityNew.class);
            intent.putExtra("term_id", termId);
            intent.putExtra("table_name", tableName);
            intent.putExtra("intentFromNearby", true);
            startActivity(intent);
        }
    }

    /**
     * Play button logic with three states: when nothing has started, playback begins from the
     * first point; a playing route pauses; a paused route resumes. At least 2 route points are
     * needed. The street view button shows only when isPixelDevice returns false, and the wake
     * lock keeps the screen on while playing.
     */
    private void toggleRoutePlayback() {
        if (routePoints != null && routePoints.size() >= 2) {
            if (!isRouteRunning) {
                // isRoutePaused set to true here marks that playback should run, so onResume may
                // restart it after the app returns.
                isRoutePaused = true;
                routeAnimator.beginRoute(routeMarkerOptions);
                isRouteRunning = true;
                isAnimating = true;
                speedButton.setVisibility(View.VISIBLE);
                routePlayButton.setImageResource(R.drawable.ic_routepause);
                if (!isPixelDevice())
                    streetViewButton.setVisibility(View.VISIBLE);
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            } else if (isAnimating) {
                // Clearing isRoutePaused records a user pause, so onResume leaves the route
                // paused.
                isRoutePaused = false;
                routePlayButton.setImageResource(R.drawable.ic_routeplay);
                speedButton.setVisibility(View.GONE);
                streetViewButton.setVisibility(View.GONE);
                routeAnimator.pauseRoute();
            } else {
                isRoutePaused = true;
                routePlayButton.setImageResource(R.drawable.ic_routepause);
                speedButton.setVisibility(View.VISIBLE);
                if (!isPixelDevice())
                    streetViewButton.setVisibility(View.VISIBLE);
                routeAnimator.resumeRoute();
            }
        }
    }

    /**
     * Runs the inherited sync with both flags true, after a sign-in.
     */
    private void reloadData() {
        loginAndSyncEdubank(true, true);
    }

    /**
     * Starts a fresh request with the app name, the app id and the current local time as
     * yyyy-MM-dd HH:mm:ss. The destination or the country name is filled in only when category
     * selection is shown, and AppConfig.isCountryApp picks which one.
     */
    private void setContributionDefaults() {
        contributionData = new ContributionRequest();

        contributionData.setAppName("Australia");
        contributionData.setAppId("24");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        contributionData.setCreatedDate(currentDateandTime);

        if (!AppConfig.hideCategorySelection) {
            if (!AppConfig.isCountryApp) {
                contributionData.setDestination("Australia");
            } else {
                contributionData.setCountryName("Australia");
            }
        }
    }

    /**
     * Shows the fetched route's distance and time on the label. For example, 2350 m and 1800 s
     * show as 2.4 km - 30 min, or as 1.5 mile - 30 min in miles, and 640 m shows as 640 m.
     * Missing, blank, unparsable or zero values leave the label hidden.
     */
    private void updatePathDistanceLabel() {
        pathDistanceText.setVisibility(View.GONE);
        try {
            if (routeDistance == null
                    || routeDistance.trim().equalsIgnoreCase("")
                    || routeDuration == null
                    || routeDuration.trim().equalsIgnoreCase("")) {
                return;
            }
            // The duration must be a whole number of seconds; a decimal string throws and hides
            // the label.
            String duration = formatDuration(Integer.parseInt(routeDuration));

            String distanceKmMile = "";
            double distanceDouble = Double.parseDouble(routeDistance);
            if (distanceDouble > 0) {
                if (showPathInKm) {
                    if (distanceDouble < 1000) {
                        // String.format uses the default locale, so the decimal mark may be a
                        // comma.
                        distanceKmMile = String.format("%.0f", distanceDouble) + " m";
                    } else {
                        distanceKmMile = String.format("%.1f", distanceDouble / 1000) + " km";
                    }
                } else {
                    distanceKmMile = String.format("%.1f", distanceDouble * 0.000621371192) + " mile";
                }
                pathDistanceText.setVisibility(View.VISIBLE);
                pathDistanceText.setText(distanceKmMile + " - " + duration);
            } else {
                pathDistanceText.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pathDistanceText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            pathDistanceText.setVisibility(View.GONE);
        }
    }

    /**
     * A new request object replaces the sent one so the next contribution starts from defaults.
     */
    private void showContributionSubmitted() {
        setContributionDefaults();
        AppUtils.showToast(this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Opens the contribution panel for a user place, stores its position and sets the request's
     * type, table and source. Sending needs a non-blank name. A signed-in user submits straight
     * away; otherwise the login dialog appears, and the sign-in result handlers submit afterwards.
     * Each call replaces both button listeners.
     */
    private void showContributeForm(String location, LatLng latLng) {
        contributeLayout.setVisibility(View.VISIBLE);
        contributeNameInput.setText("");
        contributePosition = latLng;
        contributeDetailInput.setText("");
        System.out.println("contri check : " + contributeDetailInput.getText().toString());
        contributeType = "contribute";
        // The table comes from DatabaseHelper for the map_view key.
        contributeTable = DatabaseHelper.getInstance().getTableName("map_view");
        contributeSource = "contribute";
        contributeNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contributeName = contributeNameInput.getText().toString().trim();
                if (contributeName != null && !contributeName.equalsIgnoreCase("")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (firebaseAuth.getCurrentUser() != null) {
                        submitContribution();
                    } else {
                        if (AppUtils.isNetworkAvailable(NearByActivity.this, true, null)) {
                            showLoginDialog();
                        }
                    }
                } else {
                    AppUtils.showToastWithFocus(NearByActivity.this, "Enter place name first!", Toast.LENGTH_LONG, contributeNameInput);
                }
            }
        });
        contributeCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contributeLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Shows an interstitial ad, then either finishes or offers the premium screen once the ad
     * closes. If the offer was answered in the last 86400000 ms, 24 hours, the screen just
     * finishes; for example, an answer given 5 hours ago means no offer. Both answers store the
     * time and reset the nearbyInterstitial counter to 0, but only the negative one finishes.
     */
    private void showInterstitialExitDialog() {
        showInterstitialAd(new InterstitialCallback() {
            @Override
            public void onAdClosed(boolean isLoaded) {
                long closeTime = preferences.getLong("interstitialCloseDialogHitTime", -1);
                if (closeTime != -1 && System.currentTimeMillis() < (closeTime + 86400000L)) {
                    prefsEditor.putInt("nearbyInterstitial", 0).apply();
                    finish();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NearByActivity.this);
                    alertDialog.setMessage(getResources().getString(R.string.inapp_dialog_msg_on_interstitial))
                            .setNegativeButton(getResources().getString(R.string.inapp_dialog_negative_on_interstitial), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putInt("nearbyInterstitial", 0).apply();
                                    editor.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    editor.apply();
                                    finish();
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.inapp_dialog_positive_on_interstitial), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putLong("interstitialCloseDialogHitTime", System.currentTimeMillis());
                                    editor.putInt("nearbyInterstitial", 0).apply();
                                    editor.apply();
                                    Intent iPremium = new Intent().setClass(NearByActivity.this, PremiumActivity.class);
                                    iPremium.putExtra("intentPremiumCallOnInterstitial", true);
                                    startActivity(iPremium);
                                }
                            });
                    if (NearByActivity.this != null) {
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Builds the category picker with a row for each category whose marker asset opens, ticked
     * when its name matches a selected category. A category whose asset fails is left out of both
     * the dialog and categoryItems, which keeps row positions equal to list indexes. Toggling a
     * row adds or removes the category by table name, then clears the stops and redraws markers.
     */
    private void setupCategoryDialog() {
        categoryDialog = new CategorySelectorAdapter(this, LinearLayout.VERTICAL);
        for (int i = 0; i < categories.size(); i++) {
            try (InputStream markerStream = getAssets().open("markers/" + categories.get(i).getTableName() + "Marker.png")) {
                Drawable markerDrawable = Drawable.createFromStream(
                        markerStream,
                        null);
                categoryDialog.addItem(
                        new CategoryMarker(
                                1,
                                categories.get(i).getName(),
                                markerDrawable));
                categoryItems.add(categories.get(i));

                boolean isSelected = false;
                // The name match ignores case; the toggle below matches by table name instead.
                for (int j = 0; j < selectedCategories.size(); j++) {
                    if (categories.get(i).getName().equalsIgnoreCase(selectedCategories.get(j).getName()))
                        isSelected = true;
                }
                if (isSelected) {
                    ((ImageView) categoryDialog.getItemView(categoryItems.size() - 1).findViewById(R.id.chk_icon)).
                            setImageResource(R.drawable.selected_tick);
                } else {
                    ((ImageView) categoryDialog.getItemView(categoryItems.size() - 1).findViewById(R.id.chk_icon)).
                            setImageResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        categoryDialog.setOnItemToggleListener(new CategorySelectorAdapter.OnItemToggleListener() {
            @Override
            public void onItemToggled(CategorySelectorAdapter adapter, int position, int itemId) {
                adapter.toggleItem(position);
                // A matching table name removes the category and clears its tick; no match adds it
                // with a tick.
                if (selectedCategories.size() > 0) {
                    boolean isSelected = false;
                    for (int j = 0; j < selectedCategories.size(); j++) {
                        if (selectedCategories.get(j).getTableName().equalsIgnoreCase(categoryItems.get(position).getTableName())) {
                            selectedCategories.remove(j);
                            ((ImageView) adapter.getItemView(position)
                                    .findViewById(R.id.chk_icon)).setImageResource(0);
                            isSelected = true;
                        }
                    }
                    if (!isSelected) {
                        selectedCategories.add(categoryItems.get(position));
                        ((ImageView) adapter.getItemView(position)
                                .findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
                    }
                } else {
                    selectedCategories.add(categoryItems.get(position));
                    ((ImageView) adapter.getItemView(position)
                            .findViewById(R.id.chk_icon)).setImageResource(R.drawable.selected_tick);
                }

                // Stops are cleared because the markers they referred to may now be hidden.
                googleMap.clear();
                selectedPois.clear();
                if (hasLocation && currentLatLng != null) {
                    addMarkers();
                }
            }
        }, false);
    }

    /**
     * Initial bearing in degrees east of true north, from -180 to 180, as returned by
     * Location.bearingTo.
     */
    private float bearingBetween(LatLng startPoint, LatLng endPoint) {
        Location startLocation = toLocation(startPoint);
        Location endLocation = toLocation(endPoint);
        return startLocation.bearingTo(endLocation);
    }

    /**
     * Loads the stored back-press count into backPressCount and shows an ad once it is 4 or more,
     * unless ads are off or the user is premium.
     */
    private void maybeShowInterstitial() {
        if (!AppUtils.canShowAds(this) || isPremium) return;
        backPressCount = preferences.getInt("nearbyInterstitial", 0);
        if (backPressCount >= 4 && !isPremium) showInterstitialAd(adShown -> { });
    }

    /**
     * Fills the request from the form and marks it with status 0, source nearby, and the form's
     * table as both table and category. It then hands the request to
     * SaveContributionToFirebaseService. The callbacks post to runOnUiThread because they touch
     * views. The panel closes right after the hand-off, before the upload result arrives.
     */
    private void submitContribution() {
        fillContributionData();
        if (firebaseAuth.getCurrentUser() != null) {
            contributionData.setContributorName(AppUtils.getUserName(this));
        } else {
            // Used when no user is signed in at this point.
            contributionData.setContributorName(getResources().getString(R.string.sign_in_guest_text));
        }
        contributionData.setStatus(0);
        contributionData.setSource("nearby");
        contributionData.setTableName(contributeTable);
        contributionData.setCategory(contributeTable);

        try {
            Intent intent = new Intent(NearByActivity.this, SaveContributionToFirebaseService.class);
            // The call receives the current time in milliseconds, the collection name AppUtils
            // gives for Places, an intent for the service, the callbacks and the request.
            SaveContributionToFirebaseService.saveContribution(NearByActivity.this, System.currentTimeMillis(), AppUtils.getCollectionName("Places"), intent, new ContributionCallback() {
                @Override
                public void onUploadStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                            contributeDetailInput.setText("");
                        }
                    });
                }

                @Override
                public void onUploadSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            // Shows the success message and starts a new request with defaults.
                            showContributionSubmitted();
                        }
                    });
                }

                @Override
                public void onUploadFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            contributeNameInput.setText("");
                            contributeDetailInput.setText("");
                            // The old request's name and detail are reset before a fresh request
                            // replaces it.
                            contributionData.setPlaceName("NA");
                            contributionData.setDetail("NA");
                            // A failed save was kept offline to send later; it was not sent.
                            setContributionDefaults();
                            AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.contribution_kept_pending), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }, contributionData);
        } catch (Exception e) {
            // If starting the save throws, the user still sees the submitted message.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showContributionSubmitted();
        }
        // The progress dialog opened after a sign-in in onActivityResult is closed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        contributeLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the form into contributionData: the trimmed name, the trimmed detail or NA when it is
     * empty, and the position as plain lat,lng text. LatLng.toString gives lat/lng: (lat,lng), so,
     * for example, lat/lng: (-33.86,151.2) becomes -33.86,151.2.
     */
    private void fillContributionData() {
        String defaultDetail = "NA";
        contributionData.setDetail(defaultDetail);

        String contributePlaceName = contributeNameInput.getText().toString().trim();
        String contributeDetail = contributeDetailInput.getText().toString().trim();
        System.out.println("contri check : data : " + contributeDetail);
        if (contributePlaceName != null || contributePlaceName != "") {
            contributionData.setPlaceName(contributePlaceName);
        }
        if ((contributeDetail == null || contributeDetail == "") || (contributeDetail.length() == 0)) {
            contributionData.setDetail(defaultDetail);
        } else {
            contributionData.setDetail(contributeDetail);
        }

        if (contributePosition != null && !contributePosition.toString().trim().equalsIgnoreCase("")) {
            String contributePositionInput = contributePosition.toString().replace("(", "");
            contributePositionInput = contributePositionInput.replace(")", "");
            contributePositionInput = contributePositionInput.replace("lat/lng: ", "");
            contributePositionInput = contributePositionInput.trim();
            contributionData.setLocation(contributePositionInput);
        }
    }

    /**
     * Wraps a LatLng in a Location so the Location distance and bearing helpers can be used; the
     * provider name is only a label.
     */
    private Location toLocation(LatLng latLng) {
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    /**
     * Starts a directions fetch for the selected stops and needs at least 2 of them. The map is
     * cleared and only the stops are drawn, with the current-location icon for the one at
     * termLatLng. Their markers go into a new poiMarkers list in selectedPois order. The fetch
     * runs only when the network is available.
     */
    private void drawRoute() {
        if (selectedPois.size() >= 2) {
            pathDistanceText.setVisibility(View.GONE);
            String url;
            poiMarkers = new ArrayList<>();

            googleMap.clear();
            for (int i = 0; i < selectedPois.size(); i++) {
                MarkerOptions markerOptions = new MarkerOptions();
                if (termLatLng != null &&
                        Double.compare(termLatLng.latitude, selectedPois.get(i).getLatitude()) == 0 &&
                        Double.compare(termLatLng.longitude, selectedPois.get(i).getLongitude()) == 0) {
                    markerOptions.position(selectedPois.get(i).getLatLng()).title(selectedPois.get(i).getName())
                            .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMarker.png"));
                } else {
                    markerOptions.position(selectedPois.get(i).getLatLng()).title(selectedPois.get(i).getName())
                            .icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
                }
                poiMarkers.add(googleMap.addMarker(markerOptions));
            }
            try {
                url = buildDirectionsUrl(selectedPois);
                DirectionsFetchTask downloadTask = new DirectionsFetchTask();
                // With no network the fetch is skipped, but the flags below are still set.
                if (AppUtils.isNetworkAvailable(this, true, null))
                    downloadTask.execute(new String[]{url});
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSelectingPois = true;
            routeReady = false;
        }
    }

    /**
     * Explains why a permission is needed and offers the app settings page; declining closes the
     * screen. The flag picks either the media and camera text or the location text. The dialog
     * cannot be cancelled.
     */
    private void showPermissionRationale(boolean isMediaPermission) {
        String msg;
        if (isMediaPermission) {
            msg = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        } else {
            msg = "Please give permission to access location of your device by allowing <b>Location</b> permission";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
        TextView dialogTitle = new TextView(NearByActivity.this);
        dialogTitle.setText("Permission required");

        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setBackgroundColor(getResources().getColor(R.color.title_bg));
        dialogTitle.setTextColor(Color.WHITE);
        dialogTitle.setTextSize(20);
        builder.setCancelable(false)
                .setCustomTitle(dialogTitle)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton("Open Settings", (di, w) -> openAppSettings(di, w))
                .setNegativeButton("Cancel", (di, w) -> denyLocationPermission(di, w));
        AlertDialog dialog = builder.show();
        // A null transformation method keeps the button text as written, instead of the theme's
        // capital letters.
        Button btnPositive = dialog.findViewById(android.R.id.button1);
        btnPositive.setTransformationMethod(null);
        Button btnNegative = dialog.findViewById(android.R.id.button2);
        btnNegative.setTransformationMethod(null);
        TextView txtMessage = dialog.findViewById(android.R.id.message);
        txtMessage.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Reads the whole response body of a GET to the given URL, through a connection wrapped by
     * Firebase Performance Monitoring. Lines are joined without line breaks, which suits JSON.
     * Errors while connecting or reading are printed and give an empty string.
     */
    private String downloadUrl(String urlString) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (iStream != null)
                iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Builds an itinerary from the places inside a circle around the camera centre. termLatLng
     * goes in first when it lies inside the radius, then nearby items within the radius, skipping
     * exact coordinate duplicates, until markerCount stops are found. With 2 or more stops they
     * are sorted, drawn and routed, and the buttons are locked; otherwise the screen resets with a
     * message. The circle outline is drawn last in both cases.
     */
    private void drawSearchCircle(double radius, int markerCount, float zoom, boolean descending) {
        selectedPois = new ArrayList<>();
        selectedPois.clear();
        drawnPoints = new ArrayList<>();
        drawnPoints.clear();
        markersDrawn = false;
        itineraryPending = true;
        itineraryButton.setVisibility(View.GONE);
        LatLng centerPoint = googleMap.getCameraPosition().target;
        if (hasLocation) {
            googleMap.clear();
            // Moves the camera by 0.000001 degrees at the chosen zoom. markersDrawn is set right
            // after, and while it stays true the camera-idle listener does not reload markers.
            Double nudgedLat = centerPoint.latitude + 0.000001;
            Double nudgedLng = centerPoint.longitude + 0.000001;
            LatLng nudgedTarget = new LatLng(nudgedLat, nudgedLng);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nudgedTarget, zoom));
        }

        markersDrawn = true;
        // distanceKm gives kilometres and the radius is in metres, hence the factor of 1000. For
        // example, with a 5500 m radius, a place 0.03 degrees of latitude away, about 3.33 km, is
        // included.
        if (termLatLng != null && distanceKm(termLatLng, centerPoint) * 1000 <= radius) {
            drawnPoints.add(termLatLng);
            // termLatLng comes from the intent extras, so the extras exist here and supply the
            // stop's name.
            selectedPois.add(new SelectedPoi(intentExtras.getString("term_name"), "", termLatLng.latitude, termLatLng.longitude, true));
        }
        for (int i = 0; i < nearbyMarkers.size(); i++) {
            LatLng markerPoint = nearbyMarkers.get(i).getLatLng();
            if (distanceKm(markerPoint, centerPoint) * 1000 <= radius) {
                if (selectedPois != null && selectedPois.size() > 0) {
                    boolean isRepeated = false;
                    for (int j = 0; j < selectedPois.size(); j++) {
                        if (Double.compare(selectedPois.get(j).getLatitude(), nearbyMarkers.get(i).getLatitude()) == 0 &&
                                Double.compare(selectedPois.get(j).getLongitude(), nearbyMarkers.get(i).getLongitude()) == 0) {
                            isRepeated = true;
                        }
                    }
                    if (!isRepeated) {
                        drawnPoints.add(nearbyMarkers.get(i).getLatLng());
                        selectedPois.add(new SelectedPoi(nearbyMarkers.get(i).getName(), nearbyMarkers.get(i).getDescription(), nearbyMarkers.get(i).getLatitude(), nearbyMarkers.get(i).getLongitude(), true));
                    }
                } else {
                    drawnPoints.add(nearbyMarkers.get(i).getLatLng());
                    selectedPois.add(new SelectedPoi(nearbyMarkers.get(i).getName(), nearbyMarkers.get(i).getDescription(), nearbyMarkers.get(i).getLatitude(), nearbyMarkers.get(i).getLongitude(), true));
                }

                // Stops collecting once markerCount is reached, for example 6 for the smallest
                // itinerary.
                if (selectedPois.size() >= markerCount) {
                    break;
                }
            }
        }
        if (selectedPois.size() >= 2) {
            // Sorts by the text form of each LatLng, not numerically. The itinerary popup always
            // passes false, which gives ascending text order.
            Collections.sort(selectedPois, new LatLngTextComparator(descending));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 300, null);
            drawRoute();
            int savedCount = 0;
            isSelectingPois = false;
            drawShapeButton.setEnabled(false);
            drawShapeButton.setTextColor(Color.LTGRAY);

            drawRouteButton.setEnabled(false);
            drawRouteButton.setTextColor(Color.LTGRAY);
            // Counts planned itineraries. The stored count plus one is saved, and when it reaches
            // 5 the rate dialog shows and the count goes back to 0. For example, a stored 3 saves
            // 4, and a stored 4 shows the dialog and saves 0.
            int iternaryLimit = preferences.getInt("appirater_plan_iternary_count", 0) + 1;
            System.out.println("contribute count : " + iternaryLimit);
            if (iternaryLimit == 5) {
                AppUtils.showRateDialog(this);
            } else {
                savedCount = iternaryLimit;
            }
            prefsEditor.putInt("appirater_plan_iternary_count", savedCount).apply();
        } else {
            resetRouteUi();
            AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.routePathNeedTwoPointMgs), Toast.LENGTH_LONG);
        }

        // Drawn after resetRouteUi in the failing case too, so the circle stays visible either
        // way.
        CircleOptions circleOptions = new CircleOptions()
                .center(centerPoint)
                .radius(radius)
                .strokeColor(ContextCompat.getColor(NearByActivity.this, R.color.shape_lineColor))
                .strokeWidth(3);
        shapeCircle = googleMap.addCircle(circleOptions);
    }

    /**
     * Adds another polyline through all the points so far. Each touch event adds one, and earlier
     * ones stay until the map is cleared.
     */
    private void drawPolyline(ArrayList<LatLng> pointsList) {
        try {
            googleMap.addPolyline(new PolylineOptions()
                    .addAll(pointsList)
                    .width(3).color(ContextCompat.getColor(NearByActivity.this, R.color.shape_lineColor)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map and redraws only those of the first 200 nearby items that lie inside the
     * polygon, using geodesic edges. Clearing also removes the polygon itself, so the caller adds
     * it again afterwards.
     */
    private void filterMarkersInPolygon(Polygon polygon) {
        googleMap.clear();
        for (int i = 0; i < nearbyMarkers.size(); i++) {
            if (i >= 200) {
                break;
            }
            String markerDrawable = "";
            MarkerOptions markerOptions = new MarkerOptions();
            if (PolygonUtils.containsLocation(nearbyMarkers.get(i).getLatLng(), polygon.getPoints(), true)) {
                markerOptions.position(nearbyMarkers.get(i).getLatLng());
                // Several places at one spot use the shared multi-place asset, with a generic
                // asset as fallback. A single place uses the asset named after its table and gets
                // a title.
                if (nearbyMarkers.get(i).getCount() > 1) {
                    LayoutInflater inflater = (LayoutInflater) NearByActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View markerView = inflater.inflate(R.layout.custom_marker, null);
                    TextView markerTxt = (TextView) markerView.findViewById(R.id.markerTxt);

                    if (nearbyMarkers.get(i).getCount() > 99) {
                        markerTxt.setText("99+");
                        markerTxt.setTextSize(12);
                    } else {
                        markerTxt.setText(nearbyMarkers.get(i).getCount() + "");
                        markerTxt.setTextSize(15);
                    }
                    try {
                        markerOptions
                                .icon(BitmapDescriptorFactory
                                        .fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        markerOptions
                                .icon(BitmapDescriptorFactory
                                        .fromAsset(markerFolder + "/Marker.png"));
                    }
                } else {
                    markerDrawable = nearbyMarkers.get(i).getTableName();
                    markerOptions.icon(BitmapDescriptorFactory.
                            fromAsset(markerFolder + "/" + markerDrawable + "Marker.png"))
                            .title(nearbyMarkers.get(i).getName());
                }
                googleMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * Closes a freehand outline into a filled polygon and keeps only the markers inside it. It
     * then ends drawing mode and enables the draw-route button, so the user can pick stops from
     * the remaining markers.
     */
    private void drawPolygonShape(ArrayList<LatLng> shapePolylinePoints) {
        try {
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(shapePolylinePoints);
            polygonOptions.strokeColor(ContextCompat.getColor(NearByActivity.this, R.color.shape_lineColor));
            polygonOptions.strokeWidth(3);
            polygonOptions.fillColor(ContextCompat.getColor(NearByActivity.this, R.color.shape_bg));
            Polygon polygonShape = googleMap.addPolygon(polygonOptions);
            filterMarkersInPolygon(polygonShape);
            drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
            drawShapeButton.setText(getString(R.string.reDrawShape));
            drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));

            drawRouteButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
            drawRouteButton.setEnabled(true);

            // Added again because filterMarkersInPolygon cleared the map, which removed the first
            // polygon.
            googleMap.addPolygon(polygonOptions);
            isDrawingShape = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs in anonymously when online. On success the pending contribution is submitted and the
     * inherited sync runs; a failed sign-in does nothing further.
     */
    private void signInGuest() {
        if (AppUtils.isNetworkAvailable(this, true, null)) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        submitContribution();
                        reloadData();
                    }
                }
            });
        }
    }

    /**
     * Shows a non-cancellable dialog offering email sign-in, anonymous sign-in or later, but only
     * when nobody is signed in.
     */
    private void showLoginDialog() {
        String dialogMessage = getResources().getString(R.string.contribute_recipe_login_dialog_message);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
            dialog.setContentView(R.layout.dialog_firebase_login);
            TextView alertTitle = (TextView) dialog.findViewById(R.id.login_title);
            alertTitle.setText(R.string.user_login_text);
            TextView alertMessage = (TextView) dialog.findViewById(R.id.login_msg);
            String loginMsg;
            loginMsg = dialogMessage;
            if (loginMsg == null) {
                loginMsg = getString(R.string.edubank_login_advantage_alert);
            }
            alertMessage.setText(loginMsg);
            LinearLayout loginLayout = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
            TextView txtLogin = (TextView) dialog.findViewById(R.id.login_email);
            txtLogin.setText(R.string.sign_in);
            LinearLayout guestLayout = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
            TextView txtGuest = (TextView) dialog.findViewById(R.id.login_guest);
            txtGuest.setText(R.string.sign_in_guest_login_text);
            LinearLayout laterLayout = (LinearLayout) dialog.findViewById(R.id.ll_later);
            TextView txtLater = (TextView) dialog.findViewById(R.id.login_later);
            txtLater.setText(getString(R.string.later));
            loginLayout.setOnClickListener((v) -> onEmailLoginClick(dialog, v));
            guestLayout.setOnClickListener((v) -> onGuestLoginClick(dialog, v));
            laterLayout.setOnClickListener((v) -> onLaterClick(dialog, v));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Gives a heading from 0 to 360 degrees for the street view camera. It works from the quadrant
     * of the latitude and longitude differences, with the latitude gap as x. For example, from
     * (0,0) to (1,1) gives 45, to (-1,1) gives 135, and to (0,1) gives 90 because y/x is infinite.
     * Two identical points give 0/0, and the result is NaN.
     */
    private float angleBetween(LatLng startPoint, LatLng endPoint) {
        float angle = -1.0F;
        double x = Math.abs(startPoint.latitude - endPoint.latitude);
        double y = Math.abs(startPoint.longitude - endPoint.longitude);
        if (startPoint.latitude < endPoint.latitude && startPoint.longitude < endPoint.longitude) {
            angle = (float) Math.toDegrees(Math.atan(y / x));
        } else if (startPoint.latitude >= endPoint.latitude && startPoint.longitude < endPoint.longitude) {
            angle = (float) ((90.0D - Math.toDegrees(Math.atan(y / x))) + 90.0D);
        } else if (startPoint.latitude >= endPoint.latitude && startPoint.longitude >= endPoint.longitude) {
            angle = (float) (Math.toDegrees(Math.atan(y / x)) + 180.0D);
        } else if (startPoint.latitude < endPoint.latitude && startPoint.longitude >= endPoint.longitude) {
            angle = (float) ((90.0 - Math.toDegrees(Math.atan(y / x))) + 270.0D);
        }
        return angle;
    }

    /**
     * Builds the directions request URL. Origin and destination are the first and last entries of
     * selectedPois. Entries 2 to 11 of the passed list become waypoints, each followed by a bar.
     * For 4 stops A, B, C, D the query is origin=A&destination=D&sensor=false&waypoints=B|C|
     * followed by the key. The base URL and the key come from preferences, with a default base
     * URL.
     */
    private String buildDirectionsUrl(List<SelectedPoi> pointsList) {
        LatLng origin = selectedPois.get(0).getLatLng();
        LatLng dest = selectedPois.get(selectedPois.size() - 1).getLatLng();
        String originStr = "origin=" + origin.latitude + "," + origin.longitude;
        String destStr = "destination=" + dest.latitude + "," + dest.longitude;
        String waypoints = "";
        LatLng startPoint;
        for (int i = 1; i < pointsList.size() - 1 && i <= 10; i++) {
            startPoint = new LatLng(pointsList.get(i).getLatitude(), pointsList.get(i).getLongitude());
            if (i == 1) {
                waypoints = "waypoints=";
            }
            waypoints = waypoints + startPoint.latitude + "," + startPoint.longitude + "|";
        }
        String param = originStr + "&" + destStr + "&sensor=false&" + waypoints;
        String key = "&key=" + preferences.getString("app_server_key", "");
        return preferences.getString("directions_url", "https://maps.googleapis.com/maps/api/directions/json") + "?" + param + key;
    }

    private Drawable getDrawableRes(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    /**
     * Converts a screen pixel to a map coordinate through the current projection, rounding to
     * whole pixels.
     */
    private LatLng screenToLatLng(float x, float y) {
        return googleMap.getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }

    /**
     * Checks whether Build.MODEL contains the text tested here. When it does, the route controls
     * do not show the street view button.
     */
    public boolean isPixelDevice() {
        boolean flag;
        if (Build.MODEL.contains("Pixel")) {
            System.out.println("Device name : Yes Its a pixel device");
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * True when either the GPS or the network provider is on; the call also stores the
     * LocationManager in its field.
     */
    public boolean isGpsEnabled() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Resumes playback only when a route has started and the user has not paused it. onPause
     * leaves isRoutePaused unchanged, so returning to the app carries on where playback stopped.
     */
    public void resumeRoutePlayback() {
        if (isRouteRunning && isRoutePaused) {
            routePlayButton.setImageResource(R.drawable.ic_routepause);
            speedButton.setVisibility(View.VISIBLE);
            if (routeAnimator != null) {
                routeAnimator.resumeRoute();
            }
        }
    }

    /**
     * Reloads markers for the visible area. The mid-points of the four screen edges are projected
     * to coordinates, which bound a database query over the selected categories; with no selected
     * category, only the current location is listed. User places are appended and at most 200
     * markers are drawn. currentLatLng must be set, since it is read without a null check.
     */
    public void addMarkers() {
        LatLng top = screenToLatLng(screenWidth / 2, 0);
        LatLng bottom = screenToLatLng(screenWidth / 2, screenHeight);
        LatLng right = screenToLatLng(screenWidth, screenHeight / 2);
        LatLng left = screenToLatLng(0, screenHeight / 2);
        if (selectedCategories.size() == 0 || selectedCategories == null) {
            nearbyMarkers = new ArrayList<>();
            CategoryItem current = new CategoryItem(0, "Your Location", 0, Double.toString(currentLatLng.latitude),
                    Double.toString(currentLatLng.longitude), "", "", 0, 0);
            nearbyMarkers.add(current);
        } else if (selectedCategories != null && selectedCategories.size() > 0) {
            // Bounds are passed as floats: the top and bottom latitudes, then the right and left
            // longitudes.
            nearbyMarkers = DatabaseHelper.getInstance().getMarkersInBounds(selectedCategories, (float) top.latitude, (float) bottom.latitude,
                    (float) right.longitude, (float) left.longitude);
        }
        if (userPlaces != null && userPlaces.size() > 0) {
            nearbyMarkers.addAll(userPlaces);
        }
        for (int j = 0; j < nearbyMarkers.size(); j++) {
            if (j >= 200) {
                break;
            }
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng loc = new LatLng(nearbyMarkers.get(j).getLatitude(), nearbyMarkers.get(j).getLongitude());
            markerOptions.position(loc);
            LayoutInflater inflater;
            TextView markerTxt;
            View markerView;
            if (!nearbyMarkers.get(j).isUserPlace()) {
                // The item at exactly currentLatLng gets the current-location icon, with a
                // multi-place variant when several places share the spot.
                if (Double.compare(currentLatLng.latitude, nearbyMarkers.get(j).getLatitude()) == 0 &&
                        Double.compare(currentLatLng.longitude, nearbyMarkers.get(j).getLongitude()) == 0) {
                    if (nearbyMarkers.get(j).getCount() > 1) {
                        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        markerView = inflater.inflate(R.layout.custom_marker_current, null);
                        markerTxt = (TextView) markerView.findViewById(R.id.markerTxt);

                        if (nearbyMarkers.get(j).getCount() > 99) {
                            markerTxt.setText("99+");
                            markerTxt.setTextSize(12);
                        } else {
                            markerTxt.setText(nearbyMarkers.get(j).getCount() + "");
                            markerTxt.setTextSize(15);
                        }
                        try {
                            markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                        } catch (Exception e) {
                            e.printStackTrace();

                            markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMultipleMarker.png"));
                        }
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.
                                fromAsset(markerFolder + "/currentMarker.png")).title(nearbyMarkers.get(j).getName());
                    }
                } else {
                    // Other places use the multi-place asset when grouped, or the asset named
                    // after their table, with a title.
                    if (nearbyMarkers.get(j).getCount() > 1) {
                        inflater = (LayoutInflater) NearByActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        markerView = inflater.inflate(R.layout.custom_marker, null);
                        markerTxt = (TextView) markerView.findViewById(R.id.markerTxt);

                        if (nearbyMarkers.get(j).getCount() > 99) {
                            markerTxt.setText("99+");
                            markerTxt.setTextSize(12);
                        } else {
                            markerTxt.setText(nearbyMarkers.get(j).getCount() + "");
                            markerTxt.setTextSize(15);
                        }
                        try {
                            markerOptions
                                    .icon(BitmapDescriptorFactory
                                            .fromAsset(markerFolder + "/currentMultipleMarker1.png"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            markerOptions
                                    .icon(BitmapDescriptorFactory
                                            .fromAsset(markerFolder + "/Marker.png"));
                        }
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.
                                fromAsset(markerFolder + "/" + nearbyMarkers.get(j).getTableName() + "Marker.png")).title(nearbyMarkers.get(j).getName());
                    }
                }
            } else {
                // A grouped user place gets no icon call here, so the map's default marker is
                // used; a single one gets the user-position asset.
                if (nearbyMarkers.get(j).getCount() > 1) {
                    nearbyMarkers.get(j).getCount();
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    markerView = inflater.inflate(R.layout.custom_marker_current, null);
                    markerTxt = (TextView) markerView.findViewById(R.id.markerTxt);

                    if (nearbyMarkers.get(j).getCount() > 99) {
                        markerTxt.setText("99+");
                    } else {
                        markerTxt.setText(nearbyMarkers.get(j).getCount() + "");
                    }

                    markerTxt.setTextSize(15);

                } else {
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromAsset(markerFolder + "/user_position.png")).title(nearbyMarkers.get(j).getName());
                }
            }
            googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Starts the FirebaseUI email sign-in screen with request code 990. onActivityResult then
     * stores the user and submits the pending contribution. Failures to build or start the screen
     * are printed.
     */
    public void startFirebaseLogin() {
        List providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.EmailBuilder().build());

        try {
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosAndPrivacyPolicyUrls("http://www.app-maker.example/terms.php", "http://www.app-maker.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android M on, asks for fine location with request code 5 when it is missing. Otherwise
     * it goes straight to initMap; this includes older versions, where permissions come with the
     * install.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(NearByActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NearByActivity.this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION}, 5);
        } else {
            initMap();
        }
    }

    /**
     * Handles the results of the location settings dialog (555), the sign-in (990) and the app
     * settings page (12345). For 555 the map centres when a provider is now on, and the screen
     * closes otherwise. For 990 a successful sign-in saves the user's email and id, writes the app
     * and login records in one Firestore batch, then submits the pending contribution. For 12345
     * the map starts if fine location is granted, and the screen closes otherwise. Other codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (isGpsEnabled()) {
                if (currentLatLng == null) {
                    moveToCurrentLocation();
                }
                // Returns even when currentLatLng was already known; only the case where the
                // provider is still off falls through to finish.
                return;
            }
        } else if (requestCode == 990) {
            if (resultCode == RESULT_OK) {
                IdpResponse authResult = IdpResponse.fromResultIntent(data);
                if (authResult != null) {
                    authResult.getProviderType();
                }
                if (firebaseAuth != null) {
                    if (firebaseUser == null) {
                        firebaseUser = firebaseAuth.getCurrentUser();
                    }
                    if (firebaseUser != null) {
                        // Stays open until submitContribution dismisses it.
                        progressDialog = new ProgressDialog(NearByActivity.this);
                        progressDialog.setMessage(getResources().getString(R.string.processing_data));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        prefsEditor.putString("userEmailId", firebaseUser.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id", firebaseUser.getUid()).apply();

                        AppInfo appInfo = new AppInfo("80", "Australia", "com.ma.australia.travelguide.android", null);
                        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                        WriteBatch batch = firestore.batch();
                        Map userAppInfoMap = appInfo.toMap();
                        // Both records go under the userDetailKey collection, keyed by the user's
                        // uid, and the batch writes them together.
                        DocumentReference doc = firestore.collection(userDetailKey).document(firebaseUser.getUid()).collection("app_collection").document("24");
                        batch.set(doc, userAppInfoMap);
                        Map userLoginMap = new FavouriteRecord(firebaseUser.getUid(), firebaseUser.getDisplayName(), firebaseUser.getEmail(),
                                String.valueOf(firebaseUser.getPhotoUrl())).toMap();
                        doc = firestore.collection(userDetailKey).document(firebaseUser.getUid()).collection("profile").document("login_info");

                        batch.set(doc, userLoginMap);
                        try {
                            batch.commit().addOnCompleteListener(NearByActivity.this, new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    // Stores whether the batch write succeeded under
                                    // is_firebase_login.
                                    if (task.isSuccessful()) {
                                        prefsEditor.putBoolean("is_firebase_login", true).apply();
                                    } else {
                                        prefsEditor.putBoolean("is_firebase_login", false).apply();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs without waiting for the batch to finish.
                        submitContribution();
                        reloadData();
                    }
                }
            }
            return;
        } else if (requestCode == 12345) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                initMap();
                return;
            }
            AppUtils.showToast(NearByActivity.this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
        } else {
            return;
        }
        finish();
    }

    /**
     * Each back press raises backPressCount, which maybeShowInterstitial seeded from storage when
     * ads may show. At 5 or more, with ads allowed, the ad exit flow runs; otherwise the count is
     * stored and the screen closes. While a route plays it is paused first and the user must
     * confirm, and Not Now resumes it. For example, a stored 4 becomes 5 on the next press and
     * triggers the ad.
     */
    @Override
    public void onBackPressed() {
        System.out.println("Street View Check : NearByActivity : onBackPressed");
        backPressCount++;
        if (isRouteRunning && isAnimating) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (routeAnimator != null) {
                routeAnimator.pauseRoute();
            }
            new AlertDialog.Builder(NearByActivity.this)
                    .setCancelable(false)
                    .setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    if (backPressCount >= 5 && AppUtils.canShowAds(NearByActivity.this)) {
                                        System.out.println("SubCat Interstitial : count : if : " + backPressCount + " : show");
                                        showInterstitialExitDialog();
                                    } else {
                                        prefsEditor.putInt("nearbyInterstitial", backPressCount).apply();
                                        System.out.println("SubCat Interstitial : count : else : " + backPressCount);

                                        finish();
                                    }
                                }
                            })
                    .setNegativeButton("Not Now",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    resumeRoutePlayback();
                                    dialog.dismiss();
                                }
                            })
                    .setMessage(
                            getResources()
                                    .getString(
                                            R.string.routeRunningWhileBackMsg))
                    .show();
        } else {
            if (backPressCount >= 5 && AppUtils.canShowAds(NearByActivity.this)) {
                System.out.println("SubCat Interstitial : count : if : " + backPressCount + " : show");
                showInterstitialExitDialog();
            } else {
                prefsEditor.putInt("nearbyInterstitial", backPressCount).apply();

                System.out.println("SubCat Interstitial : count : else : " + backPressCount);
                super.onBackPressed();
            }
        }
    }

    /**
     * Once the primary API client connects, centres the map on the device when a provider is on
     * and no location is known yet.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (isGpsEnabled()) {
            if (currentLatLng == null) {
                moveToCurrentLocation();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("Connection failed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("Connection Suspended");
    }

    /**
     * Sets up views, popups, listeners, preferences and clients, then asks for the map
     * asynchronously; everything map-related waits for onMapReady. Buttons start disabled or
     * hidden until initMap and the map load enable them. The selected categories come from the
     * intent or default to all, and the category dialog is built last because it reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_view);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupActionBar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);

        contributionData = new ContributionRequest();
        // Must be read before maybeShowInterstitial, which checks it.
        isPremium = preferences.getBoolean("is_premium_ad", false);
        maybeShowInterstitial();
        setupBannerAd();
        intentExtras = getIntent().getExtras();
        if (!Places.isInitialized()) {
            // Places is initialised once per process with the stored API key.
            Places.initialize(this, preferences.getString("app_api_key", ""));
        }
        // Requests the legacy renderer; onMapsSdkInitialized receives the renderer actually used.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);
        drawRouteButton = (Button) findViewById(R.id.selectDrawMarker);

        drawRouteButton.setEnabled(false);

        resetButton = (Button) findViewById(R.id.map_reset);
        resetButton.setEnabled(false);
        routePlayButton = (CircleButton) findViewById(R.id.iv_route_play);

        routePlayButton.setVisibility(View.INVISIBLE);
        mapFrame = (FrameLayout) findViewById(R.id.frame_map);
        drawShapeButton = (Button) findViewById(R.id.btn_draw_shape);
        drawShapeButton.setEnabled(false);
        itineraryButton = (CircleButton) findViewById(R.id.btnSelectItinerary);

        offlineMapButton = (CircleButton) findViewById(R.id.btnOfflineMap);
        offlineMapButton.setVisibility(View.GONE);
        streetViewButton = (CircleButton) findViewById(R.id.iv_streetview);
        speedButton = (CircleButton) findViewById(R.id.btn_popup);
        progressBar = (ProgressBar) findViewById(R.id.nearByProgressbar);
        progressBar.setVisibility(View.VISIBLE);
        contributeLayout = (LinearLayout) findViewById(R.id.contribute_layout);
        contributeNameInput = (EditText) findViewById(R.id.contribute_name);
        contributeDetailInput = (EditText) findViewById(R.id.contribute_detail);
        contributeNowButton = (ImageView) findViewById(R.id.contribute_now);
        contributeCancelButton = (ImageView) findViewById(R.id.contribute_cancel);
        contributeLayout.setVisibility(View.GONE);
        categoryButton = (ImageView) findViewById(R.id.select_category);
        pathDistanceText = (TextView) findViewById(R.id.txt_pathDistance);
        pathDistanceText.setVisibility(View.GONE);

        // A screen-bright wake lock keeps the display on during route playback. It is held once
        // however often it is acquired, and let go when the route pauses or is reset.
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
        Point size = new Point();
        WindowManager windowManager = getWindowManager();
        screenHeight = 0;
        screenWidth = 0;
        // Size in pixels of the default display; addMarkers uses it to find the visible bounds.
        windowManager.getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        // Primary client for the location API. onStart connects it, and onConnected then centres
        // the map.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }

        itineraryButton.setVisibility(View.GONE);

        categoryButton.setVisibility(View.GONE);

        resetButton.setEnabled(false);

        drawShapeButton.setEnabled(false);

        drawRouteButton.setEnabled(false);
        setToolbarTitle(getResources().getString(R.string.nearby_subtitle_text));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady stores the map and runs the permission check.
        mapFragment.getMapAsync(this);

        if (googleMap != null) {
            checkLocationPermission();
        }
        if (intentExtras != null) {
            // Optional starting location; when present, it replaces the device location.
            termLatLng = (LatLng) intentExtras.getParcelable("term_lat_lng");
        }
        userContributionKey = "user_contribution";
        userDetailKey = "user_detail";
        showPathInKm = preferences.getBoolean("showPathInKM", true);
        pathDistanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathInKm = !showPathInKm;
                prefsEditor.putBoolean("showPathInKM", showPathInKm).apply();
                updatePathDistanceLabel();
            }
        });
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryDialog.show(v);
            }
        });
        // Speed popup. Items are added from 1x to 5x, so position 0 is 1x. The positions set
        // animDuration to 3000, 2000, 1000, 500 or 250 ms per segment; with steps of up to 15 m,
        // 1x moves about 5 m per second and 5x about 60.
        speedPopup = new PopupSelector(this, LinearLayout.HORIZONTAL);
        speedPopup.setAnimationStyle(2);
        Drawable fiveXIcon = getDrawableRes(R.drawable.ic_fivex);
        Drawable fourXIcon = getDrawableRes(R.drawable.ic_fourx);
        Drawable threeXIcon = getDrawableRes(R.drawable.ic_threex);
        Drawable twoXIcon = getDrawableRes(R.drawable.ic_twox);
        Drawable oneXIcon = getDrawableRes(R.drawable.ic_onex);
        CategoryMarker fiveXItem = new CategoryMarker(1, fiveXIcon);
        CategoryMarker fourXItem = new CategoryMarker(2, fourXIcon);
        CategoryMarker threeXItem = new CategoryMarker(3, threeXIcon);
        CategoryMarker twoXItem = new CategoryMarker(4, twoXIcon);
        CategoryMarker oneXItem = new CategoryMarker(5, oneXIcon);
        speedPopup.addItem(oneXItem);
        speedPopup.addItem(twoXItem);
        speedPopup.addItem(threeXItem);
        speedPopup.addItem(fourXItem);
        speedPopup.addItem(fiveXItem);
        speedPopup.setOnItemSelectedListener(new PopupSelector.OnItemSelected() {
            @Override
            public void onItemSelected(PopupSelector source, int position, int itemId) {
                switch (position) {
                    case 0:
                        speedButton.setImageResource(R.drawable.ic_onex);
                        animDuration = 3000;
                        break;
                    case 1:
                        speedButton.setImageResource(R.drawable.ic_twox);
                        animDuration = 2000;
                        break;
                    case 2:
                        speedButton.setImageResource(R.drawable.ic_threex);
                        animDuration = 1000;
                        break;
                    case 3:
                        speedButton.setImageResource(R.drawable.ic_fourx);
                        animDuration = 500;
                        break;
                    case 4:
                        speedButton.setImageResource(R.drawable.ic_fivex);
                        animDuration = 250;
                        break;
                }
                // Choosing a speed also enables the street view button and gives it its enabled
                // image.
                speedButton.setVisibility(View.VISIBLE);
                streetViewButton.setImageResource(R.drawable.ic_streetview_enable);
                streetViewButton.setEnabled(true);
            }

        }
        );
        speedPopup.setOnDismissListener(new PopupSelector.OnDismissListener() {
            @Override
            public void onDismiss() {
                speedButton.setVisibility(View.VISIBLE);
            }
        });

        speedButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The speed button hides while the popup is open, and the dismiss listener
                        // shows it again.
                        speedButton.setVisibility(View.GONE);
                        speedPopup.show(view);
                    }
                }
        );
        // Itinerary popup. Position 0 picks up to 6 stops within 5500 m at zoom 11.7, and position
        // 1 up to 8 within 10000 m at zoom 11.1. Position 2 picks up to 9 or 10 within 20000 m at
        // zoom 10, the count depending on the app_name string. Any playing route is stopped before
        // drawSearchCircle builds the new one.
        itineraryPopup = new PopupSelector(this, LinearLayout.HORIZONTAL);
        itineraryPopup.setAnimationStyle(5);
        Drawable itinerary1Icon = getDrawableRes(R.drawable.ic_map_itinerary1);
        Drawable itinerary2Icon = getDrawableRes(R.drawable.ic_map_itinerary2);
        Drawable itinerary3Icon = getDrawableRes(R.drawable.ic_map_itinerary3);
        CategoryMarker itinerary1Item = new CategoryMarker(1, itinerary1Icon);
        CategoryMarker itinerary2Item = new CategoryMarker(2, itinerary2Icon);
        CategoryMarker itinerary3Item = new CategoryMarker(3, itinerary3Icon);
        itineraryPopup.addItem(itinerary1Item);
        itineraryPopup.addItem(itinerary2Item);
        itineraryPopup.addItem(itinerary3Item);
        itineraryPopup.setOnItemSelectedListener(new PopupSelector.OnItemSelected() {
            @Override
            public void onItemSelected(PopupSelector source, int position, int itemId) {
                float zoom;
                switch (position) {
                    case 0:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary1);
                        searchRadiusMeters = 5500;
                        itineraryCount = 6;
                        zoom = 11.7f;
                        break;
                    case 1:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary2);
                        searchRadiusMeters = 10000;
                        itineraryCount = 8;
                        zoom = 11.1f;
                        break;
                    case 2:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary3);
                        searchRadiusMeters = 20000;
                        if (getResources().getString(R.string.app_name).equalsIgnoreCase("Macau"))
                            itineraryCount = 9;
                        else
                            itineraryCount = 10;
                        zoom = 10;
                        break;
                    default:
                        itineraryButton.setImageResource(R.drawable.ic_map_itinerary1);
                        searchRadiusMeters = 6000;
                        itineraryCount = 6;
                        zoom = 10;
                        break;
                }
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                } else {
                    itineraryButton.setVisibility(View.GONE);
                }
                if (isRouteRunning || isAnimating) {
                    routeAnimator.stopRoute();
                }
                drawSearchCircle(searchRadiusMeters, itineraryCount, zoom, false);
            }
        });

        itineraryPopup.setOnDismissListener(new PopupSelector.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                } else {
                    itineraryButton.setVisibility(View.GONE);
                }
            }
        });

        itineraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Until the explanation has been confirmed once, a click shows it first and the
                // popup opens on confirming; after that the popup opens at once.
                boolean isShown = preferences.getBoolean("sp_one_time_itinerary_dialog", false);
                if (!isShown) {
                    prefsEditor = preferences.edit();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NearByActivity.this);
                    alertDialog.setTitle(getString(R.string.itineraryDialogTitle)).setMessage(getString(R.string.itineraryDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_itinerary_dialog", true);
                                    prefsEditor.apply();
                                    itineraryButton.setVisibility(View.GONE);
                                    itineraryPopup.show(view);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    itineraryButton.setVisibility(View.GONE);
                    itineraryPopup.show(view);
                }
            }
        });

        routePlayButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleRoutePlayback();
                        itineraryButton.setVisibility(View.GONE);
                    }
                }
        );

        // Marker assets come from a folder chosen by the stored screenWidth: 360 to 399 uses
        // markers360, 400 to 599 uses markers410, and anything else uses markers. For example, 411
        // picks markers410.
        markerFolder = "markers";
        if (preferences.getInt("screenWidth", 0) >= 360 && preferences.getInt("screenWidth", 0) < 400) {
            markerFolder = "markers360";
        } else if (preferences.getInt("screenWidth", 0) >= 400 && preferences.getInt("screenWidth", 0) < 600) {
            markerFolder = "markers410";
        }
        flyerEnabled = false;
        // Opens the street view dialog. When its panorama becomes ready during playback, run
        // updates it at each segment end. Otherwise it opens at the paused position, facing the
        // next route point. At the route's end there is no next point, and the index error is
        // caught.
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Street View Check : street view button clicked.");
                streetViewDialog = new StreetViewDialog();
                streetViewDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_STREETVIEW_DIALOG");
                streetViewDialog.setStreetViewListener(
                        new StreetViewListener() {

                            @Override
                            public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                                System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady");
                                streetViewReady = true;
                                if (isRouteRunning && isAnimating) {
                                    streetViewFlag = true;
                                } else {
                                    System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : else");
                                    streetViewFlag = false;
                                    if (streetViewPosition != null) {
                                        if (routePoints != null && routePoints.size() >= 2) {
                                            try {
                                                System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : try");
                                                streetViewDialog.showPanorama(streetViewPosition, angleBetween(streetViewPosition, routePoints.get(routeIndex + 1)), 0, streetViewFlag);
                                            } catch (IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                                System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : catch");
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                System.out.println("Street View Check : street view button clicked : onStreetViewPanoramaReady : on Dismiss");
                                // Stops run from updating a dialog that has closed.
                                streetViewReady = false;

                            }
                        }
                );
            }
        });
        // Clears the search text and returns the screen to its start state.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placesFragment.setText("");
                resetRouteUi();
            }
        });
        // Tints the button while it is pressed and clears the tint on release. Returning false
        // lets the click listener still run.
        resetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(ContextCompat.getColor(NearByActivity.this, R.color.title_bg), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getBackground().clearColorFilter();
                        break;
                    default:
                        return false;
                }
                view.invalidate();
                return false;
            }
        });
        // The first click shows a one-time hint. With 2 or more stops selected, the click fetches
        // the route and leaves selection mode; otherwise it enters selection mode and locks shape
        // drawing and the itinerary button. If a route or itinerary is already drawn, the screen
        // is reset instead, so the button also clears a finished route.
        drawRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isShown = preferences.getBoolean("sp_one_time_routedraw_dialog", false);
                if (!isShown) {
                    prefsEditor = preferences.edit();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NearByActivity.this);
                    alertDialog.setTitle(getString(R.string.routeDrawDialogTitle)).setMessage(getString(R.string.routeDrawDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_routedraw_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }


                categoryButton.setVisibility(View.INVISIBLE);
                if (routeReady) {
                    drawRoute();
                    isSelectingPois = false;

                    drawRouteButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                    drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawRouteButton.setText(NearByActivity.this.getString(R.string.nearbySelectMarker));
                } else {
                    drawRouteButton.setBackgroundColor(Color.LTGRAY);
                    isSelectingPois = true;
                    drawShapeButton.setEnabled(false);
                    itineraryButton.setVisibility(View.GONE);

                    drawShapeButton.setText(getString(R.string.drawShape));

                    drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }

                if (markersDrawn) {

                    drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawRouteButton.setText(NearByActivity.this.getString(R.string.nearbySelectMarker));

                    resetRouteUi();

                    markersDrawn = false;
                    drawShapeButton.setEnabled(true);
                    if (getResources().getBoolean(R.bool.show_iternary)) {
                        itineraryButton.setVisibility(View.VISIBLE);
                    } else {
                        itineraryButton.setVisibility(View.GONE);
                    }
                    drawShapeButton.setText(getString(R.string.drawShape));

                    drawShapeButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));
                    drawShapeButton.setTextColor(ContextCompat.getColor(NearByActivity.this, R.color.text_color_black_white));
                }
            }
        });
        // The first click shows a one-time hint. Outside drawing mode, the click clears the map
        // and the stops, enters drawing mode and locks route drawing; a click while already
        // drawing changes nothing.
        drawShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isShown = preferences.getBoolean("sp_one_time_drawshape_dialog", false);
                if (!isShown) {
                    prefsEditor = preferences.edit();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NearByActivity.this);
                    alertDialog.setTitle(getString(R.string.drawShapeDialogTitle)).setMessage(getString(R.string.drawShapeDialogMsg))
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefsEditor.putBoolean("sp_one_time_drawshape_dialog", true);
                                    prefsEditor.apply();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                if (!isDrawingShape) {
                    drawnPoints.clear();

                    clearMapMarkers();
                    markersDrawn = false;
                    isDrawingShape = true;

                    drawShapeButton.setBackgroundColor(Color.LTGRAY);

                    drawRouteButton.setTextColor(Color.LTGRAY);
                    drawRouteButton.setEnabled(false);

                    itineraryButton.setVisibility(View.GONE);
                }
            }
        });

        drawnPoints = new ArrayList<>();
        // While drawing, each touch point becomes a map coordinate. Down and move events extend
        // the outline and redraw it, and lifting the finger closes it into a polygon when any
        // points exist. The return value reports the touch as handled only in drawing mode.
        mapFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isDrawingShape) {
                    Point pointOnScreen = new Point(Math.round(event.getX()), Math.round(event.getY()));
                    LatLng coordinates = googleMap.getProjection().fromScreenLocation(pointOnScreen);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            drawnPoints.add(coordinates);
                            drawPolyline(drawnPoints);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            drawnPoints.add(coordinates);
                            drawPolyline(drawnPoints);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (drawnPoints.size() > 0) {
                                drawPolygonShape(drawnPoints);
                            }
                            break;
                    }
                }
                if (isDrawingShape) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        offlineMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Raw list from the intent; when present, it replaces the default of all categories.
        ArrayList selectedCategoryExtras = null;
        if (intentExtras != null) {
            if (intentExtras.getString("term_name") != null) {
                setToolbarTitle(getResources()
                        .getString(R.string.nearby_subtitle_text)
                        + " - "
                        + intentExtras.getString("term_name"));
            } else {
                setToolbarTitle("Nearby");
            }
            selectedCategoryExtras = intentExtras.getParcelableArrayList("intent_selected_category_list");
        }
        selectedPois = new ArrayList<>();
        selectedCategories = new ArrayList<>();
        categoryItems = new ArrayList<>();
        categories = DatabaseHelper.getInstance().getAllCategories();
        if (selectedCategoryExtras != null) {
            selectedCategories = selectedCategoryExtras;
        } else {
            for (int i = 0; i < categories.size(); i++) {
                selectedCategories.add(categories.get(i));
            }
        }
        // The same defaults that setContributionDefaults gives: app name, id, creation time and,
        // when category selection is shown, the destination or the country.
        contributionData.setAppName("Australia");
        contributionData.setAppId("24");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        contributionData.setCreatedDate(currentDateandTime);

        if (!AppConfig.hideCategorySelection) {
            if (!AppConfig.isCountryApp) {
                contributionData.setDestination("Australia");
            } else {
                contributionData.setCountryName("Australia");
            }
        }
        // Needs categories and selectedCategories, so it runs after both are set.
        setupCategoryDialog();
    }

    /**
     * Stores the map, then checks location permission, which leads to initMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        checkLocationPermission();
    }

    /**
     * Logs which renderer the SDK chose after the request made in onCreate.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Pauses the animation when the screen is left but keeps isRoutePaused, so onResume continues
     * playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRouteRunning && isAnimating) {
            routePlayButton.setImageResource(R.drawable.ic_routeplay);

            if (routeAnimator != null) {
                routeAnimator.pauseRoute();
            }
        }
    }

    /**
     * Handles the location request made with code 5. A grant starts the map. A refusal closes the
     * screen, except from Android Q on, where refusals are counted in preferences and the second
     * and later ones show the settings dialog instead. For example, a first refusal stores 1 and
     * closes the screen; the next stores 2 and shows the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (requestCode == 5) {
            if ((grantResult.length > 0)
                    && (grantResult[0] == PackageManager.PERMISSION_GRANTED)) {
                initMap();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int count = prefs.getInt("location_permission_deny_count", 0);
                    count++;
                    prefsEditor.putInt("location_permission_deny_count", count).apply();
                    System.out.println("Contribute update : fragment : place : denied");
                    if (count >= 2) {

                        showPermissionRationale(false);

                        return;
                    }
                }

                AppUtils.showToast(NearByActivity.this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    /**
     * Continues a route that onPause stopped, through resumeRoutePlayback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeRoutePlayback();
    }

    /**
     * Connects the location clients and starts the analytics session. onStop undoes both.
     */
    @Override
    public void onStart() {
        try {
            apiClient.connect();
            // The second client exists only after the map has loaded, so it may still be null
            // here.
            if (mapApiClient != null)
                mapApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppUtils.getInstance(NearByActivity.this).startSession(NearByActivity.this);
            AppUtils.getInstance(NearByActivity.this).trackScreenStart("Near by View", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            apiClient.disconnect();
            if (mapApiClient != null)
                mapApiClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppUtils.getInstance(NearByActivity.this).trackScreenEnd("Near by View");
            AppUtils.getInstance(NearByActivity.this).endSession(NearByActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Runnable that moves animatedMarker along routePoints, one segment per animDuration, by
     * reposting itself on handler every 16 ms, about 60 frames per second. segmentIndex,
     * segmentFrom, segmentTo and startTime describe the current segment; pauseRoute copies them to
     * activity fields and resumeRoute restores them. At each segment end it checks for nearby
     * stops and updates street view and the camera. After the last segment it stops and
     * congratulates the user.
     */
    public class RouteAnimator implements Runnable {
        /**
         * Segment start time saved by pauseRoute and restored as startTime by resumeRoute.
         */
        private long pauseTime;
        private final Interpolator interpolator = new LinearInterpolator();
        int segmentIndex = 0;
        float initialBearing = 90, initialTilt = 15.5f;
        /**
         * Uptime in milliseconds when the current segment began; run measures elapsed time from
         * it.
         */
        long startTime = SystemClock.uptimeMillis();
        LatLng segmentTo = null, segmentFrom = null;
        boolean started = false;

        /**
         * Both lookups need segmentIndex + 1 to be a valid index, so the route needs at least 2
         * points.
         */
        private LatLng getCurrentPoint() {
            return routePoints.get(segmentIndex);
        }

        private LatLng getNextPoint() {
            return routePoints.get(segmentIndex + 1);
        }

        /**
         * Recolours each stop marker within 30 m of the given point. On a stop's first visit it
         * also shows the stop's info dialog and pauses playback. Stop marker i is paired with
         * selectedPois entry i, so both lists must have the same order and length. The visited
         * flag keeps a stop's dialog from showing twice.
         */
        private void checkPoisNearby(LatLng latLng) {
            Location currentLocation = new Location("Avatar");
            currentLocation.setLatitude(latLng.latitude);
            currentLocation.setLongitude(latLng.longitude);

            Location poisLocation = new Location("Pois");
            for (int i = 0; i < poiMarkers.size(); i++) {
                poisLocation.setLatitude(poiMarkers.get(i).getPosition().latitude);
                poisLocation.setLongitude(poiMarkers.get(i).getPosition().longitude);

                float distance = currentLocation.distanceTo(poisLocation);
                // With route steps of up to 15 m, a stop is noticed when a segment ends less than
                // 30 m from it.
                if (distance >= 0 && distance < 30) {
                    try {
                        poiMarkers.get(i).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle args = new Bundle();
                    args.putString("rt_poiName", selectedPois.get(i).getName());
                    args.putString("rt_poiLongDesc", selectedPois.get(i).getDescription());
                    args.putString("rt_poiShortDesc", selectedPois.get(i).getDescription());
                    if (!selectedPois.get(i).isVisited()) {
                        poiInfoDialog = new RoutePoiInfoDialog();
                        poiInfoDialog.setArguments(args);
                        try {
                            // Skipped while the activity is finishing; an IllegalStateException,
                            // such as one after state saving, is caught.
                            if (!isFinishing()) {
                                poiInfoDialog.show(getSupportFragmentManager(), "showRoutePoiInfoDialog");
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (isRouteRunning && isAnimating) {
                            routePlayButton.setImageResource(R.drawable.ic_routeplay);
                            routeAnimator.pauseRoute();
                        }
                        selectedPois.get(i).setVisited(true);
                    }
                }
            }
        }

        /**
         * Continues from the state pauseRoute saved: the start time, the segment index and the
         * marker position, falling back to the marker's current position. The first frame runs 16
         * ms later, and the wake lock is taken again.
         */
        private void resumeRoute() {
            startTime = pauseTime;
            segmentIndex = routeIndex;
            if (streetViewPosition == null) {
                streetViewPosition = animatedMarker.getPosition();
            }
            animatedMarker.setPosition(streetViewPosition);
            new Handler().postDelayed(this, 16);
            isAnimating = true;
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

        /**
         * Adds the moving marker at the start point with the running icon, then flies the camera
         * there over 500 ms. The camera faces 20 degrees right of the first segment's bearing,
         * with tilt 45 and a zoom of at least 16. The frame loop starts only when that camera move
         * finishes, so a cancelled move leaves playback not started.
         */
        private void animateToSegment(final LatLng startPoint, final LatLng endPoint, MarkerOptions markerOptions) {
            float bearing = bearingBetween(startPoint, endPoint);
            animatedMarker = googleMap.addMarker(markerOptions.icon(BitmapDescriptorFactory
                    .fromAsset(markerFolder + "/selectedMarkerRunning.png")));
            try {
                animatedMarker.setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            } catch (Exception e) {
                animatedMarker.setIcon(BitmapDescriptorFactory
                        .fromAsset(markerFolder + "/selectedMarkerRunning.png"));
            }

            CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(startPoint)
                    .bearing(bearing + 20).tilt(45)
                    .zoom(googleMap.getCameraPosition().zoom >= 16 ? googleMap.getCameraPosition().zoom : 16);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 500,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            routeAnimator.resetSegment();
                            new Handler().post(routeAnimator);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }

        /**
         * Starts playback from the first segment; needs 2 or more route points.
         */
        public void startRouteAnimation(MarkerOptions markerOptions) {
            resetSegment();
            animateToSegment(routePoints.get(0), routePoints.get(1), markerOptions);
        }

        /**
         * Stops frames and remembers the time, marker position and segment for resumeRoute, then
         * lets the screen sleep again. It needs animatedMarker, so it must follow a start.
         */
        public void pauseRoute() {
            isAnimating = false;
            handler.removeCallbacks(routeAnimator);
            pauseTime = startTime;
            streetViewPosition = animatedMarker.getPosition();
            routeIndex = segmentIndex;
            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        /**
         * Points the animator at the first segment and restarts its clock; routePoints must hold 2
         * or more points.
         */
        public void resetSegment() {
            startTime = SystemClock.uptimeMillis();
            segmentIndex = 0;
            segmentTo = getNextPoint();
            segmentFrom = getCurrentPoint();
        }

        /**
         * Only routes with 2 or more points are started.
         */
        public void beginRoute(MarkerOptions markerOptions) {
            if (routePoints.size() >= 2) {
                routeAnimator.startRouteAnimation(markerOptions);
            }
        }

        /**
         * Returns playback to the first point. It removes the moving marker, drops pending frames,
         * clears the running flags and play controls, releases the wake lock, and marks every stop
         * unvisited with the selected icon.
         */
        public void resetRoute() {
            animatedMarker.remove();
            animatedMarker.setPosition(routePoints.get(0));
            handler.removeCallbacks(routeAnimator);
            resetSegment();
            isRouteRunning = false;
            isAnimating = false;
            speedButton.setVisibility(View.GONE);
            isRoutePaused = false;
            routePlayButton.setImageResource(R.drawable.ic_routeplay);
            if (wakeLock != null) {
                wakeLock.release();
            }
            // Indexes poiMarkers with selectedPois positions, so the two lists must have the same
            // length.
            for (int i = 0; i < selectedPois.size(); i++) {
                selectedPois.get(i).setVisited(false);
                poiMarkers.get(i).setIcon(BitmapDescriptorFactory.fromAsset(markerFolder + "/selectedMarker.png"));
            }
        }

        public void stopRoute() {
            routeAnimator.resetRoute();
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            double t = interpolator.getInterpolation((float) elapsed / animDuration);
            // Interpolates from getCurrentPoint (t = 0) to getNextPoint (t = 1). segmentFrom holds
            // the current point and segmentTo the next one. For example, 1500 ms into a 3000 ms
            // segment gives t = 0.5, which puts the marker at the midpoint.
            double lat = t * segmentTo.latitude + (1 - t) * segmentFrom.latitude;
            double lng = t * segmentTo.longitude + (1 - t) * segmentFrom.longitude;
            LatLng latLng = new LatLng(lat, lng);
            animatedMarker.setPosition(latLng);
            // Frames repeat every 16 ms until the segment's time has passed.
            if (t < 1.0) {
                handler.postDelayed(this, 16);
            } else {
                // More segments remain while segmentIndex is below size - 2. For 5 route points,
                // segments 0 to 3 exist: the ends of segments 0, 1 and 2 advance, and the end of
                // segment 3 finishes the route.
                if (segmentIndex < routePoints.size() - 2) {
                    segmentIndex++;
                    segmentTo = getNextPoint();
                    segmentFrom = getCurrentPoint();
                    startTime = SystemClock.uptimeMillis();
                    // Checks for stops at the point just reached. This may pause playback, and the
                    // flag check below respects that.
                    checkPoisNearby(latLng);
                    if (streetViewReady) {
                        streetViewFlag = true;
                        try {
                            streetViewDialog.showPanorama(routePoints.get(segmentIndex), angleBetween(routePoints.get(segmentIndex), routePoints.get(segmentIndex + 1)), 0, streetViewFlag);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    // Centres the camera on the next segment's end over 500 ms, keeping the
                    // current zoom.
                    CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(segmentTo)
                            .zoom(googleMap.getCameraPosition().zoom);
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()), 500, null);
                    // Reschedules only while still playing, so a pause by checkPoisNearby or by
                    // the user holds the marker here.
                    if (isRouteRunning && isAnimating) {
                        startTime = SystemClock.uptimeMillis();
                        handler.postDelayed(routeAnimator, 16);
                    }
                } else {
                    // Last segment done: playback is reset to the start and the finish dialog
                    // shows. The play button stays visible so the route can be replayed.
                    segmentIndex++;
                    stopRoute();
                    AlertDialog.Builder builder = new AlertDialog.Builder(NearByActivity.this);
                    TextView dialogTitle = new TextView(NearByActivity.this);
                    dialogTitle.setText("Congratulations!");
                    dialogTitle.setBackgroundColor(Color.BLACK);
                    dialogTitle.setPadding(10, 10, 10, 10);
                    dialogTitle.setGravity(Gravity.CENTER);
                    dialogTitle.setTextColor(Color.WHITE);
                    dialogTitle.setTextSize(22);
                    builder.setCancelable(false).setCustomTitle(dialogTitle).
                            setMessage("You have completed an enthralling walk on one of the most-walked routes of the Australia. But there's a lot more to be explored. So take a deep breathe, have rest for a while, then replay to have another exciting ride!").
                            setCancelable(false).
                            setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    streetViewButton.setVisibility(View.GONE);
                    speedButton.setVisibility(View.GONE);
                    routePlayButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Raw comparator for itinerary stops that casts both arguments to SelectedPoi, so it may only
     * sort lists of them.
     */
    class LatLngTextComparator implements Comparator {
        boolean descending;

        public LatLngTextComparator(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareByLatLngText((SelectedPoi) first, (SelectedPoi) second);
        }

        // Orders points by the text form of their coordinates; reversed when the flag is set
        public int compareByLatLngText(SelectedPoi first, SelectedPoi second) {
            // Text order compares characters one by one, so lat/lng: (10.0,...) comes before
            // lat/lng: (9.0,...) because 1 sorts before 9, and minus signs sort before digits.
            if (this.descending)
                return (String.valueOf(second.getLatLng())).compareTo(String.valueOf(first.getLatLng()));
            else
                return (String.valueOf(first.getLatLng())).compareTo(String.valueOf(second.getLatLng()));
        }
    }

    /**
     * First step of the route fetch. It shows the spinner and downloads the directions text off
     * the main thread. It then hands the text to DirectionsParseTask and locks the route controls
     * until parsing ends.
     */
    private class DirectionsFetchTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        // Downloading data in non-ui thread
        @Override
        protected Object doInBackground(Object[] params) {
            String data;
            try {
                // downloadUrl already returns an empty string on most errors. Any remaining
                // exception also gives an empty string, which fails to parse and leads to the
                // retry path.
                data = downloadUrl(((String[]) params)[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                data = "";
            }
            return data;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            String data = (String) result;
            if (data != null) {
                new DirectionsParseTask().execute(new String[]{data});
            }
            // showDrawRoute set to false keeps later marker taps from relabelling the button as
            // Draw Route. The parse task enables the button again on success.
            showDrawRoute = false;
            drawRouteButton.setEnabled(false);
            drawRouteButton.setText(NearByActivity.this.getString(R.string.nearbySelectMarker));
            drawRouteButton.setBackgroundColor(ContextCompat.getColor(NearByActivity.this, R.color.nearby_button_bg_light));

            drawRouteButton.setTextColor(Color.LTGRAY);
            routePlayButton.setVisibility(View.GONE);
            streetViewButton.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            categoryButton.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Second step of the route fetch: parses the directions JSON off the main thread. Back on the
     * main thread it draws the route line, splits it into steps of at most stepMeters for
     * playback, and shows the distance and time. A failed parse retries the whole fetch up to 3
     * times before the screen resets.
     */
    private class DirectionsParseTask extends AsyncTask {
        private ArrayList<LatLng> points;
        private float distance;
        private LatLng segmentStart;
        private double heading;
        protected int startIndex = 0;

        // Parsing the data in non-ui thread
        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject jObject;
            List routes = null;
            try {
                jObject = new JSONObject(((String[]) params)[0]);
                DirectionsJsonParser parser = new DirectionsJsonParser();
                // Each route is a list of maps holding lat and lng as text and, where the parser
                // sets them, duration and distance. Any exception leaves the result null.
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(Object result) {
            List routes = (List) result;
            PolylineOptions polyLineOptions = null;

            // Each route rebuilds points and the polyline options, so the last route is the one
            // drawn.
            for (int i = 0; routes != null && i < routes.size(); i++) {
                points = new ArrayList<>();
                polyLineOptions = new PolylineOptions();
                List path = (List) routes.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap point = (HashMap) path.get(j);

                    double lat = Double.parseDouble((String) point.get("lat"));
                    double lng = Double.parseDouble((String) point.get("lng"));

                    LatLng position = new LatLng(lat, lng);

                    try {
                        // Every point overwrites these values, so the ones left are those of the
                        // last point read. A point without them sets null, and the label stays
                        // hidden.
                        routeDuration = (String) point.get("duration");
                        routeDistance = (String) point.get("distance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    points.add(position);
                }

                polyLineOptions.addAll(points);
                polyLineOptions.width(4);
                polyLineOptions.color(Color.BLUE);
            }
            // points stays null when parsing failed or returned no routes.
            if (points != null) {
                // A drawn route gives the next failing fetch its full retries.
                routeRetryCount = 0;
                routePlayButton.setVisibility(View.VISIBLE);
                drawRouteButton.setEnabled(true);

                googleMap.addPolyline(polyLineOptions);
                routeMarkerOptions = new MarkerOptions();
                // The playback marker options start at the first route point.
                routeMarkerOptions.position(points.get(startIndex));
                routeMarkerOptions.draggable(true);

                routePoints = new ArrayList<>();
                int pointIndex = 0;
                // Densifies each pair of consecutive points into steps of stepMeters along the
                // pair's heading. For a 40 m pair, ceil(40/15) is 3, so the start, the 15 m point
                // and the 30 m point are added, then the end point. A 10 m pair adds only its end
                // point, and a 0 m pair adds nothing. A pair's start equals the previous pair's
                // end, so a point can appear twice in a row; that segment then holds the marker
                // still for one animDuration.
                while (pointIndex < points.size() - 1) {
                    LatLng startPoint = points.get(pointIndex);
                    pointIndex++;
                    LatLng endPoint = points.get(pointIndex);
                    distance = toLocation(startPoint).distanceTo(toLocation(endPoint));
                    int numPoints = (int) Math.ceil(distance / stepMeters);

                    LatLng vertex = null;
                    for (int segIndex = 1; segIndex <= numPoints; segIndex++) {
                        segmentStart = startPoint;
                        heading = GeoUtils.headingBetween(startPoint, endPoint);
                        if (stepMeters * segIndex < distance) {
                            try {
                                if (vertex == null) {
                                    routePoints.add(segmentStart);
                                    vertex = GeoUtils.offset(segmentStart, stepMeters, heading);
                                } else {
                                    vertex = GeoUtils.offset(vertex, stepMeters, heading);
                                }
                                routePoints.add(vertex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            routePoints.add(endPoint);
                        }
                    }
                }
                updatePathDistanceLabel();
            } else {
                // Retries by nudging the camera 0.00001 degrees at zoom 13, reloading markers and
                // calling drawRoute again. Failures 1 to 3 retry. The 4th failure resets the count
                // to 0, shows a message and resets the screen.
                routeRetryCount++;
                if (routeRetryCount <= 3) {
                    LatLng centerPoint = googleMap.getCameraPosition().target;
                    Double nudgedLat = centerPoint.latitude + 0.00001;
                    Double nudgedLng = centerPoint.longitude + 0.00001;
                    LatLng nudgedTarget = new LatLng(nudgedLat, nudgedLng);
                    googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(nudgedTarget,
                                    13));
                    if (hasLocation) {
                        googleMap.clear();
                        addMarkers();
                    }
                    drawRoute();
                } else {
                    routeRetryCount = 0;
                    routePlayButton.setVisibility(View.GONE);
                    AppUtils.showToast(NearByActivity.this, getResources().getString(R.string.routePathNotDrawMgs), Toast.LENGTH_LONG);
                    resetRouteUi();
                }
            }
            // Brings the itinerary button back after a route drawn by drawSearchCircle.
            if (itineraryPending) {
                itineraryPending = false;
                if (getResources().getBoolean(R.bool.show_iternary)) {
                    itineraryButton.setVisibility(View.VISIBLE);
                } else {
                    itineraryButton.setVisibility(View.GONE);
                }
            }

            // Marks the map as showing a finished route, so camera moves do not clear it and the
            // next draw-route click resets the screen.
            markersDrawn = true;
            routeReady = false;
            progressBar.setVisibility(View.GONE);
        }
    }
}
