/*
 * Binds the user list screen: a relative-layout root with a toolbar and title, rr_sub_main_layout,
 * a progress layout and bar, a recycler view, the emptxt text view and an ad container. Eight ids
 * map to slots 1 to 8, and slot 0, the root, is passed to the base class among the widget
 * arguments. The constructor finishes with invalidateAll. The synchronized dirty flag then tracks
 * a pending rebind until executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.ma.australia.travelguide.android.R;

public class UserListBinding extends UserListBindingBase {

    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.custom_toolbar, 1);
        sViewsWithIds.put(R.id.toolbar_title, 2);
        sViewsWithIds.put(R.id.rr_sub_main_layout, 3);
        sViewsWithIds.put(R.id.progress_layout, 4);
        sViewsWithIds.put(R.id.progress_bar, 5);
        sViewsWithIds.put(R.id.userRecycler, 6);
        sViewsWithIds.put(R.id.emptxt, 7);
        sViewsWithIds.put(R.id.adViewLayout, 8);
    }

    // -1 marks every binding dirty until the first execution
    private long mDirtyFlags = -1L;

    public UserListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Length 9 is the eight mapped ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private UserListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor, not slot order: slot 8 (adViewLayout) comes
        // first and slot 0, the root, is cast to RelativeLayout and passed fourth. A type mismatch
        // at any slot throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Requested only after the base class has received every view, so the pending rebind sees
        // them assigned.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means invalidateAll ran, or the initial -1 is still in place, with no
            // executeBindings since.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no variables to apply, clearing the flag under the lock completes the pass.
            mDirtyFlags = 0;
        }
    }
}
