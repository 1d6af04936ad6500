/*
 * Displays one entity from the local database on a Google map, with its detail list and markers
 * for nearby entities of the selected categories, and offers favourite, feedback, share, nearby
 * and external-maps actions. onCreate reads the intent extras and preferences and creates the
 * binding, then setupViews calls loadEntity, which fills entityDetails, termName and termLatLng.
 * The map arrives asynchronously, and whichever of onMapReady or loadEntity finds googleMap set
 * calls setupMapListeners, which draws markers through addMarkers. Tapping a marker, its info
 * window or a row in the location dialog changes termId and reruns loadEntity, so
 * entityDetails.get(0) is the entity on screen. The flags loginPending, loginFailed and
 * loginDialogShowing link the sign-in dialog, onActivityResult and onResume, and decide whether
 * feedback opens once login finishes.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import app.adapter.TermDetailAdapter;
import app.adapter.ItemListAdapter;
import app.adapter.MarkerInfoAdapter;
import app.adapter.QuizListAdapter;

import app.binding.MapDetailBinding;

import util.AppConstants;
import util.AppUtils;
import util.DatabaseHelper;

import config.AppConfig;

import model.Category;
import model.CategoryItem;
import model.FavouriteRecord;

import popup.CategoryMarker;
import popup.CategorySelectorAdapter;

import callback.InterstitialCallback;

import geo.GeoUtils;

import animation.SlideAnimation;

import com.firebase.ui.auth.AuthUI;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Shows a map around the selected entity together with its details.
 */
public class MapViewDetailActivityNew extends HomeActivity implements OnMapReadyCallback{
	/**
	 * Created by setupToolbar; every view access goes through it, so nothing that touches binding
	 * may run before that call.
	 */
	private MapDetailBinding binding;
	private GoogleMap googleMap;
	/**
	 * Table from the intent's "table_name" extra. loadEntity takes its table as a separate
	 * argument, so after moving to another marker this field can differ from the shown entity's
	 * table.
	 */
	private String tableName;
	/**
	 * Intent extras, also written to: loadEntity stores "intentCountryName" here and may reset
	 * "intentFromUserFeedback".
	 */
	private Bundle iBundle;
	/**
	 * Result of the detail query for termId; only index 0 is read, and it is treated as the entity
	 * currently shown.
	 */
	private ArrayList<CategoryItem> entityDetails;
	/**
	 * Categories whose marker asset opened in setupCategoryMarkers, added in the same step as the
	 * selector items, so a selector position indexes this list.
	 */
	private ArrayList<Category> allCategories;
	/**
	 * Every category from the database, read once in readIntentData.
	 */
	private ArrayList<Category> termCategories;
	private CategorySelectorAdapter categoryAdapter;
	/**
	 * Categories whose markers are drawn; starts as a copy of termCategories and is edited by
	 * onCategoryItemClick. When empty, addMarkers shows only the entity itself.
	 */
	private ArrayList<Category> selectedCategories;
	/**
	 * Screen height minus a tenth; with mapHeight it sets the map frame's two sizes.
	 */
	private int displayHeight;
	/**
	 * Height of the map frame while the details are shown; displayHeight - mapHeight is its height
	 * while the map is enlarged.
	 */
	private int mapHeight;
	private SharedPreferences.Editor preferencesEditor;
	/**
	 * Asset folder for marker images, chosen in readIntentData from the stored screen width.
	 */
	private String markerFolder;
	/**
	 * Entities drawn by the last addMarkers call; marker taps and info-window taps are matched
	 * back to rows of this list.
	 */
	private ArrayList<CategoryItem> nearbyEntities;
	/**
	 * Id of the entity shown; the location and info-window handlers overwrite it before calling
	 * loadEntity, and openFeedback sends it on.
	 */
	private int termId;
	private FirebaseFirestore db;
	/**
	 * Set when the sign-in dialog is raised from the favourite button, so onResume and
	 * startAfterLogin treat that login as a favourite flow and not a feedback one.
	 */
	private boolean loginPending = false;
	private String address,description,eventType;
	/**
	 * Read from "is_premium_ad" before maybeShowInterstitial runs; when true, no interstitial is
	 * loaded and expandDetailPanel does not advance the fact counter.
	 */
	private boolean isPremiumAd = false;
	private TermDetailAdapter listAdapter;
	private String termName;
	private String imageName;
	/**
	 * Document under "user_contribution" that holds the per-user favourite collections in
	 * Firestore.
	 */
	private String COLLECTION_NAME = "places";
	/**
	 * Returned to the caller on back; taken from the feedback screen's result.
	 */
	private boolean reviewEdited;
	/**
	 * Returned to the caller on back; true when the last favourite action removed the entity.
	 */
	private boolean edubankRemoved;
	private MarkerInfoAdapter markerInfoAdapter;
	private ItemListAdapter.OnItemClickListener clickListener;
	private SharedPreferences preferences;
	private ArrayList unusedList;
	private List unusedItems;
	/**
	 * True while the sign-in dialog is up, so onResume does not open feedback behind it.
	 */
	private boolean loginDialogShowing;
	/**
	 * Rows shown in the "Select Location" dialog; the chosen index is looked up here.
	 */
	private ArrayList<CategoryItem> locationOptions;
	/**
	 * Position of the shown entity, passed to the nearby screen.
	 */
	private LatLng termLatLng;
	private boolean googleSignInPending = false;
	/**
	 * Back presses counted toward the interstitial; seeded from "detailInterstitial" in
	 * maybeShowInterstitial and saved back in onBackPressed.
	 */
	private int interstitialCount;


