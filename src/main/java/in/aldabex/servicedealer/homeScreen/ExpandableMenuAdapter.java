/*
 * Feeds an ExpandableListView from a list of group items and a map from each group item to its
 * child items. Both collections are held as they were passed in, so changes made to them elsewhere
 * are seen by the adapter's next calls. Rows reuse a recycled view when the list offers one and
 * only rewrite its name text.
 */
package in.aldabex.servicedealer.homeScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import in.aldabex.servicedealer.R;

/**
 * The drawer's menu: the groups by their names, and the children of a group that has them (a group
 * mapped to null has none).
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<HomeMenuItem> groups;
    /**
     * Keyed by the group item itself, so HomeMenuItem's equals and hashCode decide which children
     * a group gets.
     */
    private final HashMap<HomeMenuItem, List<HomeMenuItem>> children;

    public ExpandableMenuAdapter(Context context, List<HomeMenuItem> groups, HashMap<HomeMenuItem, List<HomeMenuItem>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<HomeMenuItem> list = children.get(groups.get(groupPosition));
        // A group with no entry in the map, or one mapped to null, reports zero children, so the
        // list asks for none of its child rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public HomeMenuItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public HomeMenuItem getChild(int groupPosition, int childPosition) {
        // Valid only for a group that reports children, and only with a childPosition below
        // getChildrenCount for that group.
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are the positions themselves, and hasStableIds returns false, so the list does
        // not rely on them across data changes.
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
        return row(R.layout.menu_group_item, getGroup(groupPosition).menuName, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(R.layout.menu_child_item, getChild(groupPosition, childPosition).menuName, convertView, parent);
    }

    private View row(int layout, String name, View convertView, ViewGroup parent) {
        // Both row layouts must contain menuNameTextView, because this one lookup fills group rows
        // and child rows alike.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(R.id.menuNameTextView)).setText(name);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
