/*
 * Binds state models to spinner rows through NameAdapter, supplying only the name to show for each
 * state.
 */
package in.aldabex.servicedealer.common.adapters;

import android.content.Context;

import in.aldabex.servicedealer.common.models.StateModel;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each state's name.
 */
public class StateAdapter extends NameAdapter<StateModel> {

    public StateAdapter(Context context, ArrayList<StateModel> items) {
        super(context, items);
    }

    @Override
    String nameOf(StateModel item) {
        return item.getName();
    }
}
