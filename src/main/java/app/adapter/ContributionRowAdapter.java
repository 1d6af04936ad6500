/*
 * Shared base for the recipe form's editable lists. It inflates one row layout, asks the subclass
 * for each row's text, and passes a delete tap, with the row's position, to the subclass, which
 * calls the activity.
 */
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

/** A row of the recipe form's lists: its text and a delete control that the activity handles. */
abstract class ContributionRowAdapter extends BaseAdapter {
    final Context context;
    /**
     * This is the caller's own list, not a copy, so the activity's changes show once the adapter
     * is notified.
     */
    final List rows;

    ContributionRowAdapter(Context context, List rows) {
        this.context = context;
        this.rows = rows;
    }

    abstract String rowText(int position);

    /** Asks the activity to remove the row at this position. */
    abstract void delete(ContributionActivity activity, int position);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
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
        ((TextView) row.findViewById(R.id.row_text)).setText(rowText(position));
        // The cast requires the context to be a ContributionActivity, or a tap throws
        // ClassCastException. The position is captured when the row is bound, so rows must be
        // redrawn after a removal.
        row.findViewById(R.id.row_delete).setOnClickListener(v -> delete((ContributionActivity) context, position));
        return row;
    }
}
