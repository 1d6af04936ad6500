/*
 * Shows the detail screen for one recipe. It reads the term id, name and table from the launching
 * intent, loads recipe details from IngredientRepository, fills the header views and a two-page
 * pager, and wires the nutrition, favourite, feedback and share buttons. Favourites are stored in
 * the local DatabaseHelper, and for a signed-in user they are also mirrored to a Firestore
 * document under user_contribution/food/user_collection/<in-app key>/favourite_collection. When
 * certain activity results come back, FetchUserFeedbackTask and LoadUserReviewsTask run in that
 * order to refresh the static userReviews list, and this may reopen the feedback screen. Sharing
 * captures the window to a JPEG in app-specific storage and sends it through a chooser, while
 * shared preferences hold counters and one-time flags for the login prompt and the rate dialog.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import util.AppConstants;
import util.AppUtils;
import util.DatabaseHelper;
import util.IngredientRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import model.FavouriteItem;
import model.FavouriteRecord;
import model.RecipeDetail;

import app.contribute.DirectionsFragment;
import app.contribute.IngredientsFragment;

/**
 * Detail activity built on HomeActivity. It uses inherited members such as showLoginDialog,
 * getInAppKey, loadCategoryImage and loginFailed. Its fields are filled in onCreate and then read
 * by the click listeners, the inner tasks and the pager adapter.
 */
public class FoodDetailViewActivity extends HomeActivity {
    private Toolbar toolbar;
    /**
     * Recipe id from the "term_id" extra, 0 if absent. It keys the recipe lookup, the local
     * favourite rows, the review lookup and the Firestore favourite document id.
     */
    private int termId;
    /**
     * Table name from the "table_name" extra. Local favourite calls get it unchanged, but the
     * Firestore id uses it lower-cased: table "Recipes" with termId 42 gives document
     * "recipes_42".
     */
    private String tableName;
    /**
     * Raw list returned by getRecipeDetails. Only element 0 is ever read, cast to RecipeDetail, so
     * the list must hold at least one entry for onCreate and the pager to work.
     */
    private ArrayList recipeList;
    private String termName;
    private TextView servingText;
    private TextView tasteText;
    private TextView countryText;
    private LinearLayout imageLayout;
    private ViewPager viewPager;
    private RecipePagerAdapter pagerAdapter;
    /**
     * Holds the launching intent's extras until the first nutrition click, which replaces it with
     * a fresh bundle built for NutrientValues.
     */
    private Bundle extras;
    private TextView cookingTimeText;
    private TextView nutritionText;
    private TextView entityNameText;
    private RatingBar ratingBar;
    private ImageView recipeImage;
    private ImageView nutritionButton;
    private ImageView favouriteButton;
    private ImageView shareButton;
    private ImageView editContributeButton;
    /**
     * Image file name taken from the first RecipeDetail. It builds the header image path and is
     * passed along with favourites and the feedback intent.
     */
    private String imageName;
    /**
     * Set once in onCreate from the local database. The favourite click handler queries the
     * database again instead of reading this field.
     */
    private boolean isFavourite;
    /**
     * Created lazily by addToFavourites and removeFromFavourites on first use.
     */
    FirebaseFirestore firestore;
    private boolean syncDone = false;
    /**
     * Second segment of the Firestore favourites path, so every favourite from this screen lands
     * under the "food" document.
     */
    private String contributionType = "food";
    /**
     * True after the favourite button has shown the login prompt. The next onResume then only
     * clears it, instead of opening the feedback screen.
     */
    private boolean loginRequested = false;
    private ProgressBar progressBar;
    /**
     * Set after request code 711 returns with the preference flag on. LoadUserReviewsTask clears
     * it and opens the feedback screen once the reviews are loaded.
     */
    private boolean openFeedbackAfterSync = false;
    /**
     * Static, so it is shared by every instance of this activity. LoadUserReviewsTask replaces it
     * with the signed-in user's reviews for the current termId.
     */
    public static ArrayList userReviews;
    /**
     * Private "myPref" preferences, opened in onCreate before any listener or task reads them.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * True only between the share button's permission request and its result, so
     * onRequestPermissionsResult reacts to that request alone.
     */
    private boolean permissionPending = false;

