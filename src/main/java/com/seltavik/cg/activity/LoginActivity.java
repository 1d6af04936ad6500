/*
 * Drives the sign-in screen, where the user picks email sign-in through the FirebaseUI flow,
 * anonymous guest sign-in, or skipping through a dialog whose options fall back to those two
 * buttons. Email sign-in returns through onActivityResult, which caches three config strings.
 * After a short delay it runs the deleted-account check, then either shows a blocking dialog or
 * writes the user's app and profile documents, starts the Edubank sync and schedules the home
 * screen. Guest sign-in goes straight to goToHome, which opens ActivityHomeNew and finishes this
 * screen. The loginInProgress flag and the clickable state of both login buttons are shared by
 * these paths and are reset when a sign-in fails or is cancelled.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.service.SyncEdubankWithFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.ma.australia.travelguide.android.R;

import app.binding.LoginBinding;

import config.AppConfig;

import util.AppConstants;
import util.AppUtils;
import util.DatabaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import model.AppInfo;
import model.FavouriteRecord;

import listener.EdubankSyncCallback;
import listener.InAppBenefitCallback;

import helper.AnalyticsTracker;
import helper.BenefitUtils;
import helper.UserSession;

import com.firebase.ui.auth.AuthUI;

public class LoginActivity extends HomeActivity {
	/**
	 * Firestore root collection for per-user documents; it is assigned just before the batch
	 * writes in loginWithFirebase.
	 */
	private String userDetailCollection;
	/**
	 * Extras of the launching intent, copied onto every home intent built here.
	 */
	private Bundle intentExtras;
	
	/**
	 * Home intent prepared by the email and home buttons and later read by the guest button and
	 * the post-login routing, so it stays null until one of those two buttons has run.
	 */
	private Intent homeIntent;
	/**
	 * True once the skip dialog was closed through one of its options, so its dismiss listener
	 * leaves the skip hint hidden.
	 */
	private boolean dialogAccepted;
	private Activity activity;
	/**
	 * Set when the Edubank sync callback reports success.
	 */
	boolean syncComplete = false;
	/**
	 * Checked in onSynced before the login state is released.
	 */
	boolean isVisible = false;
	/**
	 * True while a sign-in is running; onBackPressed reads it to choose between starting a guest
	 * login and showing a wait message.
	 */
	boolean loginInProgress;
	/**
	 * Firebase user captured at the start of syncAndProceed.
	 */
	FirebaseUser currentUser;
	/**
	 * Data-binding object for login_activity, valid only after bindLayout, so every view access
	 * depends on onCreate having taken the non-restart branch.
	 */
	LoginBinding binding;


	/**
	 * Update welcome texts.
	 */
	private void updateWelcomeTexts() {

		// Fills the byline, welcome and place-count texts. With alternate branding the count is
		// read synchronously; otherwise it arrives through a callback.
		if (AppConfig.isAlternateBranding) {
			binding.bylineText.setText("by Example Guides");
		} else {
			binding.bylineText.setText("by Example Studio");
		}

		// The welcome line is the app name and the welcome string joined by " - ".
		String toBeDisplayed = getResources().getString(R.string.app_name) + " - "
				+ getResources().getString(R.string.login_welcome_text);
		binding.welcomeText.setText(toBeDisplayed);
		if (AppConfig.isAlternateBranding) {
			toBeDisplayed = BenefitUtils.formatCount(new DatabaseHelper().getPlaceCount())
					+ " places are just a tap away!";
			binding.placesCountText.setText(toBeDisplayed);
		} else {
			DatabaseHelper dbHelper = new DatabaseHelper();
			dbHelper.loadRecordCount(new InAppBenefitCallback() {

				@Override
				public void onCountLoaded(int record) {
					String toBeDisplayed = BenefitUtils.formatCount(record)
							+ " places, cuisines, events, entertainment, languages, facts are just a tap away!";
					binding.placesCountText.setText(toBeDisplayed);
				}

				@Override
				public void onFailure() {
					// On failure a fixed count is formatted the same way, so the line still
					// appears.
					String toBeDisplayed = BenefitUtils.formatCount(10500)
							+ " places, cuisines, events, entertainment, languages, facts are just a tap away!";
					binding.placesCountText.setText(toBeDisplayed);
				}
			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so anonymous listeners and helpers can use this activity as a context.
		activity = this;
		intentExtras = getIntent().getExtras();
		AppUtils.initialize();

		// A launch state of 0 restarts the app and closes this screen before any layout is set, so
		// binding stays null on that path.
		if (AppConstants.launchState == 0) {
			AppUtils.restartApp(this);
			finish();

		} else {
			// The layout must be bound before texts and listeners, since both go through binding.
			bindLayout();
			initTexts();
			setupClickListeners();

		}

	}

	private void bindLayout() {
		binding = DataBindingUtil.setContentView(activity, R.layout.login_activity);
	}

	private void setupClickListeners() {
		setupLoginButton();

		setupGuestLoginButton();

		setupSkipButton();

		setupHomeButton();



	}

	/**
	 * Email button: after a network check it marks the login as running, blocks both login buttons
	 * against repeat taps, builds and stores the home intent, hides the skip controls and opens
	 * the FirebaseUI email flow with Smart Lock left on. The buttons become clickable again in
	 * onActivityResult on cancel, or in launchAuthUi when offline.
	 */
	private void setupLoginButton() {

		binding.emailLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtils.isNetworkAvailable(activity, true, null)) {
					loginInProgress = true;
					binding.emailLoginButton.setClickable(false);
					binding.guestLoginButton.setClickable(false);
					view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.blink));
					Intent intent = new Intent(activity, ActivityHomeNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(intentExtras);
					homeIntent = intent;

					//Skip Button invisible
					binding.skipButton.setVisibility(View.GONE);
					launchAuthUi(intent, true, true, false);
					binding.skipHintView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Guest button: signs in anonymously through startAfterLogin with the stored homeIntent and
	 * shows the progress overlay meanwhile; startAfterLogin hides it again on failure.
	 */
	private void setupGuestLoginButton() {

		binding.guestLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtils.isNetworkAvailable(activity, true, null)) {
					loginInProgress = true;
					binding.progressLayout.setVisibility(View.VISIBLE);

					//Skip Button invisible
					binding.skipButton.setVisibility(View.GONE);

					startAfterLogin(homeIntent, false, false);
					binding.skipHintView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Skip button: opens a dialog offering email sign-in, guest sign-in and a later option, each
	 * of which only acts when the network is available.
	 */
	private void setupSkipButton() {

		binding.skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {

				//User click on SKIP,so reset
				dialogAccepted = false;

				binding.skipHintView.setVisibility(View.INVISIBLE);

				Dialog dialog = new Dialog(new ContextThemeWrapper(LoginActivity.this, R.style.MyCustomDialogThemeWithParentWidth));
				dialog.setContentView(R.layout.dialog_firebase_login_skip);

				//Skip Dialog is dismiss
				dialog.setOnDismissListener(di -> {
					if (!dialogAccepted) {
						binding.skipHintView.setVisibility(View.VISIBLE);
					}
				});
				LinearLayout loginEmailLayout = (LinearLayout) dialog.findViewById(R.id.login_email_ll);
				LinearLayout loginGuestLayout = (LinearLayout) dialog.findViewById(R.id.login_guest_ll);
				LinearLayout loginLaterLayout = (LinearLayout) dialog.findViewById(R.id.login_later_ll);

				loginEmailLayout.setOnClickListener(view -> {
					if (AppUtils.isNetworkAvailable(getApplicationContext(), true, "")) {
						// dialogAccepted is set before dismiss because dismiss runs the listener
						// above, which would otherwise show the skip hint again.
						dialogAccepted = true;
						dialog.dismiss();
						binding.emailLoginButton.performClick();
					}
				});
				loginGuestLayout.setOnClickListener(view -> {
					if (AppUtils.isNetworkAvailable(getApplicationContext(), true, "")) {
						dialogAccepted = true;
						dialog.dismiss();
						binding.guestLoginButton.performClick();
					}
				});
				// The later option triggers the same guest click as the guest option.
				loginLaterLayout.setOnClickListener(view -> {
					if (AppUtils.isNetworkAvailable(getApplicationContext(), true, "")) {
						dialogAccepted = true;
						dialog.dismiss();
						binding.guestLoginButton.performClick();
					}
				});

				dialog.show();
			}
		});
	}

	/**
	 * Home button: same steps as the email button, except that launchAuthUi gets isResetupNeeded
	 * true, which turns Smart Lock off for this sign-in flow.
	 */
	private void setupHomeButton() {

		binding.homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtils.isNetworkAvailable(activity, true, null)) {
					loginInProgress = true;
					binding.emailLoginButton.setClickable(false);
					binding.guestLoginButton.setClickable(false);
					view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.blink));
					Intent intent = new Intent(activity, ActivityHomeNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(intentExtras);
					homeIntent = intent;

					//Skip Button invisible
					binding.skipButton.setVisibility(View.GONE);
					launchAuthUi(intent, true, true, true);
					binding.skipHintView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	// 990 is the request code of the sign-in flow started in launchAuthUi
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On success, three config strings are copied from a Firestore document into preferences
		// in the background, a login event is logged, and the rest of the flow starts 100 ms
		// later. Any other result, such as the user backing out, restores the skip controls and
		// both login buttons and clears loginInProgress.
		if (requestCode == 990) {
			if (resultCode == Activity.RESULT_OK) {
				FirebaseFirestore db = FirebaseFirestore.getInstance();
				db.document("/test_user_contribution/android/project_configs/api_keys").get()
						.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(@NonNull Task<DocumentSnapshot> task) {
						// A failed read leaves the cached preference values as they were.
						if (!task.isSuccessful()) {
							return;
						}
						DocumentSnapshot document = task.getResult();
						String crossAppKey = (String) document.get("CrossAppApiKey");
						String appKey = (String) document.get("AppApiKey");
						String serverKey = (String) document.get("AppServerKey");
						prefsEditor.putString("cross_app_api_key", crossAppKey).apply();
						prefsEditor.putString("app_api_key", appKey).apply();
						prefsEditor.putString("app_server_key", serverKey).apply();
					}
				});

				AnalyticsTracker.getInstance(this).logEvent("login", "Login type", "Primary");

				// This delayed step runs independently of the config read above; neither waits for
				// the other.
				new Handler().postDelayed(() -> {
					onDelayedLoginComplete();
				}, 100);

			} else {
				loginInProgress = false;
				binding.skipButton.setVisibility(View.VISIBLE);
				binding.skipHintView.setVisibility(View.VISIBLE);
				binding.emailLoginButton.setClickable(true);
				binding.guestLoginButton.setClickable(true);
			}
		}
	}

	/**
	 * Clears the in-progress flag and routes with checkDeleteStatus true, so a signed-in
	 * non-anonymous user is checked against the server on this path.
	 */
	private void onDelayedLoginComplete() {
		loginInProgress = false;
		routeAfterLogin(true);
	}

	private void routeAfterLogin(boolean checkDeleteStatus) {

		System.out.println("HomeLoginActivity: callHomeFilter(), checkDeleteStatus:" + checkDeleteStatus);
		// Anonymous users skip the deleted-account check. With checkDeleteStatus the server is
		// asked; otherwise the cached is_user_deleted_checked flag decides.
		if (UserSession.isAnonymousUser()) {
			goToHome(null);
		} else if (checkDeleteStatus) {
			System.out.println("User Delete check user Status after syn.");
			UserSession.checkUserDeleted(isDeleted -> {
				onDeletedStatusChecked(isDeleted);
			});
		} else {
			System.out.println("User Delete check user Status already login");
			if (!prefs.getBoolean("is_user_deleted_checked", false)) {
				System.out.println("User Delete check IS_USER_DELETED_CHECKED is false call" +
						" to home");
				// With the cached flag unset, the account is treated as active and the user
				// documents are written with sync and home launch enabled.
				loginWithFirebase(true, true, homeIntent);
			} else {
				System.out.println("User Delete check IS_USER_DELETED_CHECKED is true" +
						" show user delete dialog");
				showAccountDeletedDialog();
			}
		}
	}

	/**
	 * Caches the server's answer in is_user_deleted_checked for the cached branch of
	 * routeAfterLogin; true shows the blocking dialog, false goes on to write data, sync and open
	 * home.
	 */
	private void onDeletedStatusChecked(boolean isUserDeleted) {
		if (isUserDeleted) {
			System.out.println("User Delete account get status isUserDeleted is true," +
					" show delete user dialog");
			prefs.edit().putBoolean("is_user_deleted_checked", true).apply();
			showAccountDeletedDialog();
		} else {
			System.out.println("User Delete account get status isUserDeleted is false," +
					" call to home");
			prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
			loginWithFirebase(true, true, homeIntent);
		}
	}

	/**
	 * Shows the sync panel, then for a signed-in user marks is_firebase_login and writes two
	 * documents in one batch under user_detail/{uid}: app_collection/24 with the app info and
	 * profile/login_info with the user's id, name, email and photo. With no current user nothing
	 * more happens.
	 */
	private void loginWithFirebase(boolean startHome, boolean syncAccount, Intent intent) {
		binding.syncLayout.setVisibility(View.VISIBLE);
		FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

		if (firebaseAuth != null) {
			FirebaseUser user = firebaseAuth.getCurrentUser();
			if (user != null) {
				prefsEditor.putBoolean("is_firebase_login", true);
				prefsEditor.apply();
				userDetailCollection = "user_detail";
				AppInfo info = new AppInfo("80", "Australia",
						"com.ma.australia.travelguide.android", null);
				FirebaseFirestore db = FirebaseFirestore.getInstance();
				WriteBatch batch = db.batch();

				Map<String, Object> appInfoMap = info.toMap();
				batch.set(
						db.collection(userDetailCollection).document(user.getUid())
								.collection("app_collection")
								.document("24"),
						appInfoMap);

				// A user without a photo is stored with a null photo URL.
				FavouriteRecord loginInfo = new FavouriteRecord(user.getUid(),
						user.getDisplayName(),
						user.getEmail(),
						user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString());
				Map<String, Object> profile = loginInfo.toMap();
				batch.set(
						db.collection(userDetailCollection).document(user.getUid())
								.collection("profile")
								.document("login_info"),
						profile);

				try {
					// The commit outcome only updates is_firebase_login through onUserDataSaved;
					// syncAndProceed below is called at once without waiting for it.
					batch.commit()
							.addOnCompleteListener(this, task ->
									onUserDataSaved(task));
				} catch (Exception e) {
					e.printStackTrace();
				}
				syncAndProceed(startHome, syncAccount, intent);
			}
		}
	}

	/**
	 * Overwrites the is_firebase_login value set before the commit with the commit's actual
	 * outcome.
	 */
	private void onUserDataSaved(Task task) {
		if (task.isSuccessful()) {
			prefsEditor.putBoolean(
					"is_firebase_login", true).apply();
			System.out.println("onActivityResult User Detail saved " +
					"Data saved ");
		} else {
			prefsEditor.putBoolean(
					"is_firebase_login", false).apply();
			System.out.println("onActivityResult Data not saved :" + task.getException());
		}
	}

	/**
	 * Starts the Edubank sync service when syncAccount is set and, when startHome is set,
	 * schedules DelayedHomeLauncher with the given intent 3000 ms later. The two are independent,
	 * so the home launch can happen before the sync reports back.
	 */
	private void syncAndProceed(boolean startHome, boolean syncAccount, Intent intent) {
		FirebaseAuth auth = FirebaseAuth.getInstance();
		if (auth != null) {
			currentUser = auth.getCurrentUser();
		}

		if (syncAccount) {

			// Only the assignment below depends on this check. startSync runs whenever syncAccount
			// is true, and prefs is filled from "myPref" first if it was null.
			if (prefs == null)
				prefs = getSharedPreferences("myPref", MODE_PRIVATE);
				SyncEdubankWithFirebaseService.startSync(this, new Intent(LoginActivity.this,
					SyncEdubankWithFirebaseService.class), new EdubankSyncCallback() {
				@Override
				public void onSynced() {

					// On success the sync panel switches from progress to done, and the synced
					// flag is persisted and mirrored in AppConstants; the app named "Amusement
					// Parks" also refreshes its database.
					syncComplete = true;
					binding.syncStatusText.setText("Edubank Synced");
					binding.syncProgressBar.setVisibility(View.GONE);
					binding.syncDoneImage.setVisibility(View.VISIBLE);
					if (getResources().getString(R.string.app_name).equalsIgnoreCase("Amusement Parks")){
						new DatabaseHelper(true).refreshAfterSync();
					}

					// The login buttons are re-enabled only when the screen is visible and no home
					// intent was passed in.
					if (isVisible) {
						loginInProgress = false;
						if (intent == null) {
							binding.emailLoginButton.setClickable(true);
							binding.guestLoginButton.setClickable(true);
						}
					}
					prefsEditor.putBoolean("firebase_edubank_synced", true).apply();
					AppConstants.edubankSynced = true;
				}

				// Failure and cancel leave the sync panel as it is.
				@Override
				public void onSyncFailed() {

				}

				@Override
				public void onSyncCancelled() {

				}
			}, prefs);
			System.out.println("EduBank check : Action Bar Activity");
		}

		if (startHome) {
			new Handler().postDelayed(new DelayedHomeLauncher(this,
					intent), 3000);
		}
	}

	/**
	 * Opens the FirebaseUI sign-in with email as its only provider, terms and privacy links, logo
	 * and theme, under request code 990, which onActivityResult matches. Smart Lock is on unless
	 * isResetupNeeded is true. Offline, the buttons the caller disabled are re-enabled; an
	 * exception while starting the flow is only printed.
	 */
	private void launchAuthUi(Intent homeActivityIntent, boolean isSmartLockDisabled
			, boolean isPrivacyDisplayNeeded, boolean isResetupNeeded) {
		if (AppUtils.isNetworkAvailable(activity, true, null)) {
			List<AuthUI.IdpConfig> providers = Arrays.asList(
					new AuthUI.IdpConfig.EmailBuilder().build());

			try {
				startActivityForResult(
						AuthUI.getInstance()
								.createSignInIntentBuilder()
								.setAvailableProviders(providers)
								.setTosAndPrivacyPolicyUrls("http://www.company.example/terms.php",
										"http://www.company.example/privacy.php")
								.setIsSmartLockEnabled(!isResetupNeeded)
								.setLogo(R.drawable.logo)
								.setTheme(R.style.AppTheme)
								.build(), 990);
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			binding.emailLoginButton.setClickable(true);
			binding.guestLoginButton.setClickable(true);
		}
	}

	/**
	 * Signs in anonymously; success logs a guest login event and enters goToHome, while failure
	 * restores the screen for a retry. Offline, the two login buttons are re-enabled.
	 */
	private void startAfterLogin(Intent homeActivityIntent, boolean isSmartLockDisabled, boolean isResetupNeeded) {
		if (AppUtils.isNetworkAvailable(activity, true, null)) {
			FirebaseAuth auth = FirebaseAuth.getInstance();
			auth.signInAnonymously().addOnCompleteListener(LoginActivity.this
					, new OnCompleteListener() {
						@Override
						public void onComplete(@NonNull Task task) {
							if (task.isSuccessful()) {
								System.out.println("AnonymousLoginID : "
										+ UserSession.getAnonymousUserId());
								System.out.println("Login Activity : fireBaseAnonymousLogin : " +
										"complete listener : success");
								AnalyticsTracker.getInstance(LoginActivity.this).logEvent("login", "Login type", "Guest");
								goToHome(homeActivityIntent);
							} else {
								System.out.println("Login Activity : fireBaseAnonymousLogin :" +
										" complete listener : fail");
								// On a failed anonymous sign-in the progress overlay is hidden, and
								// the skip button, both login buttons and back are restored so the
								// user can retry.
								loginInProgress = false;
								binding.progressLayout.setVisibility(View.GONE);
								binding.skipButton.setVisibility(View.VISIBLE);
								binding.emailLoginButton.setClickable(true);
								binding.guestLoginButton.setClickable(true);
							}
						}
					});
		} else {
			binding.emailLoginButton.setClickable(true);
			binding.guestLoginButton.setClickable(true);
		}
	}

	/**
	 * Signs out through FirebaseUI; the completion listener runs whatever the outcome, and both
	 * listeners end in signOut.
	 */
	private void signOutFirebase() {
		AuthUI.getInstance()
				.signOut(this)
				.addOnCompleteListener(this, task -> onSignOutSuccess(task))
				.addOnFailureListener(this, e -> onSignOutFailure(e));
	}

	private void onSignOutSuccess(Task task) {

		System.out.println("User logged out");
		signOut();
	}

	private void onSignOutFailure(Exception e) {
		System.out.println("User log out FAIL");
		e.printStackTrace();
		signOut();
	}

	/**
	 * Resets both deletion-check flags before signing out, so the cached branch of routeAfterLogin
	 * no longer leads to this dialog.
	 */
	private void onDeleteAccountConfirmed(DialogInterface dialogInterface, int i) {

		prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
		prefs.edit().putBoolean("sp_check_account_delete_after_inapp_benefit", false).apply();
		signOutFirebase();
		dialogInterface.dismiss();
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out and it always leads to sign-out.
	 */
	public void showAccountDeletedDialog() {
		new AlertDialog.Builder(LoginActivity.this)
				.setMessage(R.string.user_account_deleted_msg)
				.setPositiveButton(R.string.ok, (di, w) -> onDeleteAccountConfirmed(di,w))
				.setCancelable(false).show();
	}

	/**
	 * Shows the progress overlay, posts saveUserDetailsAfterLogin to run on the main thread after
	 * this method returns, and locks both buttons. It then opens ActivityHomeNew with CLEAR_TOP
	 * and NEW_TASK and the launch extras, and finishes this screen. The intent opened is always
	 * built here from intentExtras.
	 */
	private void goToHome(Intent homeIntent) {

		System.out.println("Login Activity : postFirebaseAnonymousLogin");
		binding.progressLayout.setVisibility(View.VISIBLE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				saveUserDetailsAfterLogin();
			}
		});

		binding.emailLoginButton.setClickable(false);
		binding.guestLoginButton.setClickable(false);

		Intent intent = new Intent(activity, ActivityHomeNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(intentExtras);
		binding.progressLayout.setVisibility(View.GONE);
		activity.startActivity(intent);
		activity.finish();

		loginInProgress = false;
	}


	/**
	 * Back never closes the screen directly: when idle it starts a guest login, and during a login
	 * it shows a wait toast.
	 */
	@Override
	public void onBackPressed() {
		if (!loginInProgress)
			binding.guestLoginButton.performClick();
		else
			AppUtils.showToast(this, getResources().getString(R.string
					.firebase_getting_detail_msg), Toast.LENGTH_SHORT);
	}

	private void initTexts() {
		updateWelcomeTexts();
	}

}
