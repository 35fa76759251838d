/*
 * Inflates fragment_other and returns it, binding no data, arguments or listeners in code.
 */
package in.aldabex.servicedealer.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.aldabex.servicedealer.R;

/**
 * The other screen that the drawer opens: its title only.
 */
public class OtherFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other, container, false);
    }
}
