/*
 * Shows a paged list of generated enquiries fetched from a REST endpoint, with swipe-to-refresh,
 * endless scrolling, a status filter in the activity's bottom sheet and an expandable floating
 * button menu. Every load goes through EnquiryListTask, which shows the loading dialog, runs a GET
 * on a background thread and then, on the main thread, either appends the page to the shared
 * enquiries list or builds a new adapter over it. onCreateView, onRefresh and onTypeSelected load
 * page 1, the last two after clearing the list and resetting the scroll listener, while the scroll
 * listener's onLoadMore asks for later pages up to totalPages. Each successful response also
 * rebuilds the status list in the bottom sheet, and picking a status reloads from page 1 with that
 * id. The add button opens and closes the two smaller buttons, with fabState ignoring taps while
 * an animation runs.
 */
package in.aldabex.servicedealer.enquiry;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.EndlessScrollListener;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.common.models.IdValueModel;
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
 * The fragment is its own listener for refresh, button clicks, row taps and status picks, so every
 * entry point reads and writes the same list, status and filter fields declared below.
 */
public class EnquiryListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EnquiryAdapter.EnquiryClickListener, ServiceRequestTypeAdapter.OnTypeSelectedListener {
    private static String logTag = "EnquiryListFragment";
    private Context context;
    LoadingDialog loadingDialog;
    /**
     * Wraps a container that lives in the activity's layout, not in this fragment's view, so the
     * app bar it hides and shows also belongs to the activity.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private View rootView,filterView;
    DrawerLayout drawerLayout;
    private FrameLayout bottomSheetContainer;
    private AppBarLayout appBarLayout;
    LinearLayoutManager layoutManager;
    private TextView noItemTextView,cancelFilterTextView;
    private RecyclerView enquiryRecyclerView,statusRecyclerView;
    FloatingActionButton addFab, filterFab, generateEnquiryFab;
    CardView filterFabTextLayout, generateEnquiryFabTextLayout;
    private FrameLayout fabBackground;
    private EndlessScrollListener endlessScrollListener;
    EnquiryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * fabHideDelay is both the scale duration of the small buttons and the start delay of the
     * second closing step; labelFadeDuration is the fade duration of their labels.
     */
    private final int fabHideDelay = 100;
    private final int labelFadeDuration = 200;
    /**
     * Sent as the last path segment of each request, so it is kept as a string for concatenation.
     */
    private final String pageSize = "10";
    /**
     * Going by onClick, fabStateClosed means the small buttons are hidden and a tap opens them,
     * while fabStateOpen means they are open and a tap closes them.
     */
    int fabStateOpen = 0;
    int fabStateClosed = 1;
    /**
     * While fabState holds this value, neither branch of the add button's case in onClick matches,
     * so taps on it do nothing.
     */
    private int fabStateAnimating = 2;
    /**
     * totalPages and totalItems come from the latest response; totalPages starts at 0, so
     * onLoadMore asks for no further pages until a first response has set it.
     */
    int fabState,totalPages,totalItems;

    /**
     * The adapter is built on this same list object, so clearing it or appending to it and then
     * calling notifyDataSetChanged is how the shown rows change.
     */
    ArrayList<EnquiryModel> enquiries = new ArrayList<>();
    /**
     * Replaced by the status list of each parsed response; onTypeSelected looks up the picked row
     * by position in it.
     */
    ArrayList<IdValueModel> statuses = new ArrayList<>();

    /**
     * These become path segments of the request; filterFrom and filterTo are only set here, so
     * every request sends "0" for both.
     */
    String selectedStatus = "0",filterFrom = "0",filterTo = "0";

