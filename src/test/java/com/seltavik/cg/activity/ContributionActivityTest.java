/*
 * Drives the contribution screen from end to end under Robolectric. Each test reaches the screen
 * from home, picks a form with the type spinner and fills its views by id. It answers the camera,
 * gallery and permission prompts by hand, then starts the queued save services itself and reads
 * the result back from Firestore and the files directory. The static helpers are also imported by
 * the pending-list test, so changing them changes both suites. The activity keeps input, recording
 * state and its recorder in static fields, which is why they are reset before every test.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.contribute.CelebrityFragment;
import app.contribute.ContributeLanguageFragment;
import app.contribute.ContributeRecipeFragment;
import app.contribute.PlaceFragment;
import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ContributionActivityTest {
    private String uid;

    @Before
    public void signIn() {
        // Local Firestore data is wiped so that onlyContribution finds only this test's document
        // and its count of one holds.
        FirebaseFirestore.getInstance().clearPersistence();
        // getResult is read at once, so the sign-in task must already be complete here. The uid is
        // kept to check the prefix of the saved image name.
        uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "").getResult().getUser().getUid();
        // These statics outlive an activity and a test; a recording left open or a dirty form from
        // the previous test would otherwise change how back and record behave.
        ContributionActivity.formHasInput = false;
        ContributionActivity.isRecording = false;
        ContributionActivity.mediaRecorder = null;
    }

    /** From the launcher to the home screen, then the contribute card. */
    static ContributionActivity contribute() {
        // launch must land on the home screen and the tap must open the contribution screen;
        // either cast fails with ClassCastException otherwise.
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        return (ContributionActivity) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "Contribute");
    }

    static Fragment form(ContributionActivity screen) {
        // The container's fragment is replaced after each successful submit, so callers fetch it
        // again instead of keeping the old reference.
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Matches spinner items by exact text. If nothing matches, the selection is left alone and the
     * current form is returned; if two items matched, the last would win.
     */
    static Fragment choose(ContributionActivity screen, String type) {
        Spinner spinner = screen.findViewById(R.id.contributiontype);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(type)) {
                spinner.setSelection(i);
            }
        }
        AppRun.settle();
        // The recipe form loads its ingredient suggestions in the background: wait for them.
        for (int i = 0; i < 100 && form(screen) instanceof ContributeRecipeFragment && (form(screen).getView() == null
                || ((AutoCompleteTextView) form(screen).getView().findViewById(R.id.ingredient_name)).getAdapter() == null); i++) {
            // Bounded at 100 rounds: if suggestions never arrive the loop stops quietly and the
            // recipe form is returned anyway, so a later assertion fails rather than the test
            // hanging.
            AppRun.settle();
        }
        return form(screen);
    }

    /**
     * Sets the text directly without key events; an id absent from the form's view throws
     * NullPointerException.
     */
    static void type(Fragment form, int id, String text) {
        ((TextView) form.getView().findViewById(id)).setText(text);
    }

    static void click(Fragment form, int id) {
        // Clicks run synchronously, but their follow-up work is only observed after settle.
        form.getView().findViewById(id).performClick();
        AppRun.settle();
    }

    /** Runs the saves the screen started, as the system would start the service. */
    static void runSaves() {
        // Drains every started service. Intents for other services are consumed and dropped, and
        // saves started while the loop runs are still picked up because it polls until the queue
        // is empty.
        Intent started;
        int id = 0;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(SaveContributionToFirebaseService.class.getName())) {
                // Each save gets a new service instance and its own start id counting up from 1,
                // so with two queued saves the ids are 1 and 2.
                Robolectric.buildService(SaveContributionToFirebaseService.class, started).create().startCommand(0, ++id);
            }
        }
        AppRun.settle();
    }

    /** Answers the camera the screen opened with a thumbnail; the camera is then no screen to follow. */
    static void answerCamera(Activity screen) {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The same launch also sits in the application's started-activity queue; it is taken off
        // so that a later follow does not find the camera.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A gallery or settings launch at this point fails here rather than being answered as a
        // photo.
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        AppRun.settle();
    }

    /**
     * Reads user_contribution/<collection>/contribution_collection; a second submit or a leftover
     * document makes the size check fail.
     */
    static Map<String, Object> onlyContribution(String collection) {
        List<DocumentSnapshot> documents = FirebaseFirestore.getInstance()
                .collection("user_contribution/" + collection + "/contribution_collection").get().getResult().getDocuments();
        assertEquals(1, documents.size());
        return documents.get(0).getData();
    }

    static File stored(String folder, Map<String, Object> contribution) {
        // The file name comes from audio_name for the user_audio folder and from image_name
        // otherwise; e.g. folder user_photo with image_name a.jpg gives
        // files/storage/user_contribution/user_photo/a.jpg. A missing key yields a file named
        // null, whose length is 0.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "storage/user_contribution/" + folder + "/" + contribution.get(folder.equals("user_audio") ? "audio_name" : "image_name"));
    }

    static void grant(String... permissions) {
        // Grants at application level, so it also works after the screen has already asked, as in
        // the permission-result tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online gives a connected Wi-Fi network; offline leaves no active network at all, which
        // the pending tests expect the save to treat as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    @Test
    public void theTypeSpinnerListsTheCategoriesAndShowsTheMatchingForm() {
        ContributionActivity screen = contribute();

        Spinner spinner = screen.findViewById(R.id.contributiontype);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            types.add((String) spinner.getItemAtPosition(i));
        }
        // The order fixes the spinner index, so index 3 is Cuisine as used in the next test, and
        // the first item gives the initial PlaceFragment checked below.
        assertEquals(List.of("Beaches", "Celebrities", "Cities", "Cuisine", "Words"), types);
        assertEquals("Contribute", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(form(screen) instanceof PlaceFragment);
        assertTrue(choose(screen, "Celebrities") instanceof CelebrityFragment);
        assertTrue(choose(screen, "Cuisine") instanceof ContributeRecipeFragment);
        assertTrue(choose(screen, "Words") instanceof ContributeLanguageFragment);

        // A second route to the same screen: the home menu's contribute button.
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        home.binding.menuContribute.performClick();
        assertTrue(AppRun.follow(home) instanceof ContributionActivity);
    }

    @Test
    public void theRecipeFormCanBeLeftBeforeItsSuggestionsArrive() {
        ContributionActivity screen = contribute();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected in the list instead of running, so the recipe suggestions
        // are held back until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ((Spinner) screen.findViewById(R.id.contributiontype)).setSelection(3); // Cuisine
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form(screen) instanceof ContributeRecipeFragment);

        assertTrue(choose(screen, "Words") instanceof ContributeLanguageFragment);
        // The held loads finish only after the recipe form has been replaced; the form shown must
        // stay the word form and nothing may fail.
        loads.forEach(Runnable::run);
        AppRun.settle();
        assertTrue(form(screen) instanceof ContributeLanguageFragment);
    }

    @Test
    public void openedForATableItShowsThatFormWithTheSpinnerHidden() {
        // Opening with a table name picks the form from the extras instead of the spinner, which
        // is hidden; the title follows the table.
        ContributionActivity screen = (ContributionActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(),
                ContributionActivity.class).putExtra("table_name", "cuisine").putExtra("detail_view_type", "food_view"));
        AppRun.settle();

        assertTrue(form(screen) instanceof ContributeRecipeFragment);
        assertEquals(View.GONE, screen.findViewById(R.id.spinnerLayout).getVisibility());
        assertEquals("Cuisine", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void theWordFormSubmitsTheWordWithItsPhotoAndRecording() throws IOException {
        // Both permissions are granted first, so neither the camera nor the recorder prompts for
        // them.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ContributionActivity screen = contribute();
        Fragment form = choose(screen, "Words");

        type(form, R.id.recipe_name, "Arvo");
        type(form, R.id.catEdittext, "Slang");
        type(form, R.id.phoneticEditText, "ar-voh");
        click(form, R.id.contribute_image);
        // Item 0 of the image source dialog is the camera, which answerCamera checks by its
        // action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answerCamera(screen);
        // The first tap starts recording and sets the static recorder read just below; the second
        // tap stops it.
        click(form, R.id.recordAudio);
        // Three bytes are written to the recorder's output path as the recording, so the stored
        // audio length of 3 shows the file is stored unchanged.
        try (FileOutputStream microphone = new FileOutputStream(shadowOf(ContributionActivity.mediaRecorder).getOutputPath())) {
            microphone.write(new byte[]{1, 2, 3});
        }
        click(form, R.id.recordAudio);
        click(form, R.id.contribute);
        runSaves();

        Map<String, Object> word = onlyContribution("language");
        assertEquals("Arvo", word.get("word"));
        assertEquals("Slang", word.get("category"));
        assertEquals("ar-voh", word.get("phonetic"));
        assertEquals("ann", word.get("contributor_name"));
        // The image name starts with the signed-in uid followed by _0_.
        assertTrue(((String) word.get("image_name")).startsWith(uid + "_0_"));
        assertTrue(stored("user_photo", word).length() > 0);
        assertEquals(3, stored("user_audio", word).length());
        assertEquals(screen.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
        // After a submit a new word form replaces the old one, which is checked by identity.
        assertTrue(form(screen) instanceof ContributeLanguageFragment);
        assertTrue(form(screen) != form);

        // Signed out, a submit opens the login dialog instead of saving.
        FirebaseAuth.getInstance().signOut();
        type(form(screen), R.id.recipe_name, "Servo");
        click(form(screen), R.id.contribute);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals(screen.getString(R.string.user_login_text), ((TextView) login.findViewById(R.id.login_title)).getText());
    }

    @Test
    public void aLocalisedPlayLabelIsShownWithoutALocalisedAudioLabel() {
        // The helper needs the context before getInstance, since the screen has not opened the
        // database yet.
        DatabaseHelper.appContext = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance().getWritableDatabase()
                .execSQL("INSERT INTO message (msg_key, text) VALUES (?, ?)", new Object[]{"msg_play_lang", "Abspielen"});
        Fragment form = choose(contribute(), "Words");

        // Only the play label has a localised row, so the audio label keeps its default text while
        // the play label uses the stored one.
        assertEquals("Audio", ((TextView) form.getView().findViewById(R.id.tv_audio)).getText().toString());
        assertEquals("Abspielen", ((TextView) form.getView().findViewById(R.id.playaudioText)).getText().toString());
    }

    @Test
    public void theRecipeFormTakesIngredientsStepsAndAPhotoAndSubmits() {
        grant(Manifest.permission.CAMERA);
        ContributionActivity screen = contribute();
        Fragment form = choose(screen, "Cuisine");
        type(form, R.id.recipe_name, "Damper");
        type(form, R.id.servings, "4");
        type(form, R.id.cooking_time, "40 min");

        // Traced: Flour is added; " flour " is refused as a duplicate, so the comparison ignores
        // case and surrounding spaces; Salt with empty quantity and unit is refused; Butter is
        // added.
        String[][] ingredients = {{"Flour", "2", "cup"}, {" flour ", "1", "cup"}, {"Salt", "", ""}, {"Butter", "1", "tablespoon"}};
        List<String> toasts = new ArrayList<>();
        for (String[] ingredient : ingredients) {
            type(form, R.id.ingredient_name, ingredient[0]);
            type(form, R.id.ingredient_quantity, ingredient[1]);
            type(form, R.id.ingredient_unit, ingredient[2]);
            // The reset makes each entry in toasts the toast of that click alone, or null if there
            // was none.
            ShadowToast.reset();
            click(form, R.id.add_ingredient_button);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(screen.getString(R.string.can_t_add_duplicate_ingredients), toasts.get(1));
        assertEquals(screen.getString(R.string.enter_all_ingredient_values), toasts.get(2));
        ListView ingredientList = form.getView().findViewById(R.id.list_ingredients);
        // Deleting row 0 removes Flour, leaving the single Butter row that is later saved as
        // name|quantity|unit.
        ingredientList.getAdapter().getView(0, null, ingredientList).findViewById(R.id.row_delete).performClick();
        AppRun.settle();
        assertEquals(1, ingredientList.getAdapter().getCount());

        click(form, R.id.preparation);
        // The empty last step is refused with a toast while the three before it are added.
        for (String step : new String[]{"Mix", "Bake", "Knead", ""}) {
            type(form, R.id.description, step);
            click(form, R.id.add_preparation_step_button);
        }
        assertEquals(screen.getString(R.string.enter_all_preparation_step_values), ShadowToast.getTextOfLatestToast());
        ListView stepList = form.getView().findViewById(R.id.list_method);
        // One step row is deleted; the saved steps are the rest joined with a pipe, as asserted
        // below.
        stepList.getAdapter().getView(2, null, stepList).findViewById(R.id.row_delete).performClick();
        AppRun.settle();

        click(form, R.id.contribute_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answerCamera(screen);
        click(form, R.id.contribute);
        runSaves();
        AppRun.idleFor(300);

        Map<String, Object> recipe = onlyContribution("food");
        assertEquals("Damper", recipe.get("title"));
        // Numeric servings text is stored as the integer 4.
        assertEquals(4, recipe.get("servings"));
        assertEquals("40 min", recipe.get("cooking_time"));
        assertEquals(List.of("Butter|1|tablespoon"), recipe.get("ingredients"));
        assertEquals("Mix|Knead", recipe.get("preparation_steps"));
        assertTrue(stored("user_photo", recipe).length() > 0);
        // A recipe submit keeps the screen open and swaps in a fresh recipe form.
        assertFalse(screen.isFinishing());
        assertTrue(form(screen) instanceof ContributeRecipeFragment);
        assertTrue(form(screen) != form);
    }

    @Test
    public void aGuestRecipeKeepsItsStepsWhateverTheServingsAndIsSubmittedOnce() {
        Fragment form = choose(contribute(), "Cuisine");
        FirebaseAuth.getInstance().signOut();
        type(form, R.id.recipe_name, "Damper");
        // Non-numeric servings are left out of the saved recipe rather than blocking it, as the
        // null check below shows.
        type(form, R.id.servings, "four");
        type(form, R.id.cooking_time, "40 min");
        type(form, R.id.ingredient_name, "Flour");
        type(form, R.id.ingredient_quantity, "2");
        type(form, R.id.ingredient_unit, "cup");
        click(form, R.id.add_ingredient_button);
        click(form, R.id.preparation);
        type(form, R.id.description, "Mix");
        click(form, R.id.add_preparation_step_button);

        click(form, R.id.contribute);
        // Choosing guest sign-in from the login dialog continues the submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
        // The button is disabled before anything settles, so a second tap cannot send the recipe
        // again; onlyContribution's count of one confirms a single save.
        assertFalse(form.getView().findViewById(R.id.contribute).isEnabled());
        AppRun.settle();
        runSaves();
        AppRun.idleFor(300);

        Map<String, Object> recipe = onlyContribution("food");
        assertNull(recipe.get("servings"));
        assertEquals("40 min", recipe.get("cooking_time"));
        assertEquals(List.of("Flour|2|cup"), recipe.get("ingredients"));
        assertEquals("Mix", recipe.get("preparation_steps"));
    }

    /** Answers the gallery the screen opened with the picked item, and the data URI if any. */
    static void answerGallery(Activity screen, File item, Uri data) {
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent picked = new Intent().setData(data);
        // The picked file always travels as the clip item; the data URI is set only when given, so
        // with null the screen has to read the clip.
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(item)));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        AppRun.settle();
    }

    @Test
    public void aGalleryPhotoIsSentWithTheRecipeAndOneThatCannotBeReadIsReported() throws IOException {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "damper.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContributionActivity screen = contribute();
        Fragment form = choose(screen, "Cuisine");
        type(form, R.id.recipe_name, "Damper");
        click(form, R.id.contribute_image);
        // Item 1 of the image source dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerGallery(screen, photo, null);
        click(form, R.id.contribute);
        runSaves();
        AppRun.idleFor(300);
        assertTrue(stored("user_photo", onlyContribution("food")).length() > 0);

        // Cleared mid-test so that onlyContribution sees the second recipe alone.
        FirebaseFirestore.getInstance().clearPersistence();
        form = form(screen);
        type(form, R.id.recipe_name, "Scones");
        click(form, R.id.contribute_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The data URI names a file that was never written while the clip holds the real photo;
        // the failure toast shows the data URI is read ahead of the clip item.
        answerGallery(screen, photo, Uri.fromFile(new File(photo.getParent(), "moved.jpg")));
        click(form, R.id.contribute);
        runSaves();
        AppRun.idleFor(300);
        // A photo that cannot be read is reported but the recipe is still saved.
        assertEquals("Scones", onlyContribution("food").get("title"));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.upload_photo_video_failed_text)));
    }

    @Test
    public void thePlaceAndListFormsSubmit() {
        ContributionActivity screen = contribute();
        Fragment place = form(screen);
        type(place, R.id.entry_name, "Bells Beach");
        type(place, R.id.entry_detail, "Surf break");
        click(place, R.id.use_location);
        // The location tap asks for fine location with request code 505, and the test answers with
        // that code by hand.
        assertEquals(505, shadowOf(screen).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(505, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        // After the permission is granted the screen opens location settings and waits for their
        // result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-38.37);
        location.setLongitude(144.28);
        // The last known GPS location is set before settings return, because it is read only then.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        click(place, R.id.contribute);
        runSaves();

        Map<String, Object> beach = onlyContribution("places");
        assertEquals("Bells Beach", beach.get("place_name"));
        assertEquals("Surf break", beach.get("detail"));
        // Latitude and longitude are stored as one comma-separated string.
        assertEquals("-38.37,144.28", beach.get("location"));
        assertTrue(form(screen) instanceof PlaceFragment && form(screen) != place);

        Fragment person = choose(screen, "Celebrities");
        type(person, R.id.entry_name, "Kylie Minogue");
        click(person, R.id.contribute_image);
        grant(Manifest.permission.CAMERA);
        // The camera permission result is fed back with code 224; only after it does the camera
        // launch that answerCamera expects happen.
        screen.onRequestPermissionsResult(224, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        answerCamera(screen);
        click(person, R.id.contribute);
        runSaves();

        Map<String, Object> kylie = onlyContribution("people");
        assertEquals("Kylie Minogue", kylie.get("title"));
        // Celebrity contributions are saved in the people collection with this table name.
        assertEquals("Celebrity_Cells", kylie.get("table_name"));
        assertTrue(stored("user_photo", kylie).length() > 0);
    }

    /** The device's recorder stopped before any audio came in: its stop fails. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorderStoppedAtOnce extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Makes every recorder stop fail the way a device recorder does when no audio was
            // captured.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowRecorderStoppedAtOnce.class)
    public void aRecordingStoppedAtOnceIsReleasedAndTheWordIsSubmittedWithoutIt() {
        grant(Manifest.permission.RECORD_AUDIO);
        ContributionActivity screen = contribute();
        Fragment form = choose(screen, "Words");
        TextView recordLabel = form.getView().findViewById(R.id.recordAudioText);
        String record = recordLabel.getText().toString();
        click(form, R.id.recordAudio);
        MediaRecorder recorder = ContributionActivity.mediaRecorder;
        ShadowToast.reset();
        // The failed stop must still release the recorder, clear the static field and restore the
        // record label, and show no toast.
        click(form, R.id.recordAudio);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(ContributionActivity.mediaRecorder);
        assertEquals(record, recordLabel.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        type(form, R.id.recipe_name, "Arvo");
        // A new recording is running when the word is submitted; its stop fails too, so the word
        // is saved with no audio_name.
        click(form, R.id.recordAudio);
        click(form, R.id.contribute);
        runSaves();
        Map<String, Object> word = onlyContribution("language");
        assertEquals("Arvo", word.get("word"));
        assertNull(word.get("audio_name"));

        // Back with a recording running and no text finishes at once and still releases the
        // recorder.
        click(form(screen), R.id.recordAudio);
        screen.onBackPressed();
        assertNull(ContributionActivity.mediaRecorder);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backWithTextEnteredAsksFirstAndExitStopsTheRecording() {
        grant(Manifest.permission.RECORD_AUDIO);
        ContributionActivity screen = contribute();
        Fragment form = choose(screen, "Words");
        // An untouched form leaves on back without asking.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = contribute();
        form = choose(screen, "Words");
        type(form, R.id.recipe_name, "Arvo");
        click(form, R.id.recordAudio);
        assertTrue(ContributionActivity.isRecording);
        // With text entered, back shows a dialog and the screen stays open until it is answered.
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(screen.isFinishing());
        // The negative button is the one that leaves; it also stops the recording and releases the
        // recorder.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle();

        assertFalse(ContributionActivity.isRecording);
        assertNull(ContributionActivity.mediaRecorder);
        assertTrue(screen.isFinishing());
    }
}
