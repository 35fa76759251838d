/*
 * Shows a bar chart of per-period averages and, below it, a list of entries for one chosen period.
 * Both are loaded by POST requests run in background tasks. A detail request fills the chart from
 * the date range, month and type taken from the fragment arguments or the bottom-sheet filter.
 * Tapping a bar stores that bar's period in requestDate and starts a column request, which fills
 * the list sorted by the spinner choice. viewMode is state shared by both tasks and picks the
 * request fields and the x-axis label format. onViewCreated must run before any task starts,
 * because it creates the loading dialog, binds the views and configures the chart that the task
 * callbacks use.
 */
package in.aldabex.servicedealer.dashboard;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.MPPointF;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click listener for the FAB and the bottom-sheet controls and as the chart's
 * selection listener, so both the filter and a bar tap lead to the same two load tasks.
 */
public class DashboardDetailFragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener {
    /**
     * Reused by onValueSelected as the output rectangle for getBarBounds, so a tap does not
     * allocate a new one.
     */
    private final RectF bounds = new RectF();
    private EditText fromDateField, toDateField;
    private LoadingDialog loadingIndicator;
    /**
     * Optional callback; onDetach calls refresh() on it only when it is non-null.
     */
    RefreshListener refreshListener;
    /**
     * X-axis labels kept in step with the detail results, so label i belongs to the bar at x = i;
     * rebuilt on each successful detail load that has results.
     */
    String[] monthLabels;
    AppBarLayout appBarLayout;
    Spinner sortSpinner;
    /**
     * Last parsed column response, replaced whenever a column reply arrives as a JSON array.
     */
    DashBoardDetailListModel listModel;
    /**
     * Shared by both date pickers: each pick writes into it, so the next dialog opens on the last
     * picked date, whichever field opened it.
     */
    Calendar calendar = Calendar.getInstance();
    String selectedFromDate = "";
    /**
     * Today in dd-MM-yyyy, used to prefill both filter fields.
     */
    String todayDate;
    /**
     * Current spinner text; ColumnLoadTask turns the placeholder Sort_By into an empty string
     * before sending it.
     */
    String sortBy = "";
    private View rootView;
    private Context context;
    private BarChart chart;
    private DrawerLayout drawerLayout;
    /**
     * Last parsed chart response; onValueSelected reads its results by the tapped bar's x value,
     * so it must be set before bars can be tapped.
     */
    private DashBoardDetailModel detailModel;
    private TextView emptyView;
    private TextView rangeLabel;
    private RelativeLayout spinnerContainer;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private FrameLayout bottomSheetContainer;
    private View filterView;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView cancelFilterButton;
    private TextView addFilterButton;
    private TextView dayLevelOption;
    private TextView yearLevelOption;
    private Button applyFilterButton;
    /**
     * Sent unchanged as type in every request of both tasks; set only from the arguments.
     */
    private String requestType = "";
    /**
     * Range sent by DetailLoadTask; taken from the arguments at first and replaced from the filter
     * fields when the filter is applied.
     */
    private String requestFromDate = "";
    private String requestToDate = "";
    /**
     * Sent as month by DetailLoadTask only in modes 1 and 2.
     */
    private String requestMonth = "";
    /**
     * Period of the last tapped bar, sent as date by ColumnLoadTask; empty until a bar is tapped.
     */
    private String requestDate = "";
    /**
     * Starts from the from_view argument, or 0 when that is absent. The filter sets 1 for the
     * typed range, 2 for dayLevelOption and 3 for yearLevelOption.
     */
    private int viewMode = 0;
    private static String TAG = "d";
    protected Typeface regularFont;
    protected Typeface lightFont;

    /**
     * Returns true when d1 falls on or before d2, with both read as dd-MM-yyyy. A string that
     * fails to parse prints the stack trace and gives false, so the pickers treat it as an invalid
     * date.
     */
    private static boolean isDateNotAfter(final String d1, final String d2) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            if (sdf.parse(d1).before(sdf.parse(d2))){
                return true;
            }
            if (sdf.parse(d1).equals(sdf.parse(d2))) {
                return true;
            }
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores args for onCreateView, which reads from_date, to_date, month, from_view and type from
     * them.
     */
    public static DashboardDetailFragment newInstance(final Bundle args) {
        final DashboardDetailFragment fragment = new DashboardDetailFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Inflates the layout and copies the request values from the arguments. Without arguments they
     * stay empty and viewMode stays 0; a missing from_view also gives 0, since Bundle.getInt
     * defaults to zero.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_dashboard_detail, container, false);
        this.chart = this.rootView.findViewById(R.id.chart1);
        this.recyclerView = this.rootView.findViewById(R.id.recyclerviewDashBoardDetail);
        // Vertical list for the column results; its adapter is set only by ColumnLoadTask.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        final Bundle args = this.getArguments();

