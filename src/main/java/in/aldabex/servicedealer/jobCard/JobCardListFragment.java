/*
 * Shows a paged list of job cards fetched from a REST endpoint, with pull-to-refresh and a
 * bottom-sheet filter by status. onViewCreated wires the views and starts a page-1 request, and
 * JobCardListTask fetches a page on a background thread and then, on the UI thread, fills the
 * shared jobCards list, the status filter list and the adapter. Filter clicks, refreshes and
 * endless scrolling all start new tasks with selectedStatusId, and the page count from the latest
 * response caps scroll loading. Tapping a row routes by job status and service request type to a
 * detail or action screen, and open jobs first need a location fix.
 */
package in.aldabex.servicedealer.jobCard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.EndlessScrollListener;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.helpers.LocationHelper;
import in.aldabex.servicedealer.common.helpers.PermissionHelper;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.common.models.IdValueModel;
import in.aldabex.servicedealer.certificateScreens.CertificateDetailFragment;
import in.aldabex.servicedealer.certificateScreens.CertificateRequestFragment;
import in.aldabex.servicedealer.pdi.PdiContainer;
import in.aldabex.servicedealer.pdi.PdiDetailFragment;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own listener for pull-to-refresh, view clicks, row clicks from JobCardAdapter and
 * status clicks from FilterAdapter, so every user action ends in one of the methods below.
 */
