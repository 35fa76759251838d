/*
 * Drives one job-card screen. onCreateView inflates the layout, binds the header TextViews and
 * reads the service id; onViewCreated then looks up the drawer, pager and tabs, creates the loader
 * and starts a JobCardFetchTask. In the background the task sends a GET and packs the status code
 * and body into an ApiResponse. On the main thread it hides the loader, branches on the status and
 * on whether the body is a JSON object or array, and on success parses the first array element
 * into a MainJobCardViewModel that fills the header date and a JobCardPagerAdapter. The context
 * field, set in onAttach and cleared in onDetach, tells that result step whether the fragment is
 * still attached.
 */
package in.aldabex.servicedealer.jobCard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;
import in.aldabex.servicedealer.widget.NonSwipeableViewPager;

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
 * Shows one job card: fetches it by service id in the background, then fills the date header and a
 * three-tab pager from the first element of the returned array.
 */
public class ClosedJobCardDetailFragment extends Fragment {

    /**
     * The fetch task fills these views of this instance's layout.
     */
    public TextView jobDateTextView;
    public TextView timeTextView;
    public TextView jobDateIconTextView ;
    public TextView timeIconTextView ;

    public LoadingDialog loadingDialog;
    public TabLayout tabLayout;
    /**
     * Taken from the host activity's layout, not from this fragment's; it anchors the error
     * Snackbar and is passed to handleUnauthorized.
     */
    DrawerLayout drawerLayout;

    private View rootView;
    private NonSwipeableViewPager pager; //custom viewpager which disable swiping

    private static String TAG = "m";
    /**
     * Non-null only between onAttach and onDetach; onPostExecute reads it to tell whether the
     * fragment is still attached.
     */
    private Context context;
    /**
     * Stays "0" when no arguments bundle or no "serviceId" entry is present.
     */
    private String serviceId = "0";

    /**
     * Stores the id in the arguments bundle, which the framework keeps and restores with the
     * fragment, unlike constructor parameters.
     */
    public static ClosedJobCardDetailFragment newInstance(String serviceId) {

        // The id is stored under "serviceId", the same key read back when the view is built.
        Bundle args = new Bundle();
        args.putString("serviceId",serviceId);
        ClosedJobCardDetailFragment fragment = new ClosedJobCardDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onViewCreated looks up the pager and the tabs through it.
        rootView = inflater.inflate(R.layout.fragment_job_card_detail, container, false);

        // Looked up here, before the task exists, because onPostExecute writes the date and hides
        // the time row through these fields.
        jobDateTextView = (TextView) rootView.findViewById(R.id.jobDateTextView);
        jobDateIconTextView = (TextView) rootView.findViewById(R.id.jobDateIconTextView);
        timeTextView = (TextView) rootView.findViewById(R.id.timeTextView);
        timeIconTextView = (TextView) rootView.findViewById(R.id.timeIconTextView);

        // Without a bundle the default "0" is kept and is still sent in the request URL.
        if (getArguments() != null)
            serviceId = getArguments().getString("serviceId","0");

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * Runs right after onCreateView, so serviceId and rootView are already set when the task is
     * created; each new view creation starts another fetch.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Retrieve layout elements from rootView

        //set drawerLayout
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);

        // Created once here so onPreExecute and onPostExecute show and hide the same dialog.
        loadingDialog = new LoadingDialog(context);

        // Both are looked up before the task starts, because onPostExecute sets the adapter and
        // tabs on them.
        pager = (NonSwipeableViewPager) rootView.findViewById(R.id.jobDetailViewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.jobDetailsTabLayout);

