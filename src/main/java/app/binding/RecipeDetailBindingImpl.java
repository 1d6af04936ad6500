/*
 * Finds the recipe detail screen's views by resource id and hands them, cast to their widget
 * types, to RecipeDetailBinding in one constructor call. The static table maps 46 ids to slots 1
 * to 46. mapBindings walks the inflated root and fills a 47-slot array, which the private
 * constructor reads slot by slot. After construction, the only state is a dirty flag guarded by
 * the instance lock: invalidateAll sets it and requests a rebind, hasPendingBindings reads it, and
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.ma.australia.travelguide.android.R;

/**
 * Binds the recipe detail layout's views by id. No values are pushed into them, so a rebind only
 * clears the pending flag.
 */
public class RecipeDetailBindingImpl extends RecipeDetailBinding{

    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 is left out because slot 0 of the bindings array holds the root layout. Indices
        // must be unique and below 47, the size passed to mapBindings. A repeated index lets the
        // later view overwrite the earlier one's slot.
        sViewsWithIds = new SparseIntArray();
        // Each slot number here appears once in the private constructor's cast list. For example,
        // eduBank at 14 is cast to CircleButton and becomes favouriteImage.
        sViewsWithIds.put(R.id.main_coordinator_layout, 1);
        sViewsWithIds.put(R.id.appBar, 2);
        sViewsWithIds.put(R.id.collapsing_toolbar, 3);
        sViewsWithIds.put(R.id.custom_toolbar, 4);
        sViewsWithIds.put(R.id.toolbar_title, 5);
        sViewsWithIds.put(R.id.share_layout, 6);
        // Slots 6 to 8 make up the share row: share_layout becomes shareButton as a LinearLayout,
        // share_image_view becomes shareImageView and share_text becomes shareText.
        sViewsWithIds.put(R.id.share_image_view, 7);
        sViewsWithIds.put(R.id.share_text, 8);
        sViewsWithIds.put(R.id.recipe_image, 9);
        sViewsWithIds.put(R.id.recipe_name_layout, 10);
        sViewsWithIds.put(R.id.recipe_name, 11);
        sViewsWithIds.put(R.id.recipe_rating, 12);
        // nutrition at 13 is cast to ImageView and stored as nutrientsButton.
        sViewsWithIds.put(R.id.nutrition, 13);
        sViewsWithIds.put(R.id.eduBank, 14);
        sViewsWithIds.put(R.id.serving_image, 15);
        sViewsWithIds.put(R.id.title_serving, 16);
        // serving_count at 17 is a TextView passed as ratingCountText. Likewise, total_time at 20
        // goes to descriptionText.
        sViewsWithIds.put(R.id.serving_count, 17);
        sViewsWithIds.put(R.id.time_image, 18);
        sViewsWithIds.put(R.id.title_time, 19);
        sViewsWithIds.put(R.id.total_time, 20);
        sViewsWithIds.put(R.id.time_unit, 21);
        sViewsWithIds.put(R.id.ingredients_recycler_view, 22);
        sViewsWithIds.put(R.id.method_title, 23);
        sViewsWithIds.put(R.id.method_text, 24);
        // Slots 25 to 32 form the review block. tv_review_heading goes to reviewHeader,
        // user_review_detail_layout to reviewLayout, and user_review_rating, cast to RatingBar, to
        // reviewRating.
        sViewsWithIds.put(R.id.tv_review_heading, 25);
        sViewsWithIds.put(R.id.user_review_detail_layout, 26);
        sViewsWithIds.put(R.id.review_user_image_layout, 27);
        sViewsWithIds.put(R.id.iv_review_user_image, 28);
        sViewsWithIds.put(R.id.review_detail_user_layout, 29);
        sViewsWithIds.put(R.id.tv_review_user_name, 30);
        sViewsWithIds.put(R.id.tv_review_date, 31);
        sViewsWithIds.put(R.id.user_review_rating, 32);
        sViewsWithIds.put(R.id.description_layout_main, 33);
        sViewsWithIds.put(R.id.review_description_layout, 34);
        sViewsWithIds.put(R.id.tv_review_description, 35);
        // view_all_reviews_layout at 36 becomes feedbackButton. The write_review pair at 38 and 39
        // become writeReviewLayout and reviewButton.
        sViewsWithIds.put(R.id.view_all_reviews_layout, 36);
        sViewsWithIds.put(R.id.tv_view_all_reviews, 37);
        sViewsWithIds.put(R.id.write_review_layout_main, 38);
        sViewsWithIds.put(R.id.write_review_inner_layout, 39);
        sViewsWithIds.put(R.id.tv_write_review, 40);
        // login_for_review_layout_main at 41 becomes noReviewLayout, and the inner layout at 42
        // becomes addReviewButton.
        sViewsWithIds.put(R.id.login_for_review_layout_main, 41);
        sViewsWithIds.put(R.id.login_for_review_inner_layout, 42);
        sViewsWithIds.put(R.id.tv_login_for_review, 43);
        sViewsWithIds.put(R.id.bannerAdHeightLayout, 44);
        sViewsWithIds.put(R.id.ad_separator, 45);
        // adViewLayout at 46 is the top slot, which is why the array size is 47. A new id would
        // take 47 and need a size of 48.
        sViewsWithIds.put(R.id.adViewLayout, 46);
    }

    // -1 marks every binding dirty until the first execution
    private long mDirtyFlags = -1L;

    /**
     * 47 slots are the 46 mapped ids plus the root at index 0. The null means there are no
     * included layouts to map.
     */
    public RecipeDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, null, sViewsWithIds));
    }
    /**
     * Arguments follow the base constructor's parameter order, not index order. Each cast must
     * match the view type declared in the layout, or construction throws ClassCastException. A
     * view absent from the layout arrives as null.
     */
    private RecipeDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The super call has to come first, so the root tag and the dirty flag are handled only
        // after every field is assigned. For example, slot 0 becomes rootLayout, which the next
        // step uses.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[45]
            , (android.widget.LinearLayout) bindings[46]
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[44]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.LinearLayout) bindings[33]
            , (com.seltavik.cg.widgets.CircleButton) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[41]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.RatingBar) bindings[12]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[40]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.RatingBar) bindings[32]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[38]
            );
        // The root's tag is cleared before setRootTag attaches this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts the binding dirty so the first rebind pass runs executeBindings.
        invalidateAll();
    }

    /**
     * Any nonzero flag counts as pending, including the initial -1. The flag is read under the
     * same lock its writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when the flag read under the lock was 0.
        return false;
    }
    /**
     * Only bit 0 is used. The flag is set before requestRebind so a rebind that runs right away
     * sees pending work, and the request is made outside the lock.
     */
    public void invalidateAll() {
        synchronized(this) {
                // Setting 1 instead of -1 gives the same pending result, because
                // hasPendingBindings only checks for a nonzero value.
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind. Clearing the flag ends the pending state until the next
        // invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
