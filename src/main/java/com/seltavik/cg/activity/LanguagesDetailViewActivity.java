/*
 * Shows the words of one category in the user's chosen base language, paired with English, on a
 * screen that extends HomeActivity. onCreate reads the category and table from the intent extras.
 * It picks a fallback font and a toolbar title from the base language, loads the interface texts
 * from the database with built-in fallbacks, and wires the header and download controls before
 * calling setupWordList. setupWordList decides whether the rewarded-video prompt shows, loads the
 * words and gives them to LanguageDetailAdapter with an unlock flag. onPause, onResume and the
 * rewarded-video callback then keep that flag in step with the prompt, while onStart and onStop
 * wrap the screen in tracking session calls.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LanguageDetailAdapter;

import com.ma.australia.travelguide.android.R;

import util.AppUtils;

import util.DatabaseHelper;

import model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanguagesDetailViewActivity extends HomeActivity {

    private String categoryName;
    private String baseLanguage;
    private String localizedCategoryName;
    private String tableName;
    private Bundle extras3;
    private RecyclerView wordList;
    private RecyclerView.LayoutManager layoutManager;
    private LanguageDetailAdapter adapter;
    /**
     * Raw list of word rows, filled in setupWordList from the favorites query or the category
     * query, and handed to the adapter as is.
     */
    private List words;
    private SharedPreferences preferences;
    private boolean isFromFavorites;
    private Typeface typeface;
    private boolean isVideoUnlocked;
    private Button rewardedButton;
    private TextView rewardedText;
    private ProgressDialog progressDialog2;
    private RelativeLayout rewardedLayout;
    private int pendingCount = 0;
    private boolean isPremiumAd = false;
    /**
     * Message keys asked of the database in onCreate; each one maps to exactly one label or
     * message field below.
     */
    private ArrayList messageKeys = new ArrayList();
    private HashMap messages = new HashMap();
    private TextView imageLabel;
    private TextView wordLabel;
    private TextView renderingLabel;
    private TextView phoneticLabel;
    private TextView audioLabel;
    private String laterLabel;
    private String noLabel;
    private String downloadLabel;
    private ImageView downloadAudioButton;
    private String audioDownloadMessage;
    private String audioDownloadAgainMessage;
    private String imageText;
    private String renderingText;
    private String phoneticText;
    private String audioText;
    private String wordText;
    private String videoOnItsWayMessage;
    private String videoNotLoadedMessage;
    private String audioPackMessage;
    private String watchVideoUnlockMessage;
    private RelativeLayout factLayout;
    private ImageView factImage;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_detail_activity);
        // These flags and prefsEditor are inherited from HomeActivity and are set here before the
        // rest of the screen is built.
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupActionBar(true, toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupBannerAd();
        // Mode 0 is Context.MODE_PRIVATE; every preference this screen reads or writes lives in
        // this one file.
        preferences = getSharedPreferences("myPref", 0);
        prefsEditor = preferences.edit();
        isPremiumAd = preferences.getBoolean("is_premium_ad", false);
        // The launching intent must carry extras, since catName and table_name from them drive
        // every later lookup.
        extras3 = getIntent().getExtras();
        showLanguageMenu = true;
        flyerEnabled = false;

        String processedCategoryName = null;

        categoryName = extras3.getString("catName");
        tableName = extras3.getString("table_name");
        // When no base language was chosen, the value is "none", which matches none of the font or
        // title branches.
        baseLanguage = preferences.getString("base_lang_selected", "none");

        // Fallback fonts apply only on API 22 and below: one font for Punjabi and a shared one for
        // Gujarati, Telugu, Malayalam and Tamil. In every other case typeface stays null.
        if (baseLanguage.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= 22) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/bulara_5.ttf");
        } else if ((baseLanguage.equalsIgnoreCase("gujarati") || baseLanguage.equalsIgnoreCase("telugu") || baseLanguage.equalsIgnoreCase("malayalam") || baseLanguage.equalsIgnoreCase("tamil")) && Build.VERSION.SDK_INT <= 22) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/shruti.ttf");
        }

        // Returns null when the database has no localized name, which sends the title to the raw
        // category name below.
        localizedCategoryName = DatabaseHelper.getInstance().getCategoryLocalizedName(baseLanguage, categoryName);
        intentExtras = extras3;
        isFromFavorites = extras3.getBoolean("fromfavorites", false);

        // Favorites always get a fixed title. Otherwise the localized name is kept unchanged for
        // the five Indic languages and Arabic, and title-cased for all others.
        if (isFromFavorites) {
            processedCategoryName = "Edubank";
        } else {
            if (localizedCategoryName != null) {
                if (baseLanguage.equalsIgnoreCase("punjabi") || baseLanguage.equalsIgnoreCase("gujarati") || baseLanguage.equalsIgnoreCase("telugu") || baseLanguage.equalsIgnoreCase("malayalam") || baseLanguage.equalsIgnoreCase("tamil") || baseLanguage.equalsIgnoreCase("arabic")) {
                    processedCategoryName = localizedCategoryName;
                } else {
                    processedCategoryName = AppUtils.toTitleCase(localizedCategoryName);
                }
            } else {
                processedCategoryName = AppUtils.toTitleCase(categoryName);
            }
        }
        setToolbarTitleWithFont(processedCategoryName);

        wordList = (RecyclerView) findViewById(R.id.lstView_Detail);
        // Row sizes do not change the RecyclerView's own size, so it can skip relayout when items
        // change.
        wordList.setHasFixedSize(true);

        imageLabel = (TextView) findViewById(R.id.txtImage);
        wordLabel = (TextView) findViewById(R.id.txtWord);
        renderingLabel = (TextView) findViewById(R.id.txtRendering);
        phoneticLabel = (TextView) findViewById(R.id.txtPhonetic);
        audioLabel = (TextView) findViewById(R.id.txtAudio);
        downloadAudioButton = (ImageView) findViewById(R.id.download_audio);

        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);

        rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        rewardedButton = (Button) findViewById(R.id.rewardedButton);

        progressDialog2 = new ProgressDialog(this, 3);

        rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);

        messageKeys.add("msg_download_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_no_lang");
        messageKeys.add("msg_audiodownload_lang");
        messageKeys.add("msg_audiodownloadagain_lang");
        messageKeys.add("msg_audiopack_lang");
        messageKeys.add("msg_videoonitsway_lang");
        messageKeys.add("msg_videonotloaded_lang");
        messageKeys.add("msg_image_lang");
        messageKeys.add("msg_word_lang");
        messageKeys.add("msg_rendering_lang");
        messageKeys.add("msg_phonetic_lang");
        messageKeys.add("msg_audio_lang");
        messageKeys.add("msg_watchvideounlock_lang");

        // Fetches all fourteen keys in one call. A key with no stored value yields null, and the
        // branches below then fall back.
        DatabaseHelper databaseHelper = new DatabaseHelper(true);

        messages = databaseHelper.getMessages(messageKeys);

        // Each branch keeps the database text only when it is not null. Otherwise it uses an app
        // string resource or a built-in English sentence.
        if (messages.containsValue(messages.get("msg_later_lang")) && messages.get("msg_later_lang") != null) {
            laterLabel = (String) messages.get("msg_later_lang");
        } else {
            laterLabel = getResources().getString(R.string.later);
        }
        if (messages.containsValue(messages.get("msg_download_lang")) && messages.get("msg_download_lang") != null) {
            downloadLabel = (String) messages.get("msg_download_lang");
        } else {
            downloadLabel = getResources().getString(R.string.download);
        }
        if (messages.containsValue(messages.get("msg_no_lang")) && messages.get("msg_no_lang") != null) {
            noLabel = (String) messages.get("msg_no_lang");
        } else {
            noLabel = getResources().getString(R.string.no);
        }
        if (messages.containsValue(messages.get("msg_audiodownload_lang")) && messages.get("msg_audiodownload_lang") != null) {
            audioDownloadMessage = (String) messages.get("msg_audiodownload_lang");
        } else {
            audioDownloadMessage = "Download the audio pack for a refined experience!";
        }
        if (messages.containsValue(messages.get("msg_audiodownloadagain_lang")) && messages.get("msg_audiodownloadagain_lang") != null) {
            audioDownloadAgainMessage = (String) messages.get("msg_audiodownloadagain_lang");
        } else {
            audioDownloadAgainMessage = "You have already downloaded the audio! Would you like to download again?";
        }
        if (messages.containsValue(messages.get("msg_audiopack_lang")) && messages.get("msg_audiopack_lang") != null) {
            audioPackMessage = (String) messages.get("msg_audiopack_lang");
        } else {
            audioPackMessage = "Download the audio pack for a refined experience!";
        }
        if (messages.containsValue(messages.get("msg_videoonitsway_lang")) && messages.get("msg_videoonitsway_lang") != null) {
            videoOnItsWayMessage = (String) messages.get("msg_videoonitsway_lang");
        } else {
            videoOnItsWayMessage = "Video on it's way.";
        }
        if (messages.containsValue(messages.get("msg_videonotloaded_lang")) && messages.get("msg_videonotloaded_lang") != null) {
            videoNotLoadedMessage = (String) messages.get("msg_videonotloaded_lang");
        } else {
            videoNotLoadedMessage = "Ow! Video not loaded. Try again later.";
        }
        if (messages.containsValue(messages.get("msg_image_lang")) && messages.get("msg_image_lang") != null) {
            imageText = (String) messages.get("msg_image_lang");
        } else {
            imageText = "Image";
        }
        if (messages.containsValue(messages.get("msg_word_lang")) && messages.get("msg_word_lang") != null) {
            wordText = (String) messages.get("msg_word_lang");
        } else {
            wordText = "Word";
        }
        if (messages.containsValue(messages.get("msg_rendering_lang")) && messages.get("msg_rendering_lang") != null) {
            renderingText = (String) messages.get("msg_rendering_lang");
        } else {
            renderingText = "Rendering";
        }
        if (messages.containsValue(messages.get("msg_phonetic_lang")) && messages.get("msg_phonetic_lang") != null) {
            phoneticText = (String) messages.get("msg_phonetic_lang");
        } else {
            phoneticText = "Phonetic";
        }
        if (messages.containsValue(messages.get("msg_audio_lang")) && messages.get("msg_audio_lang") != null) {
            audioText = (String) messages.get("msg_audio_lang");
        } else {
            audioText = "Audio";
        }
        if (messages.containsValue(messages.get("msg_watchvideounlock_lang")) && messages.get("msg_watchvideounlock_lang") != null) {
            watchVideoUnlockMessage = (String) messages.get("msg_watchvideounlock_lang");
        } else {
            watchVideoUnlockMessage = "Watch video to unlock all words for an hour!";
        }

        // A null typeface (no fallback font chosen) makes TextView use its default font.
        imageLabel.setTypeface(typeface);
        wordLabel.setTypeface(typeface);
        renderingLabel.setTypeface(typeface);
        phoneticLabel.setTypeface(typeface);
        audioLabel.setTypeface(typeface);
        rewardedText.setTypeface(typeface);

        imageLabel.setText(imageText);
        wordLabel.setText(wordText);
        renderingLabel.setText(renderingText);
        phoneticLabel.setText(phoneticText);
        audioLabel.setText(audioText);
        rewardedText.setText(watchVideoUnlockMessage);

        // A smaller size for the rewarded text is applied only for the same five languages that
        // got a bundled font on API 22 and below; Arabic is not included.
        if (baseLanguage.equalsIgnoreCase("punjabi") && Build.VERSION.SDK_INT <= 22 || baseLanguage.equalsIgnoreCase("gujarati") && Build.VERSION.SDK_INT <= 22 || baseLanguage.equalsIgnoreCase("telugu") && Build.VERSION.SDK_INT <= 22 || baseLanguage.equalsIgnoreCase("malayalam") && Build.VERSION.SDK_INT <= 22 || baseLanguage.equalsIgnoreCase("tamil") && Build.VERSION.SDK_INT <= 22) {
            rewardedText.setTextSize(11f);
        }

        // Unless the premium-ad flag is set, each visit adds one to the stored fact counter until
        // it reaches sFactInterval. With an interval of 3, the counter goes 0, 1, 2, 3 and then
        // stops.
        if (!isPremiumAd && preferences.getInt("sp_app_fact_counter", 0) < sFactInterval) {
            System.out.println("Fact interval below");
            prefsEditor.putInt("sp_app_fact_counter", preferences.getInt("sp_app_fact_counter", 0) + 1).apply();
        }

        // Before the audio pack is downloaded, the dialog offers a download with a "later" choice.
        // After it is downloaded, it asks about downloading again with a "no" choice.
        downloadAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!preferences.getBoolean("audio_pack_downloaded", false)) {
                    AppUtils.showAudioDownloadDialog(LanguagesDetailViewActivity.this, "ENGLISH", audioDownloadMessage, downloadLabel, laterLabel);
                    return;
                }
                AppUtils.showAudioDownloadDialog(LanguagesDetailViewActivity.this, "ENGLISH", audioDownloadAgainMessage, downloadLabel, noLabel);
            }
        });

        wordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the translation direction, for example "Punjabi --> English", by
                // title-casing both language names.
                AppUtils.showToast(LanguagesDetailViewActivity.this, AppUtils.toTitleCase(baseLanguage) + " --> " + AppUtils.toTitleCase("ENGLISH"), Toast.LENGTH_SHORT);
            }
        });

        // The other column headers delegate to the word header, so every header shows the same
        // toast.
        renderingLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordLabel.performClick();
            }
        });

        phoneticLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordLabel.performClick();
            }
        });

        audioLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordLabel.performClick();
            }
        });

        // Must run last, because it reads rewardedLayout and the loaded messages and assigns
        // adapter, which onPause and onResume use.
        setupWordList();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // This passes false to the adapter on every pause, whatever isVideoUnlocked was; onResume
        // restores it. The adapter is assigned only in setupWordList, so onCreate must have
        // finished before any pause reaches this line.
        adapter.updateUnlockState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The prompt is hidden exactly while this screen gives full access (favorites, premium or
        // a video unlock), so a resume opens the words again.
        adapter.updateUnlockState(rewardedLayout.getVisibility() == View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking failures are printed and swallowed, so they can never stop the screen from
        // starting.
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).trackScreenStart("Language Detail Page", categoryName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // Tracking ends before super.onStop, mirroring the start order in onStart.
            AppUtils.getInstance(this).trackScreenEnd("Language Detail Page");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    private void setupWordList() {
        long currentTime = System.currentTimeMillis();
        // Returns the stored millisecond time of this table's last rewarded unlock as text, or
        // null if there is none.
        String prevUnlockTime = new DatabaseHelper(true).getVideoUnlockTime(tableName);
        System.out.println("Current time video: " + currentTime + ":" + prevUnlockTime);
        // Words stay unlocked for one hour after a rewarded video.
        if (prevUnlockTime != null) {

            // Example: stored 1000 and now 3601000 gives 1000 + 3600000 = 3601000, which is still
            // unlocked; at 3601001 it is locked.
            if (currentTime <= Long.parseLong(prevUnlockTime) + 3600000L) {
                isVideoUnlocked = true;
            }
        }

        // The prompt shows only when none of favorites, a live video unlock, premium-all or
        // premium-language applies. Either branch sets all three views together.
        if (!isFromFavorites && !isVideoUnlocked && !preferences.getBoolean("is_premium_all", false) && !preferences.getBoolean("is_premium_language", false)) {
            rewardedLayout.setVisibility(View.VISIBLE);
            rewardedButton.setVisibility(View.VISIBLE);
            rewardedText.setVisibility(View.VISIBLE);
        } else {
            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        }

        rewardedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardedButton.performClick();
            }
        });

        // A watched rewarded video stores the time as this table's unlock time and unlocks the words.
        rewardedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardedVideo(new Runnable() {
                    @Override
                    public void run() {
                        new DatabaseHelper(true).setVideoUnlockTime(tableName, String.valueOf(System.currentTimeMillis()));
                        adapter.updateUnlockState(true);
                        rewardedLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

        DatabaseHelper db = new DatabaseHelper(true);
        // Items of this category's table, whose term ids select the words to show.
        ArrayList<CategoryItem> categoryItems = db.getCategoryItems(tableName);
        ArrayList<Integer> catIdsList = new ArrayList<>();
        String catIds;

        // Collects the term ids in table order. An empty table gives an empty list.
        for (int i = 0; i < categoryItems.size(); i++) {
            catIdsList.add(categoryItems.get(i).getTermId());
        }

        // List.toString gives "[3, 7, 9]", and replacing both brackets with spaces leaves " 3, 7,
        // 9 " as a comma-separated id string.
        catIds = catIdsList.toString();
        catIds = catIds.replace('[', ' ');
        catIds = catIds.replace(']', ' ');

        // Favorites are fetched by the id string and hide the language menu. Normal categories are
        // fetched by name with the id list and keep the menu shown.
        if (isFromFavorites) {
            showLanguageMenu = false;
            words = DatabaseHelper.getInstance().getWordsByCategoryIds(baseLanguage, catIds);
        } else {
            showLanguageMenu = true;
            words = DatabaseHelper.getInstance().getWords(categoryName, baseLanguage, catIdsList);
        }

        // A grid with one column, which lays the words out as a single vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        wordList.setLayoutManager(layoutManager);

        // Every way of full access that hides the prompt above opens every word.
        adapter = new LanguageDetailAdapter(this, words, categoryName, baseLanguage, rewardedLayout.getVisibility() == View.GONE);
        wordList.setAdapter(adapter);

        // The audio-pack prompt appears automatically only once: on the first visit the count is
        // 0, the dialog is posted and the count becomes 1.
        int displayAudioDownloadCount = preferences.getInt("audio_pack_download_count", 0);
        if (!preferences.getBoolean("audio_pack_downloaded", false) && displayAudioDownloadCount < 1) {

            // The dialog is posted 200 ms later on this thread's looper instead of being shown
            // during setup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showAudioDownloadDialog(LanguagesDetailViewActivity.this, "ENGLISH", audioPackMessage, downloadLabel, laterLabel);
                }
            }, 200);
            // The count is saved right away, whether or not the delayed dialog ends up being seen.
            prefsEditor.putInt("audio_pack_download_count", displayAudioDownloadCount + 1).apply();
        }
    }

    private void animateRewardButton() {
        // Grows the button from its current size by 15 px in width and 5 px in height over 1600
        // ms. A repeat count of 3 plays it four times in all.
        final ViewSizeAnimation anim = new ViewSizeAnimation(rewardedButton, rewardedButton.getWidth(), rewardedButton.getHeight(), rewardedButton.getWidth() + 15, rewardedButton.getHeight() + 5);
        anim.setDuration(1600);
        anim.setRepeatCount(3);
        rewardedButton.startAnimation(anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 990 runs loginAndSyncEdubank(true, true) on RESULT_OK and otherwise clears
        // loginFailed. Request 750 only animates the reward button. Any other code is ignored.
        switch (requestCode) {
            case 990:
                if (resultCode == RESULT_OK) {

                    loginAndSyncEdubank(true, true);
                } else {
                    loginFailed = false;
                }
                break;
            case 750:

                animateRewardButton();
                break;
        }
    }
}
