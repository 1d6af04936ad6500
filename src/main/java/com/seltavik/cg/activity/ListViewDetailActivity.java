/*
 * Shows one term's details from the local database as expandable sections with an image, and lets
 * the user keep it as a favourite, share it and write a review. onCreate finds the views, sizes
 * the image from a stored screen height, reads the launch extras and then calls setUpTermDetails,
 * which sets the title, loads the term and wires the favourite and share buttons. Favourites go to
 * the local database and, for a signed-in Firebase user, to a Firestore document. Sign-in runs
 * through a dialog offering FirebaseUI email sign-in, anonymous guest sign-in or later. The flags
 * loginFailed and isFavouriteLoginPending carry a pending action across the sign-in screen, so
 * onActivityResult and onResume decide whether the review screen opens afterwards.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import app.adapter.TermDetailAdapter;


import config.AppConfig;

import util.AppConstants;
import util.AppUtils;
import util.DatabaseHelper;

import model.CategoryItem;
import model.FavouriteRecord;

import com.firebase.ui.auth.AuthUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses prefsEditor, loginFailed, sFactInterval, flyerEnabled, drawerToggleEnabled and the sign-in
 * sync, image and toolbar helpers inherited from HomeActivity.
 */
public class ListViewDetailActivity extends HomeActivity {
	private int scrollIndex = 0, headerHeight = 0;
	private LinearLayout headerLayout;
	private TextView entityNameView,nextButton, previousButton;
	private ExpandableListView termDetailList;
	private boolean isExpanded = false;
	private String termName;
	private ImageView autoPlayButton, autoPlayPauseButton,
			editContributeButton;
	private RelativeLayout speakLayout;
	private ToggleButton speakToggle;
	private SharedPreferences preferences;
	private LinearLayout shareLayout;
	private boolean isSpeaking = false, isPaused = false, isFavourite = false, isAutoPlaying = false;
	private boolean isFullTextVisible = false;
	private int selectedIndex, termPosition;
	private Bundle intentExtras;
	private ImageView favouriteButton;
	/**
	 * tableName is the Firestore document key under user_contribution. It is set in onCreate:
	 * "Celebrity_Cells" keeps that mixed-case spelling, and any other table name is lower-cased.
	 */
	private String tableName, shareText;
	private Bitmap termBitmap;
	private int termId;
	private RelativeLayout factLayout;
	private ImageView termImage, factImage;
	private ProgressBar progressBar;
	private View adSeparator;
	private boolean isVisible = true, isLoading = false;
	private Bitmap previousBitmap = null;
	/**
	 * isFavouriteLoginPending marks that the sign-in dialog was opened from the favourite button.
	 * The next onResume or guest sign-in consumes it instead of opening the review screen.
	 */
	private boolean isFavouriteLoginPending = false,isPremium=false,isPermissionPending=false;
	FirebaseFirestore firestore;
	private String imageName;
	private CategoryItem termDetails;
	private ArrayList keyList, valueList;
	private ImageView writeReviewButton;
	/**
	 * Returned by the review screen, then passed to the next review screen and to the caller on
	 * back.
	 */
	private boolean reviewEdited;
    /**
     * Set whenever a favourite is removed here, and reported to the caller in onBackPressed.
     */
    private boolean isEdubankRemoved = false;
	/**
	 * True while the sign-in dialog is open, which keeps onResume from opening the review screen.
	 * Every dialog button clears it.
	 */
	private boolean isLoginDialogShowing = false;
	/**
	 * Saves the favourite in the local database first. When getInAppKey yields an id, it then
	 * writes the favourite to Firestore. Only a successful write turns the icon red and marks the
	 * local record synced. After a failed write, the local favourite stays unsynced.
	 */
	private void addToFavourites(final Bundle intentExtras) {
		new DatabaseHelper(true).addFavourite(
				termDetails.getTermId(), termDetails.getName(), termDetails.getImageName(), intentExtras.getString("table_name"),
				DatabaseHelper.getInstance().getCategoryId(intentExtras.getString("table_name")), "list_view".toLowerCase(),0);

		// A null key means the favourite is kept locally only.
		String userId = getInAppKey();
		if (userId != null) {
			if (firestore == null)
				firestore = FirebaseFirestore.getInstance();

			// The document id is the lower-cased table name plus the term id, so table "Animal"
			// with term 42 gives "animal_42". Adding the same term again overwrites that one
			// document.
			final String docId = intentExtras.getString("table_name").toLowerCase() + "_" + termDetails.getTermId();

			FavouriteRecord favouriteRecord = new FavouriteRecord(
					termDetails.getTermId(),
					termDetails.getName().toLowerCase(),
					intentExtras.getString("table_name").toLowerCase(),
					termDetails.getImageName(),
					"24",
					"Australia");
			Map<String, Object> record = favouriteRecord.toMap();
			firestore.collection("user_contribution")
					.document(tableName)
					.collection("user_collection")
					.document(userId)
					.collection("favourite_collection")
					.document(docId)
					.set(record)
					.addOnCompleteListener(this, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							if (task.isSuccessful()) {
								favouriteButton.setImageDrawable(getResources()
										.getDrawable(R.drawable.edubank_red));
								new DatabaseHelper(true).markFavouriteSynced(
										termDetails.getTermId() , intentExtras.getString("table_name"));
								Log.d("Firestore", "Added in edubank");
							}
						}
					})
					.addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.w("Firestore", "Error adding in edubank", e);
						}
					});
		}
	}

	/**
	 * Deletes the Firestore document that addToFavourites wrote, using the same path and id. The
	 * caller has already removed the local record. Without a key, the method returns at once.
	 */
	private void removeFromFavourites(final Bundle intentExtras) {
		String userId = getInAppKey();
		if (userId == null) {
			return;
		}
        if (firestore == null)
            firestore = FirebaseFirestore.getInstance();

		final String docId = intentExtras.getString("table_name").toLowerCase() + "_" + termDetails.getTermId();
		firestore.collection("user_contribution")
				.document(tableName)
				.collection("user_collection")
				.document(userId)
				.collection("favourite_collection")
				.document(docId)
				.delete()
				.addOnSuccessListener(this, new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						favouriteButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.edubank_grsy));
						Log.d("Firestore", "DocumentSnapshot successfully deleted!");
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.w("Firestore", "Error deleting document", e);
					}
				});
	}

	/**
	 * Captures the whole window as a bitmap on the UI thread and writes it as a JPEG on a
	 * background thread. It then opens a share chooser with the image, the subject text and a
	 * fixed link. In this class it is called only from onRequestPermissionsResult.
	 */
	private void shareTermImage() {
		new AsyncTask<Void, Void, File>() {
			private View rootView;
			private Bitmap screenBitmap;

			@Override
			protected File doInBackground(Void... params) {
				File myFile = null;
				try {
					// App-specific external storage directory. Old shared images are deleted
					// there, so only the newest capture is kept.
					File appDir = new File(
							getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
							"sharing/recipe_sharing_files/");
					if (!appDir.exists())
						appDir.mkdirs();
					// Delete all old images before storing new image
					try {
						if (appDir.isDirectory()) {
							File[] childFiles = appDir.listFiles();
							for (File childFile : childFiles) {
								if (childFile.getName().startsWith("rcpd_")
										&& childFile.getName().endsWith(".jpg"))
									childFile.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The timestamped name has the rcpd_ prefix and .jpg suffix that the clean-up
					// above matches, so the next share deletes this file.
					myFile = new File(appDir.getAbsolutePath(), "rcpd_"
							+ System.currentTimeMillis() + ".jpg");
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(myFile);
						// Compressed as JPEG at quality 90 out of 100.
						screenBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
								fOut);
						fOut.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myFile = null;
				}
				// Null when the capture or the write failed; the chooser then gets the text extras
				// only.
				return myFile;
			}

			// Runs on the UI thread before doInBackground, which is where views may be read. The
			// copy made by createBitmap stays usable after onPostExecute disables the drawing
			// cache.
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					rootView = getWindow().getDecorView().getRootView();
					if (rootView == null)
						rootView = getWindow().getDecorView().findViewById(
								android.R.id.content);
					if (rootView != null)
						rootView.setDrawingCacheEnabled(true);
					screenBitmap = Bitmap.createBitmap(rootView
							.getDrawingCache());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			@Override
			protected void onPostExecute(File myFile) {
				super.onPostExecute(myFile);
				try {
					rootView.setDrawingCacheEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent share = new Intent(Intent.ACTION_SEND);
				// shareText holds whatever the share button handler last set.
				share.putExtra(Intent.EXTRA_SUBJECT, shareText);
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ma.australia.travelguide.android");
				share.setType("image/*");
				Uri myUri = null;
				if (myFile != null) {
					// From API 24, where a file URI may not leave the app, a content URI comes
					// from FileProvider, whose authority must match the provider declared in the
					// manifest; older versions use a file URI.
					if (Build.VERSION.SDK_INT >= 24)
						myUri = FileProvider.getUriForFile(ListViewDetailActivity.this,
								"com.ma.australia.travelguide.android.provider",
								myFile);
					else
						myUri = Uri.fromFile(myFile);

					// setFlags replaces any earlier flags and addFlags then adds write access.
					// Both grants let the receiving app open the content URI.
					share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, myUri);
				}
				startActivity(Intent.createChooser(share, "Share"));
			}
		}.execute();
	}

	/**
	 * Opens the review screen for the current term with request code 720, whose result
	 * onActivityResult handles. termId, termName and imageName must already be set; onCreate and
	 * setUpTermDetails set them.
	 */
	private void openUserFeedback() {
        // Clearing this flag means a later onResume does not treat the dialog as still open.
        isLoginDialogShowing = false;
		Intent intent = new Intent(this, UserFeedbackActivity.class);
		intent.putExtra("term_id", termId).putExtra("term_name", termName)
				.putExtra("imageName", imageName)
				.putExtra("table_name",
						intentExtras.getString("table_name"))
				.putExtra("detail_view_type", "list_view")
				.putExtra("review_edited", reviewEdited);

		startActivityForResult(intent,
				720);
	}

	/**
	 * Must run after onCreate has found the views and read intentExtras. It picks the toolbar
	 * title and reads the favourite state and the term from the database. It then wires the
	 * favourite and share buttons, fills the expandable list and starts the image load.
	 */
	private void setUpTermDetails() {
        String catName = "";
		selectedIndex = 0;
		// For a launch from a notification or the term of the day, the title is the catName extra,
		// or else the category name looked up for the table. It is formatted, and a missing or
		// empty name falls back to "Details".
		if (intentExtras.getBoolean("intentFromGcm")
				|| intentExtras.getBoolean("intent_from_termofday")) {
			catName = intentExtras.getString("catName", null);

			if (catName == null)
				catName = DatabaseHelper.getInstance().getCategoryName(
						intentExtras.getString("table_name"));

			if (catName != null && catName.length() > 0)
				catName = AppUtils.formatName(catName);
            else
                catName = "Details";
		} else if (intentExtras.getBoolean("intentFromUserFeedback"))
            catName = "From Feedback";
		else {
			// For a normal launch, the title is the formatted subcategory. With flora and fauna
			// titles on, table animal is titled with the formatted word fauna and table flora with
			// the formatted word flora.
			if (!AppConfig.useFaunaFloraTitles)
                catName = AppUtils.formatName(intentExtras.getString("selected_subcat"));
			else {
				if (intentExtras.getString("table_name").equalsIgnoreCase(
						"animal"))
                    catName = AppUtils.formatName("fauna");
				else if (intentExtras.getString("table_name")
						.equalsIgnoreCase("flora"))
					catName = AppUtils.formatName("flora");
				else
                    catName = AppUtils.formatName(intentExtras.getString("selected_subcat"));
			}
		}
		setToolbarTitle(catName);
		boolean favFlag;
		// Read from the local database only, so the icon reflects local state whatever Firestore
		// holds.
		favFlag = new DatabaseHelper(true).isFavourite(
				intentExtras.getInt("term_id"), intentExtras.getString("table_name"));

		if (favFlag)
			isFavourite = true;
		else
			isFavourite = false;

		favouriteButton.setImageResource((isFavourite) ? R.drawable.edubank_red
				: R.drawable.edubank_grsy);

		// termDetails supplies the name, the image name and the key and value lists used by the
		// share handler and the list below.
		termDetails = DatabaseHelper.getInstance().getTermDetails(
				intentExtras.getInt("term_id"),
				intentExtras.getString("table_name"));

		favouriteButton.setOnClickListener(new View.OnClickListener() {
			private void runRemoveFavourite() {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    removeFromFavourites(intentExtras);
                }
			}

			// Each click reads the stored state from the database again and toggles against it.
			// isFavourite is not updated here.
			public void onClick(View v) {
				boolean checkFav;
				checkFav = new DatabaseHelper(true).isFavourite(intentExtras.getInt("term_id"),
						intentExtras.getString("table_name"));
				if (checkFav) {
                    isFavouriteLoginPending = false;
					new DatabaseHelper(true).removeFavourite(
							intentExtras.getInt("term_id"), intentExtras.getString("table_name"));
					isEdubankRemoved = true;
					// The Firestore delete starts on a one-thread executor, and only when a
					// Firebase user is signed in. The local removal above happens either way.
					ExecutorService remover = Executors.newSingleThreadExecutor();
					remover.execute(() -> runRemoveFavourite());
					// Its thread ends once the delete has been started.
					remover.shutdown();
					favouriteButton.setImageResource(R.drawable.edubank_grsy);
					Snackbar.make(v,
							R.string.successfully_removed_from_favourites,
							Snackbar.LENGTH_LONG).setAnchorView(adSeparator).show();
				} else {
					// A signed-in user gets addToFavourites, which stores the favourite locally
					// and in Firestore. A signed-out user gets a local record only, and the
					// sign-in dialog is offered just once ever, tracked by a preference flag.
					if (FirebaseAuth.getInstance().getCurrentUser() != null)
						addToFavourites(intentExtras);
					else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        if(!preferences.getBoolean("edubank_firebase_login_dialog_shown",false)) {
                            // Tells the next onResume or guest sign-in that the dialog came from
                            // here, not from the review button.
                            isFavouriteLoginPending = true;
                            showSignInDialog(null, true, null, null, false, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown",true).apply();
                        }
						new DatabaseHelper(true).addFavourite(
								termDetails.getTermId(), termDetails.getName(), termDetails.getImageName(), intentExtras.getString("table_name"),
								DatabaseHelper.getInstance().getCategoryId(intentExtras.getString("table_name")), "list_view".toLowerCase(),0);
					}
					// The red icon shows at once, before any Firestore write finishes.
					favouriteButton.setImageResource(R.drawable.edubank_red);
					Snackbar.make(v, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG)
							.setAnchorView(adSeparator).show();
					// Counts favourites for the rating prompt. Once the count reaches 6 and at
					// least one day (86400000 ms) has passed since the stored launch date, the
					// count is reset to 0. For example, 5 becomes 6 with a launch date two days
					// back, so 0 is stored. With no launch date stored, 0 is used and only the
					// count decides.
					int favCount = preferences.getInt(
							"appirater_fav_count", 0) + 1;
					prefsEditor.putInt("appirater_fav_count",
							favCount);
					long launchDate = preferences.getLong(
							"appirater_launch_date", 0);
					if (favCount >= 6
							&& System.currentTimeMillis() >= (launchDate + 86400000L))
						prefsEditor.putInt("appirater_fav_count",
								0);
					// Both puts share this one apply, so the later put of the key wins.
					prefsEditor.apply();
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a connection nothing is shared; the check is repeated with this activity
				// and true as its second argument.
				if (!AppUtils.isNetworkAvailable(getApplicationContext(), false, null)) {
                    AppUtils.isNetworkAvailable(ListViewDetailActivity.this, true,null);
				} else {
					// The subject is the value of the first key equal to "description", ignoring
					// case. It stays empty if no such key exists.
					shareText = "";
					for (int i = 0; i < termDetails.getKeys().size(); i++)
						if (termDetails.getKeys().get(i)
								.equalsIgnoreCase("description")) {
							shareText = termDetails.getValues().get(i);
							break;
						}
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
					sharingIntent.putExtra(
							Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.ma.australia.travelguide.android");
					startActivity(Intent.createChooser(sharingIntent,
							"Share the app using"));

				}

			}
		});
		speakLayout.setVisibility(View.VISIBLE);
		termDetailList.setVisibility(View.VISIBLE);
        termName = termDetails.getName();
        imageName = termDetails.getImageName();
        entityNameView.setText(termName);

        keyList = null;
        keyList = termDetails.getKeys();
        valueList = null;
        valueList = termDetails.getValues();

		TermDetailAdapter termDetailAdapter = new TermDetailAdapter(
				this, keyList, valueList);

		termDetailList.setAdapter(termDetailAdapter);

		termDetailList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
												View v, int groupPosition, long id) {

						return true;
					}
				});
		termDetailList.setSelection(0);

		for (int i = 0; i < termDetailAdapter.getGroupCount(); i++)
			termDetailList.expandGroup(i);

		// The path joins the base path, a string resource part and the term's image name.
		// loadCategoryImage receives it together with the name.
		String imageSaveLocation = AppConstants.imageBasePath
				+ getString(R.string.imageSaveLocationPart) + termDetails.getImageName();
        loadCategoryImage(ListViewDetailActivity.this, termImage, termDetails.getImageName(), imageSaveLocation, true);
		// Bitmaps kept from an earlier term are recycled and dropped.
		if (termBitmap != null)
			termBitmap.recycle();
		termBitmap = null;
		if (previousBitmap != null)
			previousBitmap.recycle();
		previousBitmap = null;

	}

	/**
	 * Returns a new bitmap of the same size in which only the pixels inside a circle are drawn.
	 * The rest stay transparent because a fresh ARGB_8888 bitmap starts fully transparent. The
	 * radius is half the shorter side: 100x60 gives centre (49.5, 29.5) and radius 30, cutting off
	 * the sides. The input bitmap is not changed.
	 */
	@Override
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        path.addCircle(((float) w - 1) / 2, ((float) h - 1) / 2,
                (Math.min(((float) w), ((float) h)) / 2), Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap
                .getHeight()), new Rect(0, 0, w, h), null);
        return output;
    }

	/**
	 * Handles request 720 from the review screen and request 990 from the FirebaseUI sign-in
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 720:
			// Only an OK result updates reviewEdited.
			if (resultCode == RESULT_OK)
				reviewEdited = data.getBooleanExtra("review_edited", false);

			// Add logic to show rating dialog
			if (AppUtils.isNetworkAvailable(this, false,null)) {
				// The rating prompt is considered only when a contribution was recorded. The flag
				// is cleared at the end, so each contribution counts once.
				if (preferences.getBoolean(
						"is_contribution_happened", false)) {
					// When appirater_show_after_already_rated is false and the count reaches 2,
					// the counter goes back to 0. The rate dialog then shows in three cases:
					// appirate_show_after_on_rate is set and 15 days (1296000000 ms) have passed
					// since first launch; appirater_show_after_remind_later is set and one day has
					// passed; or neither flag is set. For example, the second contribution stores
					// 2, resets it, and with no flags shows the dialog.
					long contributionCount = preferences.getLong(
							"appirater_contribute_entity_count",
							0)+1;
					prefsEditor.putLong(
							"appirater_contribute_entity_count",
							contributionCount).apply();

					long firstLaunch = preferences.getLong(
							"appirater_launch_date", 0);
					if (!preferences.getBoolean(
							"appirater_show_after_already_rated",
							false)
							&& (contributionCount >= 2)) {
						prefsEditor.putLong(
								"appirater_contribute_entity_count",
								0).apply();
						if ((preferences
								.getBoolean(
										"appirate_show_after_on_rate",
										false) && System.currentTimeMillis() >= (firstLaunch + 1296000000L))
								|| (preferences
										.getBoolean(
												"appirater_show_after_remind_later",
												false) && System
										.currentTimeMillis() >= (firstLaunch + 86400000L))
								|| ((!preferences
										.getBoolean(
												"appirate_show_after_on_rate",
												false) && !preferences
										.getBoolean(
												"appirater_show_after_remind_later",
												false)))) {
							// Show Rate me dialog
							AppUtils.showRateDialog(this);
						}
					}
					prefsEditor.putBoolean(
							"is_contribution_happened", false)
							.apply();
				}
			}
			break;
			case 990:
				// After a successful sign-in, the favourites are synced. loginFailed stays set, so
				// onResume, which runs after this, opens the review screen if the review button
				// started the sign-in. A cancelled sign-in clears loginFailed, so nothing opens.
				if (resultCode == RESULT_OK) {
					loginAndSyncEdubank(true,true);
				}
				else {
					loginFailed = false;
				}
				break;
		}
		
	}

    /**
     * The guest path signs in anonymously when online. On success, a pending favourite sign-in is
     * consumed and synced with true, true. Otherwise, if the review button started it
     * (loginFailed), the review screen opens and the sync runs with false as its second argument;
     * if not, it runs with true, true. A failed sign-in does nothing further.
     */
    private void startAfterLogin(Intent intent, boolean loginInterval, boolean showMsg) {
        if(AppUtils.isNetworkAvailable(this,true,null)) {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                    if (!isFavouriteLoginPending) {
                        if (loginFailed) {
                            loginFailed = false;
                            openUserFeedback();
                            loginAndSyncEdubank(true,false);
                        } else {
                            loginAndSyncEdubank(true,true);
                        }
                    } else {
                        isFavouriteLoginPending = false;
                        loginAndSyncEdubank(true,true);
                    }
                }
            });
        }
    }

    /**
     * The email path opens the FirebaseUI sign-in screen under request code 990. Email is its only
     * provider, with the app logo, the theme and the terms and privacy pages. Offline, nothing
     * starts.
     */
    private void launchTermsScreen(Intent intent, boolean loginInterval, boolean showMsg) {
        if(AppUtils.isNetworkAvailable(this,true,null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );
            try{
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php", "http://www.publisher.example/privacy.php")
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),
                        990);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing when a user is signed in. showDialog chooses between the three-choice dialog
     * and going straight to the sign-in screen. The handlers receive loginInterval, not
     * showDialog.
     */
    private void showSignInDialog(final Intent newIntent,
                                  final boolean showDialog, final String loginMsg,
                                  final String laterText, final boolean loginInterval, final boolean showMsg) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (showDialog) {
				// Set before showing, so onResume does not open the review screen while the dialog
				// is up.
				isLoginDialogShowing = true;
                final Dialog loginDialog = new Dialog(
                        new ContextThemeWrapper(ListViewDetailActivity.this,
                                R.style.MyCustomDialogThemeWithParentWidth));
                loginDialog
                        .setContentView(R.layout.dialog_firebase_login);
                TextView loginTitle = (TextView) loginDialog
                        .findViewById(R.id.login_title);
                loginTitle.setText(R.string.user_login_text);
                TextView loginMsgView = (TextView) loginDialog
                        .findViewById(R.id.login_msg);
                // A null message or later text falls back to string resources.
                loginMsgView.setText((loginMsg == null) ? getString(R.string.edubank_login_advantage_alert) : loginMsg);
                LinearLayout loginEmailView = (LinearLayout) loginDialog
                        .findViewById(R.id.ll_login_email);
                TextView loginEmailTextView = (TextView) loginDialog
                        .findViewById(R.id.login_email);
                loginEmailTextView.setText(R.string.sign_in);
                LinearLayout loginGuestView = (LinearLayout) loginDialog
                        .findViewById(R.id.ll_login_guest);
                TextView loginGuestTextView = (TextView) loginDialog
                        .findViewById(R.id.login_guest);
                loginGuestTextView.setText(R.string.sign_in_guest_login_text);
                LinearLayout laterView = (LinearLayout) loginDialog
                        .findViewById(R.id.ll_later);
                TextView laterTextView = (TextView) loginDialog
                        .findViewById(R.id.login_later);
                laterTextView.setText((laterText == null) ? getString(R.string.later) : laterText);

                loginEmailView.setOnClickListener(view -> onEmailLoginClick(newIntent, loginInterval, showMsg, loginDialog, view));
                loginGuestView.setOnClickListener(view -> onGuestLoginClick(newIntent, loginInterval, showMsg, loginDialog, view));
                laterView.setOnClickListener(view -> onLaterClick(loginDialog, view));
                // Not cancelable, so back and outside taps do not close it. Each of the three
                // buttons clears isLoginDialogShowing as it closes the dialog.
                loginDialog.setCancelable(false);
                loginDialog.show();
            } else
                launchTermsScreen(null, loginInterval, showMsg);
        }
    }

	/**
	 * Each button handler clears isLoginDialogShowing before acting and dismisses the dialog
	 * afterwards.
	 */
	private void onEmailLoginClick(Intent newIntent, boolean loginInterval, boolean showMsg, Dialog loginDialog, View view) {
		isLoginDialogShowing = false;
		launchTermsScreen(newIntent, loginInterval, showMsg);
		loginDialog.dismiss();
	}

	private void onGuestLoginClick(Intent newIntent, boolean loginInterval, boolean showMsg, Dialog loginDialog, View view) {
		isLoginDialogShowing = false;
		startAfterLogin(newIntent, loginInterval, showMsg);
		loginDialog.dismiss();
	}

	/**
	 * Later drops a pending review-screen request by clearing loginFailed. isFavouriteLoginPending
	 * stays set until the next onResume consumes it.
	 */
	private void onLaterClick(Dialog loginDialog, View view) {
		isLoginDialogShowing = false;
		loginFailed = false;
		loginDialog.dismiss();
	}

	private void onNavigationClick(View view) {
		onBackPressed();
	}

	/**
	 * Always finishes with RESULT_OK and two extras, so the caller learns of an edited review or a
	 * removed favourite even on a plain back. The toolbar navigation button also routes here.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.putExtra("review_edited",reviewEdited);
		intent.putExtra("edubank_removed",isEdubankRemoved);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_detail_view);
		drawerToggleEnabled = false;
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupActionBar(true,toolbar);
		toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
		setupBannerAd();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Reads the "myPref" file; writes below go through the inherited prefsEditor.
		preferences = getSharedPreferences("myPref", MODE_PRIVATE);
		isPremium=preferences.getBoolean("is_premium_ad", false);
		flyerEnabled = false;
		entityNameView = (TextView) findViewById(R.id.txt_entityName);
		entityNameView.setMovementMethod(new ScrollingMovementMethod());
		termDetailList = (ExpandableListView) findViewById(R.id.termDetaillist);
		nextButton = (TextView) findViewById(R.id.next);
		previousButton = (TextView) findViewById(R.id.previous);
		autoPlayButton = (ImageView) findViewById(R.id.autoplay);
		autoPlayButton.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_audio_play));
		autoPlayPauseButton = (ImageView) findViewById(R.id.autoplaypause);
		favouriteButton = (ImageView) findViewById(R.id.iv_fav_btn);favouriteButton.setVisibility(View.VISIBLE);
		speakToggle = (ToggleButton) findViewById(R.id.speak);
		speakLayout = (RelativeLayout) findViewById(R.id.spk_layout);
		editContributeButton = (ImageView) findViewById(R.id.editContribute);
		factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage = (ImageView) findViewById(R.id.fact_image);
		progressBar = (ProgressBar) findViewById(R.id.userProgress);
		progressBar = (ProgressBar) findViewById(R.id.userProgress);
		writeReviewButton = (ImageView) findViewById(R.id.write_review);
		progressBar.setVisibility(View.GONE);

		termImage = (ImageView) findViewById(R.id.term_image);

		headerLayout = (LinearLayout) findViewById(R.id.linearTopHeader);
		// measure(0, 0) measures with unspecified size, so getMeasuredHeight has a value before
		// layout while getHeight is still 0.
		headerLayout.measure(0, 0);
		RelativeLayout mainParentView = (RelativeLayout) findViewById(R.id.main_parent_layout);
		mainParentView.measure(0, 0);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		adSeparator = findViewById(R.id.ad_separator);

		termImage.measure(0, 0);
		// The image side is about 18.5% of the stored screen height, taken as dp. A height of 1920
		// gives 1920 - (int)1564.8 = 356 dp, which is converted to pixels for this display. A
		// missing screenHeight gives 0 and a zero-sized image.
		int height = preferences.getInt("screenHeight", 0);

		headerLayout.getHeight();
		headerHeight = headerLayout.getMeasuredHeight();

		int h = height - (int) (height * 0.815);

		System.out.println("Height= " + h);
		new LinearLayout.LayoutParams(h, h);
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, h, this.getResources()
						.getDisplayMetrics());
		termImage.getLayoutParams().height = px;
		termImage.getLayoutParams().width = px;

		Intent intent = getIntent();
		intentExtras = getIntent().getExtras();
		// The table name is compared ignoring case. Celebrity_Cells keeps that exact spelling for
		// Firestore paths, and other names are lower-cased.
		if (intentExtras.getString("table_name").toLowerCase()
				.equalsIgnoreCase("Celebrity_Cells".toLowerCase()))
			tableName = "Celebrity_Cells";
		else
			tableName = intentExtras.getString("table_name").toLowerCase();

		getSupportActionBar().setHomeButtonEnabled(true);

		termPosition = intent.getIntExtra("termpos", 0);
		setUpTermDetails();
		// For non-premium users the fact counter rises once per view until it reaches
		// sFactInterval.
		if (!isPremium && preferences.getInt(
				"sp_app_fact_counter", 0) < sFactInterval) {
			System.out.println("Fact interval below");
			prefsEditor.putInt("sp_app_fact_counter",
					preferences.getInt("sp_app_fact_counter", 0)+1).apply();
		}
		// A signed-out user with a connection gets the sign-in dialog. Setting loginFailed records
		// that the review screen should open once sign-in finishes; onActivityResult, onResume and
		// startAfterLogin act on it.
		writeReviewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (FirebaseAuth.getInstance().getCurrentUser() == null) {
					if (AppUtils.isNetworkAvailable(ListViewDetailActivity.this,true,getResources().getString(R.string.internet_connection_to_login))) {
						isFavouriteLoginPending = false;
                        loginFailed = true;
                        showSignInDialog(null, true, null, null, false, true);
                    }
				} else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					openUserFeedback();
				}
			}
		});
		speakToggle.setChecked(true);

		// termId is set after setUpTermDetails. openUserFeedback reads it only later, from a click
		// or from onResume.
		termId = intentExtras.getInt("term_id");

	}

	/**
	 * Acts only when isPermissionPending was set. The image is shared whether or not the
	 * permission was granted, and a toast reports which.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
		String permissions[], int[] grantResults) {
		if(isPermissionPending){
			isPermissionPending=false;
			// An interrupted request gives no results; it counts as denied.
			int permissionCheck = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
			shareTermImage();
			Toast.makeText(
					getApplicationContext(),
					(permissionCheck == PackageManager.PERMISSION_GRANTED) ? "Permission granted"
							: "Permission denied", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on every return to this screen, including from sign-in. If the favourite button started
	 * sign-in, the pending flag is consumed and nothing opens. Otherwise, if the review button
	 * started it and the dialog is closed, the review screen opens once and loginFailed is
	 * cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        if (!isFavouriteLoginPending) {
            if (loginFailed && !isLoginDialogShowing) {
                loginFailed = false;
                openUserFeedback();
            }
        } else
            isFavouriteLoginPending = false;
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
