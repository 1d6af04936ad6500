/*
 * Covers the recipe detail screen reached from home through the Cuisine category: its texts, the
 * nutrition screen, the favourite toggle on the device and in Firestore, sharing, and the review
 * flow with its login and rate prompts. Each test starts from an anonymous user with local
 * Firestore data cleared. Signed-out cases sign out after opening the screen, so the login dialog
 * appears on the action itself. The recipe used throughout has term id 8, as the review extras
 * confirm.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class FoodDetailViewActivityTest {

    @Before
    public void signIn() {
        FirebaseFirestore.getInstance().clearPersistence();
        // An anonymous user is enough for favourites and reviews; tests that need no user sign out
        // themselves.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    /** Opens the Cuisine category from home and taps the recipe. */
    static HomeActivity open(String recipe) {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        // Both taps are matched by text, so the category and recipe names must appear in those
        // lists.
        CategoryListActivity list = (CategoryListActivity) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "Cuisine");
        return ActivityHomeNewTest.tap(list, list.binding.recyclerView, recipe);
    }

    static boolean favouriteInFirestore(int termId) {
        // The document is keyed by the current user's uid and cuisine_<termId>, so it throws
        // NullPointerException when nobody is signed in.
        return FirebaseFirestore.getInstance().document("user_contribution/food/user_collection/"
                + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/favourite_collection/cuisine_" + termId)
                .get().getResult().exists();
    }

    /** The login dialog a screen shows, tapped on the button with the id. */
    static void answerLoginDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the screen showed no dialog or it has already closed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        AppRun.settle();
    }

    private static FoodDetailViewActivity lamington() {
        return (FoodDetailViewActivity) open("Lamington");
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppRun.settle();
    }

    @Test
    public void showsTheRecipeWithItsIngredientsAndMethodPages() {
        List<String> texts = AppRun.visibleTexts(lamington());

        // The first twelve texts fix the order: header, counts, taste and cooking labels, tabs,
        // then the first ingredient.
        assertEquals(List.of("Cuisine", "Lamington", "Serves", "12", "Time", "40 min", "Taste: Sweet",
                "Cooking: Dipped", "Nutrition", "Ingredients", "Method", "1 sponge cake (20 x 30 cm)"),
                texts.subList(0, 12));
        // The method text is the last visible one.
        assertTrue(texts.get(texts.size() - 1).startsWith("Cut the sponge into squares."));
    }

    @Test
    public void nutritionShowsTheRecipesNutrientValues() {
        FoodDetailViewActivity screen = lamington();

        screen.findViewById(R.id.iv_nutritions).performClick();
        NutrientValues values = (NutrientValues) AppRun.follow(screen);

        List<String> texts = AppRun.visibleTexts(values);
        assertEquals("Lamington", texts.get(0));
        assertTrue(texts.containsAll(List.of("Energy: 1150 kJ", "Protein: 4 g", "Fat: 13 g", "Carbohydrate: 36 g")));
    }

    @Test
    public void favouriteIsAddedAndRemovedOnTheDeviceAndInFirestore() {
        FoodDetailViewActivity screen = lamington();
        DatabaseHelper db = DatabaseHelper.getInstance();

        tap(screen, R.id.iv_fav_btn);
        // One tap stores the favourite both in the local table and as a Firestore document; a
        // second tap removes both.
        assertTrue(db.isFavourite(8, "cuisine"));
        assertTrue(favouriteInFirestore(8));

        tap(screen, R.id.iv_fav_btn);
        assertFalse(db.isFavourite(8, "cuisine"));
        assertFalse(favouriteInFirestore(8));
    }

    @Test
    public void signedOutTheFavouriteStaysOnTheDeviceAndSignInIsOfferedOnce() {
        FoodDetailViewActivity screen = lamington();
        FirebaseAuth.getInstance().signOut();

        tap(screen, R.id.iv_fav_btn);
        // Signed out, the favourite is still stored on the device, and the login dialog is
        // dismissed with later.
        assertTrue(DatabaseHelper.getInstance().isFavourite(8, "cuisine"));
        answerLoginDialog(R.id.ll_later);
        tap(screen, R.id.iv_fav_btn);
        tap(screen, R.id.iv_fav_btn);

        // Further taps do not bring the dialog back, and no sign-in took place.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void shareSendsAScreenshotWithTheStorePageThroughAChooser() throws Exception {
        // FileProvider keeps its roots for the process, but each test has its own files directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, hence the reflection and the null target.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FoodDetailViewActivity screen = lamington();
        // Storage permissions are granted only after the screen opens, before share is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        tap(screen, R.id.iv_share);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("Lamington", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ma.australia.travelguide.android"));
        // The screenshot is passed through a content URI rather than a file path.
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void reviewButtonOpensTheFeedbackScreenForTheRecipe() {
        FoodDetailViewActivity screen = lamington();

        tap(screen, R.id.edit_contribute);

        ShadowActivity.IntentForResult feedback = shadowOf(screen).getNextStartedActivityForResult();
        // Feedback is opened for a result with code 720, carrying the recipe's id, name, image and
        // table.
        assertEquals(720, feedback.requestCode);
        assertEquals(UserFeedbackActivity.class.getName(), feedback.intent.getComponent().getClassName());
        assertEquals(8, feedback.intent.getIntExtra("term_id", 0));
        assertEquals("Lamington", feedback.intent.getStringExtra("term_name"));
        assertEquals("lamington.png", feedback.intent.getStringExtra("imageName"));
        assertEquals("cuisine", feedback.intent.getStringExtra("table_name"));
        assertEquals("food_view", feedback.intent.getStringExtra("detail_view_type"));
    }

    @Test
    public void signedOutReviewOpensFeedbackAfterAGuestSignInButNotAfterACancelledOne() {
        FoodDetailViewActivity screen = lamington();
        FirebaseAuth.getInstance().signOut();

        tap(screen, R.id.edit_contribute);
        // Email sign-in launches the sign-in activity; cancelling it and resuming must start
        // nothing.
        answerLoginDialog(R.id.ll_login_email);
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // onResume is called by hand because receiving the result alone does not resume the
        // screen.
        screen.onResume();
        assertNull(shadowOf(screen).getNextStartedActivity());

        tap(screen, R.id.edit_contribute);
        // Guest sign-in makes the user anonymous and then opens feedback straight away.
        answerLoginDialog(R.id.ll_login_guest);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(UserFeedbackActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everySecondContributionAsksToRateTheApp() {
        FoodDetailViewActivity screen = lamington();
        for (int i = 0; i < 2; i++) {
            // The flag is set before each review, so both feedback results count as contributions.
            screen.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_contribution_happened", true).apply();
            tap(screen, R.id.edit_contribute);
            ShadowActivity.IntentForResult feedback = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).receiveResult(feedback.intent, Activity.RESULT_OK, new Intent());
            // No alert after the first result and one after the second, which relies on no earlier
            // alert dialog in this test.
            assertEquals(i == 1, ShadowAlertDialog.getLatestAlertDialog() != null);
        }

        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the negative button stores the preference that marks the app as already rated.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertTrue(screen.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("appirater_show_after_already_rated", false));
    }
}
