/*
 * Binds the review form layout, whose eight mapped views include a name label, an image, a rating
 * bar, an editable description and cancel and submit controls. The root LinearLayout stays in this
 * class's own field and is not among the base class's widget arguments. The constructor maps ids
 * to slots 1 to 8 and casts each slot to its widget type. It then tags the root and requests a
 * rebind, and the dirty flag follows the same set, read and clear cycle as the other bindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.ma.australia.travelguide.android.R;

public class ReviewFormBinding extends ReviewFormBindingBase {

    private final android.widget.LinearLayout mboundView0;

    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_layout, 1);
        sViewsWithIds.put(R.id.entity_name, 2);
        sViewsWithIds.put(R.id.card_layout, 3);
        sViewsWithIds.put(R.id.entity_image, 4);
        sViewsWithIds.put(R.id.rateBar, 5);
        sViewsWithIds.put(R.id.description, 6);
        sViewsWithIds.put(R.id.cancel_edit, 7);
        sViewsWithIds.put(R.id.submit, 8);
    }

    // -1 marks every binding dirty until the first execution
    private long mDirtyFlags = -1L;

    public ReviewFormBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Length 9 is the eight mapped ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private ReviewFormBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: slot 7 (cancel_edit)
        // comes first and slot 8 (submit) comes last. A cast throws ClassCastException if the view
        // found for that id has another type.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.EditText) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RatingBar) bindings[5]
            , (android.widget.TextView) bindings[8]
            );
        // Slot 0 is the root, cast to LinearLayout and kept here for the tag reset below.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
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
