/*
 * Shows a dashboard of result rows loaded from a server, filtered by current year, current month
 * or a picked date range, and opens a detail screen when a row is tapped. The filter controls live
 * in a layout placed inside the activity's bottom sheet and toggled by the floating action button.
 * Choosing a filter sets filterMode (and, for a range, fromDate and toDate), then starts a
 * DashboardLoadTask. The task reads those fields to build a POST body and, back on the main
 * thread, either fills the list, shows the empty state, or shows a server or error message. The
 * loaded dashboardModel is kept so onItemClick can look up the tapped row's key.
 */
package in.aldabex.servicedealer.dashboard;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DashboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, DashboardAdapter.ItemClickListener {
    private static String TAG = "c";
    private TextView cancelFilterText, addFilterText;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout bottomSheetContainer;
    private BottomSheetBehavior bottomSheetBehavior;
    private DrawerLayout drawerLayout;
    private FloatingActionButton fab;
    private TextView noItemText;
    private CardView cardView;
    private RecyclerView recyclerView;
    private Context context;
    private EditText fromDateInput, toDateInput;
    private DashboardAdapter adapter;
    private LoadingDialog loadingDialog;
    private AppBarLayout appBarLayout;
    private View filterView;
    private TextView monthText, yearText, rangeText, toolbarTitle;
    private Button filterButton;
    /**
     * Hold the range last applied with the filter button. Picking dates only changes the input
     * fields, so neither the request nor the detail screen sees a new range until the button is
     * pressed.
     */
    String fromDate = "";
    String toDate = "";
    /**
     * Replaced on each successful array response. onItemClick indexes into its result list, so it
     * must match what the adapter shows.
     */
    DashBoardModel dashboardModel;
    String maxDate;
    /**
     * Shared by both pickers. Each listener writes the picked date into it, so either dialog opens
     * on the date last picked in either one.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * True only when date is strictly later than maxDate, so today itself is accepted. If either
     * string fails to parse as dd-MM-yyyy, the exception is swallowed and the result is false,
     * which the pickers treat as a valid date.
     */
    private static boolean isDateAfter(String maxDate, String date) {
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");

            Date picked = myFormat.parse(date);
            Date max = myFormat.parse(maxDate);

            if (picked.after(max)) {
                return true;
            }

        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts in year mode, matching the current_year title and the year highlight set below.
        // The first load started in this method therefore sends the year request.
        filterMode = 3;
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        bottomSheetContainer = getActivity().findViewById(R.id.bottomSheet);
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        recyclerView = rootView.findViewById(R.id.serviceRequestRecyclerView);
        fab = rootView.findViewById(R.id.callFloatingActionButton);
        noItemText = rootView.findViewById(R.id.noItemFoundTextView);
        swipeRefresh = rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        filterView = LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_filter, null);
        cancelFilterText = filterView.findViewById(R.id.cancelEventFilter);
        addFilterText = filterView.findViewById(R.id.addEventFilter);
        fromDateInput = filterView.findViewById(R.id.dashboardDateTextView);
        toDateInput = filterView.findViewById(R.id.dashboardDateTextView2);
        monthText = filterView.findViewById(R.id.textView92);
        monthText.setOnClickListener(this);
        yearText = filterView.findViewById(R.id.textView93);
        yearText.setOnClickListener(this);
        filterButton = filterView.findViewById(R.id.dashboardfilter_button);
        filterButton.setOnClickListener(this);
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        // Both inputs start at today, so pressing the filter button without picking sends today as
        // both ends of the range.
        String formattedDate = df.format(Calendar.getInstance().getTime());
        // maxDate is fixed to today. Both pickers reject anything later, so only today or an
        // earlier date can be entered.
        maxDate = formattedDate;
        fromDateInput.setText(formattedDate);
        toDateInput.setText(formattedDate);
        cardView = rootView.findViewById(R.id.cardViewDashboard);
        toolbarTitle = rootView.findViewById(R.id.toolbar_txtView);
        cardView.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getResources().getString(R.string.current_year));
        rangeText = filterView.findViewById(R.id.textView89);
        yearText.setTextColor(Color.parseColor("#e20013"));
        // Writes into the shared calendar before validating, so the calendar keeps a rejected date
        // as well.
        final DatePickerDialog.OnDateSetListener fromDatePicker = (view1, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            String formatDate = sdf.format(calendar.getTime());
            // A date after today is refused with a message and the field keeps its previous text.
            if (!isDateAfter(maxDate, formatDate)) {
                fromDateInput.setText(formatDate);
            } else {
                AppUtils.showMessage(context, "Please select valid date");
            }
        };
        // Same rule as the from-date picker, checked on its own against today only.
        final DatePickerDialog.OnDateSetListener toDatePicker = (view1, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            String formatDate = sdf.format(calendar.getTime());
            if (!isDateAfter(maxDate, formatDate)) {
                toDateInput.setText(formatDate);
            } else {
                AppUtils.showMessage(context, "Please select valid date");
            }
        };
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The filter layout goes into the activity's bottom sheet, which lies outside this
        // fragment's view. The detail screen's refresh callback puts it back there.
        bottomSheetContainer.addView(filterView);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(getActivity());
        // context is already set, because onAttach runs before onCreateView. Without a network the
        // list stays empty until a refresh or a filter choice.
        if (AppUtils.isNetworkAvailable()) {
            new DashboardLoadTask().execute();
        } else {
            AppUtils.showMessage(context, getResources().getString(R.string.internet_check));
        }
        // Hides the app bar while the sheet is fully expanded and shows it again once collapsed.
        // This covers drags as well as the button.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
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
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Log.e("BottomSheetCallback", "slideOffset: " + slideOffset);

            }
        });
        // Both header actions only collapse the sheet and leave the filter unchanged.
        cancelFilterText.setOnClickListener(this);
        addFilterText.setOnClickListener(this);
        fab.setOnClickListener(this);
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the shared calendar's fields, which start at today.
                new DatePickerDialog(context, fromDatePicker,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, toDatePicker,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return rootView;
    }

    /**
     * Stores the context used for messages, dialogs and resource lookups, including from the
     * background task.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Passes the current filter to the detail screen. "month" is always "true" and user_id always
     * 0; from_view carries the actual mode. The dates carry the applied range in range mode only,
     * and are empty otherwise. position indexes the result list of the last successful load, the same list
     * the adapter shows.
     */
    @Override
    public void onItemClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("from_date", filterMode == 1 ? fromDate : "");
        bundle.putString("to_date", filterMode == 1 ? toDate : "");
        bundle.putString("month", "true");
        bundle.putInt("user_id", 0);
        bundle.putInt("from_view", filterMode);
        bundle.putString("type", dashboardModel.getResult().get(position).getKey());
        DashboardDetailFragment detailFragment = DashboardDetailFragment.newInstance(bundle);
        // Added over this fragment, not replacing it, so the back stack entry returns to the
        // dashboard with its list intact.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, detailFragment).addToBackStack(
                DashboardDetailFragment.class.getName()).commit();
        // Set right after commit. The callback clears the bottom sheet container and re-adds the
        // filter layout, so the sheet shows the dashboard filter again.
        detailFragment.refreshListener = new DashboardDetailFragment.RefreshListener() {
            @Override
            public void refresh() {
                if (bottomSheetContainer != null && filterView != null ) {
                    bottomSheetContainer.removeAllViewsInLayout();
                    bottomSheetContainer.addView(filterView);
                }
            }
        };
    }

    /**
     * 1 is date range, 2 is current month, 3 is current year. Any other value sends the same
     * request body as 3.
     */
    private int filterMode = 0;

    @Override
    public void onRefresh() {
        // Stops the swipe spinner at once, since the loading dialog shows progress instead. The
        // reload uses the current filterMode and range.
        swipeRefresh.setRefreshing(false);
        if (AppUtils.isNetworkAvailable()) {
            new DashboardLoadTask().execute();
        } else {
            AppUtils.showMessage(context, getResources().getString(R.string.internet_check));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel and add both just collapse the sheet. Only the year, month and range controls
            // trigger a load.
            case R.id.cancelEventFilter:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.addEventFilter:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            // Year filter. Collapses the sheet, sets mode 3 and reloads. The chosen option gets
            // the highlight colour and the other two the plain one.
            case R.id.textView93:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                cardView.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getResources().getString(R.string.current_year));
                filterMode = 3;
                if (AppUtils.isNetworkAvailable()) {
                    new DashboardLoadTask().execute();
                } else {
                    AppUtils.showMessage(context, getResources().getString(R.string.internet_check));
                }
                rangeText.setTextColor(Color.parseColor("#838383"));
                monthText.setTextColor(Color.parseColor("#838383"));
                yearText.setTextColor(Color.parseColor("#e20013"));
                break;
            // Month filter, mode 2. Same steps and colouring as the year option.
            case R.id.textView92:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                filterMode = 2;
                cardView.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getResources().getString(R.string.current_month));
                if (AppUtils.isNetworkAvailable()) {
                    new DashboardLoadTask().execute();
                } else {
                    AppUtils.showMessage(context, getResources().getString(R.string.internet_check));
                }
                rangeText.setTextColor(Color.parseColor("#838383"));
                monthText.setTextColor(Color.parseColor("#e20013"));
                yearText.setTextColor(Color.parseColor("#838383"));
                break;
            // Range filter. fromDate and toDate are copied from the inputs before the task starts,
            // because the background thread reads those fields and not the inputs.
            case R.id.dashboardfilter_button:
                filterMode = 1;
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                cardView.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getResources().getString(R.string.date_range));
                fromDate = fromDateInput.getText().toString();
                toDate = toDateInput.getText().toString();
                if (AppUtils.isNetworkAvailable()) {
                    new DashboardLoadTask().execute();
                } else {
                    AppUtils.showMessage(context, getResources().getString(R.string.internet_check));
                }
                rangeText.setTextColor(Color.parseColor("#e20013"));
                monthText.setTextColor(Color.parseColor("#838383"));
                yearText.setTextColor(Color.parseColor("#838383"));

                break;
            // Opens the sheet only from collapsed. Any other state, such as expanded, dragging or
            // settling, collapses it. The app bar is toggled here as well as in the sheet
            // callback.
            case R.id.callFloatingActionButton:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    appBarLayout.setVisibility(View.GONE);
                } else {
                    appBarLayout.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new instance is created for every load because an AsyncTask can be executed only once. Its
     * result is always an ApiResponse.
     */
    private final class DashboardLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request. onPostExecute hides the dialog before
            // any of its branches, early returns included.
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            HttpURLConnection connection = null;
            // The language preference becomes a path segment of the endpoint.
            String requestUrl = "https://www.dealerapp.example/rest/" + AppUtils.getPreference("prefer_language")
                    + "/V1/etc/dashboard/main";
            String customerToken = AppUtils.getSessionValue("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse response = new ApiResponse();
            JSONObject requestJson = new JSONObject();
            try {
                // Range mode sends the applied dates with an empty month. Month mode sends "true"
                // for month with empty dates. Every other mode sends all three empty.
                if (filterMode == 1) {
                    requestJson.put("from_date", fromDate);
                    requestJson.put("to_date", toDate);
                    requestJson.put("month", "");
                } else if (filterMode == 2) {
                    requestJson.put("from_date", "");
                    requestJson.put("to_date", "");
                    requestJson.put("month", "true");
                } else if (filterMode == 3) {
                    requestJson.put("from_date", "");
                    requestJson.put("to_date", "");
                    requestJson.put("month", "");
                } else {
                    requestJson.put("from_date", "");
                    requestJson.put("to_date", "");
                    requestJson.put("month", "");
                }
                // Always sent as an empty string here, while the detail screen gets user_id 0.
                requestJson.put("user_id", "");
                AppUtils.logDebug();
                // POST with the session token and the JSON body built above.
                connection = (HttpURLConnection) AppUtils.openConnection("POST", requestUrl, customerToken,
                        "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));
                response.statusCode = connection.getResponseCode();
                // On 200 the body comes from the input stream, otherwise from the error stream, so
                // server error text still reaches onPostExecute.
                response.body = AppUtils.readStream(connection.getResponseCode() ==
                        HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException timeOutException) {
                timeOutException.printStackTrace();
                response.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                response.body = context.getResources().getString((R.string.connection_timeout));
            } catch (IOException | JSONException jsonException) {
                jsonException.printStackTrace();
                response.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                response.body = String.valueOf(jsonException.getMessage());
            } finally {
                // Disconnects on every path, including after an exception.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object value) {
            ApiResponse response = (ApiResponse) value;
            super.onPostExecute(response);
            // Hidden before any branch, so the early returns below cannot leave the dialog on
            // screen.
            loadingDialog.hide();
            if (response != null) {
                try {
                    // A 504 or 401 body is not parsed, so those checks run whatever it holds. Any
                    // other body that throws here ends in the generic error toast.
                    Object json = response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                            ) {
                        Toast.makeText(context, context.getResources().getString((R.string.connection_timeout)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A 401 clears the stored session and updates nothing else on this screen.
                    if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.clearSession(drawerLayout, "customertoken", context);
                        return;
                    }
                    // An object body is read as a server message and shown as both a snackbar and
                    // a toast. If it has no "message" key, getString throws and the catch leads to
                    // the generic error toast.
                    if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(response.body);
                        String message = obj.getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {
                        JSONArray array = new JSONArray(response.body);
                        // Only the first array element is used. An empty array throws here and
                        // ends in the generic error toast.
                        JSONObject jObject = array.getJSONObject(0);
                        dashboardModel = JsonParser.fromJson(jObject.toString(), DashBoardModel.class);
                        // If the parser gives null, the list, card and button keep their earlier
                        // state.
                        if (dashboardModel != null) {
                            // Shows the list only when status is 1 and there is at least one
                            // result. Anything else gives the empty state, which also hides the
                            // card and the button.
                            if (dashboardModel.getStatus() == 1 && dashboardModel.getResult().size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noItemText.setVisibility(View.GONE);
                                // A fresh adapter per load, with this fragment as row-click
                                // listener, so positions match the new dashboardModel.
                                adapter = new DashboardAdapter(context, DashboardFragment.this, dashboardModel.getResult());
                                recyclerView.setAdapter(adapter);
                                cardView.setVisibility(View.VISIBLE);
                                fab.setVisibility(View.VISIBLE);
                            } else {
                                noItemText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                cardView.setVisibility(View.GONE);
                                fab.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Reached when the body parses to neither an object nor an array, such as
                        // bare text.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Skips the generic error toast at the end after any handled body.
                    return;
                } catch (JSONException jsonException) {
                    // Falls through to the generic error toast after the try block.
                    jsonException.printStackTrace();
                }
            } else if (response != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            // Reached when there is no response or it could not be parsed
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }
}
