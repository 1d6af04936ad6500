/*
 * Exposes the views of a review form layout as public final fields, so callers reach the rating
 * bar, text box, image and buttons directly rather than looking them up by id. Because the class
 * is abstract with a protected constructor, a subclass must hand in every view. The class binds no
 * variables and observes no fields, so nothing here updates the views; callers set their content
 * themselves.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of ReviewFormBinding: the views of its layout, by id.
 */
public abstract class ReviewFormBindingBase extends ViewDataBinding {
    public final TextView cancelEdit;
    public final CardView cardLayout;
    public final EditText description;
    public final ImageView entityImage;
    public final TextView entityName;
    public final LinearLayout mainLayout;
    public final RatingBar rateBar;
    public final TextView submit;

    protected ReviewFormBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView cancelEdit,
            CardView cardLayout,
            EditText description,
            ImageView entityImage,
            TextView entityName,
            LinearLayout mainLayout,
            RatingBar rateBar,
            TextView submit) {
        super(bindingComponent, root, localFieldCount);
        this.cancelEdit = cancelEdit;
        this.cardLayout = cardLayout;
        this.description = description;
        this.entityImage = entityImage;
        this.entityName = entityName;
        this.mainLayout = mainLayout;
        this.rateBar = rateBar;
        this.submit = submit;
    }

    /**
     * Refuses every variable id by returning false, so no data can be bound through this binding.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * No observable fields are registered, so a field change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
