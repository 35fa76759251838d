/*
 * Binds tehsil models to spinner rows through NameAdapter, supplying only the name to show for
 * each tehsil.
 */
package in.aldabex.servicedealer.common.adapters;

import android.content.Context;

import in.aldabex.servicedealer.common.models.TehsilModel;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each tehsil's name.
 */
public class TehsilAdapter extends NameAdapter<TehsilModel> {

    public TehsilAdapter(Context context, ArrayList<TehsilModel> items) {
        super(context, items);
    }

    @Override
    String nameOf(TehsilModel item) {
        return item.getName();
    }
}