    /**
     * Zero alpha and zero scale let the opening animation in onClick grow the button from nothing
     * to full size and full opacity.
     */
    private static void hideFab(FloatingActionButton fab) {
        fab.setAlpha(0f);
        fab.setScaleX(0f);
        fab.setScaleY(0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_enquiry_list, container, false);

        // The activity's drawer layout anchors the Snackbar in onPostExecute and is passed to the
        // session-expiry handling on a 401.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(getActivity());
        Bundle bundle = getArguments();
        // Reads the "selectedStatus" argument, falling back to "0" when there are no arguments or
        // the key is absent.
        selectedStatus = bundle != null ? bundle.getString("selectedStatus", "0") : "0";

        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        bottomSheetContainer = getActivity().findViewById(R.id.bottomSheet);

        addFab = rootView.findViewById(R.id.addFloatingActionButton);
        filterFab = rootView.findViewById(R.id.filterFloatingActionButton);
        generateEnquiryFab = rootView.findViewById(R.id.generateEnquiryFloatingActionButton);
        fabBackground = rootView.findViewById(R.id.fabButtonBackground);
        generateEnquiryFabTextLayout = rootView.findViewById(R.id.generateEnquiryFabTextLayout);
        filterFabTextLayout = rootView.findViewById(R.id.filterFabTextLayout);

        noItemTextView = rootView.findViewById(R.id.noItemFoundTextView);
        enquiryRecyclerView = rootView.findViewById(R.id.enquiryRecyclerView);
        swipeRefreshLayout=rootView.findViewById(R.id.swipeDownRefresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Bottom Sheet callback action
        filterView = LayoutInflater.from(getActivity()).inflate(R.layout.enquiry_screen_filter, null);
        cancelFilterTextView = filterView.findViewById(R.id.cancelEventFilter);
        statusRecyclerView = filterView.findViewById(R.id.enquiryStatusRecyclerList);
        bottomSheetContainer.addView(filterView);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);

        addFab.setOnClickListener(this);
        filterFab.setOnClickListener(this);
        generateEnquiryFab.setOnClickListener(this);
        cancelFilterTextView.setOnClickListener(this);

        // Hides the app bar while the sheet is fully expanded and shows it again when collapsed;
        // dragging and settling are only logged.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                String stateString = "";
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        stateString = "BottomSheetBehavior.STATE_DRAGGING";
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        stateString = "BottomSheetBehavior.STATE_SETTLING";
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        appBarLayout.setVisibility(View.GONE);
                        stateString = "BottomSheetBehavior.STATE_EXPANDED";
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        appBarLayout.setVisibility(View.VISIBLE);
                        stateString = "BottomSheetBehavior.STATE_COLLAPSED";
                        break;
                    // Hidden and unknown states return early, so only the four handled states
                    // reach the shared log line at the end.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        return;
                    default:
                        return;
                }
                Log.e("BottomSheetCallback", stateString);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Log.e("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });

        // Both small buttons and their labels start invisible and fabState starts closed, which is
        // the pair of conditions the first tap on the add button expects.
        hideFab(filterFab);
        hideFab(generateEnquiryFab);
        filterFabTextLayout.setAlpha(0f);
        generateEnquiryFabTextLayout.setAlpha(0f);
        fabState = fabStateClosed;

        layoutManager = new LinearLayoutManager(getActivity());
        enquiryRecyclerView.setLayoutManager(layoutManager);
        // onLoadMore receives the next page number from the listener, which is attached to the
        // list only after a first page has loaded (see onPostExecute).
        endlessScrollListener = new EndlessScrollListener(layoutManager){
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                AppUtils.debugLog();
                // For example, with totalPages 3, pages 2 and 3 are fetched as the user scrolls,
                // and a request for page 4 is skipped.
                if(page <= totalPages ) {
                    new EnquiryListTask(filterFrom, filterTo, selectedStatus, String.valueOf(page), pageSize, true).execute();
                }
            }
        };
        // The first load asks for page 1 with loadMore false, so onPostExecute builds the adapter;
        // without a network only a message is shown and no adapter is set.
        if(AppUtils.isNetworkAvailable()) {
            new EnquiryListTask(filterFrom, filterTo, selectedStatus, "1", pageSize, false).execute();
        } else {
            // context is already set here because onAttach runs before onCreateView.
            AppUtils.showMessage(context, context.getString(R.string.internet_check));
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts and string resources, including those shown from onPostExecute.
        this.context = context;
    }

