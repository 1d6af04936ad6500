package app.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import util.AppUtils;

/**
 * An entry's detail sections: a group per key (its title), its value as the group's one child.
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<String> keys;
    private final List<String> values;

    public CategoryExpandableAdapter(Activity activity, List<String> keys, List<String> values, String tableName,
            Bundle extras) {
        inflater = LayoutInflater.from(activity);
        this.keys = keys;
        this.values = values;
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView title = (TextView) inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        title.setText(AppUtils.formatName(keys.get(groupPosition)));
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        TextView text = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        text.setText(values.get(groupPosition));
        return text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
