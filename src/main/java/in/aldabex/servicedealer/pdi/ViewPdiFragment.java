/*
 * Creates a JobCardFragment subclass with the given arguments; it adds no behaviour of its own
 * beyond its distinct type.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The PDI page of a done card: the PDI as recorded, read-only.
 */
public class ViewPdiFragment extends JobCardFragment {

    public static Fragment newInstance(Bundle args) {
        ViewPdiFragment fragment = new ViewPdiFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