    /**
     * readIntentData runs first because setupViews reads iBundle, tableName, termId,
     * termCategories and preferences. setupToolbar creates the binding that setupViews and
     * setupListeners both use, so it must come before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentData();
        setupToolbar();
        setupViews();
        setupListeners();
	}

	@Override
    protected void onResume() {
        // When the sign-in came from the favourite button, loginPending is simply cleared.
        // Otherwise a login started from the feedback button that left loginFailed set opens the
        // feedback screen, unless the sign-in dialog is still showing; a cancelled sign-in has
        // already cleared loginFailed in onActivityResult, which runs before onResume.
        super.onResume();
        if (loginPending) {
            loginPending = false;
        } else {
            if (loginFailed && !loginDialogShowing) {
                loginFailed = false;
                openFeedback();
            }
        }
    }

	private void setupFeedbackClick() {
        binding.feedbackButton.setOnClickListener(this::onFeedbackButtonClick);
    }

	private void setupShareClick() {
        binding.shareButton.setOnClickListener(this::shareApp);
    }

	private void setupPanelToggle() {
        binding.panelButton.setOnClickListener(this::onPanelButtonClick);
    }

	private void setupNearbyClick() {
        binding.nearbyButton.setOnClickListener(this::openNearby);
    }

	private void setupMapButton() {
        binding.categoryPanel.setOnClickListener(this::onCategoryPanelClick);
    }

	private void setupMapsClick() {
        binding.mapsButton.setOnClickListener(this::openInMaps);
    }

	/**
	 * Inflates the layout with data binding and installs the toolbar. The navigation arrow goes
	 * through onBackPressed, so it counts toward the interstitial like the system back key.
	 */
	private void setupToolbar() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_map_detail_view);
        setupActionBar(true, binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

	private void setupFavouriteClick() {
        binding.favouriteButton.setOnClickListener(this::onFavouriteClick);
    }

	private void onCategoryPanelClick(View v) {
		categoryAdapter.show(v);
	}

	private void onPanelButtonClick(View v) {
		expandDetailPanel();
	}

	/**
	 * Starts the nearby screen only when the network check passes, handing over the name, the
	 * position and the current selectedCategories, so the filter chosen here is passed along.
	 */
	private void openNearby(View v) {
		if (AppUtils.isNetworkAvailable(this, true, null)) {
			Bundle bundle = new Bundle();
			bundle.putString("term_name", termName);
			bundle.putParcelable("term_lat_lng", termLatLng);
			bundle.putParcelableArrayList("intent_selected_category_list", selectedCategories);
			Intent openNearby = new Intent(MapViewDetailActivityNew.this, NearByActivity.class);
			openNearby.putExtras(bundle);
			startActivity(openNearby);
		}
	}

	private void onFeedbackButtonClick(View v) {
		// With no current user the user is asked to log in first. loginFailed is set so that feedback opens
		// after the login flow.
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			if (AppUtils.isNetworkAvailable(this, true, getResources().getString(R.string.internet_connection_to_login))) {
				loginPending = false;
				loginFailed = true;
				// showOneTime true shows the in-app dialog rather than going straight to the
				// sign-in screen; the null message and null later text fall back to the default
				// strings.
				showSignInDialog(null, true, null, null, true, true);
			}
		} else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			openFeedback();
		}
	}

	/**
	 * Shares only when the network is available. The subject is the value of the entity's
	 * "description" key, matched ignoring case, or empty when there is no such key; the text is
	 * the app's store page.
	 */
	private void shareApp(View v) {
		if(AppUtils.isNetworkAvailable(getApplicationContext(), false, null)){
			description="";
			for (int i = 0; i < entityDetails.get(0).getKeys().size(); i++) {
				if (entityDetails.get(0).getKeys().get(i).equalsIgnoreCase("description")){
					description = entityDetails.get(0).getValues().get(i);
					break;
				}
			}
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, description);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ma.australia.travelguide.android");
			startActivity(Intent.createChooser(sharingIntent, "Share the app using"));
		}else{
			AppUtils.isNetworkAvailable(this, true, null);
		}

	}

	/**
	 * Starts the asynchronous map load, sets button visibility and panel sizes, then loads the
	 * entity and builds the category selector. getMapAsync returns before the map exists, so
	 * loadEntity here may find googleMap still null; in that case onMapReady draws the markers.
	 */
	private void setupViews() {
		setupBannerAd();
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(this);
		try {
			// The external maps button is changed only when the direction resource is true;
			// otherwise it keeps its layout visibility. In cities mode it is hidden for one app
			// name when the entity type is DAY or FESTIVAL; outside it, it is hidden for one table
			// name. A null eventType or tableName can throw here, and the catch then leaves the
			// button as it was.
			if (getResources().getBoolean(R.bool.is_direction_api_available)){
				if (AppConfig.isCitiesMode) {
					if (getResources().getString(R.string.app_name).equalsIgnoreCase("Carnivals Connoisseurs")
							&& (eventType.equalsIgnoreCase("DAY") || eventType.equalsIgnoreCase("FESTIVAL"))) {
						binding.mapsButton.setVisibility(View.GONE);
					} else {
						binding.mapsButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (tableName.toLowerCase().equalsIgnoreCase("Carnival_Connoisseurs")) {
						binding.mapsButton.setVisibility(View.GONE);
					} else {
						binding.mapsButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Resources.NotFoundException | NullPointerException e) {
			e.printStackTrace();
		}
		// Both panels start hidden; outside cities mode collapseDetailPanel shows the category
		// panel later.
		binding.categoryPanel.setVisibility(View.GONE);
		binding.detailsLayout.setVisibility(View.GONE);
		binding.nameText.setMovementMethod(new ScrollingMovementMethod());
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Example: a 1920-pixel screen gives displayHeight 1920 - 192 = 1728 and mapHeight
		// (int)(1728 / 3.1) = 557, so the enlarged map is 1728 - 557 = 1171 pixels tall.
		displayHeight = size.y;
		displayHeight -= displayHeight / 10;
		mapHeight = (int) (displayHeight / 3.1);
		binding.mapFrame.getLayoutParams().height = mapHeight;
		binding.panelButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		// The panel button starts disabled, so expandDetailPanel does nothing until
		// collapseDetailPanel has enabled it.
		binding.panelButton.setEnabled(false);
		setupTitle();
		// loadEntity needs binding and iBundle; setupCategoryMarkers follows so the selector
		// exists before the category panel becomes visible.
		loadEntity(termId, tableName);
		setupCategoryMarkers();
		// Counts this opening of the detail screen toward the rating prompt.
		updateAppRaterCount();
	}

	/**
	 * Picks the toolbar title from the intent flags, checked in order so the first true flag wins.
	 * In cities mode every result is formatted; outside it, the "Details" fallback and "From
	 * Feedback" are set unformatted and return early.
	 */
	private void setupTitle() {
		String title;
		if (AppConfig.isCitiesMode) {
			if (iBundle.getBoolean("intent_from_search")) {
				title = "From Search";
			} else if (iBundle.getBoolean("intentFromUserFeedback")) {
				title = "From Feedback";
			} else if (iBundle.getBoolean("intentFromGcm") || iBundle.getBoolean("intent_from_termofday") || iBundle.getBoolean("intentFromNearby")) {
				// Falls back to "Details" when the stored last category is null or empty.
				title = new DatabaseHelper().getLastCategory();
				if (title == null || title.length() <= 0){
					title = "Details";
				}
			} else if (iBundle.getBoolean("intent_from_clickability", false)){
				// Example: catName "Parks", selected_subcat "Gardens" and click data "North" give
				// "Parks - North" with fromCities true and "Gardens - North" without it, before
				// formatting.
				title = iBundle.getBoolean("fromCities", false) ? iBundle.getString("catName") : iBundle.getString("selected_subcat");
				title = title + " - " + iBundle.getString("intent_click_data");
			} else {
				title = iBundle.getString("catName") + " - " + iBundle.getString("selected_subcat");
			}
			title = AppUtils.formatName(title);
		} else {
			if (iBundle.getBoolean("intentFromGcm") || iBundle.getBoolean("intent_from_termofday") || iBundle.getBoolean("intentFromNearby")) {
				title = iBundle.getString("catName", null);
				// Without a catName extra the category name is looked up from the table given by
				// "table_name".
				if (title == null) {
					title = DatabaseHelper.getInstance().getCategoryName(iBundle.getString("table_name"));
				}
				if (title != null && title.length() > 0) {
					System.out.println("Notification : Category : " + title);
				} else {
					setToolbarTitle("Details");
					return;
				}
			} else if (iBundle.getBoolean("intentFromUserFeedback")) {
				title = "From Feedback";
				setToolbarTitle(title);
				return;
			} else {
				// Fallback order: a non-empty selected_subcat, then a non-empty catName, then the
				// raw table name.
				if (iBundle.getString("selected_subcat") != null && iBundle.getString("selected_subcat").length() > 0) {
					title = iBundle.getString("selected_subcat");
				} else if (iBundle.getString("catName") != null && iBundle.getString("catName").length() > 0) {
					title = iBundle.getString("catName");
				} else {
					title = tableName;
				}
			}
			title = AppUtils.formatName(title);
		}
		setToolbarTitle(title);
	}

	private void setupListeners() {
		setupFavouriteClick();
		setupFeedbackClick();
		setupShareClick();
		setupPanelToggle();
		setupNearbyClick();
		setupMapButton();
		setupMapsClick();
	}

	private void readIntentData() {
		// It also locks the screen to portrait and clears drawerToggleEnabled and flyerEnabled
		// before any view exists.
		drawerToggleEnabled = false;
		flyerEnabled = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		iBundle = getIntent().getExtras();
		tableName = iBundle.getString("table_name");
		termId = iBundle.getInt("term_id");
		// preferences and isPremiumAd must be set before maybeShowInterstitial, which reads both.
		preferences = getSharedPreferences("myPref", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		isPremiumAd = preferences.getBoolean("is_premium_ad", false);
		maybeShowInterstitial();

		// A database that cannot be opened is only logged; entityDetails is queried again by
		// loadEntity in any case.
		try {
			System.out.println("MapViewDetailActivity : onCreate : entityDetail");
			entityDetails = AppConfig.isCitiesMode ? DatabaseHelper.getInstance().getCityEntityDetails(termId) :
					DatabaseHelper.getInstance().getEntityDetails(termId, tableName);
		} catch (SQLiteCantOpenDatabaseException e) {
			e.printStackTrace();
		}

		try {
			eventType = DatabaseHelper.getInstance().getEntityType(termId);
		} catch (SQLiteCantOpenDatabaseException e) {
			e.printStackTrace();
		}

		try {
			termCategories = DatabaseHelper.getInstance().getAllCategories();
		} catch (Exception e) {
			e.printStackTrace();
		}

		firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        unusedList = new ArrayList();
        unusedItems = new ArrayList();
        // Every category starts selected, so the first addMarkers draws all categories;
        // setupCategoryMarkers ticks the selector items to match.
        selectedCategories = new ArrayList<>();
		allCategories = new ArrayList<>();
        for (int i = 0; i < termCategories.size(); i++) {
			selectedCategories.add(termCategories.get(i));
		}
        markerFolder = "markers";

		// Example: a stored width of 411 gives "markers410", 375 gives "markers360", and 320, 600
		// or an absent value (read as 0) keep "markers".
		if (preferences.getInt("screenWidth", 0) >= 360 && preferences.getInt("screenWidth", 0) < 400) {
			markerFolder = "markers360";
		} else if (preferences.getInt("screenWidth", 0) >= 400 && preferences.getInt("screenWidth", 0) < 600) {
			markerFolder = "markers410";
		}
	}
	
	/**
	 * Cities mode stores favourites under AppConstants.CITY_TABLE, so the lookup uses that table
	 * instead of the entity's own; the icon is red when saved and grey otherwise.
	 */
	private void updateFavouriteIcon(int termId, String tableName) {
		boolean isSaved = AppConfig.isCitiesMode ?
				new DatabaseHelper(true).isFavourite(termId, AppConstants.CITY_TABLE) :
				new DatabaseHelper(true).isFavourite(termId, tableName);
		binding.favouriteButton.setImageResource(isSaved ? R.drawable.edubank_red :
				R.drawable.edubank_grsy);
	}

	/**
	 * Reloads everything tied to termId: the detail rows, the country label stored back in
	 * iBundle, the favourite icon, the name, the image, the detail list and, once the map is
	 * ready, the markers. Each handler that switches entity sets termId and then calls this.
	 */
	private void loadEntity(int termId,String tableName) {
		entityDetails = AppConfig.isCitiesMode ? DatabaseHelper.getInstance().getCityEntityDetails(termId) :
				DatabaseHelper.getInstance().getEntityDetails(termId, tableName);
		String countryName = DatabaseHelper.getInstance().getSecondaryLabel(termId, tableName);
		iBundle.putString("intentCountryName", countryName);
		long currentTime = System.currentTimeMillis();
		String lastFetchTime = new DatabaseHelper(true).getLastFetchTime(tableName);
		System.out.println("Current time video: " + currentTime + ":" + lastFetchTime);
		// The feedback flag is cleared when data was fetched within the last hour or the entity is unlocked
		boolean fetchedRecently = false;
		if (lastFetchTime != null) {
			try {
				fetchedRecently = currentTime <= Long.parseLong(lastFetchTime) + 3600000;
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		// An IndexOutOfBoundsException from an empty detail list is caught and logged here,
		// leaving the flag untouched.
		try{
			if (fetchedRecently || entityDetails.get(0).isPremium() || preferences.getBoolean("is_premium_all", false) || preferences.getBoolean("is_premium_place", false) || iBundle.getBoolean("fromfavorites", false) || iBundle.getBoolean("intentFromUserFeedback", false)) {
				iBundle.putBoolean("intentFromUserFeedback", false);
			}
		}catch (IndexOutOfBoundsException ex){
			ex.printStackTrace();
		}

		updateFavouriteIcon(termId, tableName);

		// These three fields feed sharing, feedback, the nearby screen and the location dialog.
		termName = entityDetails.get(0).getName();
		imageName = entityDetails.get(0).getImageName();
		termLatLng = entityDetails.get(0).getLatLng();
		loadImage();
		binding.nameText.setText(AppUtils.formatName(termName));
		setupCategoryList(tableName);
		// Before the map is ready this is skipped, and onMapReady draws the markers instead.
		if(googleMap!=null)
			setupMapListeners();
	}

	private void loadImage() {
		// The URL is AppConstants.imageBasePath, the imageSaveLocationPart string and the image
		// name joined with no separator; loadCategoryImage receives both the name and the URL.
		String imageUrl = AppConstants.imageBasePath
				+ getString(R.string.imageSaveLocationPart) + entityDetails.get(0).getImageName();
		loadCategoryImage(this, binding.entityImage, entityDetails.get(0).getImageName(), imageUrl, true);
	}

	private void setupMapListeners() {
		googleMap.setBuildingsEnabled(true);
		googleMap.setIndoorEnabled(false);
		googleMap.setTrafficEnabled(false);

		// Clearing first removes the previous entity's markers before the new set is added, so a
		// repeated loadEntity does not stack markers; the three listeners are replaced on each
		// call.
		googleMap.clear();

		// The markers are added after a short delay
		// Handler() with no arguments posts to this thread's looper, so addMarkers runs on the UI
		// thread.
		new Handler().postDelayed(this::refreshMarkers, 10);

		googleMap.setOnMapClickListener(latLng -> onMapClick(latLng));
		googleMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));
		googleMap.setOnInfoWindowClickListener(marker -> onInfoWindowClick(marker));
	}

	/**
	 * Redraws with centerMap true, so the camera moves to the shown entity.
	 */
	private void refreshMarkers() {
		addMarkers(true);
	}

	/**
	 * While the panel button is disabled the details are showing, so a marker tap only collapses
	 * them. Otherwise the tapped marker is matched to nearbyEntities by exact coordinates: a row
	 * with a count above 1 opens a dialog listing the items at that spot, and a single row shows
	 * its info window.
	 */
	private boolean onMarkerClick(Marker marker) {
		if(!binding.panelButton.isEnabled()){
			collapseDetailPanel();
		}else{
			for (int j = 0; j < nearbyEntities.size(); j++) {
				if (marker.getPosition().latitude == nearbyEntities.get(j).getLatitude() &&
						marker.getPosition().longitude == nearbyEntities.get(j).getLongitude()) {
					if (nearbyEntities.get(j).getCount() > 1) {
						clickListener = this::onLocationSelected;
						final ArrayList<Category> categories;
						final ArrayList<CategoryItem> itemsAtLocation;
						// The query needs at least one category, so with none selected a category
						// with an empty name is built from the shown entity's table.
						if (selectedCategories.size() == 0) {
							categories = new ArrayList<>();
							categories.add(new Category("", entityDetails.get(0).getTableName()));
							itemsAtLocation = DatabaseHelper.getInstance().getItemsAtLocation(nearbyEntities.get(j), categories);
						} else {
							categories = selectedCategories;
							itemsAtLocation = DatabaseHelper.getInstance().getItemsAtLocation(nearbyEntities.get(j), categories);
						}

						locationOptions = itemsAtLocation;
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						final TextView titleView = new TextView(this);
						titleView.setText("Select Location");
						titleView.setPadding(10, 10, 10, 10);
						titleView.setGravity(Gravity.CENTER);
						titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
						titleView.setTextColor(Color.WHITE);
						titleView.setTextSize(20);
						final QuizListAdapter optionsAdapter = new QuizListAdapter(this, locationOptions, termName, markerFolder);
						// Picking a row calls onLocationChosen with the row index into
						// locationOptions.
						builder.setCancelable(true)
								.setCustomTitle(titleView)
								.setAdapter(optionsAdapter, (dialog, which) -> onLocationChosen(dialog, which))
								.show();
					} else {
						// A custom info window adapter changes the contents and look of the info window.
						markerInfoAdapter = new MarkerInfoAdapter(this);
						googleMap.setInfoWindowAdapter(markerInfoAdapter);
						marker.showInfoWindow();
					}
				}
			}
		}
		// Returning true consumes the tap, so the map skips its default marker behaviour of
		// centring on the marker and opening the info window itself.
		return true;
	}

	/**
	 * Reached after a single marker's info window was shown and tapped.
	 */
	private void onInfoWindowClick(Marker marker) {
		for (int j = 0; j < nearbyEntities.size(); j++) {
			// Opens the first nearby entity closer than 1.0 to the tapped marker, as
			// GeoUtils.distanceBetween measures it. loadEntity then replaces entityDetails, termId and
			// the markers.
			if (GeoUtils.distanceBetween(marker.getPosition(), nearbyEntities.get(j).getLatLng()) < 1.0) {
				address = "";
				address = DatabaseHelper.getInstance().getPrimaryLabel(nearbyEntities.get(j).getTermId(), nearbyEntities.get(j).getTableName());
				termId = nearbyEntities.get(j).getTermId();
				// Title rules: outside cities mode the formatted primary label; in cities mode
				// without fromCities, primary then secondary label; with fromCities and
				// intent_from_clickability, secondary then primary; with fromCities alone the
				// title is left unchanged.
				if (!AppConfig.isCitiesMode) {
					setToolbarTitle(AppUtils.formatName(address));
				} else if (!iBundle.getBoolean("fromCities", false)){
					setToolbarTitle(DatabaseHelper.getInstance().getPrimaryLabel(nearbyEntities.get(j).getTermId(), nearbyEntities.get(j).getTableName()) + " - " +
							DatabaseHelper.getInstance().getSecondaryLabel(nearbyEntities.get(j).getTermId(), nearbyEntities.get(j).getTableName()));
				} else if (iBundle.getBoolean("intent_from_clickability", false)){
					setToolbarTitle(DatabaseHelper.getInstance().getSecondaryLabel(nearbyEntities.get(j).getTermId(), nearbyEntities.get(j).getTableName()) + " - " +
							DatabaseHelper.getInstance().getPrimaryLabel(nearbyEntities.get(j).getTermId(), nearbyEntities.get(j).getTableName()));
				}
				loadEntity(termId, nearbyEntities.get(j).getTableName());
				break;
			}
		}
	}

	/**
	 * Same steps as onLocationChosen, shaped as an ItemListAdapter click handler. In cities mode
	 * with fromCities it puts the secondary label first whatever intent_from_clickability holds,
	 * unlike onInfoWindowClick.
	 */
	private void onLocationSelected(View view, final int which) {
		address = "";
		address = DatabaseHelper.getInstance().getPrimaryLabel(locationOptions.get(which).getTermId(), locationOptions.get(which).getTableName());
        termId = locationOptions.get(which).getTermId();
		if (!AppConfig.isCitiesMode) {
			setToolbarTitle(AppUtils.formatName(address));
		} else if (!iBundle.getBoolean("fromCities", false)){
			setToolbarTitle(DatabaseHelper.getInstance().getPrimaryLabel(termId, locationOptions.get(which).getTableName()) + " - " +
					DatabaseHelper.getInstance().getSecondaryLabel(termId, locationOptions.get(which).getTableName()));
		} else {
			setToolbarTitle(DatabaseHelper.getInstance().getSecondaryLabel(termId, locationOptions.get(which).getTableName()) + " - " +
					DatabaseHelper.getInstance().getPrimaryLabel(termId, locationOptions.get(which).getTableName()));
		}
        loadEntity(termId, locationOptions.get(which).getTableName());
    }

	/**
	 * Called from the "Select Location" dialog with the tapped row index; sets the title by the
	 * same three-way rule as onLocationSelected, then loadEntity swaps in the chosen entity with
	 * its own table.
	 */
	private void onLocationChosen(final DialogInterface dialog, final int which) {
		address = "";
		address = DatabaseHelper.getInstance().getPrimaryLabel(locationOptions.get(which).getTermId(), locationOptions.get(which).getTableName());
		termId = locationOptions.get(which).getTermId();
		if (!AppConfig.isCitiesMode) {
			setToolbarTitle(AppUtils.formatName(address));
		} else if (!iBundle.getBoolean("fromCities", false)){
			setToolbarTitle(DatabaseHelper.getInstance().getPrimaryLabel(termId, locationOptions.get(which).getTableName()) + " - " +
					DatabaseHelper.getInstance().getSecondaryLabel(termId, locationOptions.get(which).getTableName()));
		} else {
			setToolbarTitle(DatabaseHelper.getInstance().getSecondaryLabel(termId, locationOptions.get(which).getTableName()) + " - " +
					DatabaseHelper.getInstance().getPrimaryLabel(termId, locationOptions.get(which).getTableName()));
		}
		loadEntity(termId, locationOptions.get(which).getTableName());
	}

	/**
	 * A map tap acts only while the map frame is enabled, which is the small-map state with the
	 * details showing.
	 */
	private void onMapClick(LatLng latLng) {
		if(binding.mapFrame.isEnabled()){
			collapseDetailPanel();
		}
	}

	/**
	 * Enlarges the map: scrolling is re-enabled and the frame animates between mapHeight and
	 * displayHeight - mapHeight over 800 ms. The enabled flags then flip, so map taps stop
	 * collapsing and the panel button can expand again.
	 */
	private void collapseDetailPanel() {
		googleMap.getUiSettings().setScrollGesturesEnabled(true);
		Animation animation = new SlideAnimation(binding.mapFrame,
				0f,
				mapHeight,
				0f,
				displayHeight - mapHeight,
				true);
		animation.setDuration(800);
		// At the end the category panel reappears outside cities mode and the nearby button
		// follows the direction resource; the details layout hides as the animation starts.
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if(!AppConfig.isCitiesMode){
					binding.categoryPanel.setVisibility(View.VISIBLE);
				}
				if (!getResources().getBoolean(R.bool.is_direction_api_available)){
					binding.nearbyButton.setVisibility(View.GONE);
				}else{
					binding.nearbyButton.setVisibility(View.VISIBLE);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				binding.detailsLayout.setVisibility(View.GONE);
			}
		});
		binding.mapFrame.startAnimation(animation);
		binding.mapFrame.setEnabled(false);
		binding.panelButton.setEnabled(true);
		binding.nameText.setEnabled(true);
	}

	/**
	 * Reverses collapseDetailPanel: scrolling is locked, the frame animates back to mapHeight, and
	 * the category panel and nearby button hide as it starts. It acts only while the panel button
	 * is enabled, so a tap in the small-map state does nothing.
	 */
	private void expandDetailPanel() {
		if(binding.panelButton.isEnabled()){
			googleMap.getUiSettings().setScrollGesturesEnabled(false);
			Animation animation = new SlideAnimation(binding.mapFrame,
					0f,
					displayHeight-mapHeight,
					0f,
					mapHeight,
					false);
			animation.setDuration(800);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Without the premium-ad flag, each expansion adds 1 to sp_app_fact_counter
					// until it reaches HomeActivity.sFactInterval.
					if (!isPremiumAd && preferences.getInt("sp_app_fact_counter", 0) < HomeActivity.sFactInterval) {
						System.out.println("Fact interval below");
						preferencesEditor.putInt("sp_app_fact_counter", preferences.getInt("sp_app_fact_counter", 0) + 1).apply();
					}
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationStart(Animation animation) {
					binding.categoryPanel.setVisibility(View.GONE);
					binding.nearbyButton.setVisibility(View.GONE);
				}
			});
			binding.mapFrame.startAnimation(animation);
			// These flips restore the initial state: map taps collapse again, and the panel button
			// stays inert until then.
			binding.mapFrame.setEnabled(true);
			binding.panelButton.setEnabled(false);
			binding.nameText.setEnabled(false);
		}
	}

	private void setupCategoryList(String tableName) {
		// The adapter gets the key and value lists of entityDetails.get(0) in matching order, and
		// every group is expanded straight away.
		listAdapter = new TermDetailAdapter(MapViewDetailActivityNew.this,
				entityDetails.get(0).getKeys(),
				entityDetails.get(0).getValues());

		binding.categoryList.setAdapter(listAdapter);
		binding.categoryList.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));
		for (int i=0; i < listAdapter.getGroupCount(); i++){
			binding.categoryList.expandGroup(i);
		}
	}

	/**
	 * Returning true tells ExpandableListView the click is handled, so tapping a group does not
	 * collapse it.
	 */
	private static boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition,
											final long id) {
		return true;
	}

	/**
	 * Draws one marker per row of nearbyEntities. With no selected category only the shown entity
	 * is drawn; otherwise the database returns rows of the selected categories within the offset
	 * bounds, and the shown entity is appended when its table is not selected so its marker still
	 * appears. The row at the entity's exact coordinates gets the "current" icons and, with
	 * centerMap, moves the camera there at zoom 15.
	 */
	private void addMarkers( boolean centerMap) {
		final LatLng currentLatLng, eastBound, westBound, northBound, southBound;

		currentLatLng = new LatLng(entityDetails.get(0).getLatitude(), entityDetails.get(0).getLongitude());
		// Bounds 10 km around the entity
		northBound = offsetLatLng(currentLatLng, 10, 90);
		eastBound = offsetLatLng(currentLatLng, 10, 180);
		southBound = offsetLatLng(currentLatLng, 10, 270);
		westBound = offsetLatLng(currentLatLng, 10, 0);

		if (selectedCategories.size() == 0) {
			nearbyEntities = new ArrayList<>();
			nearbyEntities.add(entityDetails.get(0));
		} else {
			nearbyEntities = DatabaseHelper.getInstance().getMarkersInBounds(
					selectedCategories, (float) westBound.latitude,
					(float) eastBound.latitude, (float) northBound.longitude,
					(float) southBound.longitude);
			boolean isAdded = false;
			for (int k = 0; k < selectedCategories.size(); k++) {
				if (selectedCategories.get(k).getTableName().equalsIgnoreCase(entityDetails.get(0).getTableName())) {
					isAdded = true;
				}
			}
			if(!isAdded){
				nearbyEntities.add(entityDetails.get(0));
			}
		}

		for (int count = 0; count < nearbyEntities.size(); count++) {
			final MarkerOptions markerOptions = new MarkerOptions();
			markerOptions
					.position(new LatLng(nearbyEntities.get(count).getLatitude(),
							nearbyEntities.get(count).getLongitude()));
			// Double.compare returns 0 only for equal values, so only rows at precisely the
			// entity's position get the current-marker icons, including another row that shares
			// those coordinates.
			if (Double.compare(entityDetails.get(0).getLatitude(),nearbyEntities.get(count)
							.getLatitude()) == 0
							&& Double.compare(entityDetails.get(0).getLongitude(),nearbyEntities.get(count)
							.getLongitude()) == 0) {
				if (nearbyEntities.get(count).getCount() > 1) {
                    LayoutInflater inflater = (LayoutInflater) this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View marker = inflater.inflate(
                            R.layout.custom_marker_current, null);
                    TextView tvLabel = (TextView) marker
                            .findViewById(R.id.markerTxt);
                    // Example: a count of 120 shows "99+" at text size 12; a count of 7 shows "7"
                    // at size 15.
                    if (nearbyEntities.get(count).getCount() > 99) {
						tvLabel.setText("99+");
						tvLabel.setTextSize(12);
					} else {
						tvLabel.setText(nearbyEntities.get(count).getCount() + "");
						tvLabel.setTextSize(15);
					}
					try {
						markerOptions.icon(BitmapDescriptorFactory.fromAsset
                                (markerFolder+"/currentMultipleMarker1.png"));
					} catch (Exception e) {
						markerOptions.icon(BitmapDescriptorFactory.fromAsset
                                (markerFolder+"/currentMultipleMarker1.png"));
						e.printStackTrace();
					}
				} else {
					// Single markers carry a title, which the info window can show.
					markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder + "/currentMarker.png"));
					markerOptions.title(nearbyEntities.get(count).getName());
				}
				googleMap.addMarker(markerOptions);
				if(centerMap){
					googleMap.moveCamera(CameraUpdateFactory
							.newLatLngZoom(nearbyEntities.get(count).getLatLng(), 15));
				}
			} else {
				if (nearbyEntities.get(count).getCount() > 1) {
					LayoutInflater inflater = (LayoutInflater) this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View marker = inflater.inflate(R.layout.custom_marker,
							null);
					TextView tvLabel = (TextView) marker
							.findViewById(R.id.markerTxt);
					if (nearbyEntities.get(count).getCount() > 99) {
						tvLabel.setText("99+");
						tvLabel.setTextSize(12);
					} else {
						tvLabel.setText(nearbyEntities.get(count).getCount() + "");
						tvLabel.setTextSize(15);
					}
                    try {
                        markerOptions.icon(BitmapDescriptorFactory.fromAsset
                                (markerFolder+"/currentMultipleMarker1.png"));
					} catch (Exception e) {
                        markerOptions.icon(BitmapDescriptorFactory.fromAsset
                                (markerFolder+"/currentMultipleMarker1.png"));
                        e.printStackTrace();
					}

				} else {
					// Example: markerFolder "markers410" and table "museums" load the asset
					// "markers410/museumsMarker.png".
					markerOptions.icon(BitmapDescriptorFactory.fromAsset(markerFolder
							+"/"+ nearbyEntities.get(count).getTableName()
							+ "Marker.png"));
					markerOptions.title(nearbyEntities.get(count).getName());
				}
				googleMap.addMarker(markerOptions);
			}
		}
    }

	/**
	 * Toggles the shown entity as a favourite. The local table is updated straight away in both
	 * directions, while the remote Firestore copy is written or deleted only when a Firebase user
	 * exists. The icon and snackbar show the new state immediately, without waiting for the remote
	 * call.
	 */
	private void onFavouriteClick(View v) {
		boolean isCitiesMode = AppConfig.isCitiesMode;
		String citiesTableName = "";
		if (isCitiesMode){
			citiesTableName = AppConstants.CITY_TABLE;
		}else{
			citiesTableName = entityDetails.get(0).getTableName();
		}
        System.out.println("");
		int messageId = 0;
		// Cities mode keys favourites by AppConstants.CITY_TABLE, other modes by the entity's own
		// table, matching updateFavouriteIcon.
		if (new DatabaseHelper(true).isFavourite(entityDetails.get(0).getTermId(), citiesTableName)) {
			loginPending = false;
			new DatabaseHelper(true).removeFavourite(entityDetails.get(0).getTermId(), citiesTableName);
			edubankRemoved = true;
			// The remote copy is deleted only when FirebaseAuth.getInstance().getCurrentUser() is not null. The
			// local row is removed either way.
			if (FirebaseAuth.getInstance().getCurrentUser() != null) {
				deleteFavourite(entityDetails.get(0));
			}
			binding.favouriteButton.setImageResource(R.drawable.edubank_grsy);
			messageId = R.string.successfully_removed_from_favourites;
		} else {
			edubankRemoved = false;
			if (FirebaseAuth.getInstance().getCurrentUser() != null) {
				addFavourite(entityDetails.get(0));
			} else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
				// The login dialog is offered only on the first favourite added without a current user. The
				// item is still saved locally each time.
				if (!preferences.getBoolean("edubank_firebase_login_dialog_shown", false)) {
					// loginPending marks this login as coming from the favourite button, which
					// onResume and startAfterLogin read.
					loginPending = true;
					showSignInDialog(null,
							true,
							null,
							null,
							true, true);
					// The flag is saved right after the dialog opens, so declining the dialog
					// still counts as shown.
					preferencesEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
				}
				// The source string is "places" in cities mode and "map_view" otherwise, the same
				// values addFavourite passes.
				if (isCitiesMode) {
					new DatabaseHelper(true).addFavourite(entityDetails.get(0).getTermId(),
							entityDetails.get(0).getName(), entityDetails.get(0).getImageName(),
							entityDetails.get(0).getTableName(),
							DatabaseHelper.getInstance().getCategoryId(entityDetails.get(0).getTableName()),
							"places",
							0);
				} else {
					new DatabaseHelper(true).addFavourite(entityDetails.get(0).getTermId(),
							entityDetails.get(0).getName(), entityDetails.get(0).getImageName(),
							entityDetails.get(0).getTableName(),
							DatabaseHelper.getInstance().getCategoryId(entityDetails.get(0).getTableName()),
							"map_view",
							0);
				}
			}

			binding.favouriteButton.setImageResource(R.drawable.edubank_red);
			messageId = R.string.successfully_added_to_favourites;
		}
		// Anchored to snackbarAnchor, so the message is placed against that view.
		Snackbar snackBar = Snackbar.make(v, messageId, Snackbar.LENGTH_LONG).setAnchorView(binding.snackbarAnchor);
		snackBar.show();
	}

	/**
	 * Returns the point reached by moving the given distance in km from origin along the heading in degrees.
	 */
	private static LatLng offsetLatLng(LatLng origin, double km, double heading) {
        final double EARTH_RADIUS_KM = 6371;
        // Uses the spherical destination formula with a mean Earth radius of 6371 km;
        // angularDistance is the arc in radians. Example: 10 km gives 10 / 6371 ≈ 0.00157 rad,
        // about 0.0899 degrees.
        double angularDistance = km / EARTH_RADIUS_KM;
        double headingAngle;
        heading = Math.toRadians(heading);

        double startLatitude = Math.toRadians(origin.latitude);
        double startLongitude = Math.toRadians(origin.longitude);

        // With heading 0 the cosine is 1 and sin(heading) is 0, so endLatitude is startLatitude
        // plus angularDistance and the longitude change below is 0.
        double endLatitude = Math.asin(Math.sin(startLatitude) * Math.cos(angularDistance) +
                Math.cos(startLatitude) * Math.sin(angularDistance) * Math.cos(heading));

        headingAngle = Math.atan2(Math.sin(heading) * Math.sin(angularDistance)
                * Math.cos(startLatitude), Math.cos(angularDistance) - Math.sin(startLatitude) * Math.sin(endLatitude));

        // The longitude is not wrapped here, so a result past 180 degrees is passed to LatLng as
        // computed.
        double targetLongitude = startLongitude + headingAngle;

        endLatitude = Math.toDegrees(endLatitude);
        targetLongitude = Math.toDegrees(targetLongitude);
        return new LatLng(endLatitude, targetLongitude);
    }

	private void setupCategoryMarkers() {
		// Builds the category selector from termCategories, one item per category whose "markers/"
		// asset opens; a category without an asset is skipped and its exception logged.
		// allCategories gets the same category in the same step, keeping selector positions and
		// allCategories indices aligned.
		categoryAdapter = new CategorySelectorAdapter(this, LinearLayout.VERTICAL);
		for (int i = 0; i < termCategories.size(); i++) {
			try {
				// get input stream
				InputStream stream = getAssets().open("markers/"+termCategories.get(i).getTableName()+"Marker.png");
				// create drawable from stream
				Drawable drawable = Drawable.createFromStream(stream, null);
				stream.close();
				categoryAdapter.addItem(new CategoryMarker(1, termCategories.get(i).getName(), drawable));
				allCategories.add(termCategories.get(i));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Every item starts ticked to match selectedCategories, which starts with all categories.
		for (int i = 0; i < allCategories.size(); i++) {
			ImageView chkIcon = (ImageView) categoryAdapter.getItemView(i).findViewById(R.id.chk_icon);
			chkIcon.setImageResource(R.drawable.selected_tick);
		}

		// onCategoryItemClick receives the adapter as its first argument, so it can reach the item
		// views.
		categoryAdapter.setOnItemToggleListener((v, position, viewID) -> onCategoryItemClick(v, position, viewID), false);
	}

	/**
	 * Toggles one category: if its table is in selectedCategories it is removed and its tick
	 * cleared, otherwise it is added and ticked; matching is by table name, ignoring case. The map
	 * is then cleared and fully redrawn, recentring on the shown entity.
	 */
	private void onCategoryItemClick(CategorySelectorAdapter parent, int position, int viewID) {
		System.out.println("on item click " + position);
		parent.toggleItem(position);
		boolean isPresent = false;
		if (selectedCategories.size() > 0) {
			for (int k = 0; k < selectedCategories.size(); k++) {
				if (selectedCategories.get(k).getTableName().equalsIgnoreCase(allCategories.get(position).getTableName())) {
					selectedCategories.remove(k);
					ImageView chkIcon = (ImageView) parent.getItemView(position).findViewById(R.id.chk_icon);
					chkIcon.setImageResource(0);
					isPresent = true;
				}
			}
			if (!isPresent) {
				selectedCategories.add(allCategories.get(position));
				ImageView chkIcon = (ImageView) parent.getItemView(position).findViewById(R.id.chk_icon);
				chkIcon.setImageResource(R.drawable.selected_tick);
			}
		} else {
			selectedCategories.add(allCategories.get(position));
			ImageView chkIcon = (ImageView) parent.getItemView(position).findViewById(R.id.chk_icon);
			chkIcon.setImageResource(R.drawable.selected_tick);
		}

		// The category panel becomes visible only in collapseDetailPanel, which runs from map or
		// marker taps, so the map exists by the time this runs.
		googleMap.clear();
		addMarkers(true);
	}

    /**
     * Signs in anonymously with Firebase after a network check, and on success syncs favourites
     * through loginAndSyncEdubank. The favourite flow (loginPending) is cleared and synced with
     * (true, true); the feedback flow (loginFailed) opens feedback and syncs with (true, false);
     * any other case syncs with (true, true). A failed sign-in does nothing here.
     */
    private void startAfterLogin(final Intent intent, final boolean showOneTime, final boolean isLoginFail) {
        if (AppUtils.isNetworkAvailable(MapViewDetailActivityNew.this, true, null)) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(MapViewDetailActivityNew.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                System.out.println("AnonymousLogin succeded" +
                                        "-- Uid: " + task.getResult().getUser().getUid());
                                if (!loginPending) {
                                    if (loginFailed) {
                                        loginFailed = false;
                                        openFeedback();
                                        loginAndSyncEdubank(true, false);
                                    } else {
                                        loginAndSyncEdubank(true, true);
                                    }
                                } else {
                                    loginPending = false;
                                    loginAndSyncEdubank(true, true);
                                }
                            }
                        }
                    });
        }
	}

	private static void logFavouriteError(Exception e) {
		Log.w("FireStore", "Error adding in eduBank", e);
	}

	private static void logDeleteError(Exception e) {
		Log.w("FireStore", "Error deleting ", e);
	}

	/**
	 * Success handler for the remote delete; onFavouriteClick has already set the grey icon, and
	 * this sets it again.
	 */
	private void onFavouriteDeleted(Void aVoid) {
		binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
	}

	/**
	 * Saves the favourite locally first, then writes it to Firestore when getInAppKey returns a
	 * key; without a key only the local row exists. Local fields come from entityDetails.get(0)
	 * and remote ones from categoryItem, the same object at the call in onFavouriteClick.
	 */
	private void addFavourite(CategoryItem categoryItem) {
        if (AppConfig.isCitiesMode) {
            new DatabaseHelper(true).addFavourite(entityDetails.get(0).getTermId(),
                    entityDetails.get(0).getName(), entityDetails.get(0).getImageName(),
                    entityDetails.get(0).getTableName(),
                    DatabaseHelper.getInstance().getCategoryId(entityDetails.get(0).getTableName()),
                    "places",
                    0);
        } else {
            new DatabaseHelper(true).addFavourite(entityDetails.get(0).getTermId(),
                    entityDetails.get(0).getName(), entityDetails.get(0).getImageName(),
                    entityDetails.get(0).getTableName(),
                    DatabaseHelper.getInstance().getCategoryId(entityDetails.get(0).getTableName()),
                    "map_view",
                    0);
        }
        String userKey = getInAppKey();
        if (userKey!=null) {
            if (db == null) {
                db = FirebaseFirestore.getInstance();
            }
			String documentName = null;
			FavouriteRecord record = null;
            try {
                // Example: table "Museums" and term id 42 give the document name "museums_42";
                // deleteFavourite builds the same name, so both address the same document.
                documentName = categoryItem.getTableName().toLowerCase() + "_" +
                        categoryItem.getTermId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                // The name and table are stored lower-cased.
                record = new FavouriteRecord(categoryItem.getTermId(), categoryItem.getName().toLowerCase(),
                        categoryItem.getTableName().toLowerCase(), categoryItem.getImageName(), "24", "Australia");
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            Map<String, Object> recordMap = record.toMap();
            // The path is user_contribution / COLLECTION_NAME / user_collection / user key /
            // favourite_collection / document name, so each user has a separate favourite list;
            // set() replaces any document already at that path.
            db.collection("user_contribution")
                    .document(COLLECTION_NAME).collection("user_collection").document(userKey)
                    .collection("favourite_collection").document(documentName).set(recordMap)
                    .addOnCompleteListener(MapViewDetailActivityNew.this, task -> {
                                onFavouriteSaved(task);
                            })
                    .addOnFailureListener(MapViewDetailActivityNew.this, e -> {
                                logFavouriteError(e);
                            });

        }
    }

	private void onFavouriteSaved(Task<Void> task) {
		// Only a successful task turns the icon red again and marks the local row as synced; a
		// failure is logged by the separate failure listener.
		if (task.isSuccessful()) {
			binding.favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
			// The local entry is marked through markFavouriteSynced only after the remote write has
			// succeeded.
			new DatabaseHelper(true).markFavouriteSynced(entityDetails.get(0).getTermId(), entityDetails.get(0).getTableName());

			Log.d("FireStore", "Added in eduBank");
		}
	}

	/**
	 * Removes the remote document named as in addFavourite; without an in-app key nothing is sent
	 * and only the local removal made by onFavouriteClick stands.
	 */
	private void deleteFavourite(CategoryItem categoryItem) {
        String userKey = getInAppKey();
        if (userKey!=null) {
            if (db == null) {
                db = FirebaseFirestore.getInstance();
            }
            String documentName;
            try {
                documentName = categoryItem.getTableName().toLowerCase() + "_" + categoryItem.getTermId();
            } catch (NullPointerException e) {
                e.printStackTrace();
                documentName = "";
            }

            db.collection("user_contribution").document(COLLECTION_NAME).collection("user_collection").document(userKey).collection
                    ("favourite_collection").document(documentName).delete().addOnSuccessListener(
                    MapViewDetailActivityNew.this, aVoid -> onFavouriteDeleted(aVoid))
                    .addOnFailureListener(MapViewDetailActivityNew.this, e -> {
                        logDeleteError(e);
                    });
        }
	}

	/**
	 * Opens the Google Maps app with a text search for the entity name, its address when present,
	 * and the country name string. The intent names the Maps activity directly, so when that app
	 * is missing the ActivityNotFoundException branch opens its store page if the network is
	 * available.
	 */
	private void openInMaps(View view) {
		if (AppUtils.isNetworkAvailable(this, true, null)) {
            try {
                Intent intent = null;
                if (entityDetails.get(0).getAddress() != null) {

                    // Example: name "Old Mill" and address "1 Main St" give the query "Old Mill, 1
                    // Main St, " followed by the country string.
                    String result = "https://maps.google.com/maps?q=" + entityDetails.get(0).getName()+ ", " +entityDetails.get(0).getAddress()+ ", " +getResources().getString(R.string.countryName);
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(result));
                } else {
                    String result = "https://maps.google.com/maps?q=" + entityDetails.get(0).getName()+ ", " +getResources().getString(R.string.countryName);
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(result));
                }
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if(AppUtils.isNetworkAvailable(getApplicationContext(), false, null)) {
                    final String appPackageName = "com.google.android.apps.maps";
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException e2) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }else{
                    AppUtils.isNetworkAvailable(this, true, null);
                }
                e.printStackTrace();
            }
        }
	}

	private void onNavigationClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// Example: with a stored count of 3 the first press makes 4, saves it and finishes; on the
		// next visit maybeShowInterstitial reads 4 and preloads the ad, and the first press makes
		// 5, which goes to showInterstitialOrFinish. Below 5 or offline the count is saved and the
		// caller receives review_edited and edubank_removed.
		interstitialCount++;
		System.out.println("SubCat Interstitial : count : "+interstitialCount);
		if( interstitialCount >= 5 && AppUtils.isNetworkAvailable(this, false, null) ){
            System.out.println("SubCat Interstitial : count : if : "+interstitialCount+" : show");
            showInterstitialOrFinish();
		}else{
			preferencesEditor.putInt("detailInterstitial", interstitialCount).apply();
			System.out.println("SubCat Interstitial : count : else : "+interstitialCount);
			Intent intent = new Intent();
			intent.putExtra("review_edited", reviewEdited);
			intent.putExtra("edubank_removed", edubankRemoved);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the heights from the full screen height with a divisor of 3.5, without the
		// tenth trimmed in setupViews; example: 1920 gives mapHeight (int)(1920 / 3.5) = 548.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		displayHeight = size.y;
		mapHeight = (int) (displayHeight / 3.5);
		binding.mapFrame.getLayoutParams().height = mapHeight;
		binding.panelButton.getLayoutParams().height = displayHeight - mapHeight;
		// An enabled panel button means the map is in its enlarged state, so the frame takes
		// displayHeight - mapHeight instead.
		if (binding.panelButton.isEnabled())
			binding.mapFrame.getLayoutParams().height = displayHeight - mapHeight;
		System.out.println("MapViewDetailActivity : onConfigurationChanged : loadData");
		// Rebuilds the details and markers for the current termId against the table of the entity
		// shown.
		loadEntity(termId, entityDetails.get(0).getTableName());
	}

	/**
	 * The interstitial is shown only online, with the premium flag false in both the field and
	 * preferences, and with the count at 5 or more; closing the ad resets the stored count and
	 * moves on to showInterstitialDialog. Otherwise the activity takes the default back action.
	 */
	protected void showInterstitialOrFinish() {
		if (AppUtils.isNetworkAvailable(this, false, null) && !isPremiumAd && !preferences.getBoolean("is_premium_ad", false) && interstitialCount >= 5) {
			showInterstitialAd(new InterstitialCallback() {
				@Override
				public void onAdClosed(boolean adShown) {
					preferencesEditor.putInt("detailInterstitial", 0).apply();
					showInterstitialDialog();
				}
			});
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Offers premium after an interstitial at most once per 24 hours (86,400,000 ms), measured
	 * from the last press of either button; a stored -1 means never pressed. Example: pressed at
	 * time T, the dialog is skipped until T + 86400000, and while skipped the activity finishes
	 * with the usual result extras.
	 */
	private void showInterstitialDialog() {
		final Long hitTime = preferences.getLong("interstitialCloseDialogHitTime", -1);
		if ((hitTime == -1) || (hitTime != -1 && System.currentTimeMillis() >= (hitTime + (24*60*60*1000)))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.inapp_dialog_msg_on_interstitial))
					.setNegativeButton(getResources().getString(R.string.inapp_dialog_negative_on_interstitial), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							SharedPreferences.Editor editor = preferences.edit();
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
							editor.apply();
							// The premium button opens PremiumActivity without finishing this
							// activity, unlike the negative button.
							Intent premiumIntent = new Intent().setClass(MapViewDetailActivityNew.this, PremiumActivity.class);
							premiumIntent.putExtra("intentPremiumCallOnInterstitial", true);
							startActivity(premiumIntent);
						}
					});
			// Not cancellable, so one of the two buttons must be chosen.
			builder.setCancelable(false);
			builder.show();
		}else{
			preferencesEditor.putInt("detailInterstitial", 0).apply();
			Intent intent = new Intent();
			intent.putExtra("review_edited", reviewEdited);
			intent.putExtra("edubank_removed", edubankRemoved);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Handles the results of the feedback screen (720) and the sign-in screen (990).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 720:
				if (resultCode == RESULT_OK) {
					// The returned data is read only on RESULT_OK.
					reviewEdited = data.getBooleanExtra("review_edited", false);
				}
				if (AppUtils.isNetworkAvailable(this, false, null)){
					// The contribution flag is cleared only when isNetworkAvailable returns true.
					if (preferences.getBoolean("is_contribution_happened", false)){
						preferencesEditor.putBoolean("is_contribution_happened", false).apply();
					}
				}
				break;
			case 990:
				if (resultCode == RESULT_OK) {
					// A successful sign-in syncs favourites; loginFailed stays as set, so a login
					// started from the feedback button leads onResume to open feedback.
					loginAndSyncEdubank(true, true);
				} else {
					// A cancelled or failed sign-in clears loginFailed, and since onActivityResult
					// runs before onResume, feedback does not open.
					loginFailed = false;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Does nothing once FirebaseAuth.getInstance().getCurrentUser() is not null. When showOneTime is false, it
	 * goes straight to the sign-in screen.
	 */
	private void showSignInDialog(final Intent intent, boolean showOneTime, String loginMessage, String laterText, final boolean isLoginFail, boolean enableSkip) {
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			return;
		}
		if (showOneTime) {
			// The flag keeps onResume from opening feedback while the dialog is up; each of the
			// three buttons clears it.
			loginDialogShowing = true;
			final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
			dialog.setContentView(R.layout.dialog_firebase_login);
			TextView title = (TextView) dialog.findViewById(R.id.login_title);
			title.setText(R.string.user_login_text);
			TextView msg = (TextView) dialog.findViewById(R.id.login_msg);
			msg.setText(loginMessage == null ? getString(R.string.edubank_login_advantage_alert) : loginMessage);
			LinearLayout emailButton = (LinearLayout) dialog.findViewById(R.id.ll_login_email);
			TextView emailLabel = (TextView) dialog.findViewById(R.id.login_email);
			emailLabel.setText(R.string.sign_in);
			LinearLayout guestButton = (LinearLayout) dialog.findViewById(R.id.ll_login_guest);
			TextView guestLabel = (TextView) dialog.findViewById(R.id.login_guest);
			guestLabel.setText(R.string.sign_in_guest_login_text);
			LinearLayout laterButton = (LinearLayout) dialog.findViewById(R.id.ll_later);
			TextView laterLabel = (TextView) dialog.findViewById(R.id.login_later);
			laterLabel.setText(laterText == null ? getString(R.string.later) : laterText);
			emailButton.setOnClickListener(v -> onLoginEmailClick(intent, isLoginFail, enableSkip, dialog, v));
			guestButton.setOnClickListener(v -> onGuestLoginClick(intent, isLoginFail, enableSkip, dialog, v));
			laterButton.setOnClickListener(v -> onLaterClick(dialog, v));
			// Not cancellable, so the dialog closes only through one of its three buttons.
			dialog.setCancelable(false);
			dialog.show();
		} else {
			launchTermsScreen(null, isLoginFail, enableSkip);
		}
	}

	/**
	 * "Later" drops the pending feedback by clearing loginFailed.
	 */
	private void onLaterClick(Dialog dialog, View v) {
		loginDialogShowing = false;
		loginFailed = false;
		dialog.dismiss();
	}

	/**
	 * Guest login signs in anonymously through startAfterLogin.
	 */
	private void onGuestLoginClick(Intent intent, boolean isLoginFail, boolean enableSkip, Dialog dialog, View v) {
		loginDialogShowing = false;
		startAfterLogin(intent, isLoginFail, enableSkip);
		dialog.dismiss();
	}

	/**
	 * Email login opens the FirebaseUI sign-in screen, whose result arrives in onActivityResult as
	 * request 990.
	 */
	private void onLoginEmailClick(Intent intent, boolean isLoginFail, boolean enableSkip, Dialog dialog, View v) {
		loginDialogShowing = false;
		launchTermsScreen(intent, isLoginFail, enableSkip);
		dialog.dismiss();
	}

    /**
     * Starts the FirebaseUI sign-in screen with the email provider only, the logo and the app
     * theme, for request 990. The launch is skipped offline, and any exception while building or
     * starting it is logged.
     */
    private void launchTermsScreen(Intent intent, boolean isLoginFail, boolean enableSkip) {
        if (AppUtils.isNetworkAvailable(this, true, null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );
            try {
                startActivityForResult(
                        ((AuthUI.SignInIntentBuilder) ((AuthUI.SignInIntentBuilder) ((AuthUI.SignInIntentBuilder) ((AuthUI.SignInIntentBuilder) AuthUI.getInstance()
                                .createSignInIntentBuilder().setAvailableProviders(providers))
                                .setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php", "http://www.publisher.example/privacy.php"))
                                .setLogo(R.drawable.logo))
                                .setTheme(R.style.AppTheme)).build()
                        , 990);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Preloads the interstitial one press early: at a stored count of 4 the next back press
	 * reaches 5 and shows it. Offline or with the premium flag, interstitialCount is not read and
	 * stays 0 for this visit.
	 */
	private void maybeShowInterstitial() {
		if (AppUtils.isNetworkAvailable(this, false, null) && !isPremiumAd) {
			interstitialCount = preferences.getInt("detailInterstitial", 0);
			if (interstitialCount >= 4 && !isPremiumAd) {
				loadInterstitialAd();
			}
		}
	}

	/**
	 * Stores the map and draws markers now, covering the case where loadEntity ran before the map
	 * existed. Scrolling starts locked to match the small-map state, and the padding moves the
	 * map's controls 230 pixels down from the top.
	 */
	@Override
	public void onMapReady( GoogleMap googleMap) {
		this.googleMap = googleMap;
		try {
			setupMapListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		googleMap.getUiSettings().setScrollGesturesEnabled(false);
		googleMap.setPadding(10, 230, 0, 0);
	}

	/**
	 * Counts detail-screen openings toward the rating prompt. Before the first prompt it appears
	 * at the 5th opening and sets the shown flag; after that it appears at each 15th. Example:
	 * counts 1 to 4 are stored, the 5th shows the dialog and stores 0, and the next prompt comes
	 * at 15; the count resets to 0 whenever the dialog is shown.
	 */
	private void updateAppRaterCount() {
		int x = preferences.getInt("appirater_contribute_count", 0);
		x++;
		System.out.println("contribute count : Map Detail Page : " + x);
		if (!preferences.getBoolean("appirater_detail_page_shown_first_time", false)) {
			if (x == 5) {
				AppUtils.showRateDialog(this);
				preferencesEditor.putBoolean("appirater_detail_page_shown_first_time", true).apply();
				x = 0;
			}
		} else {
			if (x == 15){
				AppUtils.showRateDialog(this);
				x = 0;
			}
		}
		preferencesEditor.putInt("appirater_contribute_count", x).apply();
	}

	/**
	 * Opens the feedback screen for the shown entity with request 720, passing its id, name,
	 * image, "map_view" and the current reviewEdited; in cities mode the table sent is
	 * AppConstants.CITY_TABLE.
	 */
	private void openFeedback() {
		loginDialogShowing = false;
		Intent i = new Intent(this, UserFeedbackActivity.class);
		i.putExtra("term_id", termId).putExtra("term_name", termName)
				.putExtra("imageName", imageName).putExtra("detail_view_type", "map_view").putExtra("review_edited", reviewEdited);
		String citiesTableName = "";
		if (AppConfig.isCitiesMode){
			citiesTableName = AppConstants.CITY_TABLE;
		}else{
			// The shown entity's table, which changes with termId when a place around is opened.
			citiesTableName = entityDetails.get(0).getTableName();
		}
		i.putExtra("table_name", citiesTableName);
		startActivityForResult(i, 720);
	}
}
