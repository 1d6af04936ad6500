/*
 * Binds the delete-account layout. The static table gives each of four view ids a slot, and the
 * constructor fills a five-slot array from the root view. It then hands the cast views to the base
 * class and marks itself dirty. One dirty flag, guarded by the instance lock, is set by
 * invalidateAll, cleared by executeBindings and read by hasPendingBindings. No layout variables
 * are bound, so executing bindings only clears the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.ma.australia.travelguide.android.R;

public class DeleteAccountBinding extends DeleteAccountBindingBase {

    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.link_title, 1);
        sViewsWithIds.put(R.id.btn_logout, 2);
        sViewsWithIds.put(R.id.btn_delete_account, 3);
        sViewsWithIds.put(R.id.btn_cancel, 4);
    }

    // -1 marks every binding dirty until the first execution
    private long mDirtyFlags = -1L;

    public DeleteAccountBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array length 5 is the four mapped ids plus slot 0, which the private constructor
        // reads as the root RelativeLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private DeleteAccountBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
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
