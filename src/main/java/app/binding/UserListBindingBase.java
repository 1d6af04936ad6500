/*
 * Exposes the views of a user list layout as public final fields: a toolbar with its title text, a
 * RecyclerView of users, a text view, and a progress bar with its layout. Each view comes through
 * the protected constructor and is stored once. No variables are bound and no fields observed, so
 * the screen using it sets adapters, text and visibility itself.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of UserListBinding: the views of its layout, by id.
 */
public abstract class UserListBindingBase extends ViewDataBinding {
    public final LinearLayout adViewLayout;
    public final Toolbar customToolbar;
    public final TextView emptxt;
    /**
     * rootLayout is stored from its own parameter, separately from the root View handed to the
     * base class.
     */
    public final RelativeLayout rootLayout;
    public final ProgressBar progressBar;
    public final LinearLayout progressLayout;
    public final RelativeLayout rrSubMainLayout;
    public final TextView toolbarTitle;
    public final RecyclerView userRecycler;

    protected UserListBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            LinearLayout adViewLayout,
            Toolbar customToolbar,
            TextView emptxt,
            RelativeLayout rootLayout,
            ProgressBar progressBar,
            LinearLayout progressLayout,
            RelativeLayout rrSubMainLayout,
            TextView toolbarTitle,
            RecyclerView userRecycler) {
        super(bindingComponent, root, localFieldCount);
        this.adViewLayout = adViewLayout;
        this.customToolbar = customToolbar;
        this.emptxt = emptxt;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.progressLayout = progressLayout;
        this.rrSubMainLayout = rrSubMainLayout;
        this.toolbarTitle = toolbarTitle;
        this.userRecycler = userRecycler;
    }

    /**
     * Returns false for every id, since this binding takes no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Nothing is observed, so no field change triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
