/*
 * Shows one recipe's detail screen and its reviews, favourite toggle, sharing and sign-in prompts.
 * The launch intent supplies the term id, name and table. Recipe detail and ingredients come from
 * RecipeViewModel LiveData. Reviews are shown in one of two ways: a background ReviewLoadTask
 * looks for the user's own review in the local DatabaseHelper, and if none is found the newest
 * entry from ReviewViewModel is shown instead. Favourites are written to the local database and,
 * for a signed-in Firebase user, to a Firestore document. The flags pendingLogin, loginFailed and
 * loginDialogShown carry the sign-in state across dialogs, activity results and onResume. On back,
 * review_edited and edubank_removed are returned to the caller.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapter.RecipeIngredientAdapter;
import app.binding.RecipeDetailBinding;

import util.AppConstants;
import util.AppUtils;
import util.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import model.FavouriteItem;
import model.FavouriteRecord;
import model.RecipeDetail;

import viewmodel.RecipeViewModel;
import viewmodel.ReviewViewModel;

public class RecipeDetailViewActivity extends HomeActivity {

    private RecipeDetailBinding binding;
    /**
     * Recipe key read from the launch extras; it defaults to 0 when absent and keys the view
     * models, the local database and the Firestore document id.
     */
    private int termId;
    private String termName;
    /**
     * Set from the recipe detail once it arrives, then used for the header image, the favourite
     * record and the nutrients extras.
     */
    private String imageName;
    /**
     * Also used lowercased, together with termId, to build Firestore document ids.
     */
    private String tableName;
    /**
     * Set only in setupScreen to pick the first icon; onFavouriteClick checks the database again
     * on each click instead of reading this.
     */
    private boolean isFavourite;
    private RecipeDetail recipeDetail;
    private RecipeViewModel recipeViewModel;
    private ReviewViewModel reviewViewModel;
    private Observer recipeObserver;
    private Observer reviewObserver;
    private Observer ingredientsObserver;
    private LiveData recipeLiveData;
    private LiveData ingredientsLiveData;
    private List ingredientList;
    private FirebaseFirestore firestore;
    /**
     * Starts as the launch extras and is replaced when the nutrients button is pressed.
     */
    private Bundle extras;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Set once a favourite is removed and returned to the caller as edubank_removed.
     */
    private boolean edubankRemoved = false;
    /**
     * True while the sign-in dialog is up, so onResume does not open the feedback screen behind
     * it.
     */
    private boolean loginDialogShown = false;
    /**
     * Written by ReviewLoadTask; while true, showLatestReview leaves the user's own review on
     * screen.
     */
    private boolean userHasReviewed = false;
    private RecipeIngredientAdapter ingredientAdapter;
    private ArrayList reviews;
    /**
     * Path segment under user_contribution in every Firestore favourite path.
     */
    private String category = "food";
    /**
     * Gates onRequestPermissionsResult, which clears it so that a later result is ignored.
     */
    private boolean permissionRequested = false;
    /**
     * Updated from the feedback screen's result, then sent back to that screen and to this
     * screen's caller.
     */
    private boolean reviewEdited = false;
    private FavouriteItem userReview = null;
    /**
     * Marks a sign-in started from the favourite button; onResume and the anonymous sign-in
     * callback consume it.
     */
    private boolean pendingLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setupScreen, which depends on termId, tableName, the extras and the
        // preferences set here.
        readIntentExtras();
        initBinding();
        initViewModels();
        setupScreen();
        setupListeners();
    }

    /**
     * With google true, the default drawable is set and nothing is loaded. Otherwise Picasso loads
     * the URL into a Target that draws the result as a circle, or falls back to the default and
     * disables the view on failure.
     */
    public void loadUserImage(final ImageView imageView, Uri photoUrl, boolean google) {
        if(google){
            imageView.setImageResource(R.drawable.user_default);
        } else {
            Picasso.get().load(photoUrl).placeholder(R.drawable.user_default).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageView.setImageBitmap(toCircleBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    imageView.setImageResource(R.drawable.user_default);
                    imageView.setEnabled(false);

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Picasso holds the target only weakly, so the view holds it for the load.
                    imageView.setTag(this);
                    imageView.setEnabled(false);
                }
            });
        }
    }



    /**
     * Starts ReviewLoadTask, whose onPostExecute may call loadReviews itself. A second loadReviews
     * also runs 1000 ms later. Each loadReviews call registers one more observer on the review
     * LiveData.
     */
    public void reloadData(){
        fetchUserReview();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadReviews();
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Results arrive only for a request this screen made, and only one result is handled per
        // request.
        if(permissionRequested) {
            permissionRequested = false;
            // An interrupted request gives no results; it counts as denied.
            boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Called whether the permission was granted or not; the share image is written under
            // the app's own external files directory.
            shareRecipeImage();
            Toast toast;
            if (permissionGranted) {
                toast = Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT);
            }

            int colorText = getResources().getColor(R.color.text_color_black_white);
            int colorBg = getResources().getColor(R.color.bg_color_white_darkGrey);

            View view = toast.getView();
            // A toast's view can be null on newer platforms. The resulting NullPointerException is
            // caught so the toast still shows with default styling.
            try {
                view.getBackground().setColorFilter(colorBg, PorterDuff.Mode.SRC_IN);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(colorText);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            toast.show();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 990 is the AuthUI sign-in started in launchTermsScreen, and 720 is the feedback screen
        // started in openFeedbackScreen.
        switch (requestCode){
            case 990:
                if (resultCode == RESULT_OK) {
                    loginAndSyncEdubank(true, true);
                } else {
                    // A cancelled or failed sign-in clears loginFailed, so onResume does not open
                    // the feedback screen.
                    loginFailed = false;
                }
                break;
            case 720:
                if(resultCode == RESULT_OK){
                    // Read only on RESULT_OK; other result codes keep the previous reviewEdited
                    // value.
                    reviewEdited = data.getBooleanExtra("review_edited", false);
                }
                // Counts a contribution toward the rate prompt only when the device is online and
                // the feedback screen has set is_contribution_happened.
                if(AppUtils.isNetworkAvailable(this, false, null) && preferences.getBoolean("is_contribution_happened", false)){
                    long count = preferences.getLong("appirater_contribute_entity_count", 0) + 1;
                    preferencesEditor.putLong("appirater_contribute_entity_count", count).apply();
                    long launchDate = preferences.getLong("appirater_launch_date", 0);
                    if(!preferences.getBoolean("appirater_show_after_already_rated", false)) {
                        // Every second counted contribution resets the counter to 0 and checks
                        // whether the rate dialog should show. For example, counts 1 then 2
                        // trigger the check on the second return.
                        if (count >= 2) {
                            preferencesEditor.putLong("appirater_contribute_entity_count", 0).apply();
                            // The && operator binds tighter than ||, giving three cases. Case one:
                            // the on-rate flag is set and 1296000000 ms (15 days) have passed
                            // since the launch date. Case two: the remind-later flag is set and
                            // 86400000 ms (one day) have passed. Case three: neither flag is set.
                            // For example, remind-later set with launch date T gives a dialog at T
                            // plus one day.
                            if (preferences.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= launchDate + 1296000000L || preferences.getBoolean("appirater_show_after_remind_later", false) && System.currentTimeMillis() >= launchDate + 86400000L || !preferences.getBoolean("appirate_show_after_on_rate", false) && !preferences.getBoolean("appirater_show_after_remind_later", false)) {
                                AppUtils.showRateDialog(this);
                            }
                        }
                    }
                    // Cleared so that the same contribution is not counted again on a later
                    // return.
                    preferencesEditor.putBoolean("is_contribution_happened", false).apply();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes reviews on every resume, so a review saved in the feedback screen appears on
        // return.
        reloadData();
        // A pending favourite sign-in is consumed here instead of opening feedback. loginFailed,
        // set by onAddReviewClick, opens the feedback screen on resume unless the sign-in dialog
        // is still showing.
        if (!pendingLogin) {
            if (loginFailed && !loginDialogShown) {
                loginFailed = false;
                openFeedbackScreen();
            }
        } else {
            pendingLogin = false;
        }
    }

    /**
     * Clears both flags so that the next onResume does not open the feedback screen.
     */
    private void onLaterClick(Dialog customDialog, View v) {
        loginDialogShown = false;
        loginFailed = false;
        customDialog.dismiss();
    }

    /**
     * Fills the review card from the newest review, but only while the user has no review of their
     * own. An empty or null list instead shows the write-review row when getInAppKey returns a
     * key, or the no-review layout when it returns null.
     */
    private void showLatestReview(ArrayList<FavouriteItem> reviews) {
        if(reviews != null && reviews.size() > 0) {
            this.reviews = reviews;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Sorting is newest first by getDate and is applied only on API 24 and up; older
                // devices show the list in the order received.
                reviews.sort(Comparator.comparing(FavouriteItem::getDate).reversed());
            }

            if(!userHasReviewed) {
                binding.noReviewLayout.setVisibility(View.GONE);
                binding.reviewLayout.setVisibility(View.VISIBLE);
                binding.reviewHeader.setVisibility(View.VISIBLE);
                binding.writeReviewLayout.setVisibility(View.VISIBLE);
                binding.commentLayout.setVisibility(View.GONE);

                boolean isGoogleUser = false;
                try {
                    // A null or empty photo URL takes the default-image path in loadUserImage, so
                    // no network load is made.
                    if((reviews.get(0).getPhotoUrl() == null || reviews.get(0).getPhotoUrl().toString().length() == 0))
                        isGoogleUser = true;
                    loadUserImage(binding.userImage, reviews.get(0).getPhotoUrl(), isGoogleUser);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviews.get(0).getPhotoUrl(), isGoogleUser);
                } catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviews.get(0).getPhotoUrl(), isGoogleUser);
                }

                String userName = "";
                try {
                    userName = reviews.get(0).getUserName();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // A null or empty reviewer name is shown as Guest.
                if (userName == null || userName.isEmpty()) {
                    userName = "Guest";
                }

                try {
                    System.out.println("User Image : Other : " + reviews.get(0).getPhotoUrl());
                    System.out.println("User Image : Other user");
                    loadUserImage(binding.userImage, reviews.get(0).getPhotoUrl(), isGoogleUser);
                    binding.reviewerName.setText(userName);
                    binding.reviewDate.setText(reviews.get(0).getDate());
                    // A non-numeric rating throws NumberFormatException. The catch below keeps the
                    // name and date already set, but the comment section stays hidden.
                    binding.reviewRating.setRating(Float.parseFloat(reviews.get(0).getRating()));
                    loadUserImage(binding.userImage, reviews.get(0).getPhotoUrl(), isGoogleUser);

                    if (reviews.get(0).getComment() != null && reviews.get(0).getComment().length() > 0) {
                        binding.commentLayout.setVisibility(View.VISIBLE);
                        binding.commentBubble.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_review_callout));
                        // Guest reviews, including those that had no name, show "..." instead of
                        // the comment text.
                        if (userName.equalsIgnoreCase("Guest")) {
                            binding.reviewComment.setText("...");
                        } else {
                        // Doubled single quotes are collapsed, so it''s is shown as it's.
                        binding.reviewComment.setText(reviews.get(0).getComment().replaceAll("''", "'"));
                        }
                    } else {
                        binding.commentLayout.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviews.get(0).getPhotoUrl(), isGoogleUser);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviews.get(0).getPhotoUrl(), isGoogleUser);
                }
            }
        } else {
            // Nothing is changed when the user's own review is showing, so that card is not hidden
            // by an empty list.
            if(!userHasReviewed) {
                if (getInAppKey() == null) {
                    binding.noReviewLayout.setVisibility(View.VISIBLE);
                    binding.writeReviewLayout.setVisibility(View.GONE);
                } else {
                    binding.noReviewLayout.setVisibility(View.GONE);
                    binding.writeReviewLayout.setVisibility(View.VISIBLE);
                }
                binding.reviewLayout.setVisibility(View.GONE);
                binding.reviewHeader.setVisibility(View.GONE);
                binding.commentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the recipe identity and the current reviewEdited flag. The result comes back to
     * onActivityResult under request 720.
     */
    public void openFeedbackScreen() {
        loginDialogShown = false;

            Intent intent = new Intent(this, UserFeedbackActivity.class);
            intent.putExtra("term_id", termId)
                    .putExtra("term_name", termName)
                    .putExtra("imageName", imageName)
                    .putExtra("table_name", tableName)
                    .putExtra("detail_view_type", "food_view")
                    .putExtra("review_edited", reviewEdited);
            startActivityForResult(intent, 720);

    }

    /**
     * Null emissions are ignored so that the last shown detail stays. imageName is assigned before
     * loadRecipeImage because the image path is built from it.
     */
    private void showRecipeDetail(RecipeDetail recipeDetail) {
        if (recipeDetail == null) {
            return;
        }
        this.recipeDetail = recipeDetail;
        imageName = recipeDetail.getImageName();
        loadRecipeImage();
        try {
            // A null rating shows 4, and an unparseable one also falls back to 4.0 in the catch.
            binding.recipeRating.setRating(Float.parseFloat(recipeDetail.getRating() == null ? "4" : recipeDetail.getRating()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            binding.recipeRating.setRating(4.0f);
        }
        try {
            binding.ratingCountText.setText(String.valueOf(recipeDetail.getServings()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.descriptionText.setText(recipeDetail.getCookingTime());

        binding.detailsText.setText(recipeDetail.getMethod());

    }

    /**
     * Checks the local database on each click. Removal deletes the local row and, for a signed-in
     * user, the Firestore document. Adding goes through addFavouriteToFirestore when signed in.
     * Otherwise it saves a local row marked 0 and, only the first time, offers sign-in and posts
     * EdubankPromptTask one second later.
     */
    private void onFavouriteClick(View v) {
        DatabaseHelper databaseHelper = new DatabaseHelper(true);
        if (databaseHelper.isFavourite(termId, tableName)) {
            pendingLogin = false;
            databaseHelper.removeFavourite(termId, tableName);
            edubankRemoved = true;
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                removeFavouriteFromFirestore();
            }
            binding.favouriteImage.setImageResource(R.drawable.edubank_grsy);
            Snackbar snackbar = Snackbar
                    .make(v, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).setAnchorView(binding.snackbarAnchor);
            snackbar.show();
        } else {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                addFavouriteToFirestore();
            } else if(FirebaseAuth.getInstance().getCurrentUser() == null) {
                // The preference flag is written right after the dialog opens, so guests see this
                // prompt once per installation data.
                if(!preferences.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                    pendingLogin = true;
                    showSignInDialog(null, true, null, null, true, true);
                    preferencesEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    new Handler().postDelayed(new EdubankPromptTask(this), 1000L);
                }
                databaseHelper.addFavourite(termId, termName, imageName, tableName, DatabaseHelper.getInstance().getCategoryId(tableName), "food_view", 0);
            }
            binding.favouriteImage.setImageResource(R.drawable.edubank_red);

            Snackbar snackbar = Snackbar
                    .make(v, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).setAnchorView(binding.snackbarAnchor);
            snackbar.show();
            // Counts every add. Once the count reaches 6 and a day has passed since the launch
            // date, it is reset to 0. For example, a 6th add two days after launch stores 0, and a
            // 6th add an hour after launch stores 6.
            int count = preferences.getInt("appirater_fav_count", 0) + 1;
            preferencesEditor.putInt("appirater_fav_count", count);
            long launchDate = preferences.getLong("appirater_launch_date", 0);
            if (count >= 6 && (System.currentTimeMillis() >= launchDate + 86400000L)) {
                preferencesEditor.putInt("appirater_fav_count", 0);
            }
            // One apply commits the count and any reset together.
            preferencesEditor.apply();
        }
    }

    private static void onDeleteFailed(@NonNull Exception e) {
        Log.w("FireStore", "Error deleting document", e);
    }

    /**
     * Runs only after Firestore confirms the delete, setting the grey icon again in case it
     * changed meanwhile.
     */
    private void onFavouriteDeleted(Void aVoid) {
        binding.favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
    }

    /**
     * Online, it shares the subject and a store link as plain text. Offline, the check is repeated
     * with its second argument true and nothing is shared.
     */
    private void onShareClick(View v) {
        if (AppUtils.isNetworkAvailable(getApplicationContext(), false, null)) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, termName);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ma.australia.travelguide.android");
            startActivity(Intent.createChooser(sharingIntent, "Share the app using"));
        }else{
            AppUtils.isNetworkAvailable(RecipeDetailViewActivity.this,true, null);
        }
    }

    private void onBackClick(View v) {
        // The toolbar arrow returns the same result extras as the back key.
        onBackPressed();
    }

    /**
     * Signs in anonymously with Firebase and does nothing if sign-in fails. On success it reloads
     * reviews under the new key, then runs one of three paths: a pending favourite login syncs; a
     * review request opens feedback and syncs with false as the second argument; any other case
     * syncs.
     */
    private void startAfterLogin(Intent intent, boolean openFeedback, boolean reloadAfter) {
        if (AppUtils.isNetworkAvailable(this, true, null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                        reloadData();
                        if (pendingLogin) {
                            pendingLogin = false;
                            loginAndSyncEdubank(true, true);
                        } else if (loginFailed) {
                            loginFailed = false;
                            openFeedbackScreen();
                            loginAndSyncEdubank(true, false);
                        } else {
                            loginAndSyncEdubank(true, true);
                        }
                    }
                }
            });
        }
    }

    private void enableFeedbackButton() {
        binding.feedbackButton.setEnabled(true);
    }

    /**
     * Starts email-only AuthUI sign-in with terms and privacy links, and the result returns as
     * request 990. An exception while building the intent is logged, and the user stays on this
     * screen.
     */
    private void launchTermsScreen(final Intent intent, final boolean openFeedback, final boolean reloadAfter) {
        if(AppUtils.isNetworkAvailable(RecipeDetailViewActivity.this,true, null)) {
            // Choose authentication providers
            List providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build());

            // Create and launch sign-in intent
            try {
                startActivityForResult(
                        AuthUI.getInstance().createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php", "http://www.publisher.example/privacy.php")
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),
                        990);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private void onFeedbackClick(View v) {
        // Disabled for 2000 ms so a double tap cannot open the feedback screen twice.
        binding.feedbackButton.setEnabled(false);
        new Handler().postDelayed(() -> enableFeedbackButton(), 2000L);
        openFeedbackScreen();
    }

    private void enableReviewButton() {
        binding.reviewButton.setEnabled(true);
    }

    private void onReviewButtonClick(View view) {
        // Same 2000 ms guard as the feedback button, for the review button.
        binding.reviewButton.setEnabled(false);
        new Handler().postDelayed(() -> enableReviewButton(), 2000L);
        openFeedbackScreen();
    }

    private void bindNutrientsButton() {
        binding.nutrientsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecipeDetailViewActivity.this, NutrientValues.class);
                // This replaces the launch extras held in extras. setupScreen has already read
                // them, so any later read sees these values.
                extras = new Bundle();
                extras.putInt("recipeId", termId);
                extras.putString("recipeName", termName);
                // imageName is the recipe detail's image, or null while no detail is shown.
                extras.putString("recipeImage", imageName);
                extras.putBoolean("isRecipeImageClick", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
    }

    /**
     * Each call adds a new observer bound to this activity's lifecycle, and every emission redraws
     * the card through showLatestReview.
     */
    private void loadReviews() {
        reviewObserver = (Observer<ArrayList>) reviews -> showLatestReview(reviews);
        reviewViewModel.getReviews(termId, getInAppKey(), "food_view", tableName).observe(this, reviewObserver);
    }

    private void setupScreen() {
        setupBannerAd();

        // Called here and again after the observers are attached, so review loading starts twice
        // during creation.
        reloadData();

        String title = "";
        // The title is "From Feedback" when launched from the feedback screen. Otherwise it is the
        // formatted subcategory, or empty when none was passed.
        if(extras.getBoolean("intentFromUserFeedback")){
            title = "From Feedback";
        }else {
            title = extras.getString("selected_subcat");
            title = title != null ? AppUtils.formatName(title) : "";
        }
        setToolbarTitle(title);

        isFavourite = new DatabaseHelper(true).isFavourite(termId, tableName);
        if (isFavourite) {
            binding.favouriteImage.setImageResource(R.drawable.edubank_red);
        } else {
            binding.favouriteImage.setImageResource(R.drawable.edubank_grsy);
        }

        recipeLiveData = recipeViewModel.getRecipeDetail(termId);
        ingredientsLiveData = recipeViewModel.getIngredients(termId);

        // The view models may return null LiveData, in which case the observe calls below skip it
        // and that section stays empty.
        observeRecipeDetail();
        observeIngredients();

        reloadData();

        binding.recipeTitle.setText(AppUtils.formatName(termName));
    }

    /**
     * Also turns off the drawer toggle and flyer for this screen, and opens the myPref preferences
     * used for all the counters and flags here.
     */
    private void readIntentExtras() {
        drawerToggleEnabled = false;
        flyerEnabled = false;

        preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        extras = getIntent().getExtras();
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        tableName = extras.getString("table_name");
    }

    private void observeRecipeDetail() {
        recipeObserver = (Observer<RecipeDetail>) detail -> showRecipeDetail(detail);
        if (recipeLiveData != null) {
            recipeLiveData.observe(this, recipeObserver);
        }
    }

    /**
     * Deletes users' favourite under
     * user_contribution/category/user_collection/uid/favourite_collection/docId. For example,
     * table Recipes with id 12 gives docId recipes_12. With no user key, nothing is deleted
     * remotely.
     */
    private void removeFavouriteFromFirestore() {
        String userUid = getInAppKey();
        if (userUid != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String docId = tableName.toLowerCase() + "_" + termId;

            firestore.collection("user_contribution").document(category).collection("user_collection").document(userUid).collection("favourite_collection").document(docId).delete()
                    .addOnSuccessListener(this, result -> onFavouriteDeleted(result))
                    .addOnFailureListener(this, e -> onDeleteFailed(e));
        }
    }

    /**
     * Uses the signed-in profile for name and photo rather than the review's own fields. The
     * default image is shown when the name is guest or the profile has no photo.
     */
    private void showCurrentUserReview(FavouriteItem review) {
        binding.noReviewLayout.setVisibility(View.GONE);
        binding.reviewLayout.setVisibility(View.VISIBLE);
        binding.reviewHeader.setVisibility(View.VISIBLE);
        binding.writeReviewLayout.setVisibility(View.GONE);
        binding.commentLayout.setVisibility(View.GONE);

        boolean isGoogleUser = false;
        if((AppUtils.getUserName(this).equalsIgnoreCase("guest") || firebaseUser.getPhotoUrl() == null)){
            isGoogleUser = true;
        }
        System.out.println("User Image : current : " + firebaseUser.getPhotoUrl());
        System.out.println("User Image : current user");
        loadUserImage(binding.userImage, firebaseUser.getPhotoUrl(), isGoogleUser);
        binding.reviewerName.setText(AppUtils.getUserName(this));
        binding.reviewDate.setText(review.getDate());
        // Throws NumberFormatException on a non-numeric rating. ReviewLoadTask only calls this
        // after parsing the same rating as above 0.
        binding.reviewRating.setRating(Float.parseFloat(review.getRating()));
        if(review.getComment() != null && review.getComment().length() > 0) {
            binding.commentLayout.setVisibility(View.VISIBLE);
            binding.commentBubble.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_review_callout));
            binding.reviewComment.setText(review.getComment().replaceAll("''", "'"));
        } else {
            binding.commentLayout.setVisibility(View.GONE);
        }
        loadUserImage(binding.userImage, firebaseUser.getPhotoUrl(), isGoogleUser);
    }

    /**
     * Builds the path from the base path, a string resource and imageName; a null imageName is
     * appended as the text null.
     */
    private void loadRecipeImage() {

        String locationUrl = AppConstants.imageBasePath
                + getString(R.string.imageSaveLocationPart) + imageName;

        loadCategoryImage(this, binding.recipeImage, imageName, locationUrl, true);

    }

    private void bindShareButton() {
        binding.shareButton.setOnClickListener(view -> onShareClick(view));
    }

    /**
     * Captures the window in onPreExecute on the UI thread and writes a JPEG in doInBackground.
     * onPostExecute sends it with a store link. When no file is produced, the chooser opens with
     * text only.
     */
    private void shareRecipeImage() {
        AsyncTask<Void, String, File> shareTask = new AsyncTask<Void, String, File>() {
            private View rootView;
            private Bitmap bitmap;

            private File saveBitmapToFile(Void... voids) {
                File photoFile = null;
                try {
                    // The directory is app-specific external storage, created on first use.
                    File shareDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");

                    if (!shareDir.exists()) {
                        shareDir.mkdirs();
                    }

                    try {
                        if (shareDir.isDirectory()) {
                            // Deletes earlier rcpd_*.jpg files so only the newest share image is
                            // kept; a failure here is logged and the write goes on.
                            for (File child : shareDir.listFiles()) {
                                if (child.getName().startsWith("rcpd_") && child.getName().endsWith(".jpg"))
                                    child.delete();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The timestamp gives each share a new file name and URI.
                    photoFile = new File(shareDir.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");

                    FileOutputStream fout = null;
                    try {
                        fout = new FileOutputStream(photoFile);
                        // Compressed as JPEG at quality 90.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                        fout.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No capture or no file to write: nothing is attached to the share.
                    photoFile = null;
                }
                return photoFile;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    rootView = getWindow().getDecorView().getRootView();
                    if (rootView == null) {
                        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                    }
                    if (rootView != null) {
                        // The drawing cache must be enabled before getDrawingCache returns a
                        // bitmap. The copy taken next stays valid after the cache is released in
                        // onPostExecute.
                        rootView.setDrawingCacheEnabled(true);
                    }

                    //get the bitmap
                    bitmap = Bitmap.createBitmap(rootView.getDrawingCache());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            protected File doInBackground(Void... params) {
                return saveBitmapToFile(params);
            }

            @Override
            protected void onPostExecute(File fileToShare) {
                super.onPostExecute(fileToShare);

                try {
                    // Releases the drawing cache enabled in onPreExecute.
                    rootView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, termName);
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ma.australia.travelguide.android");
                share.setType("image/*");
                Uri photoUri;
                if (fileToShare != null) {
                    // From API 24 a file URI may not leave the app, so a content URI is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority must match a FileProvider declared for this app, or
                        // getUriForFile throws.
                        photoUri = FileProvider.getUriForFile(RecipeDetailViewActivity.this, "com.ma.australia.travelguide.android.provider", fileToShare);
                    } else {
                        photoUri = Uri.fromFile(fileToShare);
                    }

                    // Grants the receiving app access to the content URI for this share only.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, photoUri);
                }
                startActivity(Intent.createChooser(share, "Share"));
            }
        };
        shareTask.execute();
    }

    private void bindBackButton() {
        binding.toolbar.setNavigationOnClickListener(view -> onBackClick(view));
    }

    private void bindFeedbackButton() {
        binding.feedbackButton.setOnClickListener(v -> onFeedbackClick(v));
    }

    private void initViewModels() {
        recipeViewModel = ViewModelProviders.of(this).get(RecipeViewModel.class);
        reviewViewModel = ViewModelProviders.of(this).get(ReviewViewModel.class);
    }

    /**
     * Always returns RESULT_OK with both flags so the caller can refresh, then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("review_edited", reviewEdited);
        data.putExtra("edubank_removed", edubankRemoved);
        setResult(RESULT_OK, data);
        finish();
    }

    private void bindReviewButton() {
        binding.reviewButton.setOnClickListener(view -> onReviewButtonClick(view));
    }

    private void bindAddReviewButton() {
        binding.addReviewButton.setOnClickListener(view -> onAddReviewClick(view));
    }

    /**
     * Saves the local favourite first, marked 0, then writes the Firestore document at the same
     * path removeFavouriteFromFirestore deletes. Firestore set overwrites a document with the same
     * id, so repeated adds leave one document. On a failed write only a warning is logged, and the
     * local row stays marked 0.
     */
    private void addFavouriteToFirestore() {
        DatabaseHelper databaseHelper = new DatabaseHelper(true);
        databaseHelper.addFavourite(termId, termName, imageName, tableName, DatabaseHelper.getInstance().getCategoryId(tableName), "food_view", 0);

        String userUid = getInAppKey();
        if (userUid != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String docId = tableName.toLowerCase() + "_" + termId;

            FavouriteRecord favouriteRecord = new FavouriteRecord(termId, termName.toLowerCase(), tableName.toLowerCase(), imageName, "24", "Australia");
            Map<String, Object> favourite = favouriteRecord.toMap();

            firestore.collection("user_contribution").document(category).collection("user_collection").document(userUid).collection("favourite_collection").document(docId).set(favourite)
                    .addOnCompleteListener(this, task -> onFirestoreFavouriteAdded(task))
                    .addOnFailureListener(this, e -> onFirestoreAddFailed(e));
        }
    }

    /**
     * The complete listener also fires on failure, so only a successful task sets the icon and
     * marks the local row synced.
     */
    private void onFirestoreFavouriteAdded(Task<Void> task) {
        if (task.isSuccessful()) {
            binding.favouriteImage.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
            new DatabaseHelper(true).markFavouriteSynced(termId, tableName);
            Log.d("FiresStore", "Added in eduBank");
        }
    }

    private static void onFirestoreAddFailed(@NonNull Exception e) {
        Log.w("FireStore", "Error adding in eduBank", e);
    }

    private void setupListeners() {
        bindBackButton();
        bindFavouriteImage();
        bindNutrientsButton();
        bindShareButton();
        bindReviewButton();
        bindFeedbackButton();
        bindAddReviewButton();
    }

    private void initBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recipe_detail);

        setupActionBar(true, binding.toolbar);
    }

    /**
     * Looks up the user's own saved review for one recipe in the local database. The result goes
     * through the review field and userHasReviewed rather than the return value.
     */
    private class ReviewLoadTask extends AsyncTask<String, Void, FavouriteItem> {
        int recipeId;
        String userKey;
        FavouriteItem review;

        public ReviewLoadTask(int recipeId, String userKey) {
            this.recipeId = recipeId;
            this.userKey = userKey;
        }

        protected FavouriteItem doInBackground(String... strings) {
            // The key passed in is the value of getInAppKey, given by fetchUserReview.
            ArrayList reviews = new DatabaseHelper(true).getUserReviews(userKey, recipeId);
            // Only the first stored review is used; an empty or null list, or a null entry, means
            // no review.
            if(reviews != null && reviews.size() > 0){
                try {
                    FavouriteItem userReview = ((FavouriteItem) reviews.get(0));
                    if (userReview != null) {
                        userHasReviewed = true;
                        review = userReview;
                    } else {
                        userHasReviewed = false;
                        review = null;
                    }
                } catch (IndexOutOfBoundsException e) {
                    userHasReviewed = false;
                    review = null;
                    e.printStackTrace();
                }
            } else {
                userHasReviewed = false;
                review = null;
            }
            return null;
        }

        protected void onPostExecute(FavouriteItem result) {
            super.onPostExecute(result);
            // A review with rating 0 counts as none. For example, rating "0" clears
            // userHasReviewed and falls back to loadReviews, while "3.5" shows the user's card.
            if(review != null && Float.parseFloat(review.getRating()) > 0) {
                userHasReviewed = true;
                showCurrentUserReview(review);
            } else {
                userHasReviewed = false;
                loadReviews();
            }
        }
    }

    private void fetchUserReview(){
        // Captures the current getInAppKey, so a fetch started before sign-in still uses the old
        // key.
        ReviewLoadTask loadTask = new ReviewLoadTask(termId, getInAppKey());
        loadTask.execute();
    }

    private void bindFavouriteImage() {
        binding.favouriteImage.setOnClickListener(this::onFavouriteClick);
    }

    /**
     * Builds a new layout manager and adapter on each non-null emission; a null list leaves the
     * previous ingredients on screen.
     */
    private void showIngredients(List ingredients) {
        if (ingredients != null) {
            ingredientList = ingredients;
            binding.ingredientsRecycler.setLayoutManager(new LinearLayoutManager(this));
            binding.ingredientsRecycler.setHasFixedSize(false);
            ingredientAdapter = new RecipeIngredientAdapter(this, termId, ingredientList);
            binding.ingredientsRecycler.setAdapter(ingredientAdapter);
            ingredientAdapter.notifyDataSetChanged();
        }
    }

    private void observeIngredients() {
        ingredientsObserver = (Observer<List>) ingredients -> showIngredients(ingredients);
        if (ingredientsLiveData != null) {
            ingredientsLiveData.observe(this, ingredientsObserver);
        }
    }

    /**
     * Clears loginDialogShown before leaving for the sign-in screen, so the next onResume may open
     * feedback when loginFailed is set.
     */
    private void onSignInClick(Intent intent, boolean openFeedback, boolean reloadAfter, Dialog customDialog, View v) {
        loginDialogShown = false;
        launchTermsScreen(intent, openFeedback, reloadAfter);
        customDialog.dismiss();
    }

    /**
     * Anonymous sign-in passes false flags, so startAfterLogin picks its path from pendingLogin
     * and loginFailed alone.
     */
    private void onSignInAnonymouslyClick(Intent intent, Dialog customDialog, View v) {
        loginDialogShown = false;
        startAfterLogin(intent, false, false);
        customDialog.dismiss();
    }

    /**
     * A signed-in user goes straight to feedback. Otherwise, when online, loginFailed is set so
     * feedback opens after sign-in, and the dialog is shown. When offline, the check is given the
     * login connection string and nothing else happens.
     */
    private void onAddReviewClick(View view){
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openFeedbackScreen();
        } else if(AppUtils.isNetworkAvailable(RecipeDetailViewActivity.this,true, getResources().getString(R.string.internet_connection_to_login))) {
            pendingLogin = false;
            loginFailed = true;
            showSignInDialog(null, true, null, null, true, true);
        }
    }

    /**
     * Does nothing when already signed in. With showDialog set it shows the login dialog; otherwise it goes
     * straight to the sign-in screen. A null message or later label falls back to string resources.
     */
    private void showSignInDialog(final Intent intent, boolean showDialog, String message, String laterText, final boolean openFeedback, final boolean reloadAfter) {
        if(FirebaseAuth.getInstance().getCurrentUser() == null) {
            if(showDialog) {
                // Stops onResume from opening the feedback screen while this dialog is up; each
                // button clears it again.
                loginDialogShown = true;

                final Dialog customDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                customDialog.setContentView(R.layout.dialog_firebase_login);
                TextView loginTitle = (TextView) customDialog.findViewById(R.id.login_title);
                loginTitle.setText(R.string.user_login_text);
                TextView loginMessageTV = (TextView) customDialog.findViewById(R.id.login_msg);
                if(message == null)
                    message = getString(R.string.edubank_login_advantage_alert);
                loginMessageTV.setText(message);

                LinearLayout btnEmail = (LinearLayout) customDialog.findViewById(R.id.ll_login_email);
                TextView btnEmailTV = (TextView) customDialog.findViewById(R.id.login_email);
                btnEmailTV.setText(R.string.sign_in);
                LinearLayout btnGuest = (LinearLayout) customDialog.findViewById(R.id.ll_login_guest);
                TextView btnGuestTV = (TextView) customDialog.findViewById(R.id.login_guest);
                btnGuestTV.setText(R.string.sign_in_guest_login_text);
                LinearLayout btnLater = (LinearLayout) customDialog.findViewById(R.id.ll_later);
                TextView btnLaterTV = (TextView) customDialog.findViewById(R.id.login_later);
                if(laterText == null)
                    laterText = getString(R.string.later);
                btnLaterTV.setText(laterText);

                btnEmail.setOnClickListener(v -> onSignInClick(intent, openFeedback, reloadAfter, customDialog, v));
                btnGuest.setOnClickListener(v -> onSignInAnonymouslyClick(intent, customDialog, v));
                btnLater.setOnClickListener(v -> onLaterClick(customDialog, v));

                // Not cancelable, so the dialog closes only through its three buttons, and each
                // one clears loginDialogShown.
                customDialog.setCancelable(false);
                customDialog.show();
            } else {
                launchTermsScreen(null, openFeedback, reloadAfter);
            }
        }
    }
}
