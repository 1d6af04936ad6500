/*
 * Binds a layout holding one progress bar under a relative-layout root. One id maps to slot 1,
 * slot 0 holds the root, and a lock-guarded dirty flag tracks whether a rebind is pending. The
 * constructor ends in invalidateAll, so a new instance reports pending bindings until
 * executeBindings runs.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.ma.australia.travelguide.android.R;

public class ProgressBinding extends ProgressBindingBase {

    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressBar, 1);
    }

    // -1 marks every binding dirty until the first execution
    private long mDirtyFlags = -1L;

    public ProgressBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Length 2 covers slot 0 for the root and slot 1 for progressBar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    private ProgressBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so both views are already handed to the base class before a rebind is
        // requested.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            mDirtyFlags = 0;
        }
    }
}
