/*
 * A custom Animation that writes an interpolated width and height into the view's layout params on
 * each frame and asks for a new layout, so neighbouring views move with it. Each size is animated
 * on its own.
 */
package com.seltavik.cg.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's laid-out width and height from one size to another.
 */
public class ViewSizeAnimation extends Animation {
    private final View view;
    private final int fromWidth;
    private final int fromHeight;
    private final int toWidth;
    private final int toHeight;

    public ViewSizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 100 to 300 at interpolated time 0.25 gives 100 + 200 * 0.25 = 150; the
        // cast truncates toward zero.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // Changing the params alone does not lay the view out again; this call makes the new size
        // take effect.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework the animation changes the view's bounds.
        return true;
    }
}
