/*
 * Robolectric tests of the recipe detail screen, opened for Pavlova through
 * FoodDetailViewActivityTest.open. Before each test, cleared Firestore data and an anonymous
 * sign-in give every test the same start. The tests reach views through the data binding found on
 * the eduBank view, and call AppRun.settle after each click so posted work runs. They cover the
 * shown texts, nutrients, favourites on the device and in Firestore, sharing, and the review
 * section. They also check the result flags edubank_removed and review_edited, which the screen
 * returns when it closes.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.binding.RecipeDetailBinding;
import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailViewActivityTest {

    @Before
    public void signIn() {
        // Clearing persistence first means reviews and favourites written by an earlier test are
        // not seen by the next one.
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseAuth.getInstance().signInAnonymously();
    }

    /** Opens Pavlova and lets its reviews load (they follow a second after the screen). */
    private static RecipeDetailViewActivity pavlova() {
        RecipeDetailViewActivity screen = (RecipeDetailViewActivity) FoodDetailViewActivityTest.open("Pavlova");
        // Advancing the clock one second lets the reviews' delayed load run; settle then runs what
        // that load posted.
        AppRun.idleFor(1000);
        AppRun.settle();
        return screen;
    }

    private static RecipeDetailBinding binding(Activity screen) {
        return DataBindingUtil.findBinding(screen.findViewById(R.id.eduBank));
    }

    private static void tap(View view) {
        view.performClick();
        AppRun.settle();
    }

    private static void review(String uid, String name, String rating, String comment, String time) {
        // Pavlova is term 6 of table cuisine (the feedback intent test asserts both), so reviews
        // for it live under cuisine_6. The rating is passed as text and stored as a Double, so "5"
        // becomes 5.0. The image URL field is the string "null".
        FirebaseFirestore.getInstance().document("user_contribution/food/entity_collection/cuisine_6/user_list/" + uid)
                .set(Map.of("user_id", uid, "user_name", name, "user_image_url", "null", "entity_rating", Double.valueOf(rating),
                        "entity_feedback", comment, "entity_rate_timeStamp", time));
    }

    @Test
    public void showsTheRecipeWithItsIngredientsAndMethod() {
        RecipeDetailViewActivity screen = pavlova();

        List<String> texts = AppRun.visibleTexts(screen);
        // Only the first nine visible texts are pinned in order. Later ingredients are checked by
        // membership, and the method by the text that follows the "Method" heading.
        assertEquals(List.of("Cuisine", "Share", "Pavlova", "Serves", "8", "Time", "1 hr 30 min", "Ingredients",
                "4 egg whites"), texts.subList(0, 9));
        assertTrue(texts.contains("250 g strawberries"));
        assertTrue(texts.get(texts.indexOf("Method") + 1).startsWith("Beat the egg whites"));
        assertEquals(4.5f, binding(screen).recipeRating.getRating(), 0f);
    }

    @Test
    public void nutritionShowsTheRecipesNutrientValues() {
        RecipeDetailViewActivity screen = pavlova();

        binding(screen).nutrientsButton.performClick();
        List<String> texts = AppRun.visibleTexts(AppRun.follow(screen));

        assertEquals("Pavlova", texts.get(0));
        assertTrue(texts.containsAll(List.of("Energy: 1050 kJ", "Protein: 4 g", "Fat: 9 g", "Carbohydrate: 38 g")));
    }

    @Test
    public void nutritionOpensForARecipeWithoutDetails() {
        // No screen has started yet, so the helper's context is set before getInstance writes to
        // the database.
        DatabaseHelper.appContext = RuntimeEnvironment.getApplication();
        // The row gives Meat pie only a name and an image. The test checks that the nutrients
        // button still starts NutrientValues for a recipe with no details.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO entity (table_name, name, image)"
                + " VALUES ('cuisine', 'Meat pie', 'pie.png')");
        RecipeDetailViewActivity screen = (RecipeDetailViewActivity) FoodDetailViewActivityTest.open("Meat pie");

        binding(screen).nutrientsButton.performClick();

        assertEquals(NutrientValues.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theToolbarArrowReportsARemovedFavourite() {
        RecipeDetailViewActivity screen = pavlova();
        // Two taps first add and then remove the favourite, so the screen has a removal to report.
        tap(binding(screen).favouriteImage);
        tap(binding(screen).favouriteImage);

        // The toolbar's navigation arrow is an ImageButton child. Clicking every ImageButton child
        // reaches it without knowing its id.
        for (int i = 0; i < binding(screen).toolbar.getChildCount(); i++) {
            if (binding(screen).toolbar.getChildAt(i) instanceof ImageButton) {
                binding(screen).toolbar.getChildAt(i).performClick();
            }
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("edubank_removed", false));
    }

    @Test
    public void favouriteIsAddedAndRemovedWithASnackbarAndBackReportsTheRemoval() {
        RecipeDetailViewActivity screen = pavlova();

        tap(binding(screen).favouriteImage);
        // Term 6 in cuisine is Pavlova, so the favourite must be on the device and in Firestore
        // after one tap.
        assertTrue(DatabaseHelper.getInstance().isFavourite(6, "cuisine"));
        assertTrue(FoodDetailViewActivityTest.favouriteInFirestore(6));
        assertTrue(AppRun.visibleTexts(screen).contains("Added to your favourites"));

        tap(binding(screen).favouriteImage);
        assertFalse(DatabaseHelper.getInstance().isFavourite(6, "cuisine"));
        assertFalse(FoodDetailViewActivityTest.favouriteInFirestore(6));
        assertTrue(AppRun.visibleTexts(screen).contains("Removed from your favourites"));

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("edubank_removed", false));
        // The default of true makes this pass only when review_edited is present and false.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("review_edited", true));
    }

    @Test
    public void signedOutTheFavouriteStaysOnTheDeviceAndSignInIsOfferedOnce() {
        RecipeDetailViewActivity screen = pavlova();
        FirebaseAuth.getInstance().signOut();

        tap(binding(screen).favouriteImage);
        assertTrue(DatabaseHelper.getInstance().isFavourite(6, "cuisine"));
        // The first tap while signed out shows the login dialog, which is answered with "later".
        // The two taps after it must not bring up a dialog again.
        FoodDetailViewActivityTest.answerLoginDialog(R.id.ll_later);
        tap(binding(screen).favouriteImage);
        tap(binding(screen).favouriteImage);

        // A dialog shown by the later taps would now be the latest one and showing. The user must
        // also still be signed out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void shareSendsTheStorePageThroughAChooser() {
        RecipeDetailViewActivity screen = pavlova();

        tap(binding(screen).shareButton);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the app using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Pavlova", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the shared text is fixed: it must end with the app's store id parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ma.australia.travelguide.android"));
    }

    @Test
    public void writeReviewOpensTheFeedbackScreenAndBackReportsAnEditedReview() {
        RecipeDetailViewActivity screen = pavlova();
        assertEquals(View.VISIBLE, binding(screen).writeReviewLayout.getVisibility());

        tap(binding(screen).reviewButton);

        ShadowActivity.IntentForResult feedback = shadowOf(screen).getNextStartedActivityForResult();
        // The request code is 720. onActivityResult is expected to match this code when feedback
        // returns.
        assertEquals(720, feedback.requestCode);
        assertEquals(UserFeedbackActivity.class.getName(), feedback.intent.getComponent().getClassName());
        assertEquals(6, feedback.intent.getIntExtra("term_id", 0));
        assertEquals("Pavlova", feedback.intent.getStringExtra("term_name"));
        assertEquals("pavlova.png", feedback.intent.getStringExtra("imageName"));
        assertEquals("cuisine", feedback.intent.getStringExtra("table_name"));
        assertEquals("food_view", feedback.intent.getStringExtra("detail_view_type"));
        // The default of true makes this pass only when the extra is present and false.
        assertFalse(feedback.intent.getBooleanExtra("review_edited", true));

        // This delivers RESULT_OK with review_edited true for the feedback request. Back must then
        // pass that flag on in the screen's own result.
        shadowOf(screen).receiveResult(feedback.intent, Activity.RESULT_OK, new Intent().putExtra("review_edited", true));
        screen.onBackPressed();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("review_edited", false));
    }

    @Test
    public void signedOutTheReviewPromptAsksToSignInThenOpensFeedbackAndSignedInAtOnce() {
        RecipeDetailViewActivity screen = pavlova();
        FirebaseAuth.getInstance().signOut();
        // reloadData after signing out redraws the review section for a signed-out user. The
        // one-second idle lets the delayed review load run again.
        screen.reloadData();
        AppRun.idleFor(1000);
        AppRun.settle();
        assertEquals(View.VISIBLE, binding(screen).noReviewLayout.getVisibility());

        tap(binding(screen).addReviewButton);
        // Answering with the guest option signs in anonymously and then goes straight to the
        // feedback screen.
        FoodDetailViewActivityTest.answerLoginDialog(R.id.ll_login_guest);

        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(UserFeedbackActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Signed in now, the prompt opens feedback at once.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { }
        tap(binding(screen).addReviewButton);
        assertEquals(UserFeedbackActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void showsTheUsersOwnReviewElseTheLatestReviewByOthers() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The user's own review is in Firestore only and is the newest. Among the others, Bob's
        // (April) is newer than Ann's (March).
        review(uid, "Me", "2", "Mine", "2024-05-01 10:00:00");
        review("u1", "Ann", "3", "Nice", "2024-03-01 10:00:00");
        // The comment is stored with a doubled quote; the screen is expected to show a single
        // quote, as asserted below.
        review("u2", "Bob", "5", "Best it''s been", "2024-04-01 10:00:00");

        RecipeDetailViewActivity screen = pavlova();
        // With no local review of the user's own, the screen shows the latest review by others,
        // Bob's, and not the user's newer Firestore one.
        assertEquals("Bob", binding(screen).reviewerName.getText().toString());
        assertEquals("2024-04-01 10:00:00", binding(screen).reviewDate.getText().toString());
        assertEquals(5f, binding(screen).reviewRating.getRating(), 0f);
        assertEquals("Best it's been", binding(screen).reviewComment.getText().toString());

        // The user's review is written to the local user_review table for term 6. The reopened
        // screen then shows it under the name "guest", with rating 2, and hides the write-review
        // prompt.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO user_review (user_id, term_id, user_name,"
                + " rating, comment, review_date) VALUES (?, 6, 'Me', '2', 'Mine', '2024-05-01 10:00:00')", new Object[]{uid});
        screen = pavlova();
        assertEquals("guest", binding(screen).reviewerName.getText().toString());
        assertEquals(2f, binding(screen).reviewRating.getRating(), 0f);
        assertEquals("Mine", binding(screen).reviewComment.getText().toString());
        assertEquals(View.GONE, binding(screen).writeReviewLayout.getVisibility());
    }
}
