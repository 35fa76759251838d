/*
 * Shows the dealer home screen: a list driven by data fetched from the server, a floating call
 * button, and a notification badge owned by the host activity. When the view is created it sets up
 * the list, times the call button and, if the network is up, starts HomeDataTask. The task runs a
 * GET request on a worker thread and turns the result into an ApiResponse holding a status code
 * and body. On the main thread it then shows a message, hands a 401 to AppUtils, or builds the
 * data model and adapter and animates the badge. Taps on list items come back through openTab,
 * which stacks the matching screen over this one.
 */
package in.aldabex.servicedealer.homeScreen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.catalogue.CatalogueFragment;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.enquiry.EnquiryListFragment;
import in.aldabex.servicedealer.events.EventListFragment;
import in.aldabex.servicedealer.invoice.InvoiceFragment;
import in.aldabex.servicedealer.jobCard.JobCardListFragment;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.spareParts.SparePartStockListFragment;
import in.aldabex.servicedealer.training.TrainingFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Passed as the navigation listener to each HomeAdapter built here, so item taps arrive in
 * openTab.
 */
public class HomeFragment extends Fragment implements HomeAdapter.HomeNavigationListener{

    private static final String TAG = "HomeFragment";

    /**
     * Set in onAttach and read by the task callbacks for toasts and resources, so they rely on the
     * fragment still being attached.
     */
    Context context;
    private View rootView;
    /**
     * Starts as an empty model and is replaced by the parsed server result in onPostExecute.
     */
    HomeFragmentDataModel dataModel = new HomeFragmentDataModel();
    private HomeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Taken from the host activity's layout, not this fragment's view, and passed on when a 401 is
     * handled.
     */
    private DrawerLayout drawerLayout;
    private LinearLayoutManager layoutManager;
    // Call Button
    private FloatingActionButton callButton;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_home, container, false);
        this.recyclerView = rootView.findViewById(R.id.list);
        this.drawerLayout = getActivity().findViewById(R.id.drawerLayout);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        this.callButton = rootView.findViewById(R.id.callFloatingActionButton);

        // The show below is due after 2 s and this hide after 4 s, so the button is shown at 2 s
        // and hidden at 4 s, whatever order the posts are written in.
        new Handler().postDelayed(new Runnable()
        {
            public final void run()
            {
                callButton.hide();
            }
        }, 4000);

        new Handler().postDelayed(new Runnable() {
            public final void run() {
                callButton.show();
            }
        }, 2000);


        // A new fragment's adapter field is still null here, so the list starts empty;
        // onPostExecute sets the real adapter.
        recyclerView.setAdapter(adapter);


        // Without a network no request is made; only a message is shown and the list keeps no
        // data.
        if (AppUtils.isNetworkAvailable()) {
            new HomeDataTask().execute();
        } else {
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
        }

        return this.rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // click on menu items switch to specific fragment
    @Override
    public void openTab(int position) {
        // Maps a list position to a screen; positions above 7 or below 0 do nothing. Each case
        // uses add rather than replace, so this fragment stays underneath, and the back-stack
        // entry named after the class lets Back return here.
        switch (position) {
            // Service Requests
            case 0: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new ServiceRequestFragment())
                        .addToBackStack(ServiceRequestFragment.class.getName())
                        .commit();
                break;
            }

            // Job Cards
            case 1: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new JobCardListFragment())
                        .addToBackStack(JobCardListFragment.class.getName())
                        .commit();
                break;
            }

            // Enquiries
            case 2: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new EnquiryListFragment())
                        .addToBackStack(EnquiryListFragment.class.getName())
                        .commit();
                break;
            }

            // Events
            case 3: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new EventListFragment())
                        .addToBackStack(EventListFragment.class.getName())
                        .commit();
                break;
            }

            // Spare's Stock
            case 4: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new SparePartStockListFragment())
                        .addToBackStack(SparePartStockListFragment.class.getName())
                        .commit();
                break;
            }


            // Catalogue
            case 5: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new CatalogueFragment())
                        .addToBackStack(CatalogueFragment.class.getName())
                        .commit();
                break;
            }


            // Invoices
            case 6: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new InvoiceFragment())
                        .addToBackStack(InvoiceFragment.class.getName())
                        .commit();
                break;
            }


            // Training Videos
            case 7: {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new TrainingFragment())
                        .addToBackStack(TrainingFragment.class.getName())
                        .commit();
                break;
            }

            default:
                break;
        }

    }

    /**
     * A non-static inner class, so it reads the fragment's context, recyclerView, drawerLayout and
     * dataModel directly.
     */
    final class HomeDataTask extends AsyncTask<Void, Void, ApiResponse> {
        private HomeDataTask() {}

        protected final ApiResponse doInBackground(Void... params) {
            // Runs off the main thread and always returns a non-null ApiResponse, even when the
            // request fails.
            return fetchHomeData();
        }

        private ApiResponse fetchHomeData() {
            String BASE_URL = "https://www.dealer-service.example";
            String CHANNEL_TYPE = "rest";
            String LOCALE_CODE = AppUtils.getPreference("prefer_language");
            String VISION_VERSION = "V1";
            String URI = "etc/home-activity";

            // With a stored language of "en" this gives BASE_URL/rest/en/V1/etc/home-activity.
            String url = BASE_URL + "/" + CHANNEL_TYPE + "/" + LOCALE_CODE + "/" + VISION_VERSION + "/" + URI;

            String customerToken = AppUtils.getToken("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse response = new ApiResponse();
            HttpURLConnection connection = null;
            try {
                try {
                    HttpURLConnection openedConnection = (HttpURLConnection) AppUtils.openConnection("GET", url, customerToken, "application/json; charset=UTF-8", null);
                    connection = openedConnection;
                    // HttpURLConnection caches the response code, so the second getResponseCode
                    // call below does not repeat the request.
                    response.statusCode = openedConnection.getResponseCode();
                    // Error responses carry their body in the error stream
                    InputStream stream = openedConnection.getResponseCode() == HttpURLConnection.HTTP_OK
                            ? openedConnection.getInputStream()
                            : openedConnection.getErrorStream();
                    // Any status other than 200 is read from the error stream, so the server's
                    // error body still reaches onPostExecute.
                    response.body = AppUtils.readStream(stream);
                } catch (SocketTimeoutException | ConnectTimeoutException timeoutException) {
                    timeoutException.printStackTrace();
                    response.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                    response.body = context.getResources().getString(R.string.connection_timeout);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    // Other I/O failures become 400 with the exception message; String.valueOf
                    // turns a null message into the text "null".
                    response.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                    response.body = String.valueOf(ioException.getMessage());
                }
            } finally {
                // The connection is null only when opening it threw, so disconnect runs whenever a
                // connection was made.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        protected final void onPreExecute() {
        }

        /**
         * Runs on the main thread, so it may touch views and the activity's badge.
         */
        protected final void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // nextValue yields a JSONObject for a body starting with '{' and a JSONArray
                    // for '['. Other values fall to the last branch, and an empty or unreadable
                    // body throws JSONException, handled at the bottom.
                    Object json = response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null : new JSONTokener(response.body).nextValue();
                    response.statusCode.toString();
                    AppUtils.logDebug();
                    response.body.toString();
                    AppUtils.logDebug();
                    String.valueOf(json);
                    AppUtils.logDebug();

                    // A timeout or 401 body is not parsed, and the status checks come before the
                    // body shape, so they are handled even when the body is empty or not JSON.
                    if (response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // Unauthorized: hand the stored token over to the session handling
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken",  context);
                    } else if ((json instanceof JSONObject)) {
                        // An object body is read as a message; a missing "message" key throws
                        // JSONException and gives the bad-request toast instead.
                        Toast.makeText( context, new JSONObject(response.body).getString("message"), Toast.LENGTH_SHORT).show();
                    } else if ((json instanceof JSONArray)) {
                        // Only the first element is used. An empty array, or a first element
                        // without an integer "status", throws outside the inner try and ends in
                        // the bad-request toast.
                        JSONArray resultArray = new JSONArray(response.body);
                        final JSONObject resultSet = resultArray.getJSONObject(0);
                        resultSet.getInt("status");
                        try
                        {
                            // Failures from here on are only printed, with no toast, so the screen
                            // keeps its earlier adapter and data.
                            dataModel = (new JsonParser<HomeFragmentDataModel>()).fromJson(resultSet.toString(), HomeFragmentDataModel.class);

                            // This fragment is the listener, so taps in the new list call openTab.
                            adapter = new HomeAdapter(context, dataModel, HomeFragment.this);
                            recyclerView.setAdapter(adapter);

                            if (dataModel != null) {
                                final int notification_count = dataModel.getNotification_count();

                                if (notification_count > 0) {
                                    Handler handler = new Handler();
                                    // The badge is a static view on HomeActivity and is shown
                                    // before any text is set.
                                    HomeActivity.notificationCountText.setVisibility(View.VISIBLE);

                                    // Counts above 99 skip the animation and show "99+" after 1.5
                                    // s.
                                    if (notification_count > 99) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                HomeActivity.notificationCountText.setText("99+");
                                            }
                                        }, 1500);
                                    }
                                    else {
                                        // Count up to the total, one step every 75 ms
                                        for (int i = 1; i <= notification_count; i ++) {
                                            // Each runnable keeps its own final copy of i. For a
                                            // count of 3 the text reads "1" at 75 ms, "2" at 150
                                            // ms and "3" at 225 ms; a count of 99 ends at 7425 ms.
                                            final int count = i;
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HomeActivity.notificationCountText.setText("" + count);
                                                }
                                            }, i * 75);
                                        }
                                    }
                                }
                                else {
                                    // A count of zero or below hides the badge.
                                    HomeActivity.notificationCountText.setVisibility(View.GONE);
                                }

                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // JSON that is neither an object nor an array, such as a bare string or
                        // number, gets a generic error.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                } else if (response != null) {
                    throw new RuntimeException(context.getResources().getString(R.string.throw_exception));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
            }
        }
    }

}
