/*
 * Holds the login screen's views as public final fields for direct use. They are the buttons for
 * each way in, the sync and review progress views with their status texts, and the welcome and
 * skip-hint areas. A subclass finds these views in the root and passes them in constructor order,
 * and the fields are never reassigned. No variables or observable fields exist, so setVariable and
 * onFieldChange always return false and nothing is bound from data.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the login layout's binding: the views of login_activity, named by their role on the
 * login screen.
 */
public abstract class LoginBinding extends ViewDataBinding {
    public final Button homeButton;
    public final Button guestLoginButton;
    public final Button emailLoginButton;
    public final RelativeLayout edubankLayout;
    public final ImageView foodIcon;
    public final ImageView syncDoneImage;
    public final ImageView ivReviewsSynced;
    public final LinearLayout llLogin;
    public final RelativeLayout syncLayout;
    public final RelativeLayout loginLayout;
    /**
     * skipButton is a TextView, not a Button, so it takes taps through a click listener like any
     * other view.
     */
    public final TextView skipButton;
    public final RelativeLayout skipHintView;
    public final RelativeLayout mainParentLayout;
    public final LinearLayout orLl;
    /**
     * These are three separate ProgressBar fields, and progressLayout is a ProgressBar too, not a
     * layout.
     */
    public final ProgressBar syncProgressBar;
    public final ProgressBar progressLayout;
    public final ProgressBar pbReviews;
    public final RelativeLayout reviewLayout;
    public final ScrollView scrollView;
    /**
     * separator is typed as a plain View, so a view of any type with that id fits.
     */
    public final View separator;
    public final TextView placesCountText;
    public final TextView tvOr;
    public final TextView syncStatusText;
    public final TextView tvSyncReview;
    public final TextView welcomeText;
    public final TextView bylineText;
    public final RelativeLayout welcomeTitle1Ll;

    /**
     * The 27 views must arrive in parameter order. Swapping two parameters of the same type still
     * compiles and binds the wrong view to each field.
     */
    protected LoginBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            Button homeButton, Button guestLoginButton, Button emailLoginButton,
            RelativeLayout edubankLayout, ImageView foodIcon, ImageView syncDoneImage,
            ImageView ivReviewsSynced, LinearLayout llLogin, RelativeLayout syncLayout,
            RelativeLayout loginLayout, TextView skipButton, RelativeLayout skipHintView,
            RelativeLayout mainParentLayout, LinearLayout orLl, ProgressBar syncProgressBar,
            ProgressBar progressLayout, ProgressBar pbReviews, RelativeLayout reviewLayout,
            ScrollView scrollView, View separator, TextView placesCountText, TextView tvOr,
            TextView syncStatusText, TextView tvSyncReview, TextView welcomeText,
            TextView bylineText, RelativeLayout welcomeTitle1Ll) {
        // localFieldCount is passed on to ViewDataBinding unchanged.
        super(bindingComponent, root, localFieldCount);
        this.homeButton = homeButton;
        this.guestLoginButton = guestLoginButton;
        this.emailLoginButton = emailLoginButton;
        this.edubankLayout = edubankLayout;
        this.foodIcon = foodIcon;
        this.syncDoneImage = syncDoneImage;
        this.ivReviewsSynced = ivReviewsSynced;
        this.llLogin = llLogin;
        this.syncLayout = syncLayout;
        this.loginLayout = loginLayout;
        this.skipButton = skipButton;
        this.skipHintView = skipHintView;
        this.mainParentLayout = mainParentLayout;
        this.orLl = orLl;
        this.syncProgressBar = syncProgressBar;
        this.progressLayout = progressLayout;
        this.pbReviews = pbReviews;
        this.reviewLayout = reviewLayout;
        this.scrollView = scrollView;
        this.separator = separator;
        this.placesCountText = placesCountText;
        this.tvOr = tvOr;
        this.syncStatusText = syncStatusText;
        this.tvSyncReview = tvSyncReview;
        this.welcomeText = welcomeText;
        this.bylineText = bylineText;
        this.welcomeTitle1Ll = welcomeTitle1Ll;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is unknown to this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field exists, so no change ever requests a rebind.
        return false;
    }
}
