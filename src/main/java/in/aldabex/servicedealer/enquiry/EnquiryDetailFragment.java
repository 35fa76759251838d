/*
 * Shows an enquiry number built from the "id" argument: newInstance attaches the caller's bundle
 * as the fragment's arguments, and onCreateView reads it back when it inflates the layout.
 */
package in.aldabex.servicedealer.enquiry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

/**
 * The detail screen of one enquiry, opened from a list row with the enquiry's "id". Nothing in the
 * app gives it an endpoint, so it shows its title and that id.
 */
public class EnquiryDetailFragment extends Fragment {

    public static Fragment newInstance(Bundle bundle) {
        EnquiryDetailFragment fragment = new EnquiryDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enquiry_detail, container, false);
        // With no bundle or no "id" entry the id is empty, so the formatted enquiry number never
        // receives null.
        String id = getArguments() != null ? getArguments().getString("id", "") : "";
        ((TextView) rootView.findViewById(R.id.enquiryIdTextView)).setText(getString(R.string.enquiry_number, id));
        return rootView;
    }
}