        // Fetch job card data
        new JobCardFetchTask(serviceId).execute();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing it makes a fetch that finishes after detach return before it touches any views.
        context = null;
    }

    /**
     * Runs the GET off the main thread and turns every outcome into an ApiResponse; onPostExecute
     * chooses what the user sees from the status code and the JSON shape.
     */
    private final class JobCardFetchTask extends AsyncTask<Void, Void, ApiResponse> {

        /**
         * Captured at construction, so a later change to the fragment's field does not alter a
         * request already running.
         */
        private String serviceId;

        //constructor
        public JobCardFetchTask(String serviceId) {
            this.serviceId = serviceId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loader is showing before the
            // request starts.
            loadingDialog.showLoader();
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            ApiResponse apiResponse = null;
            // Declared outside the try so that the finally block can still reach it and
            // disconnect.
            HttpURLConnection urlConnection = null;
            //preparing api url
            String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language")
                    + "/V1/job-card/view/" + serviceId;
            // Double quotes are stripped from the stored token before it is sent.
            String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");
            AppUtils.logDebug();
            AppUtils.logDebug();

            try {
                int statusCode;
                InputStream inputStream;
                // Created before the connection opens so the catch blocks always have an object to
                // fill.
                apiResponse = new ApiResponse();
                urlConnection = (HttpURLConnection) AppUtils.openConnection("GET", url, token,
                        "application/json; charset=UTF-8", null);

                //handle response
                statusCode = urlConnection.getResponseCode();

                //inputs stream according status code
                inputStream = (statusCode == HttpURLConnection.HTTP_OK) ? urlConnection.getInputStream() :
                        urlConnection.getErrorStream();

                // Any status other than 200 reads the error stream, so error bodies also reach
                // onPostExecute for parsing.
                apiResponse.statusCode = statusCode;
                apiResponse.responseBody = AppUtils.readStream(inputStream);

            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                // Timeouts are reported as 504 with the localized timeout text, which
                // onPostExecute turns into a toast.
                apiResponse.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                // Read through the application context rather than the fragment's context field,
                // which onDetach may already have cleared.
                apiResponse.responseBody = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O failures become 400, with the exception message as the body.
                apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                // String.valueOf turns a null exception message into the text "null", so the body
                // is never null here.
                apiResponse.responseBody = String.valueOf(e.getMessage());
            } finally {
                // In finally so the connection is released after success and after every caught
                // failure.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Holds one of three things: the server's status and body, 504 with the timeout text,
            // or 400 with the exception message.
            return apiResponse;
        }

        /**
         * Runs on the main thread whether or not the fragment is still attached; the checks go in
         * order: loader, attachment, HTTP status, then JSON shape.
         */
        @Override
        protected void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // Hidden first so the loader closes on every branch below, including the early
            // returns.
            loadingDialog.hideLoader();
            // The screen was left before the answer came: there is nothing to show it on.
            if (context == null) {
                return;
            }

            if (response != null) {
                try {
                    // The first token decides the shape: an object is treated as an error message,
                    // an array as job card data. The 504 and 401 bodies are not read.
                    Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.responseBody).nextValue();
                    response.statusCode.toString();
                    AppUtils.logDebug();
                    response.responseBody.toString();
                    AppUtils.logDebug();
                    String.valueOf(json);
                    AppUtils.logDebug();

                    //Server connection timeout
                    if (response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        // Status checks come before the shape checks; a 504 body is local text,
                        // not API JSON.
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // Uses the same "customertoken" key the request token is read from.
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                        return;
                    }
                    //check if request is error (JSON will be a JSONObject)
                    if (json instanceof JSONObject) {

                        // An error object must carry "message"; without it getString throws
                        // JSONException.
                        String errorResponse = new JSONObject(response.responseBody).getString("message");
                        // The same message is shown as a Snackbar anchored to the activity's
                        // drawer and also as a long toast.
                        Snackbar.make(drawerLayout, errorResponse, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, errorResponse, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                        return;

                    } else if (json instanceof JSONArray) {
                        //JsonArray response (Job card)
                        JSONArray jobCardArray = new JSONArray(response.responseBody);
                        // Only the first element is used; an empty array throws JSONException
                        // here.
                        JSONObject jobCardObject = jobCardArray.getJSONObject(0);
                        // Turned back into a string so that JsonParser can map this one object
                        // onto MainJobCardViewModel.
                        String jobCardJsonString = jobCardObject.toString();

                        //Parse JSON string as JAVA object of type MainJobCardViewModel
                        MainJobCardViewModel jobCardResponse = JsonParser.fromJson(
                                jobCardJsonString, MainJobCardViewModel.class);
                        // A null parse result is treated as an unreadable reply and ends in the
                        // bad-request toast.
                        if (jobCardResponse != null) {
                            // These are the status and message fields inside the parsed object,
                            // not the HTTP status code.
                            int jobCardResponseStatus = jobCardResponse.getStatus();
                            String message = jobCardResponse.getMessage();

                            // Status 0 means the server refused the request; its message is shown
                            // and the views stay unchanged.
                            if (jobCardResponseStatus == 0) {
                                AppUtils.showMessage(getActivity(), message);
                                return;
                            }

                            // Prefixing "" turns the value into text, so a missing date shows the
                            // word null instead of throwing.
                            jobDateTextView.setText("" + jobCardResponse.getCreated_at());
                            // Only the creation date is shown, so the time row is hidden.
                            timeTextView.setVisibility(View.GONE);
                            timeIconTextView.setVisibility(View.GONE);

                            // A new adapter is set on each successful fetch and the tabs are
                            // rebuilt from it.
                            pager.setAdapter(new JobCardPagerAdapter(getChildFragmentManager(), jobCardResponse, serviceId));
                            // setupWithViewPager creates one tab per adapter page and takes each
                            // tab's title from the adapter's getPageTitle.
                            tabLayout.setupWithViewPager(pager);
                            return;

                        } else {
                            Toast.makeText(context, context.getResources()
                                    .getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                            return;
                        }

                    } else {
                        //server error
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        // Ends handling of a body whose first value is a string, number, boolean
                        // or JSON null, none of which this screen can show.
                        return;
                    }

                } catch (JSONException e) {
                    // A JSONException from a malformed body, a missing "message" key or an empty
                    // array drops out of the try to the toast below.
                    e.printStackTrace();
                }
            } else if (response != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            // Reached after a JSONException, and also when the task produced no response; every
            // other path has already returned.
            Toast.makeText(context, context.getResources()
                    .getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }
}