        if (args != null) {

            this.requestFromDate = args.getString("from_date");
            this.requestToDate = args.getString("to_date");
            this.requestMonth = args.getString("month");
            args.getInt("user_id");
            this.viewMode = args.getInt("from_view");
            this.requestType = args.getString("type");

        }
        return this.rootView;
    }

    /**
     * Keeps the context for dialogs, toasts, resources and the spinner adapter; the tasks also
     * read it when they finish.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Order matters here. The loading dialog, views, bottom sheet and chart settings are all
     * prepared before the two tasks start at the end, because their callbacks use every one of
     * them.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadingIndicator = new LoadingDialog(this.getActivity());
        // The drawer, bottom sheet and app bar belong to the host activity's layout, not this
        // fragment's view, so they are looked up on the activity.
        this.drawerLayout = this.getActivity().findViewById(R.id.drawerLayout);
        this.bottomSheetContainer = this.getActivity().findViewById(R.id.bottomSheet);
        this.appBarLayout = this.getActivity().findViewById(R.id.appBarLayout);
        this.emptyView = this.rootView.findViewById(R.id.noItemFoundTextView);
        this.fab = view.findViewById(R.id.dashboarddetail_flotingbutton);
        this.fab.setOnClickListener(this);
        /* Inflate Attributes Popup Window */
        this.filterView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dashboard_inner_filter, null);
        /* Bind Attribute popup Views and its listeners */
        this.cancelFilterButton = this.filterView.findViewById(R.id.cancelEventFilter);
        this.cancelFilterButton.setOnClickListener(this);

        this.addFilterButton = this.filterView.findViewById(R.id.addEventFilter);
        this.addFilterButton.setOnClickListener(this);

        this.fromDateField = this.filterView.findViewById(R.id.dashboardDateTextView);
        // This registration is replaced further down by a listener that opens a date picker;
        // onClick has no case for either date field id.
        this.fromDateField.setOnClickListener(this);

        this.toDateField = this.filterView.findViewById(R.id.dashboardDateTextView2);
        this.toDateField.setOnClickListener(this);

        this.dayLevelOption = this.filterView.findViewById(R.id.textView92);
        this.dayLevelOption.setOnClickListener(this);

        this.yearLevelOption = this.filterView.findViewById(R.id.textView93);
        this.yearLevelOption.setOnClickListener(this);

        this.applyFilterButton = this.filterView.findViewById(R.id.dashboardfilter_button);
        this.applyFilterButton.setOnClickListener(this);

        /* Set sort by adapter array items and listener */
        this.sortSpinner = view.findViewById(R.id.dashboard_spinner_filterdata);
        this.spinnerContainer = view.findViewById(R.id.relativespiner);
        /* Bind Attribute Inflated view to bottom sheet and set behaviour */
        this.bottomSheetContainer.addView(this.filterView);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetContainer);

        // Position 0 is a placeholder; ColumnLoadTask sends it as an empty sort_by.
        List<String> listSpiner = new ArrayList<>();
        listSpiner.add("Sort_By");
        listSpiner.add("Date");
        listSpiner.add("Value");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item, listSpiner);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sortSpinner.setAdapter(dataAdapter);
        this.sortSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // Every selection, the placeholder included, stores the chosen text and
                    // reloads the list for the current requestDate; without a network only a
                    // message is shown.
                    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        sortBy = parent.getItemAtPosition(position).toString();
                        getActivity();
                        if (AppUtils.isNetworkAvailable()) {
                            new ColumnLoadTask().execute();
                        } else {
                            AppUtils.showMessage(context, getResources().getString(R.string.internet_check));
                        }
                        return;
                    }

                    public final void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Both fields start at today, so an unchanged filter covers a single day.
        Date myDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        this.todayDate = sdf.format(myDate);
        this.fromDateField.setText(this.todayDate);
        this.toDateField.setText(this.todayDate);
        this.rangeLabel = this.filterView.findViewById(R.id.textView89);
        // The colour of the options marks the active one: #e20013 for active, #838383 for inactive.
        this.yearLevelOption.setTextColor(Color.parseColor("#e20013"));

        // Months from the picker are zero-based, as Calendar.MONTH expects, so they are set
        // without adjustment.
        DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
            String setFormat = "dd-MM-yyyy";
            @Override
            public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                String enableTodayFormat = "dd-MM-yyyy";
                SimpleDateFormat enableTodaySdf = new SimpleDateFormat(enableTodayFormat, Locale.US);
                // Today, in the same format, is the latest date a new range may reach.
                String currentDate = enableTodaySdf.format(Calendar.getInstance().getTime());

                SimpleDateFormat sdfDate = new SimpleDateFormat(this.setFormat, Locale.US);
                String strDate = sdfDate.format(calendar.getTime());
                // A from-date not after the current to-date only moves the from-date;
                // otherwise a date not after today resets both fields
                if (toDateField.getText().toString().length() > 1
                        && isDateNotAfter(strDate, toDateField.getText().toString())) {
                    fromDateField.setText(strDate);
                } else if (isDateNotAfter(strDate, currentDate)) {
                    // For example, with a to-date earlier than today, a pick between the two fails
                    // the first test but passes this one, so both fields take the pick and the
                    // range becomes one day.
                    fromDateField.setText(strDate);
                    toDateField.setText(strDate);
                } else {
                    AppUtils.showMessage(context, "Invalid Date");
                }

            }
        };
        // Accepts a pick only when a from-date is present and from-date ≤ pick ≤ today; any other
        // pick leaves the field as it is and shows Invalid Date.
        DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {
            String setFormat = "dd-MM-yyyy";
            @Override
            public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                String enableTodayFormat = "dd-MM-yyyy";
                SimpleDateFormat enableTodaySdf = new SimpleDateFormat(enableTodayFormat, Locale.US);
                String currentDate = enableTodaySdf.format(Calendar.getInstance().getTime());

                SimpleDateFormat sdfDate = new SimpleDateFormat(this.setFormat, Locale.US);
                String strDate = sdfDate.format(calendar.getTime());
                // A length of 0 or 1 counts as no from-date.
                if (fromDateField.getText().toString().length() > 1) {

                    if (isDateNotAfter(fromDateField.getText().toString(), strDate) && isDateNotAfter(strDate, currentDate)) {
                        toDateField.setText(strDate);
                    } else {
                        AppUtils.showMessage(context, "Invalid Date");
                    }

                } else {
                    AppUtils.showMessage(context, "Invalid Date");
                }

            }
        };

        // Replaces the earlier registration of this fragment on the field; the dialog opens on the
        // date held in calendar.
        this.fromDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, fromDateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        this.toDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, toDateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Fonts come from the app's assets; lightFont is reused for both axes, the x-axis and the
        // bar values.
        this.regularFont = Typeface.createFromAsset(this.context.getAssets(), "OpenSans-Regular.ttf");
        this.lightFont = Typeface.createFromAsset(this.context.getAssets(), "OpenSans-Light.ttf");
        this.chart.setVisibility(View.VISIBLE);
        // A tap on a bar reaches onValueSelected, which loads the list for that bar's period.
        this.chart.setOnChartValueSelectedListener(this);
        this.chart.setDrawBarShadow(false);
        this.chart.setDrawValueAboveBar(true);

        this.chart.getDescription().setEnabled(false);

        // Caps value labels: with more than about 60 bars in view, the chart stops drawing bar
        // values.
        this.chart.setMaxVisibleValueCount(60);

        this.chart.setDrawGridBackground(false);
        // Empty suffix, shared by both axes so their labels match.
        SuffixValueFormatter leftAxisFormatter = new SuffixValueFormatter("");
        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setTypeface(this.lightFont);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(leftAxisFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Averages are plotted from zero, and 15 percent of headroom above the tallest bar keeps
        // the values drawn above bars inside the chart.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = this.chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(this.lightFont);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(leftAxisFormatter);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        Legend legend = this.chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);
        // Initial load: the chart for the argument range and the list for an empty requestDate,
        // sent as two separate requests that may finish in either order.
        if (AppUtils.isNetworkAvailable()) {
            new DetailLoadTask().execute();
            new ColumnLoadTask().execute();
        } else {
            AppUtils.showMessage(this.context, this.getResources().getString(R.string.internet_check));
        }


    }

    /**
     * Ignores a tap with no entry or on a bar of height zero. Otherwise the bar's x, which equals
     * its index in the results, picks the period for the list request.
     */
    @Override
    public final void onValueSelected(final Entry e, final Highlight h) {
        if (e == null)
            return;
        if (e.getY() == 0) {
            return;
        }
        // Bounds and position are fetched only for the debug logs below.
        this.chart.getBarBounds((BarEntry) e, bounds);
        final MPPointF position = this.chart.getPosition(e, YAxis.AxisDependency.LEFT);

        Log.d("bounds", bounds.toString());
        Log.d("position", position.toString());

        Log.d("x-index",
                "low: " + this.chart.getLowestVisibleX() + ", high: "
                        + this.chart.getHighestVisibleX());

        Log.d("height", h.toString());

        Log.d("height-e", e.getY() + "");

        // getPosition hands out a pooled MPPointF, so it goes back to the pool once it has been
        // logged.
        MPPointF.recycleInstance(position);
        // Bars were added at x = 0, 1, 2 and so on, so the cast gives the result index; for
        // example, the fourth bar has x = 3 and reads result 3.
        int pos = (int) e.getX();
        Log.d("totalValue", "" + this.detailModel.getResult().get(pos).getYear());

        // Day level sends year-month_id-date for the tapped day. Other modes send the first of the
        // tapped month: year Y with month_id 4 gives Y-4-1. The parts are joined exactly as the
        // model returns them.
        if (this.viewMode == 2) {
            this.requestDate = this.detailModel.getResult().get(pos).getYear() + "-"
                    + this.detailModel.getResult().get(pos).getMonth_id() + "-"
                    + this.detailModel.getResult().get(pos).getDate();
            new ColumnLoadTask().execute();
        } else {
            this.requestDate = this.detailModel.getResult().get(pos).getYear() + "-"
                    + this.detailModel.getResult().get(pos).getMonth_id() + "-1";
            new ColumnLoadTask().execute();
        }
    }

    /**
     * Calls refresh on the listener, if one is assigned, each time the fragment detaches.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.refreshListener != null) {
            this.refreshListener.refresh();
        }
    }

    /**
     * Handles the FAB and the filter-sheet controls; the two date fields never reach here, because
     * their listeners are replaced in onViewCreated.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.dashboarddetail_flotingbutton:
                // The FAB toggles the sheet: only a collapsed sheet expands, and any other state,
                // such as expanded or dragging, collapses it. The app bar is hidden while the
                // sheet is open.
                if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    this.appBarLayout.setVisibility(View.GONE);
                } else {
                    this.appBarLayout.setVisibility(View.VISIBLE);
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.cancelEventFilter:

                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            // Adding and cancelling both just close the sheet.
            case R.id.addEventFilter:
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            // Apply uses the typed range: it sets mode 1, copies the range from the fields and
            // reloads the chart. The list is reloaded only when a bar is tapped or the sort
            // changes.
            case R.id.dashboardfilter_button:
                this.viewMode = 1;
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                this.requestFromDate = this.fromDateField.getText().toString();
                this.requestToDate = this.toDateField.getText().toString();
                if (AppUtils.isNetworkAvailable()) {
                    new DetailLoadTask().execute();
                } else {
                    AppUtils.showMessage(this.context, this.getResources().getString(R.string.internet_check));
                }
                this.rangeLabel.setTextColor(Color.parseColor("#e20013"));
                this.dayLevelOption.setTextColor(Color.parseColor("#838383"));
                this.yearLevelOption.setTextColor(Color.parseColor("#838383"));
                break;
            // Day level keeps the current range and month but switches to mode 2. That changes the
            // chart labels to date-month_id and makes later list requests send month as true.
            case R.id.textView92:
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                this.viewMode = 2;
                if (AppUtils.isNetworkAvailable()) {
                    new DetailLoadTask().execute();
                } else {
                    AppUtils.showMessage(this.context, this.getResources().getString(R.string.internet_check));
                }
                this.rangeLabel.setTextColor(Color.parseColor("#838383"));
                this.dayLevelOption.setTextColor(Color.parseColor("#e20013"));
                this.yearLevelOption.setTextColor(Color.parseColor("#838383"));
                break;
            // Year level (mode 3) sends an empty month, so only the range limits the chart.
            case R.id.textView93:
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                this.viewMode = 3;
                if (AppUtils.isNetworkAvailable()) {
                    new DetailLoadTask().execute();
                } else {
                    AppUtils.showMessage(this.context, this.getResources().getString(R.string.internet_check));
                }
                this.rangeLabel.setTextColor(Color.parseColor("#838383"));
                this.dayLevelOption.setTextColor(Color.parseColor("#838383"));
                this.yearLevelOption.setTextColor(Color.parseColor("#e20013"));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the chart data. doInBackground posts the request and wraps the status and body in an
     * ApiResponse; onPostExecute, on the UI thread, turns that into a message or bars. The loading
     * dialog is shown in onPreExecute and hidden first thing in onPostExecute.
     */
    final class DetailLoadTask extends AsyncTask<Object, Void, ApiResponse> {
        @Override
        protected final ApiResponse doInBackground(final Object[] params) {
            // The endpoint path includes the preferred language code.
            final String langCode = AppUtils.getPreference("prefer_language");
            final String url = "https://api.dealerportal.example/rest/" + langCode + "/V1/etc/dashboard/inner";
            final String methodTYPE = "POST";
            // The stored customer token is passed to openConnection along with the JSON body.
            final String customerToken = AppUtils.getToken("customertoken");
            final String PROTOCOL_CHARSET = "application/json; charset=UTF-8";
            final String contentType = PROTOCOL_CHARSET;
            final String TAG = DashboardDetailFragment.TAG;
            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse result = new ApiResponse();
            JSONObject requestData = new JSONObject();
            HttpURLConnection connection = null;
            // Modes 1 and 2 send requestMonth; mode 3 and any other mode send an empty month.
            // Every mode sends an empty user_id and the same range and type.
            try {
                /* Prepare JSON Request */
                if (DashboardDetailFragment.this.viewMode == 1) {
                    requestData.put("from_date", DashboardDetailFragment.this.requestFromDate);
                    requestData.put("to_date", DashboardDetailFragment.this.requestToDate);
                    requestData.put("month", DashboardDetailFragment.this.requestMonth);
                    requestData.put("user_id", "");
                    requestData.put("type", requestType);
                } else if (DashboardDetailFragment.this.viewMode == 2) {
                    requestData.put("from_date", DashboardDetailFragment.this.requestFromDate);
                    requestData.put("to_date", DashboardDetailFragment.this.requestToDate);
                    requestData.put("month", DashboardDetailFragment.this.requestMonth);
                    requestData.put("user_id", "");
                    requestData.put("type", requestType);
                } else if (DashboardDetailFragment.this.viewMode == 3) {
                    requestData.put("from_date", DashboardDetailFragment.this.requestFromDate);
                    requestData.put("to_date", DashboardDetailFragment.this.requestToDate);
                    requestData.put("month", "");
                    requestData.put("user_id", "");
                    requestData.put("type", requestType);
                } else {
                    requestData.put("from_date", DashboardDetailFragment.this.requestFromDate);
                    requestData.put("to_date", DashboardDetailFragment.this.requestToDate);
                    requestData.put("month", "");
                    requestData.put("user_id", "");
                    requestData.put("type", requestType);
                }

                String TAG2 = DashboardDetailFragment.TAG;
                new StringBuilder("RequestJson: ").append(requestData.toString());
                AppUtils.logDebug();
                connection = (HttpURLConnection) AppUtils.openConnection(methodTYPE, url, customerToken, contentType, AppUtils.toRequestBody(requestData));
                // The body is read from the input stream on 200 and from the error stream
                // otherwise, so a failed call still carries the server's reply to onPostExecute.
                result.statusCode = connection.getResponseCode();
                result.body = AppUtils.readStream(connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException ste) {
                ste.printStackTrace();
                // Timeouts are reported as 504 with the localised timeout text, which
                // onPostExecute checks before any parsing.
                result.statusCode = 504;
                result.body = DashboardDetailFragment.this.context.getResources().getString(R.string.connection_timeout);
            } catch (final IOException | JSONException e) {
                e.printStackTrace();
                // Other I/O or JSON-building failures become 400 with the exception message as
                // body; onPostExecute shows the bad-request toast when that text parses to neither
                // an object nor an array.
                result.statusCode = 400;
                result.body = String.valueOf(e.getMessage());
            } finally {
                // Closes the connection on every path, timeouts included.
                if (connection != null)
                    connection.disconnect();
            }
            return result;
        }

        @Override
        protected final void onPostExecute(final ApiResponse results) {
            super.onPostExecute(results);
            DashboardDetailFragment.this.loadingIndicator.hideLoading();
            if (results != null) {
                try {
                    // The body is parsed before any status check, except for a timeout or a 401,
                    // whose body need not be JSON. A body the tokener rejects goes straight to the
                    // catch and the generic bad-request toast.
                    final Object json = results.statusCode == 401 || results.statusCode == 504 ? null : new JSONTokener(results.body).nextValue();
                    String TAG = DashboardDetailFragment.TAG;
                    results.statusCode.toString();
                    AppUtils.logDebug();
                    String TAG2 = DashboardDetailFragment.TAG;
                    results.body.toString();
                    AppUtils.logDebug();
                    String TAG3 = DashboardDetailFragment.TAG;
                    String.valueOf(json);
                    AppUtils.logDebug();
                    // Status checks come first, and only then does the JSON shape decide: an
                    // object carries an error message, an array carries the data, and anything
                    // else is a bad request.
                    if (results.statusCode == 504) {
                        Toast.makeText(DashboardDetailFragment.this.context, DashboardDetailFragment.this.context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (results.statusCode == 401) {
                        AppUtils.handleUnauthorized(DashboardDetailFragment.this.drawerLayout, "customertoken", DashboardDetailFragment.this.context);
                    } else if (json instanceof JSONObject) {
                        // An object is treated as an error reply, and its message is shown both as
                        // a snackbar on the drawer and as a toast. Without a message key,
                        // getString throws and the catch ends in the bad-request toast.
                        JSONObject jsonObject = new JSONObject(results.body);
                        final String error = jsonObject.getString("message");
                        Snackbar.make(DashboardDetailFragment.this.drawerLayout, error, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(DashboardDetailFragment.this.context, error, Toast.LENGTH_LONG).show();
                        String TAG4 = DashboardDetailFragment.TAG;
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {
                        final JSONArray jsonArray = new JSONArray(results.body);
                        // Only the first array element is used; an empty array throws here and
                        // also ends in the bad-request toast.
                        JSONObject object = jsonArray.getJSONObject(0);
                        DashboardDetailFragment.this.detailModel = JsonParser.fromJson(object.toString(),
                                DashBoardDetailModel.class);
                        // The chart is rebuilt only when status is 1 and the results are
                        // non-empty; otherwise the previous bars and labels stay.
                        if (DashboardDetailFragment.this.detailModel != null) {
                            if (DashboardDetailFragment.this.detailModel.getStatus() == 1) {
                                if (DashboardDetailFragment.this.detailModel.getResult().size() > 0) {
                                    DashboardDetailFragment.this.monthLabels = new String[DashboardDetailFragment.this.detailModel.getResult().size()];
                                    for (int i = 0; i < DashboardDetailFragment.this.detailModel.getResult().size(); i++) {
                                        // Day-level labels read date-month_id, so date 7 with
                                        // month_id 3 gives 7-3; other modes use the month field as
                                        // it is.
                                        if (DashboardDetailFragment.this.viewMode == 2) {
                                            DashboardDetailFragment.this.monthLabels[i] = (DashboardDetailFragment.this.detailModel.getResult().get(i).getDate() + "-" +
                                                    DashboardDetailFragment.this.detailModel.getResult().get(i).getMonth_id());
                                        } else {
                                            DashboardDetailFragment.this.monthLabels[i] = DashboardDetailFragment.this.detailModel.getResult().get(i).getMonth();
                                        }
                                        DashboardDetailFragment.this.chart.invalidate();
                                    }
                                    new MonthAxisFormatter(DashboardDetailFragment.this.chart);
                                    XAxis xAxis = DashboardDetailFragment.this.chart.getXAxis();
                                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                    xAxis.setTypeface(DashboardDetailFragment.this.lightFont);
                                    xAxis.setDrawGridLines(false);
                                    // Labels are looked up by bar index modulo the label count;
                                    // with 5 labels the value 7 maps to label 2.
                                    xAxis.setValueFormatter(new BaseValueFormatter() {
                                        @Override
                                        public final String formatValue(final float v) {
                                            return DashboardDetailFragment.this.monthLabels[(int) v % DashboardDetailFragment.this.monthLabels.length];
                                        }
                                    });
                                    // Registered again on each successful load. It hides the app
                                    // bar while the sheet is expanded and shows it when collapsed;
                                    // the other states are only logged.
                                    DashboardDetailFragment.this.bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                        @Override
                                        public final void onStateChanged(View bottomSheet, int newState) {
                                            String state = "";
                                            switch (newState) {
                                                case BottomSheetBehavior.STATE_DRAGGING:
                                                    state = "BottomSheetBehavior.STATE_DRAGGING";
                                                    break;
                                                case BottomSheetBehavior.STATE_SETTLING:
                                                    state = "BottomSheetBehavior.STATE_SETTLING";
                                                    break;
                                                case BottomSheetBehavior.STATE_EXPANDED:
                                                    DashboardDetailFragment.this.appBarLayout.setVisibility(View.GONE);
                                                    state = "BottomSheetBehavior.STATE_EXPANDED";
                                                    break;
                                                case BottomSheetBehavior.STATE_COLLAPSED:
                                                    DashboardDetailFragment.this.appBarLayout.setVisibility(View.VISIBLE);
                                                    state = "BottomSheetBehavior.STATE_COLLAPSED";
                                                    break;
                                                case BottomSheetBehavior.STATE_HIDDEN:
                                                    Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                                                    return;
                                                default:
                                                    return;
                                            }

                                            Log.e("BottomSheetCallback", state);
                                        }

                                        @Override
                                        public final void onSlide(View bottomSheet, float slideOffset) {
                                            Log.e("BottomSheetCallback", "slideOffset: " + slideOffset);
                                        }
                                    });

                                    ArrayList<BarEntry> entries = new ArrayList<>();
                                    for (int i = 0; i < DashboardDetailFragment.this.detailModel.getResult().size(); i++) {
                                        // Each bar's height is the result's average, placed at x =
                                        // i so a tap maps back to result i.
                                        float value = DashboardDetailFragment.this.detailModel.getResult().get(i).getAvg();
                                        entries.add(new BarEntry(i, value));
                                        // On a chart with no data, the first pass builds the data
                                        // set and later passes find it. From then on, including on
                                        // later loads, each pass replaces its values with the
                                        // growing entry list and notifies the chart, so after the
                                        // loop it holds every bar.
                                        if (DashboardDetailFragment.this.chart.getData() != null && DashboardDetailFragment.this.chart.getData().getDataSetCount() > 0) {
                                            BarDataSet dataSet;
                                            dataSet = (BarDataSet) DashboardDetailFragment.this.chart.getData().getDataSetByIndex(0);
                                            dataSet.setValues(entries);
                                            DashboardDetailFragment.this.chart.getData().notifyDataChanged();
                                            DashboardDetailFragment.this.chart.notifyDataSetChanged();
                                        } else {
                                            BarDataSet dataSet;
                                            dataSet = new BarDataSet(entries, "");
                                            dataSet.setDrawIcons(false);
                                            // The start and end colours are the same, so the
                                            // gradient paints a solid bar.
                                            int startColor = android.support.v4.content.ContextCompat.getColor(DashboardDetailFragment.this.context, android.R.color.holo_blue_light);
                                            List<GradientColor> gradientColors = new ArrayList<>();
                                            gradientColors.add(new GradientColor(startColor, startColor));
                                            dataSet.setGradientColors(gradientColors);

                                            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                                            dataSets.add(dataSet);

                                            BarData data = new BarData(dataSets);
                                            data.setValueTextSize(10f);
                                            data.setValueTypeface(DashboardDetailFragment.this.lightFont);
                                            // Bars sit one unit apart, so a width of 0.9 leaves a
                                            // gap of 0.1 between neighbours.
                                            data.setBarWidth(0.9f);
                                            DashboardDetailFragment.this.chart.setData(data);
                                            DashboardDetailFragment.this.chart.invalidate();
                                        }

                                    }
                                }

                            }
                        }
                    } else {
                        Toast.makeText(DashboardDetailFragment.this.context, DashboardDetailFragment.this.context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Every handled reply returns here; the closing toast below is reached only
                    // after a JSONException.
                    return;

                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } else if (results != null) {
                throw new RuntimeException(DashboardDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(DashboardDetailFragment.this.context, DashboardDetailFragment.this.context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }

        /**
         * Shows the loading dialog before the request. Both tasks share this one dialog, so
         * whichever task finishes first hides it.
         */
        @Override
        protected final void onPreExecute() {
            DashboardDetailFragment.this.loadingIndicator.showLoading();
        }
    }

    /**
     * Fetches the list for the period in requestDate, sorted by sortBy. It handles status and JSON
     * shape the same way as DetailLoadTask, but the result fills the RecyclerView instead of the
     * chart.
     */
    private final class ColumnLoadTask extends AsyncTask<Object, Void, ApiResponse> {
        @Override
        protected final ApiResponse doInBackground(final Object[] params) {
            final String langCode = AppUtils.getPreference("prefer_language");
            final String url = "https://api.dealerportal.example/rest/" + langCode + "/V1/etc/dashboard/inner-column";
            final String methodTYPE = "POST";
            final String customerToken = AppUtils.getToken("customertoken");
            final String PROTOCOL_CHARSET = "application/json; charset=UTF-8";
            final String contentType = PROTOCOL_CHARSET;
            final String TAG = DashboardDetailFragment.TAG;
            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse result = new ApiResponse();
            JSONObject requestData = new JSONObject();
            HttpURLConnection connection = null;
            try {
                // The placeholder is cleared in the shared field itself, so it stays empty until
                // the spinner changes again.
                if (DashboardDetailFragment.this.sortBy.equalsIgnoreCase("Sort_By")) {
                    DashboardDetailFragment.this.sortBy = "";
                }

                // Only day level sends month as the string true; other modes send it empty,
                // alongside the same date, type and sort.
                if (DashboardDetailFragment.this.viewMode == 2) {
                    requestData.put("date", DashboardDetailFragment.this.requestDate);
                    requestData.put("month", "true");
                    requestData.put("user_id", "");
                    requestData.put("type", requestType);
                    requestData.put("sort_by", DashboardDetailFragment.this.sortBy);
                } else {
                    requestData.put("date", DashboardDetailFragment.this.requestDate);
                    requestData.put("month", "");
                    requestData.put("user_id", "");
                    requestData.put("type", requestType);
                    requestData.put("sort_by", DashboardDetailFragment.this.sortBy);
                }

                String TAG2 = DashboardDetailFragment.TAG;
                new StringBuilder("RequestJson: ").append(requestData.toString());
                AppUtils.logDebug();
                connection = (HttpURLConnection) AppUtils.openConnection(methodTYPE, url, customerToken, contentType, AppUtils.toRequestBody(requestData));
                // As in DetailLoadTask, non-200 replies are read from the error stream, and
                // timeouts or other failures become 504 or 400.
                result.statusCode = connection.getResponseCode();
                result.body = AppUtils.readStream(connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException ste) {
                ste.printStackTrace();
                result.statusCode = 504;
                result.body = DashboardDetailFragment.this.context.getResources().getString(R.string.connection_timeout);
            } catch (final IOException | JSONException e) {
                e.printStackTrace();
                result.statusCode = 400;
                result.body = String.valueOf(e.getMessage());
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return result;
        }

        @Override
        protected final void onPostExecute(final ApiResponse results) {
            super.onPostExecute(results);
            DashboardDetailFragment.this.loadingIndicator.hideLoading();
            if (results != null) {
                try {
                    // Timeout and 401 bodies are not parsed; any other body must be valid JSON, or
                    // the catch shows the bad-request toast.
                    final Object json = results.statusCode == 401 || results.statusCode == 504 ? null : new JSONTokener(results.body).nextValue();
                    String TAG = DashboardDetailFragment.TAG;
                    results.statusCode.toString();
                    AppUtils.logDebug();
                    String TAG2 = DashboardDetailFragment.TAG;
                    results.body.toString();
                    AppUtils.logDebug();
                    String TAG3 = DashboardDetailFragment.TAG;
                    String.valueOf(json);
                    AppUtils.logDebug();
                    if (results.statusCode == 504) {
                        Toast.makeText(DashboardDetailFragment.this.context, DashboardDetailFragment.this.context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (results.statusCode == 401) {
                        AppUtils.handleUnauthorized(DashboardDetailFragment.this.drawerLayout, "customertoken", DashboardDetailFragment.this.context);
                    } else if (json instanceof JSONObject) {
                        // An object reply is shown as an error message, the same way as for the
                        // chart.
                        JSONObject jsonObject = new JSONObject(results.body);
                        final String error = jsonObject.getString("message");
                        Snackbar.make(DashboardDetailFragment.this.drawerLayout, error, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(DashboardDetailFragment.this.context, error, Toast.LENGTH_LONG).show();
                        String TAG4 = DashboardDetailFragment.TAG;
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {
                        final JSONArray jsonArray = new JSONArray(results.body);
                        // Only the first array element is read; an empty array throws and ends in
                        // the bad-request toast.
                        JSONObject object = jsonArray.getJSONObject(0);
                        DashboardDetailFragment.this.listModel = JsonParser.fromJson(object.toString(),
                                DashBoardDetailListModel.class);
                        if (DashboardDetailFragment.this.listModel != null) {
                            // With results, the list gets a new adapter over them and the sort
                            // spinner appears. A status other than 1 or an empty result hides both
                            // and shows the empty view instead.
                            if (DashboardDetailFragment.this.listModel.getStatus() == 1 && DashboardDetailFragment.this.listModel.getResult().size() > 0) {
                                DashboardDetailFragment.this.recyclerView.setVisibility(View.VISIBLE);
                                DashboardDetailFragment.this.emptyView.setVisibility(View.GONE);
                                DashboardDetailFragment.this.spinnerContainer.setVisibility(View.VISIBLE);
                                DashboardDetailAdapter dashboardDetailAdapter = new DashboardDetailAdapter(DashboardDetailFragment.this.context, DashboardDetailFragment.this.listModel.getResult());
                                DashboardDetailFragment.this.recyclerView.setAdapter(dashboardDetailAdapter);

                            } else {
                                DashboardDetailFragment.this.spinnerContainer.setVisibility(View.GONE);
                                DashboardDetailFragment.this.emptyView.setVisibility(View.VISIBLE);
                                DashboardDetailFragment.this.recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(DashboardDetailFragment.this.context, DashboardDetailFragment.this.context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Handled replies return here; the toast below follows only a JSONException.
                    return;

                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } else if (results != null) {
                throw new RuntimeException(DashboardDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(DashboardDetailFragment.this.context, DashboardDetailFragment.this.context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }

        /**
         * Shows the shared loading dialog, which onPostExecute of either task hides.
         */
        @Override
        protected final void onPreExecute() {
            DashboardDetailFragment.this.loadingIndicator.showLoading();
        }
    }

    /**
     * Single callback, fired from onDetach.
     */
    interface RefreshListener {
        void refresh();
    }
}
