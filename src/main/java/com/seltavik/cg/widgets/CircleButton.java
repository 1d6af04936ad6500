/*
 * Turns an image view into a round button. When inflated, it puts a filled oval in the theme's
 * accent colour behind the icon and makes the view clickable.
 */
package com.seltavik.cg.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ma.australia.travelguide.android.R;

/**
 * A round image button: its icon on a filled circle in the accent colour.
 */
public class CircleButton extends AppCompatImageView {
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(context.getResources().getColor(R.color.colorAccent, context.getTheme()));
        // The oval fills the view's bounds, so the button is a circle only when the view is laid
        // out square.
        setBackground(circle);
        setClickable(true);
    }
}
