/*
 * Robolectric tests of the review screen for term 5 (celebrity_cells_5). Each test signs in with
 * email, clears Firestore, and opens the screen from the term's detail page by starting the intent
 * that page sent for a result. submit sets the rating and text, clicks submit, and waits for
 * delayed work. The tests then check the local user_review rows, the user's own review document,
 * and the review listed under the term. Edit, cancel, delete, the signed-out path and an empty
 * rating are each covered.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {
    /**
     * One Firestore instance is used to seed documents and to read back what the screen wrote.
     */
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private String uid;

    @Before
    public void signIn() {
        firestore.clearPersistence();
        // getResult is read at once, so the sign-in task must already be complete when it is
        // returned. The uid is kept to build both review paths.
        uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("lee@example.com", "").getResult().getUser().getUid();
    }

    /** From the launcher to Cate Blanchett's detail screen, then its review button. */
    private static UserFeedbackActivity openFeedback() {
        ListViewDetailActivity detail = ListViewDetailActivityTest.openTerm();
        detail.findViewById(R.id.write_review).performClick();
        // Robolectric records but does not start the activity the detail page asked for, so its
        // intent is started here by hand.
        UserFeedbackActivity feedback = (UserFeedbackActivity) AppRun.start(
                shadowOf(detail).getNextStartedActivityForResult().intent);
        AppRun.settle();
        return feedback;
    }

    private static void submit(UserFeedbackActivity feedback, float rating, String text) {
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(rating);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText(text);
        feedback.findViewById(R.id.submit).performClick();
        AppRun.settle();
        // settle runs the posted work of the submit. The 700 ms of clock time then lets the
        // screen's delayed switch to view mode happen.
        AppRun.idleFor(700);
    }

    private String ownReviewPath() {
        // The user's own copy lives under their user_collection. listedReviewPath is the copy
        // under the term's user_list that other users see. Both use term 5, as getUserReviews(uid,
        // 5) does.
        return "user_contribution/people/user_collection/" + uid + "/review_collection/celebrity_cells_5";
    }

    private String listedReviewPath(String user) {
        return "user_contribution/people/entity_collection/celebrity_cells_5/user_list/" + user;
    }

    @Test
    public void aSubmittedReviewIsStoredAndShownInViewMode() {
        UserFeedbackActivity feedback = openFeedback();

        submit(feedback, 4, "Great on stage");

        // The local rating is kept as text, so a rating of 4 reads back as "4.0".
        assertEquals("4.0", DatabaseHelper.getInstance().getUserReviews(uid, 5).get(0).getRating());
        assertEquals("Great on stage", firestore.document(ownReviewPath()).get().getResult().get("entity_feedback"));
        // The listed name is expected as "lee", the part of the sign-in email before the @.
        assertEquals("lee", firestore.document(listedReviewPath(uid)).get().getResult().get("user_name"));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.reviewed_layout).getVisibility());
        assertEquals("Great on stage", ((TextView) feedback.findViewById(R.id.reviewed_description)).getText().toString());
        assertEquals(feedback.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingChangesTheReviewAndCancellingRestoresIt() {
        UserFeedbackActivity feedback = openFeedback();
        submit(feedback, 4, "Great on stage");

        feedback.findViewById(R.id.edit_review).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.submit_layout).getVisibility());
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(1);
        feedback.findViewById(R.id.cancel_edit).performClick();
        // Cancelling after the rating bar was set to 1 must put the reviewed rating back to the
        // submitted 4.
        assertEquals(4f, ((RatingBar) feedback.findViewById(R.id.reviewed_rateBar)).getRating(), 0);

        feedback.findViewById(R.id.edit_review).performClick();
        submit(feedback, 2.5f, "Better on screen");
        assertEquals("2.5", DatabaseHelper.getInstance().getUserReviews(uid, 5).get(0).getRating());
        // assertEquals compares boxed objects here, so Firestore must hold entity_rating as the
        // Double 2.5.
        assertEquals(2.5, firestore.document(ownReviewPath()).get().getResult().get("entity_rating"));
    }

    @Test
    public void deletingRemovesTheReviewEverywhereAndCloses() {
        UserFeedbackActivity feedback = openFeedback();
        submit(feedback, 4, "Great on stage");

        feedback.findViewById(R.id.delete_review).performClick();
        AppRun.settle();

        assertTrue(DatabaseHelper.getInstance().getUserReviews(uid, 5).isEmpty());
        assertFalse(firestore.document(ownReviewPath()).get().getResult().exists());
        assertFalse(firestore.document(listedReviewPath(uid)).get().getResult().exists());
        assertTrue(feedback.isFinishing());
        assertTrue(shadowOf(feedback).getResultIntent().getBooleanExtra("review_edited", false));
    }

    @Test
    public void othersReviewsAreListedNewestFirstWithoutTheUsersOwn() {
        // Three reviews are seeded under the term. The user's own is the newest but must be left
        // out, so Bob's (March) comes before Ann's (January).
        firestore.document(listedReviewPath("ann")).set(Map.of("user_id", "ann", "user_name", "Ann",
                "entity_rating", 3.0, "entity_feedback", "Fine", "entity_rate_timeStamp", "2026-01-02 10:00:00"));
        firestore.document(listedReviewPath("bob")).set(Map.of("user_id", "bob", "user_name", "Bob",
                "entity_rating", 5.0, "entity_feedback", "Superb", "entity_rate_timeStamp", "2026-03-04 10:00:00"));
        firestore.document(listedReviewPath(uid)).set(Map.of("user_id", uid, "user_name", "lee",
                "entity_rating", 1.0, "entity_feedback", "Mine", "entity_rate_timeStamp", "2026-05-06 10:00:00"));

        UserFeedbackActivity feedback = openFeedback();

        RecyclerView reviews = feedback.findViewById(R.id.user_review_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < reviews.getChildCount(); i++) {
            names.add(((TextView) reviews.getChildAt(i).findViewById(R.id.review_user_name)).getText().toString());
        }
        assertEquals(List.of("Bob", "Ann"), names);
        // The "no reviews" text is hidden once the list has entries.
        assertEquals(View.GONE, feedback.findViewById(R.id.no_review_text).getVisibility());
    }

    @Test
    public void signedOutTheScreenOpensAndARatingIsKeptOnTheDevice() {
        ListViewDetailActivity detail = ListViewDetailActivityTest.openTerm();
        detail.findViewById(R.id.write_review).performClick();
        // The intent is taken while signed in, and the user signs out before the screen starts.
        // This tests opening the screen signed out.
        Intent review = shadowOf(detail).getNextStartedActivityForResult().intent;
        FirebaseAuth.getInstance().signOut();

        UserFeedbackActivity feedback = (UserFeedbackActivity) AppRun.start(review);
        AppRun.settle();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.submit_layout).getVisibility());

        submit(feedback, 4, "Great on stage");
        assertEquals(feedback.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
        // A review made while signed out is stored locally under a null user id.
        assertEquals("4.0", DatabaseHelper.getInstance().getUserReviews(null, 5).get(0).getRating());
    }

    @Test
    public void submittingWithoutARatingStoresNothing() {
        UserFeedbackActivity feedback = openFeedback();

        // A rating of 0 counts as no rating. Only the empty-fields toast appears, and nothing is
        // stored locally or in Firestore.
        submit(feedback, 0, "No stars");

        assertEquals(feedback.getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseHelper.getInstance().getUserReviews(uid, 5).isEmpty());
        assertFalse(firestore.document(ownReviewPath()).get().getResult().exists());
    }
}
