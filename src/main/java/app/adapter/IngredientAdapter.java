/*
 * Shows each IngredientItem as its name, two spaces, its quantity, a space and its unit. Delete
 * taps go to the activity's removeIngredient.
 */
package app.adapter;

import android.content.Context;

import com.seltavik.cg.activity.ContributionActivity;

import java.util.List;

import model.IngredientItem;

/** The recipe form's ingredients: name, quantity and unit, each with a delete control. */
public class IngredientAdapter extends ContributionRowAdapter {

    public IngredientAdapter(Context context, List ingredients) {
        super(context, ingredients);
    }

    @Override
    String rowText(int position) {
        // Every row must be an IngredientItem, or this cast throws.
        IngredientItem item = (IngredientItem) rows.get(position);
        // For example, flour, 2 and cups give "flour  2 cups".
        return item.getName() + "  " + item.getQuantity() + " " + item.getUnit();
    }

    /** The activity's removeIngredient removes the ingredient at this position. */
    @Override
    void delete(ContributionActivity activity, int position) {
        activity.removeIngredient(position);
    }
}