    @Override
    public void onCallClicked(int position) {
        String phoneNumber = "";
        if ((!"".equalsIgnoreCase(enquiries.get(position).getMobile_number())) && (!"null".equalsIgnoreCase(enquiries.get(position).getMobile_number())) && enquiries.get(position).getMobile_number() != null) {
            phoneNumber = enquiries.get(position).getMobile_number();
        }
        try {
            if(!"".equals(phoneNumber) && phoneNumber!= null){
                boolean phonePermssionGranted = false;
                // From API 23, CALL_PHONE is a runtime permission: when it is missing, this
                // requests it with code 1001 and returns without dialing, so the user has to tap
                // again once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Log.v("TAG","Permission is granted");
                        phonePermssionGranted = true;
                    } else {
                        Log.v("TAG","Permission is revoked");
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1001);
                        phonePermssionGranted = false;
                    }
                } else { //permission is automatically granted on sdk<23 upon installation
                    Log.v("TAG","Permission is granted");
                    phonePermssionGranted = true;
                }
                if (phonePermssionGranted) {
                    // Perform action when permission granted
                    Toast.makeText(getActivity(),"Call: "+phoneNumber,Toast.LENGTH_SHORT).show();
                    if (!"".equals(phoneNumber)) {
                        // ACTION_CALL places the call straight away instead of opening a dialer;
                        // if no app handles it, the ActivityNotFoundException is caught below.
                        Intent calIntent = new Intent(Intent.ACTION_CALL);
                        calIntent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(calIntent);
                    }else{
                        Toast.makeText(context, context.getResources().getString(R.string.customer_number_not_available), android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(getContext(), context.getString(R.string.customer_number_not_available), android.widget.Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessage(context, context.getString(R.string.no_app_to_call));
        }
    }

    @Override
    public void onEnquiryClicked(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("id", enquiries.get(position).getId());
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, EnquiryDetailFragment.newInstance(bundle))
                .addToBackStack(EnquiryDetailFragment.class.getName()).commit();
    }

    @Override
    public void onTypeSelected(int position) {
        selectedStatus = ""+statuses.get(position).getId();
        if(AppUtils.isNetworkAvailable()) {
            enquiries.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            // The scroll listener is reset along with the list, so its paging starts again from
            // the reload of page 1.
            endlessScrollListener.resetState();
            new EnquiryListTask(filterFrom, filterTo, selectedStatus, "1", pageSize, false).execute();
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            AppUtils.showMessage(context, context.getString(R.string.internet_check));
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once because the loading dialog shows progress for the
        // reload.
        swipeRefreshLayout.setRefreshing(false);
        if (AppUtils.isNetworkAvailable()) {
            enquiries.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            endlessScrollListener.resetState();
            new EnquiryListTask(filterFrom, filterTo, selectedStatus, "1", pageSize, false).execute();
        } else {
            AppUtils.showMessage(context, context.getResources().getString(R.string.internet_check));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFloatingActionButton:
                if (fabState == fabStateOpen) {
                    fabBackground.setVisibility(View.GONE);
                    collapseFabMenu();
                } else if (fabState == fabStateClosed) {
                    fabBackground.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // cx and cy are the background's centre in its parent's coordinates, and
                        // finalRadius is its diagonal; a 1080 by 1920 background gives about 2203
                        // pixels.
                        int cx = (fabBackground.getLeft() + fabBackground.getRight()) / 2;
                        int cy = (fabBackground.getTop() + fabBackground.getBottom()) / 2;
                        double finalRadius = Math.sqrt(Math.pow(fabBackground.getWidth(), 2) + Math.pow(fabBackground.getHeight(), 2));
                        Animator anim = ViewAnimationUtils.createCircularReveal(fabBackground, cx * 2, cy * 2, 0f, (float) finalRadius);
                        anim.setDuration(getResources().getInteger(R.integer.animation_duration));
                        anim.start();
                    }
                    // Taps are ignored until the filter button's end listener below sets
                    // fabStateOpen, about 100 ms delay plus 100 ms duration after the tap.
                    fabState = fabStateAnimating;
                    // The generate button and its label start 50 ms after the tap and the filter
                    // button 100 ms after it, each scaling over fabHideDelay, so they appear one
                    // after the other.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addFab.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_forward));
                            generateEnquiryFab.animate().alpha(1f).scaleX(1f).scaleY(1f)
                                    .setDuration(fabHideDelay)
                                    .setInterpolator(new LinearOutSlowInInterpolator());
                            generateEnquiryFabTextLayout.animate().alpha(1f)
                                    .setDuration(labelFadeDuration)
                                    .setInterpolator(new LinearOutSlowInInterpolator());
                        }
                    }, 50);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterFab.animate().alpha(1f).scaleX(1f).scaleY(1f)
                                    .setDuration(fabHideDelay)
                                    .setInterpolator(new LinearOutSlowInInterpolator())
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            fabState = fabStateOpen;
                                        }
                                    });
                            filterFabTextLayout.animate().alpha(1f)
                                    .setDuration(labelFadeDuration)
                                    .setInterpolator(new LinearOutSlowInInterpolator());
                        }
                    }, 100);
                }
                break;
            case R.id.filterFloatingActionButton:
                // Opening the sheet also closes the button menu and its background, and any other
                // sheet state is treated as open, so the tap collapses it.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    appBarLayout.setVisibility(View.GONE);
                    collapseFabMenu();
                    fabBackground.setVisibility(View.GONE);
                } else {
                    appBarLayout.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.generateEnquiryFloatingActionButton:
                // The create screen is added on top of this fragment and the menu collapses behind
                // it, so going back finds the buttons closed.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new CreateEnquiryFragment())
                        .addToBackStack(CreateEnquiryFragment.class.getName()).commit();
                collapseFabMenu();
                fabBackground.setVisibility(View.GONE);
                break;
            case R.id.cancelEventFilter:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
        }
    }

    /**
     * Reverses the opening sequence: the filter button shrinks after 50 ms, the generate button
     * after fabHideDelay, and only that second animation's end returns fabState to fabStateClosed.
     */
    private void collapseFabMenu() {
        // Set before either step is posted, so taps on the add button are ignored from the moment
        // the collapse begins.
        fabState = fabStateAnimating;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                addFab.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_backward));
                filterFab.animate().alpha(0f).scaleX(0f).scaleY(0f)
                        .setDuration(fabHideDelay)
                        .setInterpolator(new LinearOutSlowInInterpolator());
                filterFabTextLayout.animate().alpha(0f)
                        .setDuration(labelFadeDuration)
                        .setInterpolator(new LinearOutSlowInInterpolator());
            }
        }, 50);
        // The second step is posted at fabHideDelay (100 ms), after the filter button started at
        // 50 ms, so its end listener runs at about 200 ms and marks the menu closed.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                generateEnquiryFab.animate().alpha(0f).scaleX(0f).scaleY(0f)
                        .setDuration(fabHideDelay)
                        .setInterpolator(new LinearOutSlowInInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fabState = fabStateClosed;
                            }
                        });
                generateEnquiryFabTextLayout.animate().alpha(0f)
                        .setDuration(labelFadeDuration)
                        .setInterpolator(new LinearOutSlowInInterpolator());
            }
        }, fabHideDelay);
    }

    /**
     * Copies its arguments at construction, so a change to the fragment's selectedStatus after
     * execute does not affect a running request; loadMore decides whether the result is appended
     * through the current adapter or starts a new one.
     */
    private final class EnquiryListTask extends AsyncTask<Void, Void, ApiResponse> {
        private Boolean loadMore;
        private String filterFrom, filterTo, statusId, page, pageSize;
        public EnquiryListTask(String filterFrom, String filterTo, String statusId, String page, String pageSize, Boolean loadMore) {
            this.filterFrom = filterFrom;
            this.filterTo = filterTo;
            this.statusId = statusId;
            this.page = page;
            this.pageSize = pageSize;
            this.loadMore = loadMore;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; onPostExecute dismisses the dialog
            // whatever the outcome.
            loadingDialog.show();
        }
        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return loadEnquiries();
        }
        private ApiResponse loadEnquiries() {
            // Empty strings are replaced with defaults before the path is built, so no segment is
            // left blank: status, from and to become "0", page "1" and pageSize "10".
            statusId = "".equals(statusId) ? "0" : statusId;
            page = "".equals(page) ? "1" : page;
            pageSize = "".equals(pageSize) ? "10" : pageSize;
            filterFrom = "".equals(filterFrom) ? "0" : filterFrom;
            filterTo = "".equals(filterTo) ? "0" : filterTo;

            // The path is the saved language preference, then a fixed route, then from, to,
            // status, page and size; a request for page 2 with all filters at "0" ends in
            // "0/0/0/2/10".
            String apiUrl = "https://www.servicehub.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/customer-enquiry/generated-enquiry-list/" + filterFrom + "/" + filterTo + "/" + statusId + "/" + page + "/" + pageSize;
            // The token is saved under "customertoken", the same key passed to the session-expiry
            // handler on a 401.
            String authToken = AppUtils.getSavedValue("customertoken");
            AppUtils.debugLog();
            AppUtils.debugLog();

            HttpURLConnection connection = null;
            ApiResponse result = new ApiResponse();
            try {
                // Create Connection
                String contentType = "application/json; charset=UTF-8";
                connection = (HttpURLConnection) AppUtils.openConnection("GET", apiUrl, authToken,contentType,null);

                // Read the response
                result.statusCode = connection.getResponseCode();
                // A non-200 response is read from the error stream, so error bodies such as JSON
                // messages still reach onPostExecute along with their status code.
                result.body = AppUtils.readStream(connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());

            } catch (SocketTimeoutException | ConnectTimeoutException ste) {
                ste.printStackTrace();
                result.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                result.body = context.getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                result.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                result.body = String.valueOf(e.getMessage());
            } finally {
                // Disconnecting in finally releases the connection on success and on every caught
                // failure alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(ApiResponse result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            if (result != null ) {
                try {
                    // A 504 or 401 body is not parsed, as it need not be JSON; any other body that
                    // JSONTokener rejects goes to the JSONException branch and the generic error.
                    Object json = result.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || result.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null : new JSONTokener(result.body).nextValue();
                    AppUtils.debugLog();
                    AppUtils.debugLog();
                    AppUtils.debugLog();
                    // A 504 shows the timeout text, and a 401 passes control to the session-expiry
                    // handling instead of showing list content.
                    if (result.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (result.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleSessionExpired(drawerLayout, "customertoken", context);
                    } else {
                        // A JSON object body is taken as a server message and shown twice; if it
                        // has no "message" key, getString throws and the catch shows the generic
                        // error.
                        if (json instanceof JSONObject) {
                            String msg = new JSONObject(result.body).getString("message");
                            Snackbar.make(drawerLayout, msg, Snackbar.LENGTH_SHORT).show();
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            AppUtils.debugLog();
                        } else if (json instanceof JSONArray) {
                            // Only the first element of the array is read and mapped onto
                            // EnquiryListModel; any further elements are ignored.
                            JSONObject jsonObject = new JSONArray(result.body).getJSONObject(0);
                            EnquiryListModel enquiryListModel = JsonParser.fromJson(jsonObject.toString(), EnquiryListModel.class);
                            // totalPages is reset before the model is checked, so a body that does
                            // not map to a model also stops further onLoadMore requests.
                            totalPages = 0;
                            if(enquiryListModel != null) {
                                // The status list is rebuilt on every parsed response, including
                                // load-more pages, and the request's statusId is passed to the new
                                // adapter.
                                statuses = enquiryListModel.getStatuses();
                                if (statuses.size() > 0) {
                                    statusRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    statusRecyclerView.setAdapter(new ServiceRequestTypeAdapter(context, statuses, statusId, EnquiryListFragment.this));
                                    statusRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    statusRecyclerView.setVisibility(View.GONE);
                                }

                                ArrayList<EnquiryModel> pageEnquiries = enquiryListModel.getData();
                                int status = enquiryListModel.getStatus();
                                String message = enquiryListModel.getMessage();
                                totalPages = enquiryListModel.getPages();
                                totalItems = enquiryListModel.getTotal();

                                // A page counts only when status is 1 and data is non-empty; such
                                // pages are appended, so after pages 1 and 2 of size 10 the list
                                // holds 20 rows.
                                if (status == 1 && pageEnquiries.size() > 0) {
                                    enquiries.addAll(pageEnquiries);
                                    if (loadMore) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // A first page builds a new adapter over the shared list,
                                        // shows the list instead of the empty view and attaches
                                        // the scroll listener that requests later pages.
                                        adapter = new EnquiryAdapter(context, enquiries, EnquiryListFragment.this);
                                        enquiryRecyclerView.setVisibility(View.VISIBLE);
                                        noItemTextView.setVisibility(View.GONE);
                                        enquiryRecyclerView.setAdapter(adapter);
                                        enquiryRecyclerView.addOnScrollListener(endlessScrollListener);
                                    }
                                } else {
                                    // When status is not 1 or the page has no rows, the list is
                                    // hidden behind the empty view and the server's message is
                                    // shown.
                                    noItemTextView.setVisibility(View.VISIBLE);
                                    enquiryRecyclerView.setVisibility(View.GONE);
                                    AppUtils.showMessage(context, message);
                                }
                            } else {
                                noItemTextView.setVisibility(View.VISIBLE);
                                enquiryRecyclerView.setVisibility(View.GONE);
                                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // A body that parses to neither an object nor an array, such as "null"
                            // from a failed request, which yields JSONObject.NULL, ends here with
                            // the generic error.
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (result != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
                // Reached only when doInBackground returned null, in which case the generic error
                // toast is shown.
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
