/*
 * Holds final references to a progress screen's spinner and its root RelativeLayout, which a
 * subclass sets once through the constructor; with no binding variables, both overrides reject
 * every id.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of ProgressBinding: the views of its layout, by id.
 */
public abstract class ProgressBindingBase extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final RelativeLayout rootLayout;

    protected ProgressBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            ProgressBar progressBar,
            RelativeLayout rootLayout) {
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
