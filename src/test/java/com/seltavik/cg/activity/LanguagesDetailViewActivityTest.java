/*
 * Robolectric tests open the phrase list from the home screen's "Phrases" tile and check what it
 * shows from the local database and the "myPref" shared preferences. Each test first seeds rows in
 * the category_localized, message or video_unlock tables, or preference flags. It then opens the
 * screen through openPhrases and reads the visible rows through rows(). Rows are compared as
 * "word|rendering|phonetic" strings, so a locked word shows with two empty fields, as in
 * "G'day||". The rewarded-video, premium and audio-pack tests together cover which words are open
 * and how the audio button behaves before and after the pack exists.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.ma.australia.travelguide.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LanguagesDetailViewActivityTest {

    @Before
    public void signInAsGuest() {
        // Runs before every test, so each screen is opened with a signed-in user; the sign-in task
        // is not awaited here. DatabaseHelper.appContext gets the Robolectric application so the
        // static helper has a context before any query or launch in the test.
        FirebaseAuth.getInstance().signInAnonymously();
        DatabaseHelper.appContext = RuntimeEnvironment.getApplication();
    }

    private static LanguagesDetailViewActivity openPhrases() {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        // Both casts fail with ClassCastException if the launch or the tap lands on a different
        // screen, which makes a wrong route fail loudly.
        return (LanguagesDetailViewActivity) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "Phrases");
    }

    private static String text(View view) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is missing from the row.
        return ((TextView) view).getText().toString();
    }

    /** Each shown row as "word|rendering|phonetic". */
    private static List<String> rows(LanguagesDetailViewActivity screen) {
        RecyclerView list = screen.findViewById(R.id.lstView_Detail);
        List<String> rows = new ArrayList<>();
        // Only children currently attached to the RecyclerView are read, so rows scrolled off
        // screen never appear. Tests that index up to 5 rely on at least six rows being laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row.findViewById(R.id.word_text)) + "|" + text(row.findViewById(R.id.word_rendering)) + "|" + text(row.findViewById(R.id.word_phonetic)));
        }
        return rows;
    }

    @Test
    public void showsTheLocalizedTitleAndTheWordsWithTheFreeOnesOpen() {
        // The stored name is upper case while the assertion expects "Aussie Phrases", so the shown
        // title is not the raw stored value.
        ActivityHomeNewTest.db().execSQL("INSERT INTO category_localized (language, category_name, name) VALUES (?, ?, ?)",
                new Object[]{"english", "Phrases", "AUSSIE PHRASES"});

        LanguagesDetailViewActivity screen = openPhrases();

        assertEquals("Aussie Phrases", text(screen.findViewById(R.id.toolbar_title)));
        // The first five rows are open words with all three fields. The sixth, "G'day", has empty
        // rendering and phonetic, which is how a locked word appears. subList(0, 6) throws if
        // fewer than six rows are attached.
        assertEquals(List.of("Brekkie|Breakfast|BREK-ee", "Cuppa|Cup of tea|KUP-uh", "Snag|Sausage|SNAG",
                "Barbie|Barbecue|BAR-bee", "Stubby|Small bottle of beer|STUB-ee", "G'day||"),
                rows(screen).subList(0, 6));
    }

    @Test
    public void headerLabelsComeFromStoredMessagesOrDefaults() {
        // Only the word-column label is stored, so that header reads "Slang" and every other
        // header keeps its default. The title stays "Phrases" because this test adds no
        // category_localized row.
        ActivityHomeNewTest.db().execSQL("INSERT INTO message (msg_key, text) VALUES (?, ?)", new Object[]{"msg_word_lang", "Slang"});

        LanguagesDetailViewActivity screen = openPhrases();

        assertEquals("Phrases", text(screen.findViewById(R.id.toolbar_title)));
        assertEquals(List.of("Image", "Slang", "Rendering", "Phonetic", "Audio",
                "Watch video to unlock all words for an hour!"),
                List.of(text(screen.findViewById(R.id.txtImage)), text(screen.findViewById(R.id.txtWord)), text(screen.findViewById(R.id.txtRendering)),
                        text(screen.findViewById(R.id.txtPhonetic)), text(screen.findViewById(R.id.txtAudio)), text(screen.findViewById(R.id.rewardedTxt))));
    }

    @Test
    public void aRewardedVideoUnlocksTheWordsForAnHour() {
        LanguagesDetailViewActivity screen = openPhrases();
        // Index 5 is the first locked word in this list, so it is the probe for every unlock check
        // below.
        assertEquals("G'day||", rows(screen).get(5));

        screen.findViewById(R.id.rewardedTxt).performClick();
        AppRun.settle();
        assertEquals("G'day|Hello|guh-DAY", rows(screen).get(5));
        assertEquals(View.GONE, screen.findViewById(R.id.rewardedLayout).getVisibility());
        // A pause and resume must not relock the word, so the unlock has to outlive the activity's
        // visible lifecycle.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        AppRun.settle();
        assertEquals("G'day|Hello|guh-DAY", rows(screen).get(5));

        // A newly opened screen must read the unlock again, which shows it is stored past the
        // activity that earned it.
        screen = openPhrases();
        assertEquals(View.GONE, screen.findViewById(R.id.rewardedLayout).getVisibility());
        assertEquals("G'day|Hello|guh-DAY", rows(screen).get(5));

        // Moves every stored unlock_time back by 3,600,001 ms, one millisecond past an hour. The
        // CAST turns the value into an integer before subtracting. The next screen shows the
        // reward banner again and relocks "G'day", so an unlock older than an hour counts as
        // expired.
        ActivityHomeNewTest.db().execSQL("UPDATE video_unlock SET unlock_time = CAST(unlock_time AS INTEGER) - 3600001");
        screen = openPhrases();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rewardedLayout).getVisibility());
        assertEquals("G'day||", rows(screen).get(5));
    }

    @Test
    public void premiumOpensEveryWord() {
        // commit writes synchronously, so the premium flag is in place before the screen reads it
        // during launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_premium_language", true).commit();

        LanguagesDetailViewActivity screen = openPhrases();

        assertEquals(View.GONE, screen.findViewById(R.id.rewardedLayout).getVisibility());
        assertEquals("G'day|Hello|guh-DAY", rows(screen).get(5));
    }

    private static void assertDialog(String message, String decline) {
        // Positive text is always "Download", while the negative label depends on whether the pack
        // was already downloaded. Dismissing leaves no dialog open for the next step.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals("Download", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(decline, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void theAudioButtonOffersTheDownloadWithItsTexts() {
        LanguagesDetailViewActivity screen = openPhrases();
        // The download offer appears by itself after opening, with no tap; the 200 passed to
        // AppRun.idleFor is what lets it show.
        AppRun.idleFor(200);
        assertDialog("Download the audio pack for a refined experience!", "Later");

        screen.findViewById(R.id.download_audio).performClick();
        assertDialog("Download the audio pack for a refined experience!", "Later");

        // With audio_pack_downloaded set, the same button asks about downloading again and
        // declines with "No" instead of "Later".
        screen.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("audio_pack_downloaded", true).commit();
        screen.findViewById(R.id.download_audio).performClick();
        assertDialog("You have already downloaded the audio! Would you like to download again?", "No");
    }

    @Test
    public void theAudioPackDownloadsThenAWordPlaysItsRecording() {
        ActivityHomeNew home = (ActivityHomeNew) AppRun.launch();
        // Opens "Words" rather than "Phrases" because its first row, "Arvo", is an open word with
        // an audio button to tap.
        LanguagesDetailViewActivity screen = (LanguagesDetailViewActivity) ActivityHomeNewTest.tap(home, home.binding.homeRecyclerView, "Words");
        AppRun.idleFor(200);
        // Closes the automatic download offer so the later getLatestAlertDialog call returns the
        // dialog raised by the audio tap.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        RecyclerView list = screen.findViewById(R.id.lstView_Detail);
        assertEquals("Arvo|Afternoon|AR-voh", rows(screen).get(0));
        View audio = list.getChildAt(0).findViewById(R.id.word_audio);

        // Without the pack, tapping a word's audio raises the download offer. Accepting it and
        // settling must set audio_pack_downloaded.
        audio.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        assertTrue(screen.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("audio_pack_downloaded", false));
        // ShadowMediaPlayer only accepts data sources with registered media info, so the expected
        // file path is registered first. The create listener records every player made after this
        // point. The second tap must then start a player on files/audio/english/arvo.wav.
        DataSource recording = DataSource.toDataSource(new File(screen.getFilesDir(), "audio/english/arvo.wav").getPath());
        ShadowMediaPlayer.addMediaInfo(recording, new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        audio.performClick();
        assertEquals(recording, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aHeaderTapShowsTheLanguageDirection() {
        // With "hindi" as the base language, tapping a column header toasts the direction from
        // base language to English.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("base_lang_selected", "hindi").commit();
        LanguagesDetailViewActivity screen = openPhrases();

        screen.findViewById(R.id.txtPhonetic).performClick();

        assertEquals("Hindi --> English", ShadowToast.getTextOfLatestToast());
    }
}
