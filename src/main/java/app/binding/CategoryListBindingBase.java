/*
 * Holds the category list layout's views as public final fields, so screens reach them without
 * findViewById. The subclass's constructor finds the views in the root and hands them in. The
 * layout declares no variables or observable fields: setVariable reports every variable as unknown
 * and onFieldChange reports no change, so nothing is rebound from data.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.seltavik.cg.utils.FastScroller;

/**
 * Base of CategoryListBinding: the views of its layout, by id.
 */
public abstract class CategoryListBindingBase extends ViewDataBinding {
    public final LinearLayout adViewLayout;
    public final Toolbar customToolbar;
    public final FastScroller fastscroller;
    public final LinearLayout llCatSubcat;
    public final LinearLayout llSubcat;
    public final ProgressBar pbStart;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final LinearLayout searchLayout;
    public final SearchView searchView;
    public final Spinner selectCat;
    public final Spinner selectSubCat;
    public final TextView toolbarTitle;
    public final TextView txtEmptyData;

    /**
     * The views must be passed in this parameter order, since each is assigned to the field of the
     * same name.
     */
    protected CategoryListBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            LinearLayout adViewLayout,
            Toolbar customToolbar,
            FastScroller fastscroller,
            LinearLayout llCatSubcat,
            LinearLayout llSubcat,
            ProgressBar pbStart,
            ProgressBar progressBar,
            RecyclerView recyclerView,
            LinearLayout searchLayout,
            SearchView searchView,
            Spinner selectCat,
            Spinner selectSubCat,
            TextView toolbarTitle,
            TextView txtEmptyData) {
        // localFieldCount goes to ViewDataBinding, which uses it to size its tracking of observed
        // fields.
        super(bindingComponent, root, localFieldCount);
        this.adViewLayout = adViewLayout;
        this.customToolbar = customToolbar;
        this.fastscroller = fastscroller;
        this.llCatSubcat = llCatSubcat;
        this.llSubcat = llSubcat;
        this.pbStart = pbStart;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.searchLayout = searchLayout;
        this.searchView = searchView;
        this.selectCat = selectCat;
        this.selectSubCat = selectSubCat;
        this.toolbarTitle = toolbarTitle;
        this.txtEmptyData = txtEmptyData;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // false tells the caller that the variable id is not part of this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // false means no observed field change triggers a rebind.
        return false;
    }
}
