/*
 * Builds a three-tab pager for one job card from a shared view model. Position 0 shows customer
 * details, 1 the open job card and 2 the close job card. Titles and fragments must use the same
 * positions, and getCount limits the pager to those three.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;

public final class JobCardPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    MainJobCardViewModel jobCardModel;
    String serviceId = "";

    public JobCardPagerAdapter(android.support.v4.app.FragmentManager fm, MainJobCardViewModel data, String serviceId) {
        super(fm);

        jobCardModel = data;
        this.serviceId = serviceId;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return EscortDealerApplication.getAppContext().getString(R.string.details);
            case 1:
                return EscortDealerApplication.getAppContext().getString(R.string.open_job_card_text);
            case 2:
                return EscortDealerApplication.getAppContext().getString(R.string.close_job_card_text);
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getPageTitle and getItem; a larger count would reach their
        // default branches, giving an empty title and a null fragment.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Each page gets a fresh Bundle holding only its own slice of the model, under a key
        // specific to that page.
        Bundle args = new Bundle();
        switch (position) {
            case 0:
                // The model is read when the pager requests the page, not in the constructor, so a
                // null slice surfaces only at that point.
                args.putParcelable("tractor_customer_detail_data", jobCardModel.getDetail());
                fragment = CustomerDetailFragment.newInstance(args);
                return fragment;
            case 1:
                args.putParcelable("open_job_card_detail_data", jobCardModel.getOpen_jobcard());
                fragment = OpenJobCardFragment.newInstance(args);
                return fragment;
            case 2:
                args.putParcelable("close_job_card_detail_data", jobCardModel.getClose_jobcard());
                fragment = CloseJobCardFragment.newInstance(args);
                return fragment;
            default:
                return null;
        }
    }

}
