/*
 * Reads a CloseJobCardMainModel parcel from the arguments and turns its details into one block of
 * "label: value" lines. It uses CustomerDetailFragment.line, so empty values are skipped. Amounts
 * and remarks are shown as they are sent, a status of 0, 1 or 2 is mapped to a word, and the
 * closure time is reformatted for display.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;

/**
 * The bill and closing of a closed job card, read-only, from the parcel it is handed.
 */
public class CloseJobCardFragment extends Fragment {

    public static CloseJobCardFragment newInstance(Bundle args) {
        CloseJobCardFragment fragment = new CloseJobCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_job_card_view, container, false);
        // The arguments bundle must already be set, as newInstance does; only the parcel under
        // this key is read.
        CloseJobCardMainModel closeJobCard = getArguments().getParcelable("close_job_card_detail_data");
        StringBuilder text = new StringBuilder();
        if (closeJobCard != null && closeJobCard.getDetails() != null) {
            JobCardClose_DetailModel detail = closeJobCard.getDetails();
            // Indexed by the numeric status: "0" gives R.string.open, "1" R.string.close and "2"
            // R.string.text_cancel.
            int[] statuses = {R.string.open, R.string.close, R.string.text_cancel};
            CustomerDetailFragment.line(text, getString(R.string.sub_total), detail.getTotal());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_labour_charge), detail.getLabour_charge());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_misc_charge), detail.getMisc_charge());
            CustomerDetailFragment.line(text, getString(R.string.grand_total), detail.getGrand_total());
            // The string checks guard both parseInt and the array index, so any other status,
            // including null, adds no status line. For example, "1" parses to 1 and picks
            // R.string.close.
            if ("0".equals(detail.getStatus()) || "1".equals(detail.getStatus()) || "2".equals(detail.getStatus())) {
                CustomerDetailFragment.line(text, getString(R.string.jobcard_status), getString(statuses[Integer.parseInt(detail.getStatus())]));
            }
            CustomerDetailFragment.line(text, getString(R.string.jobcard_customer_remarks), detail.getCustomer_remark());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_etc_remarks), detail.getEtc_remark());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_jobs_advised), detail.getNext_jobs());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_workshop_bill_number), detail.getWorkshop_bill_no());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_warranty_claim_number), detail.getWarranty_claim_no());
            if (detail.getJob_closure_time() != null) {
                // Converts the time from the reply's 24-hour pattern to day, short month name,
                // year and 12-hour time with AM/PM.
                CustomerDetailFragment.line(text, getString(R.string.jobcard_closure_time),
                        AppUtils.formatDate(detail.getJob_closure_time(), "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a"));
            }
        }
        ((TextView) rootView.findViewById(R.id.jobCardViewText)).setText(text);
        return rootView;
    }
}
