/*
 * Checks the dashboard through the screens a dealer uses. Each test builds a signed-in home screen
 * and opens the dashboard from the drawer, its filter sheet and row details, then compares what is
 * shown with the StubServer's dashboard records. Expected figures come from jobCards, which turns
 * each record's days_ago into a date relative to today and keeps dealer 101's job cards that pass
 * a given test. Helpers read the bottom sheet's top filter, bind rows without relying on layout,
 * pick dates through the real DatePickerDialog and tap bars where the chart draws them. The last
 * test calls the chart's value and axis formatters directly.
 */
package in.aldabex.servicedealer.dashboard;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.standin.StubServer;

import static in.aldabex.servicedealer.TestSupport.settle;
import static in.aldabex.servicedealer.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (issue 5), opened from the drawer of a signed-in dealer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The text colour of the marked filter option; GREY is that of an unmarked one.
     */
    private static final int RED = Color.parseColor("#e20013");
    private static final int GREY = Color.parseColor("#838383");
    /**
     * The form the date fields show: day, month and four-digit year, joined by hyphens.
     */
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Read once per test, so the expected dates and the app's dates share the same today.
     */
    private final LocalDate today = LocalDate.now();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = TestSupport.home();
    }

    /** Drawer → Dashboard, as the dealer does. */
    private DashboardFragment openFromDrawer() {
        // Group 1 of the drawer's list is the one that opens the dashboard.
        TestSupport.tapDrawerGroup(home, 1, TestSupport.SETTLE);
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // the click closes the drawer with an animation, which nothing draws here: end it
        drawer.closeDrawer(GravityCompat.START, false);
        settle();
        // The cast fails if any other screen ends up on top.
        return (DashboardFragment) top(home);
    }

    /** Opens the detail of a summary row by tapping it. */
    private DashboardDetailFragment openRow(DashboardFragment dashboard, int position) {
        RecyclerView rows = view(dashboard, R.id.serviceRequestRecyclerView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a visible row.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        return (DashboardDetailFragment) top(home);
    }

    private <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** A view of the filter the bottom sheet shows on top. */
    private <T extends View> T sheet(int id) {
        ViewGroup sheet = home.findViewById(R.id.bottomSheet);
        // Only the last child is searched, so an older filter still in the sheet with the same ids
        // is not matched.
        return sheet.getChildAt(sheet.getChildCount() - 1).findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The texts of one view of every row, each row bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Fresh holders are bound for every position, so rows off screen are counted too; a
        // missing adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView.findViewById(id)));
        }
        return texts;
    }

    private void pickDate(View field, LocalDate date) {
        field.performClick();
        // The cast assumes that the field's click opened a DatePickerDialog as the most recent
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate's count from 1, so a month value of 3
        // becomes 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The date reaches the app only through the positive button's listener; updateDate alone
        // changes nothing there.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static IBarDataSet bars(BarChart chart) {
        // Every chart here has a single data set, so index 0 holds all the bars.
        return chart.getData().getDataSetByIndex(0);
    }

    private static String label(BarChart chart, int index) {
        // The label is built the way the axis draws it, from the entry's x value passed through
        // the axis formatter.
        return chart.getXAxis().getValueFormatter().getFormattedValue(bars(chart).getEntryForIndex(index).getX(),
                chart.getXAxis());
    }

    /** Taps a bar where the chart draws it. */
    private void tap(BarChart chart, BarEntry bar) {
        RectF bounds = new RectF();
        // The bounds are in view pixels, so the chart must already be laid out.
        chart.getBarBounds(bar, bounds);
        long now = SystemClock.uptimeMillis();
        // One pixel above the bottom lies inside the bar, or just above the baseline for a bar of
        // height 0, so even an empty bar can be tapped; down and up at the same moment make a tap
        // and not a long press.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.bottom - 1, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bounds.centerX(), bounds.bottom - 1, 0));
        settle();
    }

    /** The default dealer's job cards of the stand-in's data, with their dates, that pass the test. */
    private List<JSONObject> jobCards(Predicate<LocalDate> when) throws Exception {
        JSONArray all = StubServer.data("dashboard").getJSONArray("records");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            // days_ago counts back from today, so 3 gives the date three days before today.
            LocalDate date = today.minusDays(r.getInt("days_ago"));
            if (r.getInt("dealer") == 101 && r.getString("type").equals("job_cards") && when.test(date)) {
                // The date is put into the record itself, and the callers read it back from there.
                list.add(r.put("date", date));
            }
        }
        return list;
    }

    private List<String> names(List<JSONObject> records) {
        List<String> names = new ArrayList<>();
        for (JSONObject r : records) {
            // optString gives an empty string for a record without a name.
            names.add(r.optString("name"));
        }
        return names;
    }

    private static String month(int monthValue) {
        // Short English month name, so 3 gives "Mar".
        return java.time.Month.of(monthValue).getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
    }

    @Test
    public void summaryShowsTheFiguresOfTheCurrentYear() throws Exception {
        DashboardFragment dashboard = openFromDrawer();
        RecyclerView rows = view(dashboard, R.id.serviceRequestRecyclerView);
        assertEquals("Current Year", text(view(dashboard, R.id.toolbar_txtView)));
        assertEquals(Arrays.asList("Job Cards", "Service Requests", "Enquiries", "Sales"),
                texts(rows, R.id.dashboardItemTitle));
        // The expected count uses the same year filter on the data as the screen does, and the Job
        // Cards row is row 0.
        int count = jobCards(d -> d.getYear() == today.getYear()).size();
        assertEquals(String.valueOf(count), texts(rows, R.id.dashboardItemCount).get(0));
        assertEquals(View.VISIBLE, view(dashboard, R.id.cardViewDashboard).getVisibility());
        assertEquals(View.GONE, view(dashboard, R.id.noItemFoundTextView).getVisibility());
        assertEquals(RED, ((TextView) sheet(R.id.textView93)).getCurrentTextColor());
    }

    @Test
    public void rangeWithoutDataShowsTheEmptyTextAndHidesCardAndButton() {
        DashboardFragment dashboard = openFromDrawer();
        // Both ends are set to this day, so the applied range holds no record of the data.
        LocalDate longAgo = LocalDate.of(2000, 1, 1);
        pickDate(sheet(R.id.dashboardDateTextView), longAgo);
        pickDate(sheet(R.id.dashboardDateTextView2), longAgo);
        sheet(R.id.dashboardfilter_button).performClick();
        settle();
        assertEquals("Date Range", text(view(dashboard, R.id.toolbar_txtView)));
        assertEquals(View.VISIBLE, view(dashboard, R.id.noItemFoundTextView).getVisibility());
        assertEquals(View.GONE, view(dashboard, R.id.serviceRequestRecyclerView).getVisibility());
        assertEquals(View.GONE, view(dashboard, R.id.cardViewDashboard).getVisibility());
        assertEquals(View.GONE, view(dashboard, R.id.callFloatingActionButton).getVisibility());
        assertEquals(RED, ((TextView) sheet(R.id.textView89)).getCurrentTextColor());
    }

    @Test
    public void monthFilterFromTheSheetReloadsAndMarksItsOption() throws Exception {
        DashboardFragment dashboard = openFromDrawer();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(home.findViewById(R.id.bottomSheet));
        view(dashboard, R.id.callFloatingActionButton).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        sheet(R.id.textView92).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertEquals("Current Month", text(view(dashboard, R.id.toolbar_txtView)));
        int count = jobCards(d -> d.getYear() == today.getYear() && d.getMonth() == today.getMonth()).size();
        assertEquals(String.valueOf(count),
                texts(view(dashboard, R.id.serviceRequestRecyclerView), R.id.dashboardItemCount).get(0));
        assertEquals(RED, ((TextView) sheet(R.id.textView92)).getCurrentTextColor());
        assertEquals(GREY, ((TextView) sheet(R.id.textView93)).getCurrentTextColor());
    }

    @Test
    public void futureDateIsRefusedWithItsMessage() {
        openFromDrawer();
        pickDate(sheet(R.id.dashboardDateTextView), today.plusDays(1));
        assertEquals("Please select valid date", ShadowToast.getTextOfLatestToast());
        assertEquals(today.format(APP_DATE), text(sheet(R.id.dashboardDateTextView)));
    }

    @Test
    public void pullToRefreshReloadsForTheSessionDealer() throws Exception {
        DashboardFragment dashboard = openFromDrawer();
        TestSupport.server().signOut(AppUtils.getToken("customertoken"));
        AppUtils.savePreference("customertoken", TestSupport.server().signIn(StubServer.dealers().getJSONObject(1)));
        // Calling onRefresh directly stands for the pull gesture.
        dashboard.onRefresh();
        settle();
        assertEquals(Collections.singletonList("Sales"),
                texts(view(dashboard, R.id.serviceRequestRecyclerView), R.id.dashboardItemTitle));
    }

    @Test
    public void expiredSessionReturnsToTheSignIn() {
        DashboardFragment dashboard = openFromDrawer();
        TestSupport.server().signOut(AppUtils.getToken("customertoken"));
        dashboard.onRefresh();
        settle();
        assertEquals(RequestOtpActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    @Test
    public void rowOpensItsDetailWithTheKeyAndOnlyARangeThatIsApplied() {
        DashboardFragment dashboard = openFromDrawer();
        // Applying the filter without picking dates uses the fields' default of today.
        sheet(R.id.dashboardfilter_button).performClick();
        settle();
        DashboardDetailFragment detail = openRow(dashboard, 1);
        assertEquals("service_requests", detail.getArguments().getString("type"));
        assertEquals(1, detail.getArguments().getInt("from_view"));
        assertEquals(today.format(APP_DATE), detail.getArguments().getString("from_date"));
        home.onBackPressed();
        settle();
        sheet(R.id.textView93).performClick();
        settle();
        detail = openRow(dashboard, 0);
        assertEquals("job_cards", detail.getArguments().getString("type"));
        assertEquals(3, detail.getArguments().getInt("from_view"));
        assertEquals("", detail.getArguments().getString("from_date"));
    }

    @Test
    public void detailChartHasOneBarPerMonthLabelledByMonth() throws Exception {
        BarChart chart = view(openRow(openFromDrawer(), 0), R.id.chart1);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(today.getMonthValue(), bars(chart).getEntryCount());
        assertEquals("Jan", label(chart, 0));
        assertEquals(month(today.getMonthValue()), label(chart, today.getMonthValue() - 1));
        double sum = 0;
        List<JSONObject> thisMonth = jobCards(d -> d.withDayOfMonth(1).equals(today.withDayOfMonth(1)));
        for (JSONObject r : thisMonth) {
            sum += r.getDouble("value");
        }
        assertEquals(sum / thisMonth.size(), bars(chart).getEntryForIndex(today.getMonthValue() - 1).getY(), 0.01);
    }

    @Test
    public void detailListIsSortedByTheSpinner() throws Exception {
        DashboardDetailFragment detail = openRow(openFromDrawer(), 0);
        RecyclerView list = view(detail, R.id.recyclerviewDashBoardDetail);
        List<JSONObject> year = jobCards(d -> d.getYear() == today.getYear());
        assertEquals(names(year), texts(list, R.id.dashboardDetailName));
        ((Spinner) view(detail, R.id.dashboard_spinner_filterdata)).setSelection(2);
        settle();
        year.sort(Comparator.comparingDouble((JSONObject r) -> r.optDouble("value")).reversed());
        assertEquals(names(year), texts(list, R.id.dashboardDetailName));
        ((Spinner) view(detail, R.id.dashboard_spinner_filterdata)).setSelection(1);
        settle();
        assertEquals(today.format(APP_DATE), texts(list, R.id.dashboardDetailDate).get(0));
    }

    @Test
    public void appliedRangeReloadsTheChartAndABarTapReloadsTheListForItsMonth() throws Exception {
        DashboardDetailFragment detail = openRow(openFromDrawer(), 0);
        BarChart chart = view(detail, R.id.chart1);
        RecyclerView list = view(detail, R.id.recyclerviewDashBoardDetail);
        LocalDate from = LocalDate.of(today.getYear() - 1, 1, 1);
        pickDate(sheet(R.id.dashboardDateTextView), from);
        sheet(R.id.dashboardfilter_button).performClick();
        settle();
        assertEquals(12 + today.getMonthValue(), bars(chart).getEntryCount());
        assertEquals(RED, ((TextView) sheet(R.id.textView89)).getCurrentTextColor());
        // Saved so that the tap on an empty month can be shown to change nothing.
        List<String> shown = texts(list, R.id.dashboardDetailName);
        for (int i = 0; i < bars(chart).getEntryCount(); i++) {
            if (bars(chart).getEntryForIndex(i).getY() == 0) {
                tap(chart, bars(chart).getEntryForIndex(i));
                break;
            }
        }
        assertEquals(shown, texts(list, R.id.dashboardDetailName));
        tap(chart, bars(chart).getEntryForIndex(bars(chart).getEntryCount() - 1));
        assertEquals(names(jobCards(d -> d.withDayOfMonth(1).equals(today.withDayOfMonth(1)))),
                texts(list, R.id.dashboardDetailName));
    }

    @Test
    public void dayAndYearLevelsReloadTheChart() throws Exception {
        DashboardDetailFragment detail = openRow(openFromDrawer(), 0);
        BarChart chart = view(detail, R.id.chart1);
        sheet(R.id.textView92).performClick();
        settle();
        assertEquals(today.getDayOfMonth(), bars(chart).getEntryCount());
        assertEquals("1-" + today.getMonthValue(), label(chart, 0));
        assertEquals(RED, ((TextView) sheet(R.id.textView92)).getCurrentTextColor());
        tap(chart, bars(chart).getEntryForIndex(today.getDayOfMonth() - 1));
        assertEquals(names(jobCards(d -> d.equals(today))),
                texts(view(detail, R.id.recyclerviewDashBoardDetail), R.id.dashboardDetailName));
        sheet(R.id.textView93).performClick();
        settle();
        assertEquals(today.getMonthValue(), bars(chart).getEntryCount());
        assertEquals("Jan", label(chart, 0));
    }

    @Test
    public void detailDatePickersKeepFromBeforeToAndNeitherAfterToday() {
        openRow(openFromDrawer(), 0);
        LocalDate earlier = today.minusDays(10);
        // The from-field still shows today, so a to-date of eleven days ago falls before it and is
        // refused.
        pickDate(sheet(R.id.dashboardDateTextView2), earlier.minusDays(1));
        assertEquals("Invalid Date", ShadowToast.getTextOfLatestToast());
        pickDate(sheet(R.id.dashboardDateTextView), earlier);
        assertEquals(earlier.format(APP_DATE), text(sheet(R.id.dashboardDateTextView)));
        pickDate(sheet(R.id.dashboardDateTextView2), today.plusDays(1));
        // The to-field still shows today after a pick of tomorrow.
        assertEquals(today.format(APP_DATE), text(sheet(R.id.dashboardDateTextView2)));
        pickDate(sheet(R.id.dashboardDateTextView2), earlier);
        assertEquals(earlier.format(APP_DATE), text(sheet(R.id.dashboardDateTextView2)));
        // a from-date after the to-date but not after today moves both fields to it
        pickDate(sheet(R.id.dashboardDateTextView), earlier.plusDays(2));
        assertEquals(earlier.plusDays(2).format(APP_DATE), text(sheet(R.id.dashboardDateTextView2)));
        // Cleared so that the next assertion can only see a toast raised by the pick that follows.
        ShadowToast.reset();
        pickDate(sheet(R.id.dashboardDateTextView), today.plusDays(1));
        assertEquals("Invalid Date", ShadowToast.getTextOfLatestToast());
        assertEquals(earlier.plusDays(2).format(APP_DATE), text(sheet(R.id.dashboardDateTextView)));
    }

    @Test
    public void formattersOfTheChart() {
        SuffixValueFormatter plain = new SuffixValueFormatter("");
        assertEquals("1,234.6", plain.formatValue(1234.56f));
        assertEquals("0.0", plain.formatValue(0f));
        assertEquals("12.5 h", new SuffixValueFormatter(" h").getFormattedValue(12.5f, null));
        BaseValueFormatter base = new BaseValueFormatter() {
        };
        assertEquals("2.0", base.getFormattedValue(2f, null, 0, null));
        MonthAxisFormatter days = new MonthAxisFormatter(new BarChart(home));
        // Day 0 lies before the first day, so it gets an empty label.
        assertEquals("", days.formatValue(0f));
        assertEquals("1st Jan", days.formatValue(1f));
        assertEquals("22nd Jan", days.formatValue(22f));
        assertEquals("23rd Jan", days.formatValue(23f));
        assertEquals("14th Feb", days.formatValue(45f));
        assertEquals("29th Feb", days.formatValue(60f));
        assertEquals("1st Jan", days.formatValue(367f));
        // Entries at x 0 and 400 give the wide span that switches the label to month and year.
        BarChart wide = new BarChart(home);
        wide.setData(new BarData(Collections.<IBarDataSet>singletonList(
                new BarDataSet(Arrays.asList(new BarEntry(0, 1), new BarEntry(400, 1)), ""))));
        assertEquals("Feb 2016", new MonthAxisFormatter(wide).formatValue(45f));
        assertEquals("Feb 2017", new MonthAxisFormatter(wide).formatValue(400f));
        // the last day of 2017, and a day of a year after 2020
        assertEquals("31st Dec", days.formatValue(731f));
        assertEquals("Dec 2017", new MonthAxisFormatter(wide).formatValue(731f));
        // Adding 1 makes the start day itself day 1, matching formatValue(1f) giving "1st Jan".
        float day = ChronoUnit.DAYS.between(LocalDate.of(2016, 1, 1), LocalDate.of(2021, 3, 14)) + 1;
        assertEquals("14th Mar", days.formatValue(day));
        assertEquals("Mar 2021", new MonthAxisFormatter(wide).formatValue(day));
    }
}
