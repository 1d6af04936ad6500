/*
 * Robolectric tests of the news screen. Before each test, the suite signs in and serves the news
 * feed from a local HTTP server. Each test opens News from the home screen's list, waits for the
 * loading dialog to close, and then reads the list. One test expects the served titles in feed
 * order. The other first points the stored feed URL at a path the server does not serve, and
 * expects an empty list.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.ma.australia.travelguide.android.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityNewTest {
    private HttpServer feed;

    @Before
    public void serveFeed() throws Exception {
        // openNews casts the launched screen to ActivityHomeNew. The launcher can also show
        // LoginActivity, as StartApp checks, so the user is signed in first.
        FirebaseAuth.getInstance().signInAnonymously();
        feed = AppRun.serveNewsFeed();
    }

    @After
    public void stopFeed() {
        // A delay of 0 stops the server at once, without waiting for open exchanges, so the next
        // test can start its own server.
        feed.stop(0);
    }

    /** Opens News from home and waits until the feed's fetch has closed the dialog. */
    private static NewsActivityNew openNews() {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        NewsActivityNew news = (NewsActivityNew) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "News");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wait is capped at 100 settle rounds. A dialog that never closes then fails the
        // assertFalse below instead of hanging the run.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            AppRun.settle();
        }
        assertFalse(dialog.isShowing());
        return news;
    }

    private static List<String> titles(NewsActivityNew news) {
        RecyclerView list = news.findViewById(R.id.event_cardList);
        List<String> titles = new ArrayList<>();
        // Only children that the RecyclerView has laid out are read, so the titles come from rows
        // on screen, each taken from its android.R.id.text1 view.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theFeedsTitlesAreListedInOrder() {
        NewsActivityNew news = openNews();

        assertEquals("News", ((TextView) news.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(List.of("Reef survey finds new coral growth", "Sydney ferries add night services",
                "Outback rain fills Lake Eyre"), titles(news));
    }

    @Test
    public void aFeedThatFailsToLoadLeavesAnEmptyList() {
        // The URL keeps the live server's port but asks for a path the test server does not serve.
        // commit() writes synchronously, so the value is stored before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("news_feed_url",
                "http://127.0.0.1:" + feed.getAddress().getPort() + "/missing.xml").commit();

        NewsActivityNew news = openNews();

        // The adapter's item count is checked rather than the child count, so the test proves the
        // data is empty, not merely that nothing is drawn.
        assertEquals(0, ((RecyclerView) news.findViewById(R.id.event_cardList)).getAdapter().getItemCount());
    }
}
