/*
 * Holds final references to the 47 views of the recipe detail screen. These cover the collapsing
 * app bar and toolbar, the recipe image, title and rating, the servings and time rows, the
 * ingredient list, the method text, a review block with login and write-review prompts, and the
 * sharing and ad slots. RecipeDetailBindingImpl looks the views up through its id table and passes
 * them in once; screen code then reads the fields. Several field names differ from the ids they
 * hold, so the Impl's cast order, not the field name, shows which view a field holds.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Base of RecipeDetailBindingImpl: the views of its layout, by id, under the names the recipe screen
 * reads (the favourite button is eduBank, the ingredient list ingredients_recycler_view, servings
 * serving_count, the time total_time and the method method_text).
 */
public abstract class RecipeDetailBinding extends ViewDataBinding {
    /**
     * Holds the ad_separator view from slot 45, typed as plain View.
     */
    public final View snackbarAnchor;
    public final LinearLayout adViewLayout;
    public final AppBarLayout appBar;
    public final LinearLayout bannerAdHeightLayout;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Toolbar toolbar;
    /**
     * Holds description_layout_main from slot 33.
     */
    public final LinearLayout commentLayout;
    public final CircleButton favouriteImage;
    public final RecyclerView ingredientsRecycler;
    /**
     * Holds iv_review_user_image from slot 28.
     */
    public final ImageView userImage;
    /**
     * Holds login_for_review_inner_layout from slot 42. The next field, noReviewLayout, holds
     * login_for_review_layout_main from slot 41.
     */
    public final LinearLayout addReviewButton;
    public final LinearLayout noReviewLayout;
    public final CoordinatorLayout mainCoordinatorLayout;
    public final RelativeLayout rootLayout;
    /**
     * The method_text view from slot 24 is held here, beside methodTitle from slot 23.
     */
    public final TextView detailsText;
    public final TextView methodTitle;
    /**
     * Holds the nutrition view from slot 13.
     */
    public final ImageView nutrientsButton;
    public final ImageView recipeImage;
    public final TextView recipeTitle;
    public final LinearLayout recipeNameLayout;
    public final RatingBar recipeRating;
    /**
     * Holds review_description_layout from slot 34.
     */
    public final LinearLayout commentBubble;
    public final LinearLayout reviewDetailUserLayout;
    public final RelativeLayout reviewUserImageLayout;
    /**
     * The serving_count TextView from slot 17 lands in this field.
     */
    public final TextView ratingCountText;
    public final ImageView servingImage;
    public final ImageView shareImageView;
    /**
     * Holds share_layout from slot 6, a LinearLayout.
     */
    public final LinearLayout shareButton;
    public final TextView shareText;
    public final ImageView timeImage;
    public final TextView timeUnit;
    public final TextView titleServing;
    public final TextView titleTime;
    public final TextView toolbarTitle;
    /**
     * The total_time TextView from slot 20 lands in this field.
     */
    public final TextView descriptionText;
    public final TextView tvLoginForReview;
    public final TextView reviewDate;
    public final TextView reviewComment;
    public final TextView reviewHeader;
    public final TextView reviewerName;
    public final TextView tvViewAllReviews;
    public final TextView tvWriteReview;
    /**
     * Holds user_review_detail_layout from slot 26. The next field, reviewRating, holds
     * user_review_rating from slot 32.
     */
    public final LinearLayout reviewLayout;
    public final RatingBar reviewRating;
    /**
     * Holds view_all_reviews_layout from slot 36, which sits next to tvViewAllReviews from slot
     * 37.
     */
    public final LinearLayout feedbackButton;
    /**
     * Holds write_review_inner_layout from slot 39. writeReviewLayout below holds
     * write_review_layout_main from slot 38.
     */
    public final LinearLayout reviewButton;
    public final LinearLayout writeReviewLayout;

