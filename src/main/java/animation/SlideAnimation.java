/*
 * Animates a view's layout size one frame at a time. Each frame interpolates linearly between the
 * start and end sizes, writes the result into the view's existing layout params and requests a new
 * layout.
 */
package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view's size from one width and height to another by changing its layout size; a width
 * of 0 at both ends leaves the width as it is. grow tells whether the view gets larger.
 */
public class SlideAnimation extends Animation {
    private final View view;
    private final float fromWidth;
    private final float fromHeight;
    private final float toWidth;
    private final float toHeight;

    public SlideAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight, boolean grow) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Width is left alone only when both ends are 0, so a caller that animates only the height
        // passes 0 for both widths.
        if (fromWidth != 0 || toWidth != 0) {
            view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        // The height grows linearly: from 0 to 200, interpolatedTime 0.5 gives 100. The int cast
        // truncates, so 0 to 3 at 0.5 gives 1.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }
}
