/*
 * Tests the home screen by launching the app through AppRun, as a user would, and following each
 * screen it opens. Before each test the user is signed in anonymously and DatabaseHelper gets the
 * application context, so the seeded database is ready to use. Some tests change the database with
 * db() before launching, because home reads its categories when it starts. tap finds a laid-out
 * row by its text, clicks it and returns the screen that opens. cardNames reads the names of the
 * cards that are currently laid out.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.ma.australia.travelguide.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.adapter.EntityCardAdapter;
import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeNewTest {

    @Before
    public void signInAsGuest() {
        FirebaseAuth.getInstance().signInAnonymously();
        // This must be set before DatabaseHelper.getInstance is first used in a test.
        DatabaseHelper.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Package-visible so other tests in this package can change the same database before
     * launching.
     */
    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    private static ActivityHomeNew home() {
        // Each call starts a new run from the launcher, so a database change made in between is
        // seen; the cast fails if the launcher leads anywhere else.
        return (ActivityHomeNew) AppRun.launch();
    }

    private static List<String> cardNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only the children laid out by the RecyclerView are read, not every adapter item, so
        // off-screen cards are missing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.entity_name)).getText().toString());
        }
        return names;
    }

    /** Taps the card or row that shows the text, and follows the screen it opens. */
    static HomeActivity tap(HomeActivity screen, RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Category cards label themselves with entity_name, while plain list rows use
            // android.R.id.text1.
            TextView label = row.findViewById(R.id.entity_name) != null
                    ? row.findViewById(R.id.entity_name) : row.findViewById(android.R.id.text1);
            if (label.getText().toString().equals(text)) {
                row.performClick();
                return (HomeActivity) AppRun.follow(screen);
            }
        }
        // Reached when no laid-out row shows the text, including a row that is scrolled out of
        // view.
        throw new AssertionError("no row " + text + " in " + list);
    }

    @Test
    public void homeShowsTheCategoriesWithImagesAndTheContributeCard() {
        ActivityHomeNew home = home();

        RecyclerView grid = home.binding.homeRecyclerView;
        // The categories come sorted by name, and the Contribute card is always last.
        assertEquals(List.of("Beaches", "Celebrities", "Cities", "Cuisine", "News", "Phrases", "Words", "Contribute"),
                cardNames(grid));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.entity_image)).getDrawable());
        assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.toolbar_title)).getText());

        // With the msg_contribute_lang message removed, the last card falls back to "Add"; home is
        // launched again because the first one has already drawn its cards.
        db().execSQL("DELETE FROM message WHERE msg_key = ?", new Object[]{"msg_contribute_lang"});
        List<String> names = cardNames(home().binding.homeRecyclerView);
        assertEquals("Add", names.get(names.size() - 1));
    }

    @Test
    public void fastScrollerJumpsToTheFirstCategoryOfALetter() {
        // Thirty "Drive" categories make the grid taller than the screen, so jumping has to
        // scroll, and they add the letter D.
        for (int i = 0; i < 30; i++) {
            db().execSQL("INSERT INTO category (name, table_name, image, view_type) VALUES (?, ?, ?, ?)",
                    new Object[]{"Drive " + i, "drive_" + i, "drive.png", "list_view"});
        }
        ActivityHomeNew home = home();

        List<String> letters = new ArrayList<>();
        for (int i = 0; i < home.binding.fastscroller.getChildCount(); i++) {
            letters.add(((TextView) home.binding.fastscroller.getChildAt(i)).getText().toString());
        }
        // There is one letter for each distinct first letter of the categories, in order;
        // "Contribute" adds no letter of its own.
        assertEquals(List.of("B", "C", "D", "N", "P", "W"), letters);
        home.binding.fastscroller.getChildAt(letters.indexOf("P")).performClick();
        // Lets the scroll started by the click finish before positions are read.
        AppRun.settle();

        int first = ((GridLayoutManager) home.binding.homeRecyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();
        // A first visible position above 0 shows that the grid scrolled away from the top.
        assertTrue(first > 0);
        assertTrue(cardNames(home.binding.homeRecyclerView).contains("Phrases"));

        EntityCardAdapter cards = (EntityCardAdapter) home.binding.homeRecyclerView.getAdapter();
        // The last card, Contribute, falls in the section of the last letter, W.
        assertEquals(letters.indexOf("W"), cards.getSectionForPosition(cards.getItemCount() - 1));
    }

    @Test
    public void aCategoryOpensTheListOfItsEntries() {
        ActivityHomeNew home = home();

        CategoryListActivity list = (CategoryListActivity) tap(home, home.binding.homeRecyclerView, "Beaches");

        Intent intent = list.getIntent();
        assertEquals("beaches", intent.getStringExtra("table_name"));
        assertEquals("Beaches", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView rows = list.binding.recyclerView;
        // The seeded beaches table has exactly two entries, with Bondi Beach shown first.
        assertEquals(2, rows.getChildCount());
        assertEquals("Bondi Beach", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText());
        assertEquals(View.GONE, list.binding.txtEmptyData.getVisibility());
    }

    @Test
    public void aCategoryWithoutEntriesShowsTheEmptyText() {
        // A category whose table has no entries, so its list opens empty.
        db().execSQL("INSERT INTO category (name, table_name, image, view_type) VALUES (?, ?, ?, ?)",
                new Object[]{"Events", "events", "events.png", "list_view"});
        ActivityHomeNew home = home();

        CategoryListActivity list = (CategoryListActivity) tap(home, home.binding.homeRecyclerView, "Events");

        assertEquals(View.VISIBLE, list.binding.txtEmptyData.getVisibility());
        assertEquals(0, list.binding.recyclerView.getAdapter().getItemCount());
    }
}