    /**
     * RecipeDetailBindingImpl's cast list follows the order of these 47 parameters. Seventeen of
     * them are TextViews, so swapping two of those compiles silently and shows text in the wrong
     * place.
     */
    protected RecipeDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            View snackbarAnchor,
            LinearLayout adViewLayout,
            AppBarLayout appBar,
            LinearLayout bannerAdHeightLayout,
            CollapsingToolbarLayout collapsingToolbar,
            Toolbar toolbar,
            LinearLayout commentLayout,
            CircleButton favouriteImage,
            RecyclerView ingredientsRecycler,
            ImageView userImage,
            LinearLayout addReviewButton,
            LinearLayout noReviewLayout,
            CoordinatorLayout mainCoordinatorLayout,
            RelativeLayout rootLayout,
            TextView detailsText,
            TextView methodTitle,
            ImageView nutrientsButton,
            ImageView recipeImage,
            TextView recipeTitle,
            LinearLayout recipeNameLayout,
            RatingBar recipeRating,
            LinearLayout commentBubble,
            LinearLayout reviewDetailUserLayout,
            RelativeLayout reviewUserImageLayout,
            TextView ratingCountText,
            ImageView servingImage,
            ImageView shareImageView,
            LinearLayout shareButton,
            TextView shareText,
            ImageView timeImage,
            TextView timeUnit,
            TextView titleServing,
            TextView titleTime,
            TextView toolbarTitle,
            TextView descriptionText,
            TextView tvLoginForReview,
            TextView reviewDate,
            TextView reviewComment,
            TextView reviewHeader,
            TextView reviewerName,
            TextView tvViewAllReviews,
            TextView tvWriteReview,
            LinearLayout reviewLayout,
            RatingBar reviewRating,
            LinearLayout feedbackButton,
            LinearLayout reviewButton,
            LinearLayout writeReviewLayout) {
        // RecipeDetailBindingImpl passes 0 here, so the base class watches no observable fields.
        super(bindingComponent, root, localFieldCount);
        this.snackbarAnchor = snackbarAnchor;
        this.adViewLayout = adViewLayout;
        this.appBar = appBar;
        this.bannerAdHeightLayout = bannerAdHeightLayout;
        this.collapsingToolbar = collapsingToolbar;
        this.toolbar = toolbar;
        this.commentLayout = commentLayout;
        this.favouriteImage = favouriteImage;
        this.ingredientsRecycler = ingredientsRecycler;
        this.userImage = userImage;
        this.addReviewButton = addReviewButton;
        this.noReviewLayout = noReviewLayout;
        this.mainCoordinatorLayout = mainCoordinatorLayout;
        this.rootLayout = rootLayout;
        this.detailsText = detailsText;
        this.methodTitle = methodTitle;
        this.nutrientsButton = nutrientsButton;
        this.recipeImage = recipeImage;
        this.recipeTitle = recipeTitle;
        this.recipeNameLayout = recipeNameLayout;
        this.recipeRating = recipeRating;
        this.commentBubble = commentBubble;
        this.reviewDetailUserLayout = reviewDetailUserLayout;
        this.reviewUserImageLayout = reviewUserImageLayout;
        this.ratingCountText = ratingCountText;
        this.servingImage = servingImage;
        this.shareImageView = shareImageView;
        this.shareButton = shareButton;
        this.shareText = shareText;
        this.timeImage = timeImage;
        this.timeUnit = timeUnit;
        this.titleServing = titleServing;
        this.titleTime = titleTime;
        this.toolbarTitle = toolbarTitle;
        this.descriptionText = descriptionText;
        this.tvLoginForReview = tvLoginForReview;
        this.reviewDate = reviewDate;
        this.reviewComment = reviewComment;
        this.reviewHeader = reviewHeader;
        this.reviewerName = reviewerName;
        this.tvViewAllReviews = tvViewAllReviews;
        this.tvWriteReview = tvWriteReview;
        this.reviewLayout = reviewLayout;
        this.reviewRating = reviewRating;
        this.feedbackButton = feedbackButton;
        this.reviewButton = reviewButton;
        this.writeReviewLayout = writeReviewLayout;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Rejects every variable id, since the layout binds none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