    /**
     * Writes the local favourite row first, so the favourite is kept even when there is no in-app
     * key or the remote write fails. With a key it then sets the Firestore document, and only on
     * success turns the icon red and marks the local row synced. The click handler calls it only
     * while a Firebase user is signed in.
     */
    private void addToFavourites() {
        DatabaseHelper dbHelper = new DatabaseHelper(true);
        dbHelper.addFavourite(this.termId, this.termName, this.imageName, this.tableName, DatabaseHelper.getInstance().getCategoryId(this.tableName), "food_view", 0);

        // A null in-app key skips the remote write and leaves only the local row.
        String userKey = getInAppKey();
        if (userKey != null) {
            if (this.firestore == null) {
                this.firestore = FirebaseFirestore.getInstance();
            }
            getResources().getString(R.string.app_id);
            String favouriteId = this.tableName.toLowerCase() + "_" + this.termId;
            // The record stores lower-cased name and table, matching the lower-cased document id
            // built just above.
            FavouriteRecord record = new FavouriteRecord(this.termId, this.termName.toLowerCase(), this.tableName.toLowerCase(), this.imageName, "24", "Australia");
            Map<String, Object> recordMap = record.toMap();
            // This document path is keyed by getInAppKey(), as removeFromFavourites keys its delete.
            this.firestore.collection("user_contribution").document(this.contributionType).collection("user_collection").document(userKey).collection("favourite_collection").document(favouriteId).set(recordMap).addOnCompleteListener(this, new OnCompleteListener() {
                // The listener is registered with the activity, so it is dropped if the activity
                // stops before the write finishes; then neither the icon nor the synced mark is
                // updated here.
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                        new DatabaseHelper(true).markFavouriteSynced(FoodDetailViewActivity.this.termId, tableName);
                        Log.d("Firestore", "Added in edubank");
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                public void onFailure(@NonNull Exception e) {
                    // A failure is only logged, and the local row stays unsynced.
                    Log.w("Firestore", "Error adding in edubank", e);
                }
            });
        }
    }

