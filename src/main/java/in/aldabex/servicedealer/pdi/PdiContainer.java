/*
 * Hosts an open PDI card: it reads the service id, location and view-only flag from its arguments,
 * fetches the card in the background, and on success fills a pager of three pages through
 * PdiPagerAdapter. The pager is kept in a static field so pages can call showNextPage and
 * showPreviousPage without a reference to this fragment; those calls act on whichever container
 * created its view last. The fetch result is discarded if the fragment has been detached by then,
 * using the context field that onDetach clears. Status 401 is passed to the app's unauthorized
 * handling, and every other failure ends in a toast.
 */
package in.aldabex.servicedealer.pdi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.ApiClient;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;
import in.aldabex.servicedealer.widget.NonSwipeableViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An open PDI card: fetches the card and shows its three pages (PDI, observations, parts). The
 * pages move on through the static next and previous moves, which act on the pager shown last.
 */
public class PdiContainer extends Fragment {

    /**
     * Static and shared by every instance; each onCreateView overwrites it, and the static page
     * moves use whichever pager was assigned last.
     */
    private static NonSwipeableViewPager pager;
    TabLayout tabLayout;
    LoadingDialog loadingDialog;
    DrawerLayout drawerLayout;
    private Context context;
    /**
     * Defaults used when no arguments are set; serviceId goes into the fetch URL as is.
     */
    String serviceId = "0";
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Chooses which PdiPagerAdapter constructor the fetch uses: the read-only one, or the one that
     * receives latitude and longitude.
     */
    boolean viewOnly = false;

    public static PdiContainer newInstance(String serviceId, double latitude, double longitude, boolean viewOnly) {
        PdiContainer fragment = new PdiContainer();
        fragment.setArguments(arguments(serviceId, latitude, longitude, viewOnly));
        return fragment;
    }

    /**
     * The only writer of these keys; onCreateView reads the same names back, so a change here must
     * be made there too.
     */
    static Bundle arguments(String serviceId, double latitude, double longitude, boolean viewOnly) {
        Bundle args = new Bundle();
        args.putString("serviceId", serviceId);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putBoolean("isViewPdi", viewOnly);
        return args;
    }

    public static void showNextPage() {
        if (pager != null) {
            // Moves one page forward from the current one; does nothing before any container has
            // created its view.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public static void showPreviousPage() {
        if (pager != null) {
            // Moves one page back from the current one; does nothing before any container has
            // created its view.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the background task can tell, after it finishes, whether the fragment is still
        // attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdi_container, container, false);
        Bundle args = getArguments();
        if (args != null) {
            serviceId = args.getString("serviceId", "0");
            latitude = args.getDouble("latitude", 0.0);
            longitude = args.getDouble("longitude", 0.0);
            viewOnly = args.getBoolean("isViewPdi", false);
        }
        // Publishes this view's pager to the static field for the page moves.
        pager = rootView.findViewById(R.id.pdiViewPager);
        tabLayout = rootView.findViewById(R.id.pdiTabLayout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Taken from the activity for handleUnauthorized, which receives it on a 401.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(context);
        // Runs every time the view is created, so recreating the view fetches the card again.
        new PdiCardFetchTask(serviceId).execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onPostExecute can detect a detach that happened during the fetch.
        context = null;
    }

    /** Fetches the PDI card; status 1 fills the pager, anything else shows the server's message. */
    private final class PdiCardFetchTask extends AsyncTask<Void, Void, ApiResponse> {
        private final String serviceId;

        PdiCardFetchTask(String serviceId) {
            this.serviceId = serviceId;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // The language preference and the service id are both placed into the path, so the
            // reply comes back in the chosen language.
            String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language")
                    + "/V1/job-card/pdi/" + serviceId;
            return new ApiClient(EscortDealerApplication.getAppContext()).sendRequest(url, AppUtils.getToken("customertoken"), "GET", null);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            loadingDialog.dismiss();
            // A detached fragment gets no adapter and no toast; the loading dialog is still
            // dismissed first.
            if (context == null) {
                return;
            }
            // Stays the message whenever the body is neither an object nor an array, or parsing
            // fails.
            String message = context.getString(R.string.bad_request_error);
            try {
                // Bodies of 401 and 504 replies are not parsed. A 504 toasts the timeout text, a
                // 401 is handed off without a toast, an object body toasts its "message", and an
                // array body is read as the card.
                Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.body).nextValue();
                if (response.statusCode == 504) {
                    message = context.getString(R.string.connection_timeout);
                } else if (response.statusCode == 401) {
                    AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    return;
                } else if (json instanceof JSONObject) {
                    message = ((JSONObject) json).getString("message");
                } else if (json instanceof JSONArray) {
                    // Only element 0 is read; an empty array makes getJSONObject throw, which
                    // falls through to the default message.
                    PDIJobCardModel jobCard = JsonParser.fromJson(((JSONArray) json).getJSONObject(0).toString(),
                            PDIJobCardModel.class);
                    // On status 1 the pager gets its adapter and the tabs follow it, and the
                    // return skips the toast; any other status toasts the card's message.
                    if (jobCard.getStatus() == 1) {
                        pager.setAdapter(viewOnly
                                ? new PdiPagerAdapter(getChildFragmentManager(), jobCard, serviceId, true)
                                : new PdiPagerAdapter(getChildFragmentManager(), jobCard, serviceId, latitude, longitude));
                        tabLayout.setupWithViewPager(pager);
                        return;
                    }
                    message = jobCard.getMessage();
                }
            } catch (JSONException e) {
                // A JSONException, for example an object body without "message", leaves message at
                // the default bad-request text, which the toast below shows.
                e.printStackTrace();
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
