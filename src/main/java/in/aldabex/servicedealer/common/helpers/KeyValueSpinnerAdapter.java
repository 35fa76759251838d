/*
 * Lets a spinner show KeyValueModel values while the screen reads back the selected model, and so
 * its key, through getItem. The same view code serves both the closed spinner and its drop-down.
 */
package in.aldabex.servicedealer.common.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.models.KeyValueModel;

import java.util.ArrayList;

/**
 * Shows the values of key/value options in a spinner; positions match the list's indices.
 */
public class KeyValueSpinnerAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so changes to the list show only after notifyDataSetChanged.
     */
    private final ArrayList<KeyValueModel> items;

    public KeyValueSpinnerAdapter(Context context, ArrayList<KeyValueModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KeyValueModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. spinner_text must have a TextView as its root, or
        // the cast throws.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.spinner_text, parent, false));
        view.setText(items.get(position).getValue());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
