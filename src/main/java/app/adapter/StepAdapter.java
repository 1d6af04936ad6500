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

import model.PreparationStep;

/** The recipe form's preparation steps, numbered, each with a delete control. */
public class StepAdapter extends BaseAdapter {
    private final Context context;
    private final List steps;

    public StepAdapter(Context context, List steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** position is the step's own index: the list's header row is not counted. */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.contribution_row, parent, false);
        }
        ((TextView) row.findViewById(R.id.row_text)).setText((position + 1) + ". " + ((PreparationStep) steps.get(position)).getDescription());
        // The activity's setRecipeDisplayMode removes the step at this position.
        row.findViewById(R.id.row_delete).setOnClickListener(v -> ((ContributionActivity) context).setRecipeDisplayMode(position));
        return row;
    }
}
