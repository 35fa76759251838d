/*
 * Fills seven views from one of two sources chosen by the isViewPdi flag: a PdiDataModel parcel,
 * or seven separate string arguments. Both paths go through show, which takes id, dealer code,
 * dealer name, time, engine number, serial number and model in that fixed order, so both callers
 * must keep it. The arguments Bundle comes from newInstance and is read directly.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;

/**
 * The PDI page of an open card: the card's details as the pager hands them, and Next to the
 * observations. In view-only mode it shows the PDI as recorded ("pdi_data") and no Next.
 */
public class JobCardFragment extends Fragment implements View.OnClickListener {

    public static Fragment newInstance(Bundle args) {
        JobCardFragment fragment = new JobCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdi_job_card, container, false);
        Bundle args = getArguments();
        View nextButton = rootView.findViewById(R.id.pdiNextButton);
        if (args.getBoolean("isViewPdi", false)) {
            PdiDataModel pdi = args.getParcelable("pdi_data");
            // Without the parcel the views keep their layout text, and Next is still hidden.
            if (pdi != null) {
                show(rootView, pdi.getId(), pdi.getDealer_code(), pdi.getDealer_name(), pdi.getCurrent_time(),
                        pdi.getEngine_number(), pdi.getSerial_number(), pdi.getModel());
            }
            nextButton.setVisibility(View.GONE);
        } else {
            // A missing key gives null, which TextView shows as empty text.
            show(rootView, args.getString("id"), args.getString("dealer_code"), args.getString("dealer_name"),
                    args.getString("current_time"), args.getString("engine_number"), args.getString("serial_number"),
                    args.getString("model"));
            nextButton.setOnClickListener(this);
        }
        return rootView;
    }

    private void show(View rootView, String id, String dealerCode, String dealerName, String time, String engineNumber,
                      String serialNumber, String model) {
        ((TextView) rootView.findViewById(R.id.pdiJobNumberTextView)).setText(id);
        ((TextView) rootView.findViewById(R.id.pdiDealerCodeTextView)).setText(dealerCode);
        ((TextView) rootView.findViewById(R.id.pdiDealerNameTextView)).setText(dealerName);
        ((TextView) rootView.findViewById(R.id.pdiDateTextView)).setText(time);
        ((TextView) rootView.findViewById(R.id.pdiEngineNumberTextView)).setText(engineNumber);
        ((TextView) rootView.findViewById(R.id.pdiSerialNumberTextView)).setText(serialNumber);
        ((TextView) rootView.findViewById(R.id.pdiModelTextView)).setText(model);
    }

    @Override
    public void onClick(View view) {
        // Next only asks PdiContainer for the next page; nothing on this page is saved first.
        PdiContainer.showNextPage();
    }
}
