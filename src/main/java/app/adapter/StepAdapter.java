/*
 * Numbers each PreparationStep from 1 and puts its description after the number. Delete taps go to
 * the activity's removeStep.
 */
package app.adapter;

import android.content.Context;

import com.seltavik.cg.activity.ContributionActivity;

import java.util.List;

import model.PreparationStep;

/** The recipe form's preparation steps, numbered, each with a delete control. */
public class StepAdapter extends ContributionRowAdapter {

    public StepAdapter(Context context, List steps) {
        super(context, steps);
    }

    /** position is the step's own index: the list's header row is not counted. */
    @Override
    String rowText(int position) {
        // For example, position 0 with "Boil water" shows "1. Boil water".
        return (position + 1) + ". " + ((PreparationStep) rows.get(position)).getDescription();
    }

    /** The activity's removeStep removes the step at this position. */
    @Override
    void delete(ContributionActivity activity, int position) {
        activity.removeStep(position);
    }
}
