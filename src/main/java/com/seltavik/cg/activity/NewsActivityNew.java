/*
 * Shows a list of news headlines read from an RSS feed. onCreate sets up the toolbar titled with
 * the "catName" extra, the banner ad and a vertical RecyclerView, then starts NewsFeedFetchTask.
 * The task shows a blocking progress dialog, downloads the feed in the background and collects
 * item titles into newsItems; back on the main thread, it attaches a NewsAdapter and shows any
 * error as a toast. onStart and onStop open and close an analytics session for the "News List
 * Page" screen.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ma.australia.travelguide.android.R;

import app.adapter.NewsAdapter;

import util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NewsActivityNew extends HomeActivity {

    private RecyclerView newsList;
    /**
     * Raw list of title strings, replaced with an empty list in onPreExecute, filled on the
     * background thread and handed to the adapter in onPostExecute.
     */
    private ArrayList newsItems;

    private Toolbar toolbar;
    private ProgressDialog loadingDialog;

    private String subtitle;
    private String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsfeed_recycler_view);

        // With the drawer toggle off, the toolbar's navigation icon acts as back through the
        // listener below.
        drawerToggleEnabled = false;
        this.toolbar = findViewById(R.id.custom_toolbar);
        setupActionBar(true, this.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                NewsActivityNew.this.onBackPressed();
            }
        });
        setupBannerAd();
        Intent intent = getIntent();
        // The category name is both the toolbar title and an argument to the adapter.
        categoryName = intent.getStringExtra("catName");
        setToolbarTitle(categoryName);
        flyerEnabled = false;
        if (subtitle == null)
            subtitle = "";

        newsList = (RecyclerView) findViewById(R.id.event_cardList);
        newsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        newsList.setLayoutManager(layoutManager);

        // The list stays empty until the task's onPostExecute sets the adapter.
        new NewsFeedFetchTask().execute();
    }

    /**
     * Builds a new adapter over the current newsItems, so it must run after the task has finished
     * filling the list.
     */
    private void setupRecyclerAdapter() {
        newsList.setAdapter(new NewsAdapter(newsItems, categoryName));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics failures are printed and do not stop the screen.
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).trackScreenStart("News List Page", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // The screen end is tracked before the session is closed, the reverse of the order in
        // onStart.
        try {
            AppUtils.getInstance(this).trackScreenEnd("News List Page");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    /**
     * Runs the fetch off the main thread; its String result is null on success or a message to
     * toast.
     */
    class NewsFeedFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            loadingDialog = ProgressDialog.show(NewsActivityNew.this,
                    null, "Fetching data", true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            newsItems = new ArrayList();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchFeedTitles();
        }

        /**
         * Reads the feed address from the news_feed_url setting, falling back to a fixed default,
         * and opens it through a Firebase Performance instrumented connection. Only an HTTP 200
         * response is read, line by line; any other code or an exception yields the failure
         * message, and the connection is disconnected in every case.
         */
        private String fetchFeedTitles() {

            String eventTitle;
            HttpURLConnection connection = null;
            try {
                URL feedUrl = new URL("http://feeds.bbci" +
                        ".co.uk/news/world/australia/rss.xml");
                // The feed's address is the setting news_feed_url; the URL above is its default.
                feedUrl = new URL(prefs.getString("news_feed_url", feedUrl.toString()));
                connection =
                        (HttpURLConnection) FirebasePerfUrlConnection.instrument(feedUrl.openConnection());
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new
                            BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine;
                    while ((inputLine = bufferedReader.readLine())
                            != null) {
                        String titleStart = null;
                        if (inputLine.contains("<item>") &&
                                inputLine.contains("<title>")) {
                            // Only the first title on each matching line is taken.
                            titleStart = inputLine.substring(inputLine.indexOf("<title>"));
                            String title = titleStart.replace("<title>", "");
                            // A title is taken only when "<item>" and "<title>" share one line.
                            // For example, "<item><title>Foo</title>" yields "Foo". If "</title>"
                            // is not on that line, indexOf gives -1, substring throws, and the
                            // catch below returns the failure message.
                            eventTitle = title.substring(0,
                                    title.indexOf("</title>"));
                            System.out.println("News Parsing : title : " + eventTitle);
                            newsItems.add(eventTitle);
                        }

                    }
                    bufferedReader.close();
                    // A feed read to its end returns null; a failure returns the message that
                    // onPostExecute shows. The adapter is built from newsItems either way.
                    return null;
                } else {
                    return "The news could not be loaded.";
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return "The news could not be loaded.";
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            setupRecyclerAdapter();
            // A null result means the feed was read to its end; titles gathered before a failure
            // are still shown.
            if (result != null)
                AppUtils.showToast(NewsActivityNew.this, result, Toast.LENGTH_SHORT);
            // Dismissal is guarded in case the dialog is already gone.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }


}
