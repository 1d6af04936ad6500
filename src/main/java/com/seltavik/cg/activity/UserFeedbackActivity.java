/*
 * Lets the user rate and comment on one entity, chosen by intent extras, and lists other users'
 * reviews of it from Firestore. onCreate maps the view type to a Firestore category. It then
 * starts two reads: the user's own review, which is mirrored into the local DatabaseHelper store,
 * and the entity's list of other users' reviews, which goes to a RecyclerView. refreshUserReview
 * always draws the user's review from the local store, so remote results reach the screen only
 * after they are saved there. A submit saves locally, then SubmitReviewTask writes two Firestore
 * documents in one batch. A delete removes the local row and both documents, then returns
 * review_edited to the caller.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.ma.australia.travelguide.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapter.ReviewAdapter;

import config.AppConfig;

import util.DatabaseHelper;
import util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import model.FavouriteItem;
import model.FavouriteRecord;

/**
 * Shared fields carry state between the UI callbacks, the AsyncTask and the Firestore listeners:
 * rating, reviewText, userReview, userId and category.
 */
public class UserFeedbackActivity extends Activity{

    /**
     * Set once in onCreate and read there only.
     */
    Bundle extras;
    private LinearLayout loginLayout, submitLayout, reviewedLayout;
    private TextView entityText;
    private TextView reviewedTime;
    private TextView reviewedDescription, submitButton;
    private ImageView entityImage, reviewedImage;
    private RatingBar rateBar, reviewedRatingBar;
    private EditText experienceEdit;
    private String termName;
    private int termId;
    private String tableName;
    private String imageName;
    private SharedPreferences prefs;
    private String reviewText;
    /**
     * Mirrors the rating bar; it is read by the submit checks, by SubmitReviewTask and by
     * addReviewToFirebase.
     */
    private double rating = 0;
    private CardView submitCard, reviewCard;
    private SharedPreferences.Editor prefsEditor;
    HomeActivity appHelper;
    private TextView noReviewText;
    private ProgressBar loadingProgress, submitProgress;
    private RecyclerView reviewRecycler;
    private RecyclerView.Adapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private String detailViewType, category;
    private ImageButton editButton, deleteButton;
    private LinearLayout recyclerLayout;
    private String userId;
    /**
     * The user's review for this term. It stays null until one is found in the local store or
     * built on submit, and refreshUserReview picks its layout by that null check.
     */
    private FavouriteItem userReview;
    /**
     * Both are captured when the activity object is built; the user can still be null then, so
     * later code asks firebaseAuth again when it is.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser currentUser = firebaseAuth.getCurrentUser();
    FirebaseFirestore firestore;
    private TextView reviewedUserName;
    /**
     * Written by SubmitReviewTask just before addReviewToFirebase reads it, so both Firestore
     * documents carry the same timestamp.
     */
    String reviewTimestamp = null;
    private TextView cancelEdit;
    /**
     * Snapshot taken by enterEditMode; the submit listener compares against it to skip an
     * unchanged resubmit.
     */
    private double originalRating = 0;
    private String originalReviewText;
    /**
     * Raw list filled by fetchAllUsersReviews and replaced with a fresh list by showReviews after
     * each display.
     */
    private ArrayList otherReviews = new ArrayList();
    /**
     * Returned to the caller as the review_edited extra; it starts from the incoming extra so an
     * earlier edit is not lost.
     */
    private boolean reviewEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userfeedback);
        // The same preferences hold the theme choice read by applyTheme and the toast styling, and
        // the counters used by showAppRatingPrompt.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);

        appHelper = new HomeActivity();
        loginLayout = (LinearLayout) findViewById(R.id.activity_fblogin);
        submitLayout = (LinearLayout) findViewById(R.id.submit_layout);
        reviewedLayout = (LinearLayout) findViewById(R.id.reviewed_layout);
        entityText = (TextView) findViewById(R.id.entityText);
        reviewedImage = (ImageView) findViewById(R.id.reviewed_entity_image);
        reviewedUserName = (TextView) findViewById(R.id.reviewed_user_name);
        reviewedTime = (TextView) findViewById(R.id.reviewd_time);
        reviewedDescription = (TextView) findViewById(R.id.reviewed_description);
        reviewedRatingBar = (RatingBar) findViewById(R.id.reviewed_rateBar);
        editButton = (ImageButton)findViewById(R.id.edit_review);
        deleteButton = (ImageButton)findViewById(R.id.delete_review);
        cancelEdit = (TextView)findViewById(R.id.cancel_edit);
        noReviewText = (TextView)findViewById(R.id.no_review_text);
        noReviewText.setVisibility(View.GONE);
        loadingProgress = (ProgressBar)findViewById(R.id.progress_bar);
        loadingProgress.setVisibility(View.VISIBLE);
        // The small submit spinner is built in code and appended to the end of submitLayout,
        // hidden until a submit starts.
        submitProgress = new ProgressBar(this,null, android.R.attr.progressBarStyleSmall);
        submitProgress.setVisibility(View.GONE);
        submitLayout.addView(submitProgress);
        submitButton = (TextView) findViewById(R.id.submit);
        experienceEdit = (EditText) findViewById(R.id.experienceEdit);
        rateBar = (RatingBar) findViewById(R.id.rateBar);
        entityImage = (ImageView) findViewById(R.id.entity_image);
        submitCard = (CardView)findViewById(R.id.card_submit_layout);
        reviewCard = (CardView)findViewById(R.id.review_card_layout);
        recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
        reviewRecycler = (RecyclerView)findViewById(R.id.user_review_recycler_view);
        reviewRecycler.setHasFixedSize(true);
        // A grid with one column lays reviews out as a single vertical list.
        layoutManager = new GridLayoutManager(this,1);
        reviewRecycler.setLayoutManager(layoutManager);


         extras = this.getIntent().getExtras();
        // A missing term id falls back to 0.
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        imageName = extras.getString("imageName");
        tableName =  extras.getString("table_name");
        detailViewType = extras.getString("detail_view_type");
        reviewEdited = extras.getBoolean("review_edited", false);
        // Runs after every view lookup above, since it recolours those views.
        applyTheme(prefs);


        //setting type of review for firebase db
        if(!AppConfig.placesOnly) {
            // The category picks the top-level Firestore document under user_contribution that
            // every read, write and delete in this class uses. It must be set before
            // fetchUserReview and showFetchingState run.
            switch (detailViewType) {
                case "list_view":

                    // Table names are matched without regard to case, for example "Animal" gives
                    // "animal", and Celebrity_Cells maps to "people".
                    if (tableName.equalsIgnoreCase("movie"))
                        category = "movie";
                    else if (tableName.equalsIgnoreCase("flora"))
                        category = "flora";
                    else if (tableName.equalsIgnoreCase("animal"))
                        category = "animal";
                    else if (tableName.equalsIgnoreCase("Celebrity_Cells"))
                        category = "people";
                    break;

                case "language_view":
                    category = "language";
                    break;
                case "route_view":
                    category = "route";
                    break;
                case "map_view":
                    category = "places";
                    break;
                case "food_view":
                    category = "food";
                    break;
            }
        }
        else{
            category = "places";
        }


        // Asynchronous. Its callback saves any remote review locally and calls refreshUserReview
        // again.
        fetchUserReview();

        // Must be set before refreshUserReview, which looks up the local review by userId and
        // termId.
        userId = getCurrentUserId();

        // Hides the list, shows the spinner and starts loading other users' reviews.
        showFetchingState();


        // Draws the local review at once, without waiting for the remote fetch.
        refreshUserReview();

        setupListeners();

        // Seeds rating from the bar's starting value, in case the user never moves the bar.
        rating = rateBar.getRating();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Builds the review from the current fields on a worker thread and writes it to Firestore when
     * signed in. On the main thread it then saves the review locally, shows a themed toast and
     * redraws.
     */
    private class SubmitReviewTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Review check : SendUserDataToServerAsync : preExecute");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This pattern gives fixed-width, zero-padded text, so string order matches time
            // order; showReviews relies on that when it sorts by date.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("en"));

            // Both branches end with currentUser re-read from the auth instance if it was null.
            if(firebaseAuth == null){
                firebaseAuth = FirebaseAuth.getInstance();
                if(currentUser == null){
                    currentUser = firebaseAuth.getCurrentUser();
                }
            }
            else{
                if(currentUser == null){
                    currentUser = firebaseAuth.getCurrentUser();
                }
            }

            Date date = new Date();
            // Stored in the field rather than a local so addReviewToFirebase uses this exact
            // value.
            reviewTimestamp = dateFormat.format(date);

            // Null becomes empty text when the user rated without typing anything.
            if(reviewText == null){
                reviewText = "";
            }

            // An existing review object is reused and overwritten field by field.
            if(userReview == null){
                userReview = new FavouriteItem();
            }
            userReview.setTermId(termId);
            userReview.setTermName(termName);
            userReview.setImageName(imageName);
            userReview.setUserId(userId);
            // Signed out, there is no name; the review is kept on the device only.
            userReview.setUserName(currentUser == null ? null : currentUser.getDisplayName());
            // Rating is stored as text; a bar value of 4 becomes "4.0".
            userReview.setRating(rating+"");
            userReview.setTableName(tableName);
            userReview.setComment(reviewText);
            // Starts unsynced; it is set to 1 only when a signed-in user exists and the Firestore
            // write is started.
            userReview.setSynced(0);
            userReview.setDate(reviewTimestamp);

            if(FirebaseAuth.getInstance().getCurrentUser() != null ){
                userReview.setSynced(1);

                System.out.println("Review check : SendUserDataToServerAsync : background : userData : Not Null");


                addReviewToFirebase(userReview);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The Handler is created on the main thread here. The local save runs 700 ms after the
            // task finishes and overwrites the row saved by the submit listener with this version.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    (new DatabaseHelper(true)).saveUserReview(userReview);
                }
            },700);


            System.out.println("Review check : SendUserDataToServerAsync : postExecute");

            // Records the submission event through AppUtils.
            AppUtils.getInstance(UserFeedbackActivity.this).logEvent("Contribution Done", "User feedback");


            Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
            View view = toast.getView();
            int bgColor;
            int textColor;

            // Dark styling applies when DARKMODE is stored, or when LIGHTMODE is not stored and
            // the system is in night mode. For example, the default SYSTEMDEFAULT with night mode
            // on gives a black toast with white text.
            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                bgColor = getApplicationContext().getResources().getColor(R.color.black);
                textColor = getApplicationContext().getResources().getColor(R.color.white);
            } else {
                bgColor = getApplicationContext().getResources().getColor(R.color.white);
                textColor = getApplicationContext().getResources().getColor(R.color.black);
            }

            // Styling the toast's view may throw a NullPointerException; it is caught, and the
            // toast is still shown unstyled.
            try {
                view.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);

                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);


            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            toast.show();

            // Hides the spinner and switches the screen to the saved-review layout drawn from the
            // local store.
            submitProgress.setVisibility(View.GONE);
            refreshUserReview();
        }
    }

    /**
     * Each listener reads the shared fields when it fires, so the order of wiring only decides
     * registration order.
     */
    private void setupListeners() {
        setupEntityImageAnimation();

        setupRatingListener();

        setupTextWatcher();

        setupSubmitListener();

        setupEditListener();

        setupCancelListener();

        setupDeleteListener();
    }

    /**
     * Deletes the user's review locally and in Firestore, then closes the screen with
     * review_edited set.
     */
    private void setupDeleteListener() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored review is read before the local delete, so its fields are still
                // available for building the Firestore paths.
                ArrayList userReviewList = (new DatabaseHelper(true)).getUserReviews(userId, termId);
                (new DatabaseHelper(true)).deleteUserReview(termId, userId);

                // With no stored row, the userReview already in memory is used instead.
                if(userReviewList.size() > 0)
                    userReview = (FavouriteItem)userReviewList.get(0);
                // Table name and term id form the Firestore document id that
                // removeReviewFromFirebase deletes.
                userReview.setTermId(termId);
                userReview.setUserId(userId);
                userReview.setTableName(tableName);

                removeReviewFromFirebase(userReview);

                reviewEdited = true;

                // onBackPressed sends review_edited back as the result and finishes, so the caller
                // sees the deletion.
                onBackPressed();

            }
        });

    }

    /**
     * Cancelling an edit re-reads the stored review and shows it again, dropping the form's values
     * from the screen.
     */
    private void setupCancelListener() {
        cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               refreshUserReview();
            }
        });
    }

    /**
     * The edit button fills the submit form with the stored review.
     */
    private void setupEditListener() {

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });

    }

    private void setupTextWatcher() {
        experienceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so input made only of spaces counts as empty.
                reviewText = experienceEdit.getText().toString().trim();
                // Only turns the button green when both a rating and text exist; this watcher
                // never greys it out.
                if (rating > 0 && reviewText.length() > 0) {
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads every review document under this user and category, keeps the one whose entity_id
     * matches termId, and mirrors it into the local store so refreshUserReview can draw it.
     */
    private void fetchUserReview() {

        System.out.println("UFA : fetching");

        // The uid is read here rather than from the userId field, because onCreate calls this
        // method before userId is set.
        String currentUserId = getCurrentUserId();
        // Signed out, there is no user collection to read.
        if (currentUserId == null) {
            return;
        }

        // Path: user_contribution / category / user_collection / uid / review_collection. All
        // documents are fetched, and the match is made on the client.
        FirebaseFirestore.getInstance()
                    .collection("user_contribution")
                    .document(category)
                    .collection("user_collection")
                    .document(currentUserId)
                    .collection("review_collection")
                    .get()
                    .addOnCompleteListener(this, new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            System.out.println("UFA : fetching : complete listener");

                            if (task.isSuccessful()) {

                                for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                                    try {
                                        System.out.println("UFA : fetching : " + document.getData().get("entity_id") + " - " + termId);
                                        // Compared as text, so a stored number 42 and termId 42
                                        // both give "42". A document without entity_id throws
                                        // here; the catch below skips it.
                                        if (document.getData().get("entity_id").toString().equals(String.valueOf(termId))) {
                                            System.out.println("UFA : fetching : entity id");
                                            FavouriteItem favouriteItem = new FavouriteItem();
                                            favouriteItem.setTermId(termId);
                                            favouriteItem.setRating(String.valueOf(document.getData().get("entity_rating")));
                                            favouriteItem.setComment((String) document.getData().get("entity_feedback"));
                                            favouriteItem.setDate((String) document.getData().get("entity_rate_timeStamp"));
                                            favouriteItem.setUserId(currentUserId);
                                            // The name comes from AppUtils, not from the document.
                                            favouriteItem.setUserName(AppUtils.getUserName(UserFeedbackActivity.this));
                                            favouriteItem.setSynced(1);

                                            (new DatabaseHelper(true)).saveUserReview(favouriteItem);

                                                // Redraws right after each match so the saved review
                                                // appears without waiting for the loop to end.
                                                refreshUserReview();
                                        }
                                        else {
                                            System.out.println("UFA : fetching : not entity id");
                                        }
                                    } catch (Exception e) {
                                        System.out.println("UFA : fetching : exception caught");
                                        e.printStackTrace();
                                    }

                                }


                                // Redraws once more after the loop, whether or not any document
                                // matched.
                                refreshUserReview();

                            } else {
                                // An unsuccessful fetch only logs; the screen keeps whatever the
                                // local store gave.
                                System.out.println("UFA : fetching : complete listener : task unsuccessful");

                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            System.out.println("UFA : fetching : fail listener");
                        }
                    });


    }

    /**
     * Loads the entity's review list, newest first, skips the signed-in user's own entry and hands
     * the rest to showReviews.
     */
    private void fetchAllUsersReviews() {
        System.out.println("fetching users reviews : fetching");

        String currentUserId = getCurrentUserId();

        // Table "Animal" with termId 7 gives "animal_7", the same id addReviewToFirebase and
        // removeReviewFromFirebase use for the entity document.
        String entityId = tableName.toLowerCase() + "_" + termId;

        // Path: user_contribution / category / entity_collection / entityId / user_list, sorted by
        // entity_rate_timeStamp with the newest first.
        FirebaseFirestore.getInstance()
                    .collection("user_contribution")
                    .document(category)
                    .collection("entity_collection")
                    .document(entityId)
                    .collection("user_list")
                    .orderBy("entity_rate_timeStamp", Query.Direction.DESCENDING)
                    .get()
                    .addOnCompleteListener(this, new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            System.out.println("fetching users reviews : fetching : complete listener");

                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                                    try {

                                        String reviewerId = (String) document.getData().get("user_id");

                                        // The signed-in user's own entry is left out of the list
                                        // of other reviews. It is shown separately through
                                        // refreshUserReview. Signed out, every entry is listed.
                                        if(currentUserId == null || !currentUserId.equalsIgnoreCase(reviewerId)) {
                                            // String.valueOf turns a missing image URL or rating
                                            // into the text "null" before it is stored.
                                            FavouriteItem favouriteItem = new FavouriteItem((String) document.getData().get("user_name"),Uri.parse( String.valueOf(document.getData().get("user_image_url"))), String.valueOf(document.getData().get("entity_rating")), (String) document.getData().get("entity_feedback"), (String) document.getData().get("entity_rate_timeStamp"));

                                            otherReviews.add(favouriteItem);
                                        }

                                        System.out.println("fetching users reviews : fetching : sync() method : size" + otherReviews.size());
                                        System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : size" + otherReviews.size());
                                        System.out.println("Entities size : " + otherReviews.size());

                                    } catch (Exception e) {
                                        System.out.println("fetching users reviews : fetching : exception caught");
                                        e.printStackTrace();
                                    }

                                }

                                // Every outcome, success, unsuccessful task or failure, ends in
                                // showReviews, which hides the loading spinner.
                                showReviews();

                            } else {
                                System.out.println("fetching users reviews : fetching : complete listener : task unsuccessful");
                                showReviews();
                                System.out.println("getEduBankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            System.out.println("fetching users reviews : fetching : fail listener");
                            showReviews();
                            System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : failListener");
                            System.out.println("getEduBankListFromFirebaseDb : addOnFailureListener ");

                        }
                    });

    }

    /**
     * Returns the signed-in uid, or null when signed out, and caches the user in currentUser when
     * one is found.
     */
    private String getCurrentUserId() {
        String userId;
        if(currentUser == null){
            currentUser = firebaseAuth.getCurrentUser();
            if(currentUser != null ) {
                userId = currentUser.getUid();
            } else {
                userId = null;
            }
        }
        else{
            userId = currentUser.getUid();
        }
        return userId;
    }

    /**
     * Tapping the entity image spins it one full turn backwards over 600 ms. loadUserImage turns
     * the image's enabled state on or off depending on whether a photo loaded.
     */
    private void setupEntityImageAnimation() {
        entityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator transformAnimator = ObjectAnimator.ofFloat(entityImage, View.ROTATION, 360, 0);
                transformAnimator.setDuration(600);
                transformAnimator.start();
            }
        });
    }

    /**
     * Shows the collected reviews, or the no-review text when none were collected, then starts a
     * new empty list for the next fetch.
     */
    private void showReviews() {
        System.out.println("fetching users reviews : postFetching");

        loadingProgress.setVisibility(View.GONE);

            if (otherReviews.size() != 0) {
                System.out.println("fetching users reviews : postFetching : recycler view");

                noReviewText.setVisibility(View.GONE);
                reviewRecycler.setVisibility(View.VISIBLE);
                // List.sort and Comparator.comparing need API 24; on older devices the query's
                // descending order is kept as it came.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Dates are fixed-width "yyyy-MM-dd HH:mm:ss" strings, so reversed string
                    // order is newest first.
                    otherReviews.sort(Comparator.comparing(FavouriteItem::getDate).reversed());
                }
                // A new adapter is made each time; it keeps the list shown here, while the field
                // is replaced below.
                reviewAdapter = new ReviewAdapter(UserFeedbackActivity.this, otherReviews, UserFeedbackActivity.this);
                reviewRecycler.setAdapter(reviewAdapter);
                System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : adapter set");
            } else {
                System.out.println("fetching users reviews : postFetching : no review found");

                System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : size is 0");

                noReviewText.setVisibility(View.VISIBLE);
                reviewRecycler.setVisibility(View.GONE);
            }
        // Starts a fresh list, so the next fetch does not append to reviews already shown.
        otherReviews = new ArrayList();

    }

    /**
     * Resets the list area to its loading state before the fetch, which calls showReviews when it
     * finishes.
     */
    private void showFetchingState() {
        System.out.println("fetching users reviews : preFetch");
        reviewRecycler.setVisibility(View.GONE);
        noReviewText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        fetchAllUsersReviews();

    }

    /**
     * Rating 0 makes the submit button unclickable and grey; any positive rating makes it
     * clickable and green.
     */
    private void setupRatingListener() {
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
                rating = ratingBar.getRating();
                if (rating > 0) {
                    submitButton.setClickable(true);
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
                }
            }
        });
    }

    /**
     * Deletes the review in both Firestore places: the user's copy and the entity's user_list
     * entry. Signed out, it does nothing.
     */
    private void removeReviewFromFirebase(FavouriteItem favouriteItem){

        System.out.println("Review check : removeReviewFromFirebaseDatabase");

        String currentUserId = getCurrentUserId();

        if (currentUserId != null) {
            String appId = getResources().getString(R.string.app_id);

            if(firestore == null){
                firestore = FirebaseFirestore.getInstance();
            }

            // Table name "Flora" with term 3 gives "flora_3". The same id names the user-side
            // review document and the entity document.
            String reviewId = favouriteItem.getTableName().toLowerCase() + "_" + favouriteItem.getTermId();
            String entityId = favouriteItem.getEntityId();

            // The two deletes run on their own, not in a batch, so one can succeed while the other
            // fails. Each result is only logged.
            firestore.collection("user_contribution")
                    .document(category)
                    .collection("user_collection")
                    .document(currentUserId)
                    .collection("review_collection")
                    .document(reviewId)
                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("Firestore", "Review Deleted");

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting review ", e);
                        }
                    });

            firestore.collection("user_contribution")
                    .document(category)
                    .collection("entity_collection")
                    .document(reviewId)
                    .collection("user_list")
                    .document(currentUserId)
                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("Firestore", "Entity Review Deleted");

                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting entity review ", e);
                        }
                    });
        }
    }

    /**
     * Loads the stored review into the submit form, records its rating and text for the no-change
     * check, and shows the cancel link.
     */
    public void enterEditMode() {


        ArrayList userReviewList = (new DatabaseHelper(true)).getUserReviews(userId, termId);

        // With no stored row, the userReview already in memory fills the form.
        if(userReviewList.size() > 0)
            userReview = (FavouriteItem)userReviewList.get(0);

        submitLayout.setVisibility(View.VISIBLE);
        reviewedLayout.setVisibility(View.GONE);
        entityText.setText(AppUtils.formatName(termName));
        entityText.setMovementMethod(new ScrollingMovementMethod());
        cancelEdit.setVisibility(View.VISIBLE);

        // The rating is stored as text; "4.0" parses to 4.0 for the bar, which also fires the
        // rating listener.
        rateBar.setRating(Float.parseFloat(userReview.getRating()));

        experienceEdit.setText(userReview.getComment());

        // Kept as a double so the submit check can compare it with rating; a float bar value of 4
        // and the stored "4.0" compare equal.
        originalRating = Double.valueOf(userReview.getRating());
        originalReviewText = userReview.getComment();

        // The user's photo goes into the entity image slot while editing.
        loadUserImage(entityImage);

    }

    /**
     * Returns a new bitmap of the same size in which only a centred circle, whose diameter is the
     * shorter side, keeps the source pixels.
     */
    public Bitmap toCircleBitmap(final Bitmap source) {

        // The output has the source's size, and ARGB_8888 keeps pixels outside the circle
        // transparent.
        final Bitmap output = Bitmap
                .createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final Path path = new Path();
        // For a 100×200 source, the centre is at (49.5, 99.5) and the radius is 50.
        path.addCircle(((float) source.getWidth() - 1) / 2,
                ((float) source.getHeight() - 1) / 2,
                (Math.min(((float) source.getWidth()),
                        ((float) source.getHeight())) / 2),
                Path.Direction.CCW);


        // The clip is set before drawing, so only pixels inside the circle are copied.
        canvas.clipPath(path);

        // The whole source is drawn unscaled, so nothing is squeezed.
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, source.getWidth(), source.getHeight()), null);
        return output;
    }

    /**
     * Loads the signed-in user's profile photo into targetView as a circle; without one, the
     * default user image is shown and the view is disabled.
     */
    public void loadUserImage (ImageView targetView) {

        if(currentUser == null){
            currentUser = firebaseAuth.getCurrentUser();
        }

        Uri userImage;

        // Signed out, currentUser is null and the caught exception leaves the URI null.
        try{
            userImage = currentUser.getPhotoUrl();
        } catch ( NullPointerException e){
            e.printStackTrace();
            userImage = null;
        }

        Picasso
                .get()
                .load(userImage)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Enabling the view lets a click on it run the rotation animation; when
                        // the target is the reviewed image, no click listener is set on it in this
                        // class.
                        targetView.setImageBitmap(toCircleBitmap(bitmap));
                        targetView.setEnabled(true);
                    }


                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // On failure the default image stays and the view is disabled.
                        targetView.setImageResource(R.drawable.user_default);
                        targetView.setEnabled(false);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // Picasso holds the target only weakly, so the view holds it for the load.
                        targetView.setTag(this);
                        targetView.setImageResource(R.drawable.user_default);
                        targetView.setEnabled(false);
                    }
                });
    }

    /**
     * Colours the layouts, cards, texts and edit and delete icons for dark or light. The dark test
     * matches the one used for the toasts. When neither branch matches, for example system default
     * with an undefined night mode, the colours are left as inflated.
     */
    public void applyTheme(SharedPreferences prefs) {
        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            loginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            reviewRecycler.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            editButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            editButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_edit3_white));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            deleteButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_delete_white));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            entityText.setTextColor(getResources().getColor(R.color.white));
            experienceEdit.setTextColor(getResources().getColor(R.color.white));
            reviewedUserName.setTextColor(getResources().getColor(R.color.white));
            noReviewText.setTextColor(getResources().getColor(R.color.white));
            reviewedTime.setTextColor(getResources().getColor(R.color.white));
            reviewedDescription.setTextColor(getResources().getColor(R.color.white));
    }else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") || (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            loginLayout.setBackgroundColor(getResources().getColor(R.color.white));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            reviewRecycler.setBackgroundColor(getResources().getColor(R.color.white));
            editButton.setBackgroundColor(getResources().getColor(R.color.white));
            editButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_edit3));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.white));
            deleteButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_delet));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            entityText.setTextColor(getResources().getColor(R.color.black));
            experienceEdit.setTextColor(getResources().getColor(R.color.black));
            experienceEdit.setHintTextColor(getResources().getColor(R.color.light_grey));
            reviewedUserName.setTextColor(getResources().getColor(R.color.black));
            noReviewText.setTextColor(getResources().getColor(R.color.black));
            reviewedTime.setTextColor(getResources().getColor(R.color.black));
            reviewedDescription.setTextColor(getResources().getColor(R.color.black));
    }

}

    /**
     * Shows either the stored review or the empty submit form, chosen by whether userReview is set
     * after the local lookup.
     */
    public void refreshUserReview(){

        System.out.println("UserFeedbackActivity : userContribution");

        ArrayList userReviewList = (new DatabaseHelper(true)).getUserReviews(userId, termId);

        // An empty lookup keeps any userReview already held.
        if(userReviewList.size() > 0)
            userReview = (FavouriteItem)userReviewList.get(0);

        if(userReview != null) {

            loadUserImage(reviewedImage);

            submitLayout.setVisibility(View.GONE);
            reviewedLayout.setVisibility(View.VISIBLE);

            String name = AppUtils.getUserName(this);

            reviewedUserName.setText(name);
            reviewedTime.setText(userReview.getDate());
            reviewedRatingBar.setRating(Float.parseFloat(userReview.getRating()));
            // Doubled single quotes are shown as one, for example "it''s" is shown as "it's".
            reviewedDescription.setText(userReview.getComment().replaceAll("''", "'"));


        } else{
            // The empty form shows the user's photo, the formatted term name and no cancel link.
            loadUserImage(entityImage);
            submitLayout.setVisibility(View.VISIBLE);
            reviewedLayout.setVisibility(View.GONE);
            entityText.setText(AppUtils.formatName(termName));
            entityText.setMovementMethod(new ScrollingMovementMethod());
            cancelEdit.setVisibility(View.GONE);
        }
    }

    /**
     * The submit click takes one of three paths: no rating, which shows a toast; unchanged since
     * edit mode began, which shows a toast and the stored review again; or a new or changed
     * review, which saves it and starts the upload.
     */
    private void setupSubmitListener() {

        submitButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // A rating of 0 always blocks submission, whatever text was typed.
                if (rating <= 0) {


                    Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                    View view = toast.getView();
                    int bgColor;
                    int textColor;

                    if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                        bgColor = getApplicationContext().getResources().getColor(R.color.black);
                        textColor = getApplicationContext().getResources().getColor(R.color.white);
                    } else {
                        bgColor = getApplicationContext().getResources().getColor(R.color.white);
                        textColor = getApplicationContext().getResources().getColor(R.color.black);
                    }

                    try {
                        view.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);

                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(textColor);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);


                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    toast.show();

                } else if(originalRating == rating && (originalReviewText == null ||originalReviewText.equals(reviewText))){

                    Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                    View view = toast.getView();
                    int bgColor;
                    int textColor;

                    if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                        bgColor = getApplicationContext().getResources().getColor(R.color.black);
                        textColor = getApplicationContext().getResources().getColor(R.color.white);
                    } else {
                        bgColor = getApplicationContext().getResources().getColor(R.color.white);
                        textColor = getApplicationContext().getResources().getColor(R.color.black);
                    }

                    try {
                        view.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);

                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(textColor);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);


                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    toast.show();
                    refreshUserReview();
                } else {

                    // The spinner stays visible until SubmitReviewTask finishes.
                    submitProgress.setVisibility(View.VISIBLE);

                    reviewEdited = true;


                    // This timestamp is local to the click; SubmitReviewTask formats its own into
                    // the field that Firestore receives.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
                    Date date = new Date();
                    String reviewTimestamp = dateFormat.format(date);

                    // A new object replaces any earlier one, so fields not set here, such as the
                    // user name, are empty in the first local save.
                    userReview = new FavouriteItem();
                    userReview.setTermId(termId);
                    userReview.setTermName(termName);
                    userReview.setImageName(imageName);
                    userReview.setUserId(userId);
                    userReview.setRating(rating + "");
                    userReview.setTableName(tableName);
                    userReview.setComment(reviewText);
                    userReview.setSynced(1);
                    userReview.setDate(reviewTimestamp);

                    System.out.println("Review check : submit click");

                    (new DatabaseHelper(true)).saveUserReview(userReview);

                    SubmitReviewTask submitReviewTask = new SubmitReviewTask();
                    submitReviewTask.execute();

                    // prefsEditor must be set here, because showAppRatingPrompt uses it right
                    // after.
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("is_contribution_happened", true).apply();

                    // Must run after prefsEditor is assigned above.
                    showAppRatingPrompt();

                }
            }

            });

        }

    /**
     * Counts review submits and shows the app rating dialog on the first submit, then on every
     * fifth one after.
     */
    private void showAppRatingPrompt() {
        int ratingCount = prefs.getInt("appirator_entity_review_count", 0);
        ratingCount += 1;
        System.out.println("contribute count : " + ratingCount);


        // Example: on the first submit the count goes from 0 to 1, the dialog shows, the count
        // resets to 0 and the first-time flag is saved. Later submits count 1 to 5, and the dialog
        // shows again at 5.
        if ((prefs.getBoolean("appirator_entity_review_shown_first_time", false) == false && ratingCount == 1)) {
            AppUtils.showRateDialog(com.seltavik.cg.activity.UserFeedbackActivity.this);
            ratingCount = 0;
            prefsEditor.putBoolean("appirator_entity_review_shown_first_time",true).apply();

        } else {
            if (ratingCount == 5) {
                ratingCount = 0;
                AppUtils.showRateDialog(com.seltavik.cg.activity.UserFeedbackActivity.this);
            }
        }

        // The count is saved after every submit, reset or not.
        prefsEditor.putInt("appirator_entity_review_count", ratingCount).apply();

    }

    /**
     * Writes the review to both Firestore locations in one batch, so the user's copy and the
     * entity's user_list entry are applied together or not at all.
     */
    private void addReviewToFirebase(FavouriteItem review){

        String currentUserId = getCurrentUserId();

        if(currentUser == null){
            currentUser = firebaseAuth.getCurrentUser();
        }

        String userName = currentUser.getDisplayName();


        if (currentUserId != null){


            String appId;
            String userImageUrl = null;

            if(firestore == null){
                firestore = FirebaseFirestore.getInstance();
            }


            try {

                // String.valueOf of a null photo URI gives the text "null", not a null value.
                userImageUrl = String.valueOf(currentUser.getPhotoUrl());

            }catch (NullPointerException e){
                e.printStackTrace();
                userImageUrl = null;
            }

            appId = getResources().getString(R.string.app_id);

            // Same id format as the delete path: lower-cased table name, an underscore, then the
            // term id.
            String reviewId = review.getTableName().toLowerCase() + "_" + review.getTermId();

            // The rating comes from the rating field and the timestamp from the reviewTimestamp
            // field, not from review, so both must be current when this runs.
            Map<String, Object> reviewData = new FavouriteRecord(
                    review.getTermId(),
                    review.getTermName().toLowerCase(),
                    review.getTableName().toLowerCase(),
                    review.getImageName(),
                    rating,
                    review.getComment(),
                    reviewTimestamp,
                    "24",
                    "Australia",
                    userImageUrl).toMap();

            WriteBatch batch = firestore.batch();


            // The user-side document is keyed by review id under the user's uid.
            batch.set(firestore.collection("user_contribution")
                            .document(category)
                            .collection("user_collection")
                            .document(currentUserId)
                            .collection("review_collection")
                            .document(reviewId),
                    reviewData);

            // The entity-side entry adds the uid and display name so other users' lists can show
            // who wrote it.
            Map<String, Object> ratingUpdate = new FavouriteRecord(rating, review.getComment(), reviewTimestamp, "24", "Australia", currentUserId, userName, userImageUrl).toMap();

            // The entity-side document is keyed by uid, so each user keeps at most one entry per
            // entity and a resubmit overwrites it.
            batch.set(firestore.collection("user_contribution")
                            .document(category)
                            .collection("entity_collection")
                            .document(reviewId)
                            .collection("user_list")
                            .document(currentUserId),
                    ratingUpdate);
            try{
                // The outcome is only logged; no local state changes on failure.
                batch.commit().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            System.out.println( "Review check : addReviewToFirebaseDatabase : success");
                        }
                        else {
                            System.out.println( "Review check : addReviewToFirebaseDatabase : fail");
                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Back and delete both go through here, returning RESULT_OK with review_edited before
     * finishing.
     */
    @Override
    public void onBackPressed() {


        Intent resultIntent = new Intent();

        resultIntent.putExtra("review_edited", reviewEdited);

        setResult(RESULT_OK, resultIntent);

        finish();

    }

    @Override
    public void onStart() {
        // Starts the analytics session and screen timing; failures are caught so they cannot stop
        // the activity from starting.
        try {
            AppUtils.getInstance(this).startSession(this);
            AppUtils.getInstance(this).trackScreenStart("User feedback View", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Ends the screen timing and session that onStart began; errors are caught the same way.
        try {

            AppUtils.getInstance(this).trackScreenEnd("User feedback View");
            AppUtils.getInstance(this).endSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
