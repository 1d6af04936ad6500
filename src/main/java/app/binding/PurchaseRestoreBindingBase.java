/*
 * Holds final references to the 14 views of a purchase and restore screen, among them the premium
 * card, price text, purchase and restore icons, a progress bar and the toolbar title. A subclass
 * passes each view once through the constructor in field order, and screen code reads the fields
 * directly. With no binding variables or observable fields, setVariable and onFieldChange always
 * return false.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of PurchaseRestoreBinding: the views of its layout, by id.
 */
public abstract class PurchaseRestoreBindingBase extends ViewDataBinding {
    public final CardView cardLayout;
    public final Toolbar customToolbar;
    public final TextView entityDescription;
    public final ImageView entityIconPremium;
    public final TextView entityName;
    public final LinearLayout fullPremiumLayout;
    public final ImageView ivPurchase;
    public final ImageView ivTransparent;
    public final TextView price;
    public final ProgressBar progressBar;
    public final ImageView restoreIcon;
    public final RelativeLayout restoreLayout;
    public final TextView restoreText;
    public final TextView toolbarTitle;

    /**
     * Five TextView and four ImageView parameters are among these, so swapping two arguments of
     * the same type compiles but binds the wrong view.
     */
    protected PurchaseRestoreBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            CardView cardLayout,
            Toolbar customToolbar,
            TextView entityDescription,
            ImageView entityIconPremium,
            TextView entityName,
            LinearLayout fullPremiumLayout,
            ImageView ivPurchase,
            ImageView ivTransparent,
            TextView price,
            ProgressBar progressBar,
            ImageView restoreIcon,
            RelativeLayout restoreLayout,
            TextView restoreText,
            TextView toolbarTitle) {
        super(bindingComponent, root, localFieldCount);
        this.cardLayout = cardLayout;
        this.customToolbar = customToolbar;
        this.entityDescription = entityDescription;
        this.entityIconPremium = entityIconPremium;
        this.entityName = entityName;
        this.fullPremiumLayout = fullPremiumLayout;
        this.ivPurchase = ivPurchase;
        this.ivTransparent = ivTransparent;
        this.price = price;
        this.progressBar = progressBar;
        this.restoreIcon = restoreIcon;
        this.restoreLayout = restoreLayout;
        this.restoreText = restoreText;
        this.toolbarTitle = toolbarTitle;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Refuses every variable id, since the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false, so no field change ever marks the binding dirty.
        return false;
    }
}
