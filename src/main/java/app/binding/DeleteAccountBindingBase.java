/*
 * Keeps the delete-account layout's three buttons, title text and root as public final fields,
 * each assigned once by the subclass's constructor. There are no variables or observables, so
 * setVariable and onFieldChange always return false and the binding never updates views from data.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of DeleteAccountBinding: the views of its layout, by id.
 */
public abstract class DeleteAccountBindingBase extends ViewDataBinding {
    public final Button btnCancel;
    public final Button btnDeleteAccount;
    public final Button btnLogout;
    public final TextView linkTitle;
    public final RelativeLayout rootLayout;

    protected DeleteAccountBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            Button btnCancel,
            Button btnDeleteAccount,
            Button btnLogout,
            TextView linkTitle,
            RelativeLayout rootLayout) {
        // The ViewDataBinding constructor runs first; the fields are then set from the views the
        // subclass found.
        super(bindingComponent, root, localFieldCount);
        this.btnCancel = btnCancel;
        this.btnDeleteAccount = btnDeleteAccount;
        this.btnLogout = btnLogout;
        this.linkTitle = linkTitle;
        this.rootLayout = rootLayout;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
