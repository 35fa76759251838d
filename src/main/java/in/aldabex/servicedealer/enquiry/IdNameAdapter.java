/*
 * Adapts a list of IdNameModel entries for a spinner, showing each entry's name in the brand_name
 * layout for the closed spinner and for the drop-down rows alike. Both view methods inflate
 * through a ThemedSpinnerAdapter.Helper built from the context, and the host can change the
 * drop-down theme through the same helper. A reused view is only refilled, and the closed view
 * hides its separator and sets a small bottom padding.
 */
package in.aldabex.servicedealer.enquiry;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.models.IdNameModel;

import java.util.ArrayList;

public final class IdNameAdapter extends ArrayAdapter<IdNameModel> implements ThemedSpinnerAdapter {

    private final Context context;
    /**
     * Holds the list also given to the superclass; getView and getDropDownView read it by
     * position, so it must hold the same entries the superclass counts.
     */
    private ArrayList<IdNameModel> items;
    private final ThemedSpinnerAdapter.Helper themeHelper;

    public IdNameAdapter(final Context context, final ArrayList<IdNameModel> items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.context = context;
        this.items = items;
        this.themeHelper = new ThemedSpinnerAdapter.Helper(context);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        //if the view has not been created yet, inflate it

        if (convertView == null) {
            inflater = themeHelper.getDropDownViewInflater();
            // With attachToRoot false the row takes its layout params from parent but is not added
            // to it; the spinner adds the returned view itself.
            convertView = inflater.inflate(R.layout.brand_name, parent, false);
        }

        TextView nameTextView = convertView
                .findViewById(R.id.state_name);
        // The name is set on every call, including for a reused view, so a recycled row never
        // keeps the previous entry's text.
        nameTextView.setText(items.get(position).getName());
        return convertView;
    }

    @Override
    public final Resources.Theme getDropDownViewTheme() {
        return themeHelper.getDropDownViewTheme();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        //if the view has not been created yet, inflate it

        if (convertView == null) {
            inflater = themeHelper.getDropDownViewInflater();
            convertView = inflater.inflate(R.layout.brand_name, parent, false);
        }

        TextView nameTextView = convertView
                .findViewById(R.id.state_name);
        View separatorView = convertView
                .findViewById(R.id.separator);
        // Hiding the separator leaves only the name in the closed spinner; the bottom padding of 5
        // is in pixels, because setPadding does not scale by density.
        separatorView.setVisibility(View.GONE);
        nameTextView.setText(items.get(position).getName());
        nameTextView.setPadding(0, 0, 0, 5);
        return convertView;
    }


    @Override
    public final void setDropDownViewTheme(Resources.Theme theme) {
        themeHelper.setDropDownViewTheme(theme);
    }
}
