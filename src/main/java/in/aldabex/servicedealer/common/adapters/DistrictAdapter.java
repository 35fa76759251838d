/*
 * Binds district models to spinner rows by supplying only the name lookup; layouts, row reuse and
 * text setting come from NameAdapter.
 */
package in.aldabex.servicedealer.common.adapters;

import android.content.Context;

import in.aldabex.servicedealer.common.models.DistrictModel;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each district's name.
 */
public class DistrictAdapter extends NameAdapter<DistrictModel> {

    public DistrictAdapter(Context context, ArrayList<DistrictModel> items) {
        super(context, items);
    }

    @Override
    String nameOf(DistrictModel item) {
        return item.getName();
    }
}
