/*
 * Builds the page as one block of text in a StringBuilder and sets it on a single TextView instead
 * of binding a view per field. The parcel under open_job_card_detail_data supplies three sections
 * in order: head lines, one line per part, then the charges. A section is skipped when its part of
 * the parcel is null, so a missing parcel leaves the view empty.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.pdi.JobPartItemModel;
import in.aldabex.servicedealer.pdi.JobPartOtherModel;

/**
 * The job card of a closed card, read-only: its head, its parts and its charges and totals, from
 * the parcel it is handed.
 */
public class OpenJobCardFragment extends Fragment {

    /**
     * The caller's Bundle must hold the OpenJobCardMainModel under open_job_card_detail_data, the
     * exact key onCreateView reads.
     */
    public static OpenJobCardFragment newInstance(Bundle args) {
        OpenJobCardFragment fragment = new OpenJobCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_job_card_view, container, false);
        OpenJobCardMainModel openJobCard = getArguments().getParcelable("open_job_card_detail_data");
        StringBuilder text = new StringBuilder();
        if (openJobCard != null && openJobCard.getJobcard_detail() != null) {
            JobCardDetailRepairModel detail = openJobCard.getJobcard_detail();
            CustomerDetailFragment.line(text, getString(R.string.jobcard_date), detail.getJob_card_date());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_type), detail.getService_request_type_str());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_service_number), detail.getService_no());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_coupon_number), detail.getCoupon_number());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_meter_reading), detail.getMeter_reading());
            CustomerDetailFragment.line(text, getString(R.string.jobcard_last_meter_reading), detail.getLast_meter_reading());
        }
        // Parts and charges depend only on job_parts, so they still show when jobcard_detail is
        // null.
        if (openJobCard != null && openJobCard.getJob_parts() != null) {
            for (JobPartItemModel part : openJobCard.getJob_parts().getItem()) {
                // One line per part; for example, part_number "P1", part_name "Filter", qty "2"
                // and sub_total "300" give "P1 Filter, " then the qty label and 2, then ", " and
                // the total label with " ₹ 300".
                text.append(part.getPart_number()).append(' ').append(part.getPart_name()).append(", ")
                        .append(getString(R.string.qty)).append(' ').append(part.getQty()).append(", ")
                        .append(getString(R.string.total)).append(" ₹ ").append(part.getSub_total()).append('\n');
            }
            JobPartOtherModel others = openJobCard.getJob_parts().getOthers();
            // Without others the charge lines are left out and only the part lines remain.
            if (others != null) {
                CustomerDetailFragment.line(text, getString(R.string.sub_total), others.getTotal());
                CustomerDetailFragment.line(text, getString(R.string.jobcard_labour_charge), others.getLabour_charge());
                CustomerDetailFragment.line(text, getString(R.string.jobcard_misc_charge), others.getMisc_charge());
                CustomerDetailFragment.line(text, getString(R.string.grand_total), others.getGrand_total());
            }
        }
        ((TextView) rootView.findViewById(R.id.jobCardViewText)).setText(text);
        return rootView;
    }
}
