/*
 * Builds one TextView per section of the RecyclerView's SectionIndexer adapter, stacked vertically
 * and centred. Each letter's click jumps the list to the position the indexer gives for that
 * section. The letters are a snapshot taken in setRecyclerView, so a change in the adapter's
 * sections needs another call.
 */
package com.seltavik.cg.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A column of the list's section letters beside a RecyclerView whose adapter is a
 * SectionIndexer; tapping a letter scrolls the list to the first row of that section.
 */
public class FastScroller extends LinearLayout {
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The RecyclerView must already have its adapter, and that adapter must implement
     * SectionIndexer.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        // Clearing first makes a repeated call rebuild the letters rather than add a second set.
        removeAllViews();
        SectionIndexer indexer = (SectionIndexer) recyclerView.getAdapter();
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // A final copy of the index, since the click lambda cannot capture the changing loop
            // variable.
            final int section = i;
            TextView letter = new TextView(getContext());
            letter.setText(String.valueOf(sections[i]));
            // Padding is given in pixels, not dp, so the letters look smaller on denser screens.
            letter.setPadding(8, 4, 8, 4);
            // scrollToPosition jumps straight to the row without animating.
            letter.setOnClickListener(v -> recyclerView.scrollToPosition(indexer.getPositionForSection(section)));
            addView(letter);
        }
    }
}
