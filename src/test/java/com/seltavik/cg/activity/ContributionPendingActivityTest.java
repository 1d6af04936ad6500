/*
 * Checks that contributions submitted without a network are kept in a pending list and can be sent
 * from it later. It reuses the contribution test's static helpers for reaching forms, typing,
 * clicking, answering the camera and running the queued save services. The pending screen is
 * opened from the home user menu, and its rows are sent one at a time until the list is empty and
 * the screen closes.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.ContributionActivityTest.answerCamera;
import static com.seltavik.cg.activity.ContributionActivityTest.choose;
import static com.seltavik.cg.activity.ContributionActivityTest.click;
import static com.seltavik.cg.activity.ContributionActivityTest.contribute;
import static com.seltavik.cg.activity.ContributionActivityTest.form;
import static com.seltavik.cg.activity.ContributionActivityTest.grant;
import static com.seltavik.cg.activity.ContributionActivityTest.onlyContribution;
import static com.seltavik.cg.activity.ContributionActivityTest.runSaves;
import static com.seltavik.cg.activity.ContributionActivityTest.setOnline;
import static com.seltavik.cg.activity.ContributionActivityTest.stored;
import static com.seltavik.cg.activity.ContributionActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ma.australia.travelguide.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.contribute.ContributeRecipeFragment;

@RunWith(RobolectricTestRunner.class)
public class ContributionPendingActivityTest {

    @Before
    public void signIn() {
        FirebaseFirestore.getInstance().clearPersistence();
        // Unlike the other suite, the sign-in task is not waited on, and only the input flag is
        // reset.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "");
        ContributionActivity.formHasInput = false;
    }

    @Test
    public void offlineASubmissionWaitsInThePendingListUntilSent() {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        home.binding.menuUser.performClick();
        Activity pending = AppRun.follow(home);
        // With nothing pending, the screen finishes at once and says so in a toast.
        assertTrue(pending instanceof ContributionPendingActivity && pending.isFinishing());
        assertEquals("No result found!", ShadowToast.getTextOfLatestToast());

        setOnline(false);
        ContributionActivity screen = contribute();
        // The first form shown is the place form, so the entry name field is used.
        type(form(screen), R.id.entry_name, "Uluru");
        click(form(screen), R.id.contribute);
        runSaves();
        // Offline, the save is kept pending and the user is told so instead of seeing the
        // submitted message.
        assertEquals(screen.getString(R.string.contribution_kept_pending), ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.CAMERA);
        Fragment person = choose(screen, "Celebrities");
        type(person, R.id.entry_name, "Kylie Minogue");
        click(person, R.id.contribute_image);
        answerCamera(screen);
        click(person, R.id.contribute);
        runSaves();

        home = (ActivityHomeNew) AppRun.launch();
        home.binding.menuUser.performClick();
        pending = AppRun.follow(home);
        ListView rows = pending.findViewById(R.id.contributionPendingListView);
        // Rows read as name followed by the table in brackets, and the place kept first is listed
        // first.
        assertEquals("Uluru (beaches)", ((TextView) rows.getChildAt(0).findViewById(R.id.row_text)).getText().toString());
        // The network comes back before sending; the row's send button starts the save again.
        setOnline(true);
        rows.getChildAt(0).findViewById(R.id.row_send).performClick();
        runSaves();
        // Sending removes the row, so the celebrity moves to the top.
        assertEquals("Kylie Minogue (Celebrity_Cells)", ((TextView) rows.getChildAt(0).findViewById(R.id.row_text)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.row_send).performClick();
        runSaves();

        assertEquals("Uluru", onlyContribution("places").get("place_name"));
        assertTrue(stored("user_photo", onlyContribution("people")).length() > 0);
        // Once the last row is sent the list screen closes.
        assertTrue(pending.isFinishing());
    }

    @Test
    public void offlineARecipeIsKeptAndTheUserIsToldSo() {
        setOnline(false);
        ContributionActivity screen = contribute();
        Fragment form = choose(screen, "Cuisine");
        type(form, R.id.recipe_name, "Damper");
        click(form, R.id.contribute);
        runSaves();
        AppRun.idleFor(300);

        assertEquals(screen.getString(R.string.contribution_kept_pending), ShadowToast.getTextOfLatestToast());
        // The recipe form is still replaced even though nothing was sent.
        assertTrue(form(screen) instanceof ContributeRecipeFragment && form(screen) != form);
    }
}
