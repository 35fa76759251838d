/*
 * Builds the card screen from a service id and a latitude and longitude pair and hands the same
 * three values to every page it creates. onCreateView must run before any static move, because it
 * stores the header views and the pager in the statics the pages later reach. The tab strip is
 * made unclickable after setupWithViewPager, so tabs change only through the pager calls below.
 */
package in.aldabex.servicedealer.jobCard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.widget.NonSwipeableViewPager;

/**
 * An open repair or service job card: its created date and remaining time above three tabs, the
 * main details (JobCardFragment), the open job card (JobDetailFragment) and its closing
 * (JobCardStatusFragment). The tabs only show the step: the pages move them, forward once the
 * main details are saved or the price is confirmed, back with their Prev buttons. The pages reach the header views and the moves through the statics of the
 * card shown last: refresh and reloadDetails are one move under the two names the pages use, as are
 * showPreviousTab and navigateBack.
 */
public class JobCardDetailFragment extends Fragment {
    public static TextView leftTimeText;
    public static TextView leftTimeLabel;
    public static TextView createdAtText;
    public static TextView createdAtLabel;
    private static NonSwipeableViewPager pager;

    /**
     * Stores the values under serviceId, latitude and longitude, the keys onCreateView reads back.
     */
    public static JobCardDetailFragment newInstance(String serviceId, double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putString("serviceId", serviceId);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        JobCardDetailFragment fragment = new JobCardDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_job_card_detail, container, false);
        createdAtText = rootView.findViewById(R.id.jobDateTextView);
        createdAtLabel = rootView.findViewById(R.id.jobDateIconTextView);
        leftTimeText = rootView.findViewById(R.id.timeTextView);
        leftTimeLabel = rootView.findViewById(R.id.timeIconTextView);
        pager = rootView.findViewById(R.id.jobDetailViewPager);
        TabLayout tabLayout = rootView.findViewById(R.id.jobDetailsTabLayout);

        // Missing keys fall back to "0" and 0.0, so each page still gets a full set of values.
        final String serviceId = getArguments().getString("serviceId", "0");
        final double latitude = getArguments().getDouble("latitude", 0.0);
        final double longitude = getArguments().getDouble("longitude", 0.0);
        // All three pages stay created: the open-job page fills the close page's views.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return JobCardFragment.newInstance(serviceId, latitude, longitude);
                    case 1:
                        return JobDetailFragment.newInstance(serviceId, latitude, longitude);
                    default:
                        return JobCardStatusFragment.newInstance(serviceId, latitude, longitude);
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are taken by position, so this array must keep the same order as getItem.
                int[] titles = {R.string.details, R.string.open_job_card_text, R.string.close_job_card_text};
                return getString(titles[position]);
            }
        });
        tabLayout.setupWithViewPager(pager);
        // The TabLayout's first child holds one view per tab; disabling clicks on each leaves the
        // tab row as a step indicator only.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(false);
        }
        return rootView;
    }

    /** Shows the next tab. */
    public static void refresh() {
        // Moves one page forward from wherever the pager is, from details (0) to the open job card
        // (1), then to closing (2); ViewPager keeps the index within its pages, so a call on the
        // last tab stays put.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public static void reloadDetails() {
        refresh();
    }

    public static void showPreviousTab() {
        // The reverse move, from 2 to 1 and from 1 to 0; on the first tab the index stays at 0.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    public static void navigateBack() {
        showPreviousTab();
    }
}
