/*
 * Supplies the three pages of the PDI pager (job card, observations, parts), each built as a
 * fragment from one job card model, with the service id and flags packed into a fresh Bundle. The
 * constructor used decides the mode: the first sets the view-only flag and leaves the location at
 * zero, the second sets the location and leaves view-only false.
 */
package in.aldabex.servicedealer.pdi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;

public final class PdiPagerAdapter extends FragmentPagerAdapter {

    PDIJobCardModel jobCard;
    String serviceId = "";
    Boolean viewOnly = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * View-only constructor; latitude and longitude stay 0.0, so the parts page receives zeros.
     */
    public PdiPagerAdapter(FragmentManager fm, PDIJobCardModel jobCard, String serviceId, Boolean viewOnly) {
        super(fm);
        this.jobCard = jobCard;
        this.serviceId = serviceId;
        this.viewOnly = viewOnly;
    }

    /**
     * The boxed Double arguments are unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public PdiPagerAdapter(FragmentManager fm, PDIJobCardModel jobCard, String serviceId, Double latitude, Double longitude) {
        super(fm);
        this.jobCard = jobCard;
        this.serviceId = serviceId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return EscortDealerApplication.getInstance().getResources().getString(R.string.pdi_text);
            case 1:
                return EscortDealerApplication.getInstance().getResources().getString(R.string.observation_text);
            case 2:
                return EscortDealerApplication.getInstance().getResources().getString(R.string.service_text);

            default:
                return "";
        }
    }

    @Override
    public Fragment getItem (int position) {
        Bundle args = new Bundle();
        // Every page gets the flag; ObservationFragment uses it to disable rows and hide its
        // controls.
        args.putBoolean("isViewPdi", this.viewOnly);
        switch (position) {
            case 0:
                args.putParcelable("pdi_data", jobCard.getPdi_data());
                // In view-only mode page 0 receives only the PDI data and the flag, not the job
                // card fields below.
                if(this.viewOnly){
                    return ViewPdiFragment.newInstance(args);
                }
                args.putString("serviceId", serviceId);
                args.putString("id", jobCard.getId());
                args.putString("dealer_code", jobCard.getDealer_code());
                args.putString("dealer_name", jobCard.getDealer_name());
                args.putString("current_time", jobCard.getCurrent_time());
                args.putString("engine_number", jobCard.getEngine_number());
                args.putString("serial_number", jobCard.getSerial_number());
                args.putString("model", jobCard.getModel());

                // "FirstTimePDI" is set to 1 only when PDI data exists; otherwise the key is
                // absent.
                if (jobCard.getPdi_data() != null) {
                    args.putInt("FirstTimePDI", 1);
                }

                return JobCardFragment.newInstance(args);
            case 1:

                args.putString("serviceId", serviceId);
                // A null list from the model reaches ObservationFragment as a null argument, which
                // builds no rows.
                args.putParcelableArrayList("observations", jobCard.getObservations());

                return ObservationFragment.newInstance(args);
            case 2:
                args.putString("serviceId", serviceId);
                args.putParcelable("jobParts", jobCard.getJob_parts());
                args.putParcelable("cartDetail", jobCard.getCart_detail());
                args.putParcelableArrayList("orderedItemsList", jobCard.getOrdered_items());
                // Both are 0.0 when the adapter was built with the view-only constructor.
                args.putDouble("latitude", latitude);
                args.putDouble("longitude", longitude);

                return PartsFragment.newInstance(args);
            default:
                // Not reached through the pager, since getCount limits positions to 0, 1 and 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 3;
    }
}
