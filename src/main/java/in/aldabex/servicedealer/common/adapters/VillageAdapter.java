/*
 * Binds village models to spinner rows through NameAdapter; the shown text comes from
 * getVillage_name rather than a getName method.
 */
package in.aldabex.servicedealer.common.adapters;

import android.content.Context;

import in.aldabex.servicedealer.common.models.VillageModel;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each village's name.
 */
public class VillageAdapter extends NameAdapter<VillageModel> {

    public VillageAdapter(Context context, ArrayList<VillageModel> items) {
        super(context, items);
    }

    @Override
    String nameOf(VillageModel item) {
        return item.getVillage_name();
    }
}
