/*
 * An AutoCompleteTextView that drops the minimum-length check which normally gates filtering, so
 * suggestions are offered for input of any length.
 */
package com.seltavik.cg.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** A text field whose suggestions show even while it is empty, so a focused field lists them all. */
public class ExtendedAutoCompleteTextView extends AutoCompleteTextView {
    public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        // True for every text, empty included, so the field filters and shows its drop-down
        // without waiting for a threshold count of typed characters.
        return true;
    }
}
