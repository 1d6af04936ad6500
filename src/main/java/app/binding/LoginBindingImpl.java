/*
 * Maps the login screen's 27 id'd views and its root into an array with mapBindings, then hands
 * them, cast to their widget types, to the LoginBinding constructor so screen code can use them as
 * typed references. The public constructor builds the array and the private one consumes it. A
 * single dirty flag, guarded by the instance lock, is set by invalidateAll, read by
 * hasPendingBindings and cleared by executeBindings. Since the layout has no variables, a rebind
 * changes nothing on screen and only resets that flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.ma.australia.travelguide.android.R;

/**
 * Binds the login layout's views by id. No values are set on them.
 */
public class LoginBindingImpl extends LoginBinding{

    /**
     * Holds the root because bindings[0] is not handed to the base constructor.
     */
    private final android.widget.LinearLayout mboundView0;

    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so ids start at 1. Each index must be unique and below 28.
        sViewsWithIds = new SparseIntArray();
        // Each index here is a position in the bindings array and must match the cast in the
        // private constructor. For example, login_skip at 2 is read back as a TextView, so
        // changing either side alone breaks construction.
        sViewsWithIds.put(R.id.login_skip_ll, 1);
        sViewsWithIds.put(R.id.login_skip, 2);
        sViewsWithIds.put(R.id.main_parent_layout, 3);
        sViewsWithIds.put(R.id.food_icon, 4);
        sViewsWithIds.put(R.id.welcome_title1_ll, 5);
        sViewsWithIds.put(R.id.tv_welcome_note, 6);
        sViewsWithIds.put(R.id.welcome_title1, 7);
        sViewsWithIds.put(R.id.tv_dummy_text, 8);
        sViewsWithIds.put(R.id.scroll_view, 9);
        sViewsWithIds.put(R.id.login_layout, 10);
        sViewsWithIds.put(R.id.ll_login, 11);
        sViewsWithIds.put(R.id.button_login_now, 12);
        sViewsWithIds.put(R.id.button_create_account, 13);
        sViewsWithIds.put(R.id.or_ll, 14);
        sViewsWithIds.put(R.id.tv_or, 15);
        sViewsWithIds.put(R.id.button_guest_login, 16);
        sViewsWithIds.put(R.id.ll_sync_layout, 17);
        sViewsWithIds.put(R.id.review_layout, 18);
        sViewsWithIds.put(R.id.tv_sync_review, 19);
        sViewsWithIds.put(R.id.pb_reviews, 20);
        sViewsWithIds.put(R.id.iv_reviews_synced, 21);
        sViewsWithIds.put(R.id.edubank_layout, 22);
        sViewsWithIds.put(R.id.tv_sync_edubank, 23);
        sViewsWithIds.put(R.id.pb_edubank, 24);
        sViewsWithIds.put(R.id.iv_edubank_synced, 25);
        sViewsWithIds.put(R.id.pb_guest_login_sync, 26);
        // Index 27 is the highest slot, which is why mapBindings is given a size of 28. Adding an
        // id means taking slot 28 and raising that size to 29.
        sViewsWithIds.put(R.id.separator, 27);
    }

    // -1 marks every binding dirty until the first execution
    private long mDirtyFlags = -1L;

    public LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 28 slots are the 27 ids plus the root. The null means no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, null, sViewsWithIds));
    }
    /**
     * Every slot from 1 to 27 goes to the base exactly once, so the base receives 27 views. Slot 0
     * is read only after the super call returns.
     */
    private LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the base constructor, not the indices. The three ProgressBar casts
        // (24, 26, 20) and the ScrollView cast (9) fail with ClassCastException if the layout uses
        // other types.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[12]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.ProgressBar) bindings[24]
            , (android.widget.ProgressBar) bindings[26]
            , (android.widget.ProgressBar) bindings[20]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.ScrollView) bindings[9]
            , (android.view.View) bindings[27]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[5]
            );
        // The tag is cleared before setRootTag attaches this binding to the root view.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidateAll sets the flag to 1 and asks for a rebind, so the first rebind pass runs
        // executeBindings.
        invalidateAll();
    }

    /**
     * Pending while the flag is nonzero. It starts at -1 and becomes 1 after the constructor's
     * invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        // This is the same lock that invalidateAll and executeBindings take, so a flag written on
        // another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Marks the single binding bit dirty, then schedules a rebind once the lock is released. If
     * hasPendingBindings is called in between, it already reports pending.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Only clears the flag. The views keep whatever state the caller gives them.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
