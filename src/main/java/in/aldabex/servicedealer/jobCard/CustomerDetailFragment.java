/*
 * Reads a RepairJobCardDetailModel parcel from the arguments and builds one text block: tractor
 * lines first, then customer lines, each section only when it is present. The static line helper
 * is package-visible and shared with CloseJobCardFragment, which passes labels that are already
 * resolved; the private int overload resolves a string resource first.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

/**
 * The tractor and customer of a closed job card, read-only, from the parcel it is handed.
 */
public class CustomerDetailFragment extends Fragment {

    public static CustomerDetailFragment newInstance(Bundle args) {
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_job_card_view, container, false);
        // Expects the arguments set by newInstance; a bundle without this key leaves detail null
        // and the text view empty.
        RepairJobCardDetailModel detail = getArguments().getParcelable("tractor_customer_detail_data");
        StringBuilder text = new StringBuilder();
        if (detail != null && detail.getTractor_detail() != null) {
            TractorDetailModel tractor = detail.getTractor_detail();
            line(text, R.string.jobcard_registration_number, tractor.getRegistration_no());
            line(text, R.string.jobcard_model, tractor.getModel());
            line(text, R.string.jobcard_serial_number, tractor.getSerial_number());
            line(text, R.string.jobcard_engine_number, tractor.getEngine_number());
            line(text, R.string.jobcard_delivery_date, tractor.getDelivery_date());
            line(text, R.string.jobcard_installation_date, tractor.getInstallation_date());
            line(text, R.string.jobcard_warranty_valid_upto, tractor.getWarranty_upto());
        }
        // Checked separately from the tractor section, so a card with customer data but no tractor
        // data still shows its customer lines.
        if (detail != null && detail.getCustomer_detail() != null) {
            CustomerDetailModel customer = detail.getCustomer_detail();
            line(text, R.string.jobcard_customer_name, customer.getCustomer_name());
            line(text, R.string.jobcard_mobile_number, customer.getMobile_number());
            line(text, R.string.jobcard_father_name, customer.getFather_name());
            line(text, R.string.jobcard_alternative_number, customer.getAlternative_mobile());
            line(text, R.string.jobcard_dob, customer.getDob());
            line(text, R.string.jobcard_email_id, customer.getEmail_id());
            line(text, R.string.jobcard_address, customer.getAddress());
            line(text, R.string.jobcard_village, customer.getVillage());
            line(text, R.string.jobcard_tehsil, customer.getTehsil());
            line(text, R.string.jobcard_district, customer.getDistrict());
            line(text, R.string.jobcard_state, customer.getState());
            line(text, R.string.jobcard_pincode, customer.getPost_code());
        }
        ((TextView) rootView.findViewById(R.id.jobCardViewText)).setText(text);
        return rootView;
    }

    /** Adds "label: value" as a line, leaving out values the card does not have. */
    static void line(StringBuilder text, String label, String value) {
        // Three absent forms are skipped: null, the empty string and the literal text "null". For
        // example, the value "null" adds nothing, while "5" adds the label, a colon, a space, 5
        // and a newline.
        if (value != null && !"".equals(value) && !"null".equals(value)) {
            text.append(label).append(": ").append(value).append('\n');
        }
    }

    /**
     * Calls the fragment's getString, so it works only while the fragment is attached; the String
     * version is static and needs no fragment.
     */
    private void line(StringBuilder text, int label, String value) {
        line(text, getString(label), value);
    }
}
