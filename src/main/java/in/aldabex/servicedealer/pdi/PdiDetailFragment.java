/*
 * Opens a card through PdiContainer with no location and viewOnly true, so the fetch builds the
 * read-only pager adapter.
 */
package in.aldabex.servicedealer.pdi;

/**
 * A done PDI card: the same pages as the open one, read-only, the first one ViewPdiFragment.
 */
public class PdiDetailFragment extends PdiContainer {

    public static PdiDetailFragment newInstance(String serviceId) {
        PdiDetailFragment fragment = new PdiDetailFragment();
        fragment.setArguments(arguments(serviceId, 0.0, 0.0, true));
        return fragment;
    }
}
