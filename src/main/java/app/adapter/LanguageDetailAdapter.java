/*
 * Shows a category's Word objects and locks the rows past the free count. onBindViewHolder decides
 * for each row whether it is open, then fills or blanks its views. updateUnlockState redraws every
 * row when the lock changes. The context must be a HomeActivity, since images load through it, and
 * its layout must hold a download_audio view.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.australia.travelguide.android.R;
import com.seltavik.cg.activity.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import model.Word;
import util.AppConstants;
import util.AppUtils;

/**
 * A language category's words, one row each: image, word, rendering, phonetic and the audio control,
 * which plays the word's recording from the audio pack, or offers the pack before it is downloaded.
 * Past the first FREE_WORDS, a row shows only its word until the list is unlocked.
 */
public class LanguageDetailAdapter extends RecyclerView.Adapter<LanguageDetailAdapter.WordViewHolder> {
    /**
     * With 5 free words, positions 0 to 4 are always open, and position 5 onward opens only when
     * the list is unlocked.
     */
    static final int FREE_WORDS = 5;

    private final Context context;
    private final List words;
    private boolean unlocked;

    /** The category and base language are those the words were read for. */
    public LanguageDetailAdapter(Context context, List words, String catName, String baseLang, boolean unlocked) {
        this.context = context;
        this.words = words;
        this.unlocked = unlocked;
    }

    /** Locks or unlocks the words past the free ones. */
    public void updateUnlockState(boolean unlocked) {
        this.unlocked = unlocked;
        // Every row depends on the flag, so the whole list is rebound.
        notifyDataSetChanged();
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordViewHolder(LayoutInflater.from(context).inflate(R.layout.language_word_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        Word word = (Word) words.get(position);
        // While locked, position 4 is open and position 5 is not. A closed row blanks its
        // rendering and phonetic, hides the audio control and is drawn at half opacity.
        boolean open = unlocked || position < FREE_WORDS;
        ((HomeActivity) context).loadCategoryImage(context, holder.image, word.image,
                AppConstants.imageBasePath + "/language/" + word.image, false);
        holder.word.setText(word.word);
        holder.rendering.setText(open ? word.rendering : "");
        holder.phonetic.setText(open ? word.phonetic : "");
        // INVISIBLE keeps the row's layout the same whether the control shows or not. A word with
        // no audioName never shows it.
        holder.audio.setVisibility(open && word.audioName != null ? View.VISIBLE : View.INVISIBLE);
        // The file is looked up under "ENGLISH" when the control is tapped, not when the row is
        // bound.
        holder.audio.setOnClickListener(view -> play(AppUtils.getAudioFile(context, "ENGLISH", word.audioName)));
        holder.itemView.setAlpha(open ? 1f : 0.5f);
    }

    private void play(File recording) {
        if (!recording.exists()) {
            ((Activity) context).findViewById(R.id.download_audio).performClick();
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // Each tap makes a new player, which frees itself when playback ends and also on a read
        // failure below.
        player.setOnCompletionListener(MediaPlayer::release);
        try {
            player.setDataSource(recording.getPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
        }
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class WordViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView word;
        final TextView rendering;
        final TextView phonetic;
        final ImageView audio;

        WordViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.word_image);
            word = view.findViewById(R.id.word_text);
            rendering = view.findViewById(R.id.word_rendering);
            phonetic = view.findViewById(R.id.word_phonetic);
            audio = view.findViewById(R.id.word_audio);
        }
    }
}
