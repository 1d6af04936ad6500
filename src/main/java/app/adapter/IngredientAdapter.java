package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ma.australia.travelguide.android.R;
import com.seltavik.cg.activity.ContributionActivity;

import java.util.List;

import model.IngredientItem;

/** The recipe form's ingredients: name, quantity and unit, each with a delete control. */
public class IngredientAdapter extends BaseAdapter {
    private final Context context;
    private final List ingredients;

    public IngredientAdapter(Context context, List ingredients) {
        this.context = context;
        this.ingredients = ingredients;
    }

    @Override
    public int getCount() {
        return ingredients.size();
    }

    @Override
    public Object getItem(int position) {
        return ingredients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.contribution_row, parent, false);
        }
        IngredientItem item = (IngredientItem) ingredients.get(position);
        ((TextView) row.findViewById(R.id.row_text)).setText(item.getName() + "  " + item.getQuantity() + " " + item.getUnit());
        // The activity's setRecipeStepIndex removes the ingredient at this position.
        row.findViewById(R.id.row_delete).setOnClickListener(v -> ((ContributionActivity) context).setRecipeStepIndex(position));
        return row;
    }
}
