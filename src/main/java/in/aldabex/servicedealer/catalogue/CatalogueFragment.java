/*
 * Inflates the catalogue layout and adds no behaviour of its own.
 */
package in.aldabex.servicedealer.catalogue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.aldabex.servicedealer.R;

/**
 * The catalogue screen that the home screen and the drawer open: its title only.
 */
public class CatalogueFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_catalogue, container, false);
    }
}
