/*
 * Lets each location spinner adapter supply only a name function. Both the closed spinner and its
 * drop-down rows take their text from nameOf rather than from toString.
 */
package in.aldabex.servicedealer.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each item's name, in the platform's spinner rows.
 */
abstract class NameAdapter<T> extends ArrayAdapter<T> {

    /**
     * With no text-view ID given, ArrayAdapter treats each row layout as a single TextView, which
     * is why both row methods can cast the result.
     */
    NameAdapter(Context context, ArrayList<T> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    abstract String nameOf(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super fills the row with the item's toString, reusing convertView when one is given; the
        // name then overwrites that text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(nameOf(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(nameOf(getItem(position)));
        return view;
    }
}
