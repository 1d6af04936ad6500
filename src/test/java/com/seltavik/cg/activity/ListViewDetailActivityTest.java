/*
 * Robolectric tests for the term detail screen reached from home through the "Celebrities" list,
 * covering its header, image, expandable sections, favourite toggle, share, review and rate flows.
 * openTerm is the shared route into the screen. favouritePath and heart read the two places a
 * favourite shows up: the Firestore document under the current user's uid and the drawable
 * resource behind the heart button. The @Before step clears Firestore persistence and signs in
 * with an e-mail account, so each test starts signed in. Tests that need a signed-out user sign
 * out only after the screen is open.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ListViewDetailActivityTest {
    private static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=com.ma.australia.travelguide.android";

    @Before
    public void signIn() {
        // Clears locally persisted Firestore data so no favourite document left by an earlier test
        // is read back.
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("kim@example.com", "");
    }

    /** From the launcher: home, the Celebrities list, then Cate Blanchett (term 5). */
    static ListViewDetailActivity openTerm() {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        // Each tap result is cast, so landing on an unexpected screen fails with
        // ClassCastException instead of a later null view.
        CategoryListActivity list = (CategoryListActivity) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "Celebrities");
        return (ListViewDetailActivity) ActivityHomeNewTest.tap(list, list.binding.recyclerView, "Cate Blanchett");
    }

    private static String favouritePath() {
        // Built from the current user's uid, so calling it while signed out throws
        // NullPointerException. The trailing "celebrity_cells_5" pairs with term id 5 and the
        // "Celebrity_Cells" name used with isFavourite.
        return "user_contribution/Celebrity_Cells/user_collection/"
                + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/favourite_collection/celebrity_cells_5";
    }

    private static int heart(ListViewDetailActivity detail) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the heart
        // state is compared by R.drawable id rather than by pixels.
        return shadowOf(((ImageView) detail.findViewById(R.id.iv_fav_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheTermWithItsSectionsExpanded() {
        ListViewDetailActivity detail = openTerm();

        assertEquals("Celebrities", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Cate Blanchett", ((TextView) detail.findViewById(R.id.txt_entityName)).getText().toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.term_image)).getDrawable());
        ExpandableListView sections = detail.findViewById(R.id.termDetaillist);
        // Two sections, both expanded, with the description as the first child of group 0. isShown
        // and a positive height confirm the list is laid out on screen, not only filled.
        assertEquals(2, sections.getExpandableListAdapter().getGroupCount());
        assertEquals("Known for", sections.getExpandableListAdapter().getGroup(1));
        assertTrue(sections.isGroupExpanded(0) && sections.isGroupExpanded(1));
        assertTrue(sections.getExpandableListAdapter().getChild(0, 0).toString().startsWith("Cate Blanchett is an actor"));
        assertTrue(sections.isShown() && sections.getHeight() > 0);
    }

    @Test
    public void aWideTermImageIsShownAtItsOwnSize() throws Exception {
        // The 40x20 PNG is written before openTerm so the screen finds it while loading. The
        // bitmap must keep exactly 40 by 20, showing a wider-than-tall image is neither scaled nor
        // cropped.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images/entity/blanchett.png");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);

        Bitmap shown = ((BitmapDrawable) ((ImageView) openTerm().findViewById(R.id.term_image)).getDrawable()).getBitmap();

        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    @Test
    public void favouriteIsStoredLocallyAndRemotelyAndRemovedFromBoth() {
        ListViewDetailActivity detail = openTerm();
        DatabaseHelper db = DatabaseHelper.getInstance();

        // The first tap must create the local row and leave nothing unsynced, which means the
        // remote write also happened. The Firestore document stores the name in lower case, and
        // the heart switches to edubank_red.
        detail.findViewById(R.id.iv_fav_btn).performClick();
        AppRun.settle();
        assertTrue(db.isFavourite(5, "Celebrity_Cells"));
        assertTrue(db.getUnsyncedFavourites().isEmpty());
        assertEquals("cate blanchett", FirebaseFirestore.getInstance().document(favouritePath()).get().getResult().get("name"));
        assertEquals(R.drawable.edubank_red, heart(detail));

        // The second tap removes both the local row and the Firestore document and turns the heart
        // back to edubank_grsy.
        detail.findViewById(R.id.iv_fav_btn).performClick();
        AppRun.settle();
        assertFalse(db.isFavourite(5, "Celebrity_Cells"));
        assertFalse(FirebaseFirestore.getInstance().document(favouritePath()).get().getResult().exists());
        assertEquals(R.drawable.edubank_grsy, heart(detail));

        // Back must return RESULT_OK with edubank_removed true. review_edited is read with a
        // default of true, so the assertion only passes when the extra is present and false.
        detail.onBackPressed();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(result.getBooleanExtra("edubank_removed", false));
        assertFalse(result.getBooleanExtra("review_edited", true));
    }

    @Test
    public void signedOutTheFirstFavouriteOffersLoginOnceAndKeepsTheRow() {
        ListViewDetailActivity detail = openTerm();
        // Signing out after opening makes the first favourite tap show the login dialog. Choosing
        // "later" still keeps the local favourite row.
        FirebaseAuth.getInstance().signOut();

        detail.findViewById(R.id.iv_fav_btn).performClick();
        assertEquals(detail.getString(R.string.user_login_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_later).performClick();
        assertTrue(DatabaseHelper.getInstance().isFavourite(5, "Celebrity_Cells"));

        // Two more taps remove and re-add the favourite, so it is present again. Only one dialog
        // was ever shown, so the login offer is not repeated.
        detail.findViewById(R.id.iv_fav_btn).performClick();
        detail.findViewById(R.id.iv_fav_btn).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(DatabaseHelper.getInstance().isFavourite(5, "Celebrity_Cells"));
    }

    @Test
    public void shareSendsTheDescriptionAndStoreLink() {
        ListViewDetailActivity detail = openTerm();

        // The share button starts a chooser that wraps the real intent. Its subject is the term
        // description and its text is exactly PLAY_LINK.
        detail.findViewById(R.id.share_layout).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Cate Blanchett is an actor"));
        assertEquals(PLAY_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reviewOpensFeedbackSignedInOrAfterGuestSignIn() {
        ListViewDetailActivity detail = openTerm();

        // Signed in, the review button starts UserFeedbackActivity for result with request code
        // 720, term_id 5 and detail_view_type "list_view".
        detail.findViewById(R.id.write_review).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(720, request.requestCode);
        assertEquals(UserFeedbackActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(5, request.intent.getIntExtra("term_id", 0));
        assertEquals("list_view", request.intent.getStringExtra("detail_view_type"));

        // Signed out, the dialog's guest option must sign in anonymously and then start the same
        // feedback screen.
        FirebaseAuth.getInstance().signOut();
        detail.findViewById(R.id.write_review).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
        AppRun.settle();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(UserFeedbackActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void returningFromFeedbackAfterContributionsShowsTheRateDialog() {
        ListViewDetailActivity detail = openTerm();
        // apply updates the in-memory preferences at once, so the screen sees both values when the
        // result arrives.
        detail.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_contribution_happened", true)
                .putLong("appirater_contribute_entity_count", 1).apply();

        detail.findViewById(R.id.write_review).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // Returning RESULT_OK with review_edited after a recorded contribution shows the rate
        // dialog and clears is_contribution_happened. Back then passes review_edited on to the
        // caller.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("review_edited", true));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.rate_message), shadowOf(dialog).getMessage().toString());
        assertFalse(detail.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("is_contribution_happened", true));
        detail.onBackPressed();
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("review_edited", false));
    }
}
