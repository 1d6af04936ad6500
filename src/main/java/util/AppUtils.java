/*
 * Gathers the static helpers the screens call for connectivity checks and toasts, name formatting,
 * the rating and audio-pack dialogs, and file transfers through CloudStorage. A per-application
 * singleton sends screen and session events to AnalyticsTracker. Choices that outlast a run are
 * kept in the "myPref" preferences: the rating answers, audio_pack_downloaded and is_premium_ad.
 * fetchUserFeedback waits on Firestore with Tasks.await, which throws on the main thread, so it is
 * called from a background thread.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;
import com.seltavik.cg.activity.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import callback.UploadCallback;
import helper.AnalyticsTracker;
import model.FavouriteItem;
import storage.CloudStorage;

public class AppUtils {
    private static AppUtils instance;
    /**
     * The application context is held rather than the caller's, so the singleton never keeps an
     * activity alive.
     */
    private final Context context;

    private AppUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The app's analytics: a session per screen visit, with the screens viewed in it. */
    public static synchronized AppUtils getInstance(Context context) {
        // A new instance replaces the held one whenever the application context differs from the
        // one it was built with.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppUtils(context);
        }
        return instance;
    }

    public void startSession(Context context) {
        // Uses the context passed in rather than the held one, and tags the event with the app's
        // package name.
        AnalyticsTracker.getInstance(context).logEvent("session_start", "app", context.getPackageName());
    }

    public void trackScreenStart(String screen, String category) {
        AnalyticsTracker.getInstance(context).logEvent("screen_start", screen, category);
    }

    public void trackScreenEnd(String screen) {
        // A screen's end carries no third value, unlike its start, which carries the category.
        AnalyticsTracker.getInstance(context).logEvent("screen_end", screen, null);
    }

    public void logEvent(String event, String category) {
        // The literal "category" goes as the second argument and the caller's category as the
        // third. The screen events pass the screen name in that second place.
        AnalyticsTracker.getInstance(context).logEvent(event, "category", category);
    }

    public void endSession(Context context) {
        AnalyticsTracker.getInstance(context).logEvent("session_end", "app", context.getPackageName());
    }

    /** Nothing is prepared ahead of the screens: each reads what it needs when it starts. */
    public static void initialize() {
    }

    /** Starts the app again from its launcher, in a task of its own. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with NEW_TASK; together they drop
        // the current back stack, so the splash screen starts a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Whether the device is online. When it is not and showMessage is set, a toast says so, with
     * the given message or, when that is null or empty, the default one.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage, String message) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null test before
        // isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        if (!online && showMessage) {
            // Example: a message of "" or null shows the no_internet_connection string instead,
            // while "Try later" is shown as given.
            showToast(context, message == null || message.isEmpty()
                    ? context.getString(R.string.no_internet_connection) : message, Toast.LENGTH_SHORT);
        }
        return online;
    }

    /** A stored name as shown: underscores as spaces, each word capitalised. */
    public static String formatName(String name) {
        StringBuilder shown = new StringBuilder();
        // Example: "blue__mountains " becomes "blue  mountains " and then "blue  mountains" after
        // trimming. Splitting on runs of spaces gives "blue" and "mountains", so the result is
        // "Blue Mountains". The name must be non-null and hold at least one character other than a
        // space or an underscore.
        for (String word : name.replace('_', ' ').trim().split("\\s+")) {
            if (shown.length() > 0) {
                shown.append(' ');
            }
            // Only the first letter is raised and the rest keeps its case, so "NSW" stays "NSW".
            shown.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return shown.toString();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Asks the user to rate the app. Rating opens the store page; each answer is remembered in
     * the prefs that decide when the screens ask again.
     */
    public static void showRateDialog(Activity activity) {
        // One editor is made before the dialog shows and shared by the three buttons, each of
        // which writes one key and applies it.
        SharedPreferences.Editor editor = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // Each answer only sets its own key to true and clears none of the others, so
                    // a later answer is added to an earlier one.
                    editor.putBoolean("appirate_show_after_on_rate", true).apply();
                    // The store link is built from the running app's package name, so it follows
                    // whichever package is installed.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                })
                .setNeutralButton(R.string.rate_later, (dialog, which) ->
                        editor.putBoolean("appirater_show_after_remind_later", true).apply())
                .setNegativeButton(R.string.rate_never, (dialog, which) ->
                        editor.putBoolean("appirater_show_after_already_rated", true).apply())
                .show();
    }

    /** The text with each word capitalised and the rest in lower case ("ENGLISH" -> "English"). */
    public static String toTitleCase(String text) {
        // Lowering first lets formatName raise only the first letters: "NEW SOUTH_WALES" becomes
        // "new south_wales" and then "New South Wales".
        return formatName(text.toLowerCase());
    }

    /** Offers the language's audio pack: the message with a download button and a button that declines. */
    public static void showAudioDownloadDialog(Activity activity, String language, String message,
            String downloadLabel, String declineLabel) {
        // The decline button has a null listener, so it only closes the dialog; the download runs
        // inside the click callback.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(downloadLabel, (dialog, which) -> downloadAudioPack(activity, language))
                .setNegativeButton(declineLabel, null).show();
    }

    /** Fetches the recordings of the language's words from the cloud storage into the app's files. */
    static void downloadAudioPack(Context context, String language) {
        try {
            // Fetches one file per distinct recording name in the word table, taking words of
            // every language. Each comes from "audio/<language in lower case>/<name>" in storage
            // and is written to the same relative path under the files directory, replacing any
            // file already there.
            for (String name : DatabaseHelper.getInstance().getAudioNames()) {
                File file = getAudioFile(context, language, name);
                // Creates audio/<language> under the files directory when it is missing; if it
                // already exists, mkdirs just returns false.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), CloudStorage.get(context, "audio/" + language.toLowerCase(Locale.ROOT) + "/" + name));
            }
            // The flag is set only after every file was written. A failure on any file skips it
            // and shows the toast, but the files already written stay.
            context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("audio_pack_downloaded", true).apply();
        } catch (IOException e) {
            showToast(context, "The audio pack could not be downloaded.", Toast.LENGTH_SHORT);
        }
    }

    /** Where a word's recording of the language's audio pack is kept. */
    public static File getAudioFile(Context context, String language, String name) {
        // The language is lowered with Locale.ROOT so that "English" and "ENGLISH" share one
        // folder on every device locale. This path must match the storage path built in
        // downloadAudioPack.
        return new File(context.getFilesDir(), "audio/" + language.toLowerCase(Locale.ROOT) + "/" + name);
    }

    /** The signed-in user's name as contributions show it: "guest" for a guest or nobody. */
    public static String getUserName(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // An anonymous sign-in counts as a guest, the same as nobody signed in.
        if (user == null || user.isAnonymous()) {
            return "guest";
        }
        // The email stands in when the profile has no display name.
        return user.getDisplayName() != null ? user.getDisplayName() : user.getEmail();
    }

    /** The category under user_contribution that a kind of contribution ("Places", "food"...) goes to. */
    public static String getCollectionName(String type) {
        // Example: "Places" gives "places", and Locale.ROOT keeps the result the same whatever the
        // device language.
        return type.toLowerCase(Locale.ROOT);
    }

    /** Uploads a photo or audio file to the storage path; the callback hears the outcome. */
    public static void uploadFile(Context context, boolean isPhoto, String storagePath, File file,
            UploadCallback callback) {
        try {
            // The whole file is read into memory and handed to uploadBytes. A read failure reaches
            // onFailure just as an upload failure does.
            uploadBytes(context, storagePath, Files.readAllBytes(file.toPath()), callback);
        } catch (IOException e) {
            callback.onFailure(e);
        }
    }

    public static void uploadBytes(Context context, String storagePath, byte[] bytes, UploadCallback callback) {
        try {
            // CloudStorage.put returns only once the bytes are stored, so no partial progress is
            // reported: progress jumps straight to 100 and is followed by onSuccess.
            CloudStorage.put(context, storagePath, bytes);
            callback.onProgress(100);
            callback.onSuccess();
        } catch (IOException e) {
            callback.onFailure(e);
        }
    }

    /** A toast, with the field that needs the user's attention focused. */
    public static void showToastWithFocus(Context context, String message, int duration, EditText field) {
        showToast(context, message, duration);
        // The toast shows first, then focus moves to the field, which must be non-null.
        field.requestFocus();
    }

    /** Whether ads may be shown: the device is online and the user has not bought them off. */
    public static boolean canShowAds(Context context) {
        // Connectivity is checked without a toast. is_premium_ad defaults to false, so ads are
        // allowed for anyone online who has not bought them off.
        return isNetworkAvailable(context, false, null)
                && !context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("is_premium_ad", false);
    }

    /**
     * The signed-in user's recipe reviews as kept in Firestore; none when signed out. It waits for
     * Firestore, so it runs off the main thread.
     */
    public static ArrayList<FavouriteItem> fetchUserFeedback() {
        ArrayList<FavouriteItem> reviews = new ArrayList<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Only a missing user is turned away; an anonymous user is still read under their own uid.
        if (user == null) {
            return reviews;
        }
        try {
            // The path is user_contribution/food/user_collection/<uid>/review_collection.
            // Tasks.await blocks until the read ends and throws IllegalStateException if called on
            // the main thread.
            for (DocumentSnapshot document : Tasks.await(FirebaseFirestore.getInstance().collection("user_contribution")
                    .document("food").collection("user_collection").document(user.getUid())
                    .collection("review_collection").get()).getDocuments()) {
                FavouriteItem review = new FavouriteItem();
                review.setUserId(user.getUid());
                // entity_id may be stored as a number or as text; String.valueOf followed by
                // parseInt accepts both, so 42 and "42" both give 42. A missing field becomes
                // "null" and raises NumberFormatException, which the catch below does not take.
                review.setTermId(Integer.parseInt(String.valueOf(document.get("entity_id"))));
                review.setTermName((String) document.get("entity_name"));
                review.setTableName((String) document.get("entity_table"));
                review.setImageName((String) document.get("entity_image"));
                // String.valueOf turns a numeric rating into text (4 gives "4"), and a missing one
                // into the text "null" rather than null.
                review.setRating(String.valueOf(document.get("entity_rating")));
                review.setComment((String) document.get("entity_feedback"));
                review.setDate((String) document.get("entity_rate_timeStamp"));
                // Marked as synced because these reviews were just read from Firestore.
                review.setSynced(1);
                reviews.add(review);
            }
        } catch (ExecutionException | InterruptedException e) {
            // Tasks.await fails before the loop starts, so a failed or interrupted read returns
            // the empty list.
            e.printStackTrace();
        }
        return reviews;
    }
}