public class JobCardListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, JobCardAdapter.JobCardClickListener,
        FilterAdapter.FilterClickListener {

    private static String TAG = "e";
    PermissionHelper permissionHelper;
    private Context context;
    private View rootView, filterView;
    private LoadingDialog loadingView;
    private BottomSheetBehavior bottomSheetBehavior;

    private RecyclerView jobCardRecyclerView, filterRecyclerView;
    /**
     * Status id sent in the list URL while no filter has been picked; fetchJobCards also maps an
     * empty id to "-1".
     */
    String selectedStatusId = "-1";

    private ConstraintLayout noItemLayout;
    private FloatingActionButton callFloatingActionButton;
    private EndlessScrollListener scrollListener;
    private DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    private FrameLayout bottomSheet;
    private TextView cancelFilterView;
    /**
     * pages is the page count from the most recent parsed response and is the upper bound for
     * scroll loading; status is the response status, and only 1 lets rows into the list.
     */
    int pages, total, status;
    private SwipeRefreshLayout swipeRefreshLayout;
    private JobCardListModel jobCardList = new JobCardListModel();
    private ArrayList<IdValueModel> statuses = new ArrayList<>();
    /**
     * The one list every JobCardAdapter is built over: it is appended to and cleared in place, so
     * the current adapter sees the changes after notifyDataSetChanged.
     */
    private ArrayList<JobCardItemModel> jobCards = new ArrayList<>();
    private JobCardAdapter jobCardAdapter;
    LinearLayoutManager layoutManager;

    private LocationHelper locationHelper;
    /**
     * Zero means no fix yet, which openJobAction checks for; onJobCardClick hands these fields to
     * the certificate detail screen, so they hold the last fix read in openJobAction, or zeros if
     * none was read.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only looks up views here; context is already set because onAttach runs before
        // onCreateView, and the loading dialog and permission helper are built with it.
        rootView = inflater.inflate(R.layout.fragment_job_card, container, false);

        // The drawer, app bar and bottom sheet come from the hosting activity's layout, not this
        // fragment's, so the activity must contain those ids.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        loadingView = new LoadingDialog(context);
        permissionHelper = new PermissionHelper(context);


        noItemLayout = (ConstraintLayout) rootView.findViewById(R.id.noItemFound);
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);

        bottomSheet = (FrameLayout) getActivity().findViewById(R.id.bottomSheet);
        jobCardRecyclerView = (RecyclerView) rootView.findViewById(R.id.serviceRequestRecyclerView);
        callFloatingActionButton = rootView.findViewById(R.id.callFloatingActionButton);
        // Inflated without a parent; it is placed into the activity's bottom sheet in
        // onViewCreated.
        filterView = LayoutInflater.from(getActivity()).inflate(R.layout.job_screen_filter, null);
        cancelFilterView = filterView.findViewById(R.id.cancelEventFilter);
        filterRecyclerView = filterView.findViewById(R.id.requestTypeRecyclerList);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context kept here is used by the click handlers and by the task callbacks. It is set
        // to null again in onDetach().
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Clears whatever the sheet held before so it contains only this fragment's filter view,
        // also when the view is created again.
        bottomSheet.removeAllViews();
        bottomSheet.addView(filterView);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Hides the app bar while the filter sheet is fully expanded and shows it again once
        // collapsed; the other states are only logged.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        appBarLayout.setVisibility(View.GONE);
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        appBarLayout.setVisibility(View.VISIBLE);
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        break;
                }
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
                Log.e("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });

        cancelFilterView.setOnClickListener(this);
        callFloatingActionButton.setOnClickListener(this);

        // From API 23 location needs a runtime permission: without it the permission is requested
        // and locationHelper stays null until openJobAction or a row tap creates one.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!permissionHelper.isLocationPermissionGranted()) {
                permissionHelper.requestLocationPermission(false);
            } else {
                locationHelper = new LocationHelper(context, false);
            }
        } else {
            locationHelper = new LocationHelper(context, false);
        }


        layoutManager = new LinearLayoutManager(getActivity());
        jobCardRecyclerView.setLayoutManager(layoutManager);
        // onLoadMore receives the next page number and only requests while it is within pages; for
        // example with pages 3, pages 2 and 3 are fetched and appended, and page 4 is ignored.
        // These requests pass append true so the existing adapter is reused.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                AppUtils.logDebug();
                if (page <= pages) {
                    new JobCardListTask(selectedStatusId, String.valueOf(page), "10", false, true).execute();
                }
            }
        };

        if (AppUtils.isInternetAvailable()) {
            // First page of 10 rows with append false, so the response builds a new adapter and
            // attaches the scroll listener.
            new JobCardListTask(selectedStatusId, "1", "10", true, false).execute();
        } else {
            AppUtils.showToast(getActivity(), context.getString(R.string.internet_check));
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onJobCardClick(int position) {
        // The row's fields are read before the connectivity check, so position must be valid for
        // jobCards.
        String job_status = jobCards.get(position).getJob_status();
        String service_request_type = jobCards.get(position).getService_request_type();
        String sr_id = jobCards.get(position).getSr_id();
        String scheduled_for = jobCards.get(position).getScheduled_for();
        if (!AppUtils.isInternetAvailable()) {
            Snackbar.make(drawerLayout, context.getResources().getString(R.string.internet_check), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Status "0" jobs need location and go through openJobAction, "1" jobs open a detail
        // screen chosen by service request type, and any other status is reported as cancelled by
        // both a toast and a snackbar. On API 23+ without permission the tap only asks for it, so
        // the user must tap again after granting.
        if ("0".equalsIgnoreCase(job_status)) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!permissionHelper.isLocationPermissionGranted()) {
                    Toast.makeText(context, getResources().getString(R.string.permission_location_required), Toast.LENGTH_SHORT).show();
                    permissionHelper.requestLocationPermission(false);
                } else {
                    locationHelper = new LocationHelper(context, false);
                    openJobAction(service_request_type, sr_id, scheduled_for);
                }
            } else {
                locationHelper = new LocationHelper(context, false);
                openJobAction(service_request_type, sr_id, scheduled_for);
            }
        } else if ("1".equalsIgnoreCase(job_status)) {
            if ("1".equals(service_request_type)) {
                // Each target fragment is added over the container and pushed on the back stack,
                // so Back returns to this list with its state.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, PdiDetailFragment.newInstance(sr_id))
                        .addToBackStack(PdiDetailFragment.class.getName()).commit();
            } else if ("2".equals(service_request_type)) {
                Bundle bundle = new Bundle();
                bundle.putString("serviceId", sr_id);
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, CertificateDetailFragment.newInstance(bundle))
                        .addToBackStack(CertificateDetailFragment.class.getName()).commit();
            } else if ("3".equals(service_request_type) || "4".equals(service_request_type)) {
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, ClosedJobCardDetailFragment.newInstance(sr_id))
                        .addToBackStack(ClosedJobCardDetailFragment.class.getName()).commit();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.job_card_already_cancelled), Toast.LENGTH_SHORT).show();
            Snackbar.make(drawerLayout, context.getResources().getString(R.string.job_card_already_cancelled), Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * The first parameter receives the service request type from onJobCardClick: "1" opens
     * PdiContainer, "2" the certificate request, "3" and "4" the job card detail, and any other
     * value does nothing once a fix is read.
     */
    private void openJobAction(String jobStatus, final String srId, String scheduledFor) {

        if (locationHelper == null) {
            locationHelper = new LocationHelper(context, false);
        }
        if (locationHelper != null) {
            // When the helper reports it cannot get a location, an indefinite snackbar offers to
            // open the system location settings instead.
            if (locationHelper.canGetLocation) {
                latitude = locationHelper.getLatitude();
                longitude = locationHelper.getLongitude();
                AppUtils.logDebug();
                // A zero in either coordinate counts as no fix: for example latitude 0.0 with
                // longitude 77.2 still shows the waiting message and opens nothing.
                if (latitude == 0.00 || longitude == 0.00) {
                    Snackbar.make(drawerLayout, getString(R.string.waiting_for_location), Snackbar.LENGTH_LONG).show();
                    return;
                }
                if ("1".equals(jobStatus)) {
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, PdiContainer.newInstance(srId, latitude, longitude, false))
                            .addToBackStack(PdiContainer.class.getName()).commit();
                } else if ("2".equals(jobStatus)) {
                    // The message prefix is a string resource plus a space; the formatted schedule
                    // is appended only when the job has a schedule.
                    scheduleMessage = context.getResources().getString(R.string.job_card_scheduled_message) + " ";
                    // An empty, null or literal "null" schedule means the job can be opened now.
                    // Any other value is shown as a scheduled-for message, with the date converted
                    // from "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy hh:mm a".
                    if ("".equalsIgnoreCase(scheduledFor) || scheduledFor == null || "null".equalsIgnoreCase(scheduledFor)) {
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, CertificateRequestFragment.newInstance(srId, latitude, longitude))
                                .addToBackStack(CertificateRequestFragment.class.getName()).commit();
                    } else {
                        scheduledFor = AppUtils.formatDate(scheduledFor, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");
                        scheduleMessage = scheduleMessage + scheduledFor;
                        AppUtils.showMessage(context, scheduleMessage);
                    }
                } else if ("3".equals(jobStatus) || "4".equals(jobStatus)) {
                    // Same schedule rule as type "2", but an unscheduled job opens
                    // JobCardDetailFragment.
                    scheduleMessage = context.getResources().getString(R.string.job_card_scheduled_message) + " ";
                    if ("".equalsIgnoreCase(scheduledFor) || scheduledFor == null || "null".equalsIgnoreCase(scheduledFor)) {
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, JobCardDetailFragment.newInstance(srId, latitude, longitude))
                                .addToBackStack(JobCardDetailFragment.class.getName()).commit();
                    } else {
                        scheduledFor = AppUtils.formatDate(scheduledFor, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");
                        scheduleMessage = scheduleMessage + scheduledFor;
                        AppUtils.showMessage(context, scheduleMessage);
                    }
                }
            } else {

                Snackbar snackbar = Snackbar
                        .make(drawerLayout, getString(R.string.unable_to_get_location), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.enable_gps), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent turnGPSOn = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // NO_HISTORY keeps the settings screen off the activity stack once
                                // the user leaves it.
                                turnGPSOn.setFlags(turnGPSOn.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(turnGPSOn);
                            }
                        });
                snackbar.getView();
                snackbar.show();
            }
        }
    }

    /**
     * Rebuilt from the resource prefix on each use in openJobAction, so no earlier message carries
     * over.
     */
    String scheduleMessage = "";

    @Override
    public void onFilterClick(int position) {
        // position indexes the statuses list from the latest response, which each response
        // replaces. The id is stored even without internet, so a later refresh or scroll uses the
        // new filter.
        selectedStatusId = "" + statuses.get(position).getId();
        if (AppUtils.isInternetAvailable()) {
            // Same reset as onRefresh: empty the list, tell the adapter, restart paging, then
            // request page 1 and collapse the sheet.
            jobCards.clear();
            if (jobCardAdapter != null) {
                jobCardAdapter.notifyDataSetChanged();
            }
            scrollListener.resetState();
            new JobCardListTask(selectedStatusId, "1", "10", true, false).execute();
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            AppUtils.showToast(getActivity(), context.getString(R.string.internet_check));
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once because the task's loading dialog shows progress
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        // The list is emptied before the new page-1 request, which then builds a fresh adapter
        // over it, so refreshed rows replace the old ones instead of adding to them. The adapter
        // is told at once, and paging counts again from page 1.
        jobCards.clear();
        if (jobCardAdapter != null) {
            jobCardAdapter.notifyDataSetChanged();
        }
        scrollListener.resetState();
        if (AppUtils.isInternetAvailable()) {
            new JobCardListTask(selectedStatusId, "1", "10", true, false).execute();
        } else {
            AppUtils.showToast(context, context.getResources().getString(R.string.internet_check));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelEventFilter:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.callFloatingActionButton:
                // Toggles the filter sheet: collapsed becomes expanded, any other state becomes
                // collapsed, and the app bar is hidden or shown to match.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    appBarLayout.setVisibility(View.GONE);
                } else {
                    appBarLayout.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
        }
    }

    /**
     * Runs one GET for a page in doInBackground and applies the result on the UI thread in
     * onPostExecute; onPreExecute shows the loading dialog for every task.
     */
    private final class JobCardListTask extends AsyncTask<Void, Void, ApiResponse> {

        private String statusId = "", pageNumber = "", pageSize = "";
        /**
         * appendResults chooses between notifying the existing adapter and building a new one;
         * append true relies on jobCardAdapter having been set by an earlier page-1 response.
         */
        private Boolean showLoader, appendResults;

        public JobCardListTask(String statusId, String pageNumber, String pageSize, Boolean showLoader, Boolean appendResults) {
            this.statusId = statusId;
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
            this.showLoader = showLoader;
            this.appendResults = appendResults;
        }

        @Override
        protected void onPreExecute() {
            loadingView.showLoader();
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            return fetchJobCards();
        }

        /**
         * Empty arguments fall back to status "-1", page 1 and size 10; the URL path carries the
         * saved language preference, status id, page and page size, and the request is authorised
         * with the saved "customertoken" value.
         */
        private ApiResponse fetchJobCards() {
            if ("".equals(statusId)) {
                statusId = "-1";
            }
            if ("".equals(pageNumber)) {
                pageNumber = "1";
            }
            if ("".equals(pageSize)) {
                pageSize = "10";
            }
            String urlStr = "https://www.jobcards.example/rest/" + AppUtils.getPreference("prefer_language")
                    + "/V1/job-card/list/" + statusId + "/" + pageNumber + "/" + pageSize;
            String accessToken = AppUtils.getSavedValue("customertoken");

            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) AppUtils.openConnection("GET", urlStr, accessToken,
                        "application/json; charset=UTF-8", null);

                // The code is stored first; a 200 body is read from the input stream, any other
                // code's body from the error stream.
                apiResponse.responseCode = urlConnection.getResponseCode();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    apiResponse.responseBody = AppUtils.readStream(urlConnection.getInputStream());
                } else {
                    apiResponse.responseBody = AppUtils.readStream(urlConnection.getErrorStream());
                }

            } catch (SocketTimeoutException | ConnectTimeoutException e1) {
                // Timeouts become a 504 code with a localised text, which onPostExecute recognises
                // by the code alone.
                e1.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.responseBody = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O errors become a 400 with the exception message as body; String.valueOf
                // turns a missing message into the text "null".
                apiResponse.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.responseBody = String.valueOf(e.getMessage());
            } finally {
                // Disconnecting in finally releases the connection on success and after either
                // caught exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return apiResponse;
        }

        @Override
        protected void onPostExecute(ApiResponse resultString) {
            super.onPostExecute(resultString);
            // The dialog is hidden before the context check, so it is also dismissed when the
            // fragment has been detached.
            loadingView.hideLoader();
            // The screen was left before the answer came: there is nothing to show it on.
            if (context == null) {
                return;
            }
            if (resultString != null) {
                try {
                    // The response body's first JSON token decides how it is read. An object is
                    // treated as a message to show, and an array carries the list model in its
                    // first element. The 504 and 401 bodies are not read: they need not be JSON.
                    Object jsonElement = resultString.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || resultString.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ? null : new JSONTokener(resultString.responseBody).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    // The timeout and 401 codes are checked before the body shape, so these cases
                    // never reach the object/array handling.
                    if (resultString.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.connection_timeout),
                                Toast.LENGTH_LONG).show();
                    } else if (resultString.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleSessionExpired(drawerLayout, "customertoken", context);
                    } else if (jsonElement instanceof JSONObject) {
                        // The body is parsed again as an object; a missing "message" key throws
                        // JSONException and ends in the generic error toast.
                        JSONObject reason = new JSONObject(resultString.responseBody);
                        String message = reason.getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if (jsonElement instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(resultString.responseBody);
                        // Only the first element is read; an empty array throws JSONException and
                        // ends in the generic error toast.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        jobCardList = JsonParser.fromJson(jsonObject.toString(), JobCardListModel.class);
                        // pages is reset before the null check so a body that parses to no model
                        // leaves pages at 0 and stops further scroll loading.
                        pages = 0;
                        if (jobCardList != null) {
                            statuses = jobCardList.getStatuses();
                            final ArrayList<JobCardItemModel> results = jobCardList.getJobs();
                            status = jobCardList.getStatus();
                            pages = jobCardList.getPages();
                            total = jobCardList.getTotal();
                            String message = jobCardList.getMessage();
                            AppUtils.showToast(getActivity(), message);

                            // The filter list is rebuilt on every response that carries statuses,
                            // and the adapter is given this task's status id.
                            if (statuses.size() > 0) {
                                FilterAdapter filterAdapter = new FilterAdapter(context, statuses, statusId, JobCardListFragment.this);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                filterRecyclerView.setLayoutManager(layoutManager);
                                filterRecyclerView.setAdapter(filterAdapter);
                            }

                            // Rows are used only when status is 1 and the page is not empty;
                            // otherwise the empty-state layout replaces the list, also for an
                            // appended page that comes back empty.
                            if (status == 1 && results.size() > 0) {
                                // Rows are added to the shared list; page-1 requests from refresh
                                // and filter start from a list they have just cleared.
                                jobCards.addAll(results);
                                if (appendResults) {
                                    jobCardAdapter.notifyDataSetChanged();
                                } else {
                                    // A page-1 response builds a new adapter over the shared list,
                                    // shows the list, hides the empty state and attaches the
                                    // scroll listener.
                                    jobCardAdapter = new JobCardAdapter(context, jobCards, JobCardListFragment.this);
                                    jobCardRecyclerView.setVisibility(View.VISIBLE);
                                    noItemLayout.setVisibility(View.GONE);
                                    jobCardRecyclerView.setAdapter(jobCardAdapter);
                                    jobCardRecyclerView.addOnScrollListener(scrollListener);
                                }
                            } else {
                                noItemLayout.setVisibility(View.VISIBLE);
                                jobCardRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            noItemLayout.setVisibility(View.VISIBLE);
                            jobCardRecyclerView.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A body whose first token is neither an object nor an array, such as a
                        // bare string or number, gets the generic error toast.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Every handled response returns here. Only a JSONException (for example a
                    // non-JSON error text) falls through to the generic error toast
                    // below.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultString != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            // Reached when there is no response or it could not be parsed
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }
}
