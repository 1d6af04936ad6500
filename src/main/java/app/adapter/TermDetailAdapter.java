/*
 * Shows two parallel lists as an expandable list: keys[i] is the header of group i and values[i]
 * is its only child. Both lists must therefore be the same length and in the same order. Group and
 * child rows share one helper, which reuses a recycled view or inflates the platform layout, then
 * sets its text1.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An entry's detail sections: a group for each key, with its value as the one child.
 */
public class TermDetailAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final ArrayList keys;
    private final ArrayList values;

    public TermDetailAdapter(Context context, ArrayList keys, ArrayList values) {
        this.inflater = LayoutInflater.from(context);
        this.keys = keys;
        this.values = values;
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: the value at the same index.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return keys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return values.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so with hasStableIds true they stay stable only while the lists are
        // not reordered.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, convertView, parent, getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, convertView, parent, getChild(groupPosition, childPosition));
    }

    private View text(int layout, View convertView, ViewGroup parent, Object text) {
        // String.valueOf turns a null key or value into the text "null".
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(text));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Values can't be selected; only the headers respond, by expanding.
        return false;
    }
}
