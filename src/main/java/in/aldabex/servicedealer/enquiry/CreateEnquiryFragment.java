/*
 * Inflates fragment_create_enquiry and nothing more; it reads no state and no arguments.
 * attachToRoot is false because the fragment manager adds the returned view to the container
 * itself.
 */
package in.aldabex.servicedealer.enquiry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.aldabex.servicedealer.R;

/**
 * The create-enquiry screen, which the list's generate button opens. Nothing in the app gives it a
 * form or an endpoint, so it shows its title only.
 */
public class CreateEnquiryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_enquiry, container, false);
    }
}