    /**
     * Deletes the remote favourite document for this term. The caller has already removed the
     * local row and set the grey icon, so success only sets the grey icon again. Without an in-app
     * key nothing remote happens.
     */
    private void removeFromFavourites() {
        String userKey = getInAppKey();
        if (userKey != null) {
            this.getResources().getString(R.string.app_id);
            if (this.firestore == null) {
                this.firestore = FirebaseFirestore.getInstance();
            }
            String favouriteId = this.tableName.toLowerCase() + "_" + this.termId;
            this.firestore.collection("user_contribution").document(this.contributionType).collection("user_collection").document(userKey).collection("favourite_collection").document(favouriteId).delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
                public void onSuccess(Void result) {
                    FoodDetailViewActivity.this.favouriteButton.setImageDrawable(FoodDetailViewActivity.this.getResources().getDrawable(R.drawable.edubank_grsy));
                    Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w("Firestore", "Error deleting document", e);
                }
            });
        }
    }

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute forward to the typed helpers below. It
     * shows a non-cancelable progress dialog while all user feedback is fetched into the local
     * database, then always starts LoadUserReviewsTask.
     */
    private class FetchUserFeedbackTask extends AsyncTask {
        /**
         * Built when the task object is constructed, which happens on the main thread inside
         * onActivityResult.
         */
        ProgressDialog progressDialog = new ProgressDialog(FoodDetailViewActivity.this);

        protected Void fetchUserFeedbackData(Void... params) {
            // The remote fetch runs only with network and while the stored flag is false. Once a
            // fetch has stored data, later runs skip straight to the local load.
            if (AppUtils.isNetworkAvailable(FoodDetailViewActivity.this, false, null) && !prefs.getBoolean("is_user_feedback_data_stored", false)) {
                ArrayList feedbackList = AppUtils.fetchUserFeedback();
                // A fetch that brings nothing (also a failed one) keeps the stored reviews and
                // leaves the flag unset, so the next run fetches again.
                if (feedbackList != null && feedbackList.size() > 0) {
                    (new DatabaseHelper(true)).clearUserFeedback();
                    (new DatabaseHelper(true)).insertUserFeedback(feedbackList);
                    // Records the fetch time and sets the flag that keeps later runs from fetching
                    // again.
                    prefsEditor.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis()).putBoolean("is_user_feedback_data_stored", true).apply();
                }
            }

            return null;
        }

        protected void onFetchFinished(Void result) {
            super.onPostExecute(result);
            // LoadUserReviewsTask is always chained, whether or not a fetch happened.
            this.progressDialog.dismiss();
            (new FoodDetailViewActivity.LoadUserReviewsTask()).execute(new Void[0]);
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is up before the network
         * call starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(FoodDetailViewActivity.this.getString(R.string.fetch_user_data));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because every caller passes new Void[0], which execute hands on as
            // this very array.
            return this.fetchUserFeedbackData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.onFetchFinished((Void) o);
        }
    }

    /**
     * Shows the progress bar, loads the signed-in user's reviews for this term from the local
     * database into the static userReviews, and sorts them. On the main thread it then hides the
     * bar and may open the feedback screen.
     */
    private class LoadUserReviewsTask extends AsyncTask {
        String firstReviewTitle = null;
        boolean reviewsFound = false;

        protected Void loadUserReviews(Void... params) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // Loads and sorts feedback only when FirebaseAuth.getInstance().getCurrentUser() is non-null.
            // Otherwise userReviews is left unchanged.
            if (auth.getCurrentUser() != null) {
                // Keyed by the in-app key and termId. The result replaces the static list even
                // when it is null or empty.
                ArrayList items = (new DatabaseHelper(true)).getUserReviews(getInAppKey(), termId);
                FoodDetailViewActivity.userReviews = items;
                if (items != null && items.size() > 0) {
                    this.reviewsFound = true;
                    // The static list is sorted in place, so any other reader of userReviews
                    // sees it newest-key first.
                    Collections.sort(FoodDetailViewActivity.userReviews, FoodDetailViewActivity.this.new DescendingIdComparator());
                    // After the descending sort, element 0 holds the largest term id when compared
                    // as text.
                    this.firstReviewTitle = ((FavouriteItem) FoodDetailViewActivity.userReviews.get(0)).getTermName();
                    String title;
                    if (this.firstReviewTitle == null || this.firstReviewTitle.equalsIgnoreCase("")) {
                        title = this.firstReviewTitle;
                        if (title != null) {
                            DatabaseHelper dbHelper = new DatabaseHelper(true);
                            String itemId = "" + ((FavouriteItem) FoodDetailViewActivity.userReviews.get(0)).getTermId();
                            dbHelper.updateFeedbackTitle(itemId, title);
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread. Clearing the flag before opening means one sync opens the
         * feedback screen at most once.
         */
        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
            FoodDetailViewActivity.this.progressBar.setVisibility(View.GONE);
            if (FoodDetailViewActivity.this.openFeedbackAfterSync) {
                FoodDetailViewActivity.this.openFeedbackAfterSync = false;
                FoodDetailViewActivity.this.openUserFeedback();
            }

        }

        /**
         * Shown before the background load and hidden again in onLoadFinished.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            FoodDetailViewActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadUserReviews((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.onLoadFinished((Void) o);
        }
    }

    /**
     * Starts the feedback screen with request code 720. onActivityResult matches that code to
     * count contributions and reload the reviews.
     */
    public void openUserFeedback() {
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", this.termId).putExtra("term_name", this.termName).putExtra("imageName", this.imageName).putExtra("table_name", this.tableName).putExtra("detail_view_type", "food_view");
        // The extras carry the same term id, name, image and table used for favourites, plus the
        // fixed view type "food_view".
        startActivityForResult(intent, 720);
    }

    @Override
    protected void onSignedInForReview() {
        openUserFeedback();
    }

    /**
     * Handles two request codes. For 711, the fetch and load tasks run only when the
     * "is_facebook_login" preference is true. For 720, work happens only with network and with
     * "is_contribution_happened" set; it counts the contribution, may show the rate dialog, clears
     * the flag and reloads the reviews.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 711) {
            if (this.prefs.getBoolean("is_facebook_login", false)) {
                (new FoodDetailViewActivity.FetchUserFeedbackTask()).execute(new Void[0]);
                // Setting the flag after execute() is still in time. onPostExecute of both tasks
                // runs on the main thread after this method returns, so LoadUserReviewsTask reads
                // the flag already set.
                this.openFeedbackAfterSync = true;
            }
        } else if (requestCode == 720 && AppUtils.isNetworkAvailable(this, false, null) && this.prefs.getBoolean("is_contribution_happened", false)) {
            // Example: a stored count of 1 becomes 2, reaches the threshold, is reset to 0 and the
            // dialog check runs. A stored 0 only becomes 1.
            long contributeCount = this.prefs.getLong("appirater_contribute_entity_count", 0L);
            ++contributeCount;
            this.prefsEditor.putLong("appirater_contribute_entity_count", contributeCount).apply();
            // The launch date defaults to 0, so if it was never stored, every elapsed-time test
            // below passes.
            long launchDate = this.prefs.getLong("appirater_launch_date", 0L);
            // With the already-rated flag set, the counter still grows but no dialog is
            // considered.
            if (!this.prefs.getBoolean("appirater_show_after_already_rated", false)) {
                if (contributeCount >= 2L) {
                    this.prefsEditor.putLong("appirater_contribute_entity_count", 0L).apply();
                    boolean showAfterRate = this.prefs.getBoolean("appirate_show_after_on_rate", false);
                    boolean showAfterRemindLater = this.prefs.getBoolean("appirater_show_after_remind_later", false);
                    boolean showRateDialog;
                    // 15 days after "rate", 1 day after "remind later", or right away if neither was chosen
                    if (showAfterRate && System.currentTimeMillis() >= launchDate + 1296000000L) {
                        showRateDialog = true;
                    } else if (showAfterRemindLater && System.currentTimeMillis() >= launchDate + 86400000L) {
                        showRateDialog = true;
                    } else {
                        // Reached when neither wait has elapsed. If either flag is set, the dialog
                        // stays hidden until its wait has passed; only when both are false does it
                        // show now.
                        showRateDialog = !showAfterRate && !showAfterRemindLater;
                    }

                    if (showRateDialog) {
                        AppUtils.showRateDialog(this);
                    }
                }
            }

            // Cleared whether or not the dialog showed, so each contribution is counted once.
            this.prefsEditor.putBoolean("is_contribution_happened", false).apply();
            (new FoodDetailViewActivity.LoadUserReviewsTask()).execute(new Void[0]);
        }

    }

    /**
     * Builds the screen from the launching extras. It loads the recipe, binds the header views,
     * decides the favourite icon from the local database, attaches the button listeners, sets up
     * the two-page pager and finally loads the header image.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_food_detail_view);
        drawerToggleEnabled = false;
        this.toolbar = (Toolbar) this.findViewById(R.id.custom_toolbar);
        this.setupActionBar(true, this.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FoodDetailViewActivity.this.onBackPressed();
            }
        });
        // Must be assigned before any listener or task below can run, since they all read prefs or
        // prefsEditor.
        this.prefs = this.getSharedPreferences("myPref", MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.setupBannerAd();
        flyerEnabled = false;
        // getExtras returns null when the intent carries none, so the launching intent must supply
        // extras for the calls below.
        this.extras = this.getIntent().getExtras();
        String subcategoryTitle = "";
        String title;
        // Feedback launches get a fixed title. Otherwise a present "selected_subcat" is formatted,
        // and when it is absent the title stays empty.
        if (this.extras.getBoolean("intentFromUserFeedback")) {
            title = "From Feedback";
        } else {
            String selectedSubcat = this.extras.getString("selected_subcat");
            if (selectedSubcat != null) {
                subcategoryTitle = AppUtils.formatName(selectedSubcat);
            }
            title = subcategoryTitle;
        }


        this.setToolbarTitle(title);
        this.termId = this.extras.getInt("term_id", 0);
        this.termName = this.extras.getString("term_name");
        this.tableName = this.extras.getString("table_name");
        // Loaded on the main thread. Element 0 must exist, because the image name and every header
        // value come from it.
        this.recipeList = IngredientRepository.getInstance(this).getRecipeDetails(this.termId);
        this.imageName = ((RecipeDetail) this.recipeList.get(0)).getImageName();
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        this.countryText = (TextView) this.findViewById(R.id.tv_country);
        this.servingText = (TextView) this.findViewById(R.id.tv_serving);
        this.tasteText = (TextView) this.findViewById(R.id.tv_taste);
        this.recipeImage = (ImageView) this.findViewById(R.id.iv_recipe);
        this.entityNameText = (TextView) this.findViewById(R.id.txt_entityName);
        this.ratingBar = (RatingBar) this.findViewById(R.id.ratingBar1);
        this.cookingTimeText = (TextView) this.findViewById(R.id.tv_cookinTime);
        this.nutritionText = (TextView) this.findViewById(R.id.tv_nutrition);
        this.nutritionButton = (ImageView) this.findViewById(R.id.iv_nutritions);
        this.favouriteButton = (ImageView) this.findViewById(R.id.iv_fav_btn);
        this.shareButton = (ImageView) this.findViewById(R.id.iv_share);
        this.shareButton.setVisibility(View.VISIBLE);
        this.editContributeButton = (ImageView) this.findViewById(R.id.edit_contribute);
        this.progressBar = (ProgressBar) this.findViewById(R.id.userProgress);
        this.imageLayout = (LinearLayout) this.findViewById(R.id.image_layout);
        this.imageLayout.setBackgroundResource(R.drawable.bg_food_detail_view);
        this.nutritionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FoodDetailViewActivity.this, NutrientValues.class);
                // Overwrites the extras field, so after a nutrition click the launching extras are
                // no longer held here.
                FoodDetailViewActivity.this.extras = new Bundle();
                FoodDetailViewActivity.this.extras.putInt("recipeId", FoodDetailViewActivity.this.termId);
                FoodDetailViewActivity.this.extras.putString("recipeName", FoodDetailViewActivity.this.termName);
                FoodDetailViewActivity.this.extras.putString("recipeImage", ((RecipeDetail) FoodDetailViewActivity.this.recipeList.get(0)).getImageName());
                FoodDetailViewActivity.this.extras.putBoolean("isRecipeImageClick", true);
                intent.putExtras(FoodDetailViewActivity.this.extras);
                FoodDetailViewActivity.this.startActivity(intent);
            }
        });
        this.nutritionButton.setBackgroundResource(R.drawable.nutritient_food);
        // Local state decides the initial icon: red when the term is already a favourite, grey
        // otherwise.
        if ((new DatabaseHelper(true)).isFavourite(this.termId, this.tableName)) {
            this.isFavourite = true;
        } else {
            this.isFavourite = false;
        }

        if (this.isFavourite) {
            this.favouriteButton.setImageResource(R.drawable.edubank_red);
        } else {
            this.favouriteButton.setImageResource(R.drawable.edubank_grsy);
        }

        this.editContributeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Signed out with network: loginFailed is set and loginRequested cleared, so the
                // next onResume opens the feedback screen. Signed in: the screen opens at once.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (AppUtils.isNetworkAvailable(FoodDetailViewActivity.this, true, FoodDetailViewActivity.this.getResources().getString(R.string.internet_connection_to_login))) {
                        FoodDetailViewActivity.this.loginRequested = false;
                        FoodDetailViewActivity.this.loginFailed = true;
                        FoodDetailViewActivity.this.showLoginDialog(null, true, null, null, true, true);
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    FoodDetailViewActivity.this.openUserFeedback();
                }

            }
        });
        this.favouriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The database is queried again on every click, so the toggle follows stored state
                // rather than the isFavourite field.
                boolean alreadyFavourite = (new DatabaseHelper(true)).isFavourite(FoodDetailViewActivity.this.termId, FoodDetailViewActivity.this.tableName);
                if (alreadyFavourite) {
                    FoodDetailViewActivity.this.loginRequested = false;
                    (new DatabaseHelper(true)).removeFavourite(FoodDetailViewActivity.this.termId, FoodDetailViewActivity.this.tableName);
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        FoodDetailViewActivity.this.removeFromFavourites();
                    }

                    FoodDetailViewActivity.this.favouriteButton.setImageResource(R.drawable.edubank_grsy);
                } else {
                    // Signed in: addToFavourites writes both locally and remotely. Signed out: the
                    // favourite is stored locally only.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        FoodDetailViewActivity.this.addToFavourites();
                    } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        // The login prompt is offered only once; the favourite is still stored locally
                        if (!FoodDetailViewActivity.this.prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            // Marks that the login prompt came from the favourite button, so the
                            // following onResume does not open the feedback screen.
                            FoodDetailViewActivity.this.loginRequested = true;
                            FoodDetailViewActivity.this.showLoginDialog(null, true, null, null, true, true);
                            FoodDetailViewActivity.this.prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }

                        (new DatabaseHelper(true)).addFavourite(FoodDetailViewActivity.this.termId, FoodDetailViewActivity.this.termName, FoodDetailViewActivity.this.imageName,
                                FoodDetailViewActivity.this.tableName, DatabaseHelper.getInstance().getCategoryId(FoodDetailViewActivity.this.tableName), "food_view", 0);
                    }

                    // The red icon is set at once on both add paths, before any remote result
                    // arrives.
                    FoodDetailViewActivity.this.favouriteButton.setImageResource(R.drawable.edubank_red);
                    // Counts favourite additions. Example: count 5 becomes 6 with the launch date
                    // two days back, and 0 is stored instead.
                    int favCount = FoodDetailViewActivity.this.prefs.getInt("appirater_fav_count", 0);
                    ++favCount;
                    FoodDetailViewActivity.this.prefsEditor.putInt("appirater_fav_count", favCount);
                    long launchDate = FoodDetailViewActivity.this.prefs.getLong("appirater_launch_date", 0L);
                    if (favCount >= 6 && System.currentTimeMillis() >= launchDate + 86400000L) {
                        FoodDetailViewActivity.this.prefsEditor.putInt("appirater_fav_count", 0);
                    }

                    // One apply commits both puts. When the reset ran, its 0 replaces the
                    // incremented value for the same key.
                    FoodDetailViewActivity.this.prefsEditor.apply();
                }

            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(FoodDetailViewActivity.this.getApplicationContext(), false, null)) {
                    // Runtime storage permissions exist from API 23. Below that, sharing goes
                    // straight ahead.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int readPermission = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, "android.permission.READ_EXTERNAL_STORAGE");
                        int writePermission = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
                        // The request is made at most once, because the static AppConstants flag
                        // is cleared here. After that, sharing proceeds without asking again.
                        if ((readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) && AppConstants.canRequestStoragePermission) {
                            AppConstants.canRequestStoragePermission = false;
                            // The result handler relies on permissionPending rather than on
                            // request code 7.
                            ActivityCompat.requestPermissions(FoodDetailViewActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 7);
                            FoodDetailViewActivity.this.permissionPending = true;
                            return;
                        }
                    }

                    FoodDetailViewActivity.this.shareRecipeImage();
                } else {
                    // Without network, the result of this call is ignored and nothing is shared.
                    AppUtils.isNetworkAvailable(FoodDetailViewActivity.this, true, null);
                }

            }
        });
        // Disabled, so the rating bar only displays a value.
        this.ratingBar.setEnabled(false);
        this.entityNameText.setText(this.termName);
        this.entityNameText.setSelected(true);
        this.servingText.setText(String.valueOf(((RecipeDetail) this.recipeList.get(0)).getServings()));
        TextView textView = this.tasteText;
        StringBuilder builder = new StringBuilder();
        builder.append(this.getResources().getString(R.string.taste));
        builder.append(" ");
        builder.append(((RecipeDetail) this.recipeList.get(0)).getTaste());
        textView.setText(builder.toString());
        textView = this.countryText;
        builder = new StringBuilder();
        builder.append(this.getResources().getString(R.string.cooking_type));
        builder.append(" ");
        builder.append(((RecipeDetail) this.recipeList.get(0)).getCookingType());
        textView.setText(builder.toString());
        this.cookingTimeText.setText(((RecipeDetail) this.recipeList.get(0)).getCookingTime());
        // Both pager pages read termId, termName and recipeList, which are already set above.
        this.pagerAdapter = this.new RecipePagerAdapter(this.getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 3 is above the page count of 2, so both pages stay built while swiping.
        this.viewPager.setOffscreenPageLimit(3);
        builder = new StringBuilder();
        builder.append(AppConstants.imageBasePath);
        builder.append(this.getString(R.string.imageSaveLocationPart));
        builder.append(this.imageName);
        // The image path is the base path, then the save-location part, then the image name.
        String imagePath = builder.toString();
        this.loadCategoryImage(this, this.recipeImage, this.imageName, imagePath, true);
    }

    /**
     * Reacts only while a share request is pending. shareRecipeImage runs whether permission was
     * granted or denied, and only the first result, the read permission, decides which toast
     * shows.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (this.permissionPending) {
            this.permissionPending = false;
            // An interrupted request gives no results; it counts as denied.
            int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            this.shareRecipeImage();
            Context context;
            String message;
            if (result == PackageManager.PERMISSION_GRANTED) {
                context = this.getApplicationContext();
                message = "Permission granted";
            } else {
                context = this.getApplicationContext();
                message = "Permission denied";
            }

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Three cases. After the favourite button's prompt it only clears loginRequested. After the
     * edit button's prompt it clears loginFailed and opens the feedback screen. Otherwise it does
     * nothing.
     */
    protected void onResume() {
        super.onResume();
        if (!this.loginRequested) {
            if (this.loginFailed) {
                this.loginFailed = false;
                this.openUserFeedback();
            }
        } else {
            this.loginRequested = false;
        }

    }

    /**
     * Starts the analytics session and screen tracking before super.onStart. Any exception is
     * printed so tracking cannot stop the activity from starting.
     */
    public void onStart() {
        try {
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
            AppUtils.getInstance(this).trackScreenStart("Recipe Detail Page", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    /**
     * Ends screen tracking and the session before super.onStop, with exceptions printed the same
     * way as in onStart.
     */
    public void onStop() {
        try {
            AppUtils.getInstance(this).trackScreenEnd("Recipe Detail Page");
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Pager adapter with two pages: ingredients at 0 and directions at 1. Each page gets a fresh
     * fragment with the same argument bundle.
     */
    private class RecipePagerAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            // With a count of 2, the ViewPager only asks for positions 0 and 1.
            return 2;
        }

        public RecipePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gives the ingredients title, 1 the directions title and 2 the
            // similar-recipe title; anything else gives an empty string.
            String title;
            Resources resources;
            if (position != 0) {
                if (position != 1) {
                    if (position != 2) {
                        title = "";
                        return title;
                    }

                    resources = FoodDetailViewActivity.this.getResources();
                    title = resources.getString(R.string.similar_recipe);
                } else {
                    resources = FoodDetailViewActivity.this.getResources();
                    title = resources.getString(R.string.direction);
                }
            } else {
                resources = FoodDetailViewActivity.this.getResources();
                title = resources.getString(R.string.ingredients);
            }

            return title;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 1 builds a DirectionsFragment, and every other position builds an
            // IngredientsFragment.
            if (position != 0) {
                if (position != 1) {
                    fragment = new IngredientsFragment();
                } else {
                    fragment = new DirectionsFragment();
                }
            } else {
                fragment = new IngredientsFragment();
            }

            // Every page gets the id, name, method and cooking type of the first RecipeDetail.
            Bundle args = new Bundle();
            args.putInt("recipeId", FoodDetailViewActivity.this.termId);
            args.putString("recipeName", FoodDetailViewActivity.this.termName);
            args.putString("recipeMethod", ((RecipeDetail) FoodDetailViewActivity.this.recipeList.get(0)).getMethod());
            args.putString("recipeCookingType", ((RecipeDetail) FoodDetailViewActivity.this.recipeList.get(0)).getCookingType());
            fragment.setArguments(args);
            return fragment;
        }

        // Always treat pages as changed so they are rebuilt
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Orders FavouriteItems by term id in descending order, comparing the ids as strings. For
     * example 9 and 10 compare as "9" and "10", so 9 comes before 10.
     */
    public class DescendingIdComparator implements Comparator {
        public int compareDescending(FavouriteItem first, FavouriteItem second) {
            return String.valueOf(second.getTermId()).compareTo(String.valueOf(first.getTermId()));
        }

        @Override
        public int compare(Object first, Object second) {
            // Raw Comparator entry point. Every element must be a FavouriteItem, or the cast
            // throws during sorting.
            return compareDescending((FavouriteItem) first, (FavouriteItem) second);
        }
    }

    /**
     * Anonymous AsyncTask. onPreExecute captures the window on the main thread, doInBackground
     * writes the JPEG, and onPostExecute sends a chooser intent whether or not a file was made.
     */
    private void shareRecipeImage() {
        (new AsyncTask<Void, Void, File>() {
            private Bitmap bitmap;
            private View view;

            // Captures the current screen into a bitmap before the background work starts
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    // The root of the decor view covers the whole window, toolbar included. The
                    // content view is tried only when that root is null.
                    this.view = FoodDetailViewActivity.this.getWindow().getDecorView().getRootView();
                    if (this.view == null) {
                        this.view = FoodDetailViewActivity.this.getWindow().getDecorView().findViewById(android.R.id.content);
                    }

                    View rootView = this.view;
                    if (rootView != null) {
                        // The drawing cache must be on for getDrawingCache to return a bitmap.
                        // onPostExecute switches it off again.
                        rootView.setDrawingCacheEnabled(true);
                    }

                    // If no view or drawing cache is available, the exception is caught and bitmap
                    // stays null. The write below then fails and no file is shared.
                    this.bitmap = Bitmap.createBitmap(this.view.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            protected File doInBackground(Void... params) {
                File imageFile = null;
                try {
                    // App-specific external storage needs no storage permission from API 19, and
                    // getExternalFilesDir creates the base directory.
                    File sharingDir = new File(FoodDetailViewActivity.this.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");
                    if (!sharingDir.exists()) {
                        sharingDir.mkdirs();
                    }

                    // Remove screenshots left over from earlier shares
                    try {
                        if (sharingDir.isDirectory()) {
                            // If listFiles returns null, the exception is caught by the inner
                            // handler and the new file is still written.
                            for (File oldFile : sharingDir.listFiles()) {
                                if (oldFile.getName().startsWith("rcpd_") && oldFile.getName().endsWith(".jpg")) {
                                    oldFile.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The file name uses the "rcpd_" prefix and ".jpg" suffix that the cleanup
                    // above matches, so the next share deletes this file.
                    imageFile = new File(sharingDir.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");
                    OutputStream stream = null;
                    try {
                        stream = new FileOutputStream(imageFile);
                        // JPEG at quality 90, written straight into the new file.
                        this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        stream.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // The outer handler catches anything the inner blocks let through.
                    e.printStackTrace();
                    // No capture or no file to write: nothing is attached to the share.
                    imageFile = null;
                }

                return imageFile;
            }

            protected void onPostExecute(File file) {
                super.onPostExecute(file);

                try {
                    // Caught separately, because view may be null when the capture failed.
                    this.view.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Subject and text are always set, so the chooser still offers a share when no
                // image is attached.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, FoodDetailViewActivity.this.termName);
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ma.australia.travelguide.android");
                intent.setType("image/*");
                if (file != null) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        // From API 24, where a file URI may not leave the app, a content URI is
                        // used. The authority string must match a FileProvider declared for this
                        // package.
                        uri = FileProvider.getUriForFile(FoodDetailViewActivity.this, "com.ma.australia.travelguide.android.provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    // These grants let the receiving app open the URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                // Wrapping the intent in a chooser lets the user pick the receiving app each time.
                FoodDetailViewActivity.this.startActivity(Intent.createChooser(intent, "Share"));
            }
        }).execute(new Void[0]);
    }
}
