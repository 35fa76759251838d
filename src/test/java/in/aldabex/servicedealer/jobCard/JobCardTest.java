/*
 * Robolectric tests of the job card list and its detail screens, opened from the drawer of a
 * signed-in HomeActivity. setUp builds the activity, grants location permissions and feeds a GPS
 * location, because opening an open card needs one. A test goes from the list to a row to a detail
 * fragment whose tabs are child fragments in a ViewPager; page() finds a tab by its class, and
 * currentTab() reads which one is showing. Every click, refresh and scroll is followed by
 * settle(IDLE), so that server replies and fragment transactions have landed before the
 * assertions. The row constants are positions in the server's fixed order, so they must change if
 * its data does.
 */
package in.aldabex.servicedealer.jobCard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.pdi.PdiContainer;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.standin.JobCardRoutes;

import static in.aldabex.servicedealer.TestSupport.settle;
import static in.aldabex.servicedealer.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job cards (issue 8), from the drawer of a signed-in dealer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobCardTest {
    // rows of the dealer's list, in the stand-in's order
    private static final int OPEN_REPAIR = 0, OVERDUE_SERVICE = 1, SCHEDULED = 2, CLOSED_REPAIR = 3, CANCELLED = 4,
            OPEN_PDI = 5, VERIFIED_SERVICE = 9, CLOSED_SERVICE = 11;
    /** How long each settle here lets the main looper run. */
    private static final Duration IDLE = Duration.ofMillis(500);
    /**
     * Built in setUp, and used for every lookup of views, strings and the top fragment.
     */
    private HomeActivity home;
    /**
     * Set by openList(), and stays the same object even after the test navigates away;
     * closingSavesTheStatusAndReturnsToServiceRequests refreshes it after leaving it.
     */
    private JobCardListFragment list;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        home = TestSupport.home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is enabled and the network provider disabled, so the only location the app can get
        // is the one simulated below, at nonzero coordinates and stamped with the current time.
        locationManager = (LocationManager) home.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.41);
        fix.setLongitude(77.31);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Drawer → Job cards, as the dealer does. */
    private JobCardListFragment openList() {
        // Job cards are at group 3 of the drawer; TestSupport.openFromDrawer returns the fragment
        // on top after IDLE has run.
        list = (JobCardListFragment) TestSupport.openFromDrawer(home, 3, IDLE);
        return list;
    }

    /**
     * The recycler of the current list field, so it is only valid after openList().
     */
    private RecyclerView rows() {
        return list.getView().findViewById(R.id.serviceRequestRecyclerView);
    }

    /**
     * The list is scrolled, then measured and laid out at 1080x1920. Without this layout pass,
     * findViewHolderForAdapterPosition returns null for a row just scrolled to. Scrolling to row 9
     * is also how the tests bring in the second page.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // The IDLE settle lets the click's request or transaction finish before the test reads the
        // result.
        settle(IDLE);
    }

    /** Opens a row of the list as the dealer taps it. */
    private void openRow(int position) {
        openList();
        // Toasts are reset after the list opens, so the list's own count toast is not taken for
        // the row's toast.
        ShadowToast.reset();
        row(rows(), position).performClick();
        settle(IDLE);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : top(home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private int currentTab() {
        // The tab index: 0 is the main tab, 1 the open-job tab and 2 the closing tab.
        return ((ViewPager) top(home).getView().findViewById(R.id.jobDetailViewPager)).getCurrentItem();
    }

    private View openCardPage() {
        return page(JobDetailFragment.class).getView();
    }

    /** Saves the main tab, which moves the card on to its open-job tab. */
    private View toOpenCardTab() {
        View main = page(JobCardFragment.class).getView();
        // The serial and engine numbers are required; clicking the layout saves the tab, and this
        // path is only taken if that save succeeds.
        type(main, R.id.serialNumberEditText, "SN-1");
        type(main, R.id.engineNumberEditText, "EN-1");
        click(main, R.id.jobcardmain_constraint_layout);
        assertEquals(1, currentTab());
        return openCardPage();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- the list (jobs 1, 2) ----

    @Test
    public void listShowsTheDealersCardsStatusesAndMessage() {
        // The first page has 10 rows, while the toast reports all 12 cards the server holds.
        openList();
        assertEquals(10, rows().getAdapter().getItemCount());
        View first = row(rows(), OPEN_REPAIR);
        assertEquals("JC-5001", text(first, R.id.jobNumberTextView));
        assertEquals("Arjun Singh", text(first, R.id.customerNameTextView));
        assertEquals("Repair", text(first, R.id.jobTypeTextView));
        assertEquals("Open", text(first, R.id.jobStatusTextView));
        assertEquals("12 job cards found.", toast());
        RecyclerView statuses = home.findViewById(R.id.requestTypeRecyclerList);
        // The filter sheet lists four statuses, with All first.
        assertEquals(4, statuses.getAdapter().getItemCount());
        assertEquals("All", text(row(statuses, 0), R.id.serviceRequestTypeItemTextView));
        // opened again from the drawer, the list's filter takes the place of the earlier one
        openList();
        // After a second openList, the bottom sheet still holds one view, so the filter is
        // replaced and not added again.
        assertEquals(1, ((android.view.ViewGroup) home.findViewById(R.id.bottomSheet)).getChildCount());
    }

    @Test
    public void scrollingLoadsTheNextPageAndRefreshStartsAgain() {
        openList();
        // Scrolling to row 9, the last of the first page, loads the next page and brings the count
        // to 12.
        row(rows(), 9);
        settle(IDLE);
        assertEquals(12, rows().getAdapter().getItemCount());
        assertEquals("JC-5012", text(row(rows(), 11), R.id.jobNumberTextView));

        // onRefresh is called directly, as a swipe would call it; it drops back to the first 10
        // rows.
        list.onRefresh();
        settle(IDLE);
        assertEquals(10, rows().getAdapter().getItemCount());
        // the paging starts again from page 1, so the second page loads once more
        row(rows(), 9);
        settle(IDLE);
        assertEquals(12, rows().getAdapter().getItemCount());
    }

    /** Issue 23: pulled to refresh offline, the emptied list shows no rows. */
    @Test
    public void refreshingOfflineEmptiesTheList() {
        openList();
        assertTrue(rows().getChildCount() > 0);
        // A null active network makes the refresh fail at once with the internet_check toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.onRefresh();
        settle(IDLE);
        assertEquals(home.getString(R.string.internet_check), toast());
        // The emptied list is scrolled to check that the scroll neither brings rows back nor
        // fails.
        rows().scrollBy(0, 300);
        settle(IDLE);
        assertEquals(0, rows().getAdapter().getItemCount());
        assertEquals(0, rows().getChildCount());
    }

    /** Issue 23: a 401 with an empty body ends the session, as any 401 does. */
    @Test
    public void anExpiredSessionWithAnEmptyReplySignsOut() throws Exception {
        // The empty 401 clears the token, shows the session_expired snackbar and starts the OTP
        // sign-in; the server is stopped in finally, so a failed assertion does not leave it
        // running.
        HttpServer server = TestSupport.answering(401, "", new ArrayList<>());
        try {
            openList();
            assertEquals("", AppUtils.getToken("customertoken"));
            assertEquals(home.getString(R.string.session_expired), text(home.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
            assertEquals(RequestOtpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void filterSheetShowsOneStatus() {
        openList();
        // The floating button opens the filter sheet and hides the app bar.
        click(list.getView(), R.id.callFloatingActionButton);
        assertEquals(View.GONE, home.findViewById(R.id.appBarLayout).getVisibility());
        RecyclerView statuses = home.findViewById(R.id.requestTypeRecyclerList);
        // Status row 2 filters to closed cards; the sheet collapses and the list shows only those
        // 5.
        row(statuses, 2).performClick();
        settle(IDLE);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(home.findViewById(R.id.bottomSheet)).getState());
        assertEquals(5, rows().getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("Closed", text(row(rows(), i), R.id.jobStatusTextView));
        }
        // The chosen status is marked in red.
        assertEquals(Color.RED, ((TextView) row(home.<RecyclerView>findViewById(R.id.requestTypeRecyclerList), 2)
                .findViewById(R.id.serviceRequestTypeItemTextView)).getCurrentTextColor());
    }

    @Test
    public void noCardsShowsTheNoItemsLayout() throws Exception {
        // The second dealer from StubServer.dealers() is signed in, replacing the setUp session
        // before the list is opened.
        in.aldabex.servicedealer.common.helpers.AppUtils.savePreference("customertoken",
                TestSupport.server().signIn(in.aldabex.servicedealer.standin.StubServer.dealers().getJSONObject(1)));
        openList();
        click(list.getView(), R.id.callFloatingActionButton);
        row(home.<RecyclerView>findViewById(R.id.requestTypeRecyclerList), 2).performClick();
        settle(IDLE);
        // With no cards for the filter, the noItemFound layout takes the place of the list.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.noItemFound).getVisibility());
        assertEquals(View.GONE, rows().getVisibility());
        assertEquals("No job cards found.", toast());
    }

    // ---- opening a row (job 3) ----

    @Test
    public void rowsOpenByStatusAndType() {
        // A scheduled card does not open; it only shows a toast with its scheduled time.
        openRow(SCHEDULED);
        assertTrue(ShadowToast.showedToast("This job card is scheduled for 01 Jun 2030 10:30 AM"));
        row(rows(), CANCELLED).performClick();
        settle(IDLE);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.job_card_already_cancelled)));
        // An open PDI card opens PdiContainer, not the job card screens.
        row(rows(), OPEN_PDI).performClick();
        settle(IDLE);
        assertTrue(top(home) instanceof PdiContainer);
        // The back stack is popped to return to the list before the closed repair row is tried.
        home.getSupportFragmentManager().popBackStack();
        settle(IDLE);
        row(rows(), CLOSED_REPAIR).performClick();
        settle(IDLE);
        assertTrue(top(home) instanceof ClosedJobCardDetailFragment);
    }

    @Test
    public void openCardsNeedTheLocationPermissionAndAFix() {
        openList();
        // Without the fine location permission the card does not open, and the list stays on top.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        row(rows(), OPEN_REPAIR).performClick();
        settle(IDLE);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.permission_location_required)));
        assertTrue(top(home) == list);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a fix at 0.0, 0.0 is taken for none yet
        shadowOf(locationManager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        row(rows(), OPEN_REPAIR).performClick();
        settle(IDLE);
        assertEquals(home.getString(R.string.waiting_for_location), text(home.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertTrue(top(home) == list);

        // With GPS disabled as well, the snackbar offers an action to turn it on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        row(rows(), OPEN_REPAIR).performClick();
        settle(IDLE);
        assertEquals(home.getString(R.string.unable_to_get_location), text(home.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals(home.getString(R.string.enable_gps), text(home.getWindow().getDecorView(), android.support.design.R.id.snackbar_action));
        assertTrue(top(home) == list);
    }

    // ---- the open repair card (job 4) ----

    @Test
    public void mainTabShowsTheCardAndSavingMovesOn() {
        openRow(OPEN_REPAIR);
        assertTrue(top(home) instanceof JobCardDetailFragment);
        View main = page(JobCardFragment.class).getView();
        // The main tab is filled from the server's card; the model field is read-only and the
        // registration field editable.
        assertEquals("Arjun Singh", text(main, R.id.customerNumberEditText));
        assertEquals("Powertrac 439", text(main, R.id.modelEditText));
        assertEquals(View.GONE, main.findViewById(R.id.emailIdEditText).getVisibility());
        assertEquals("2024-05-02 10:15:00", text(top(home).getView(), R.id.jobDateTextView));
        // The pattern checks the remaining-time format and accepts an hour of 03 or 04, not a
        // single fixed value.
        assertTrue(text(top(home).getView(), R.id.timeTextView).matches("Remaining Time: 0[34]:\\d\\d:\\d\\d"));
        assertTrue(main.findViewById(R.id.registrationNumberEditText).isEnabled());
        assertFalse(main.findViewById(R.id.modelEditText).isEnabled());

        type(main, R.id.serialNumberEditText, "");
        // Saving with an empty serial number is refused by the server's message, and the pager
        // stays on tab 0.
        click(main, R.id.jobcardmain_constraint_layout);
        assertEquals("The serial and engine numbers are required.", toast());
        assertEquals(0, currentTab());

        type(main, R.id.registrationNumberEditText, "HR29ZZ0001");
        type(main, R.id.serialNumberEditText, "SN-1");
        type(main, R.id.engineNumberEditText, "EN-1");
        click(main, R.id.jobcardmain_constraint_layout);
        assertEquals("Tractor details saved.", toast());
        assertEquals(1, currentTab());
    }

    /** Issue 23: the dealer leaves the card before its requests are answered (they time out): nothing shows, nothing fails. */
    @Test
    public void leavingACardBeforeItsAnswersShowsNothing() throws Exception {
        openList();
        // The row is scrolled into place and settled before it is clicked, so that its view holder
        // exists.
        row(rows(), OPEN_REPAIR);
        settle(IDLE);
        row(rows(), OPEN_REPAIR).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(IDLE);
        assertTrue(top(home) instanceof JobCardDetailFragment);
        // This socket accepts connections (backlog 10) but never answers them. Setting
        // AppUtils.API_SETTING to its port makes any request sent from now on wait until it times
        // out. The back stack is popped while those requests are pending, and the socket is closed
        // when the try block ends.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            System.setProperty(AppUtils.API_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            home.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idleFor(IDLE);
            ShadowToast.reset();
            settle(IDLE);
        }
        // After the requests time out, the list is back on top with no toast and no dialog
        // showing.
        assertTrue(top(home) == list);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void overdueCardShowsOverdueInRed() {
        openRow(OVERDUE_SERVICE);
        TextView left = top(home).getView().findViewById(R.id.timeTextView);
        // An overdue card shows the overdue string in red in place of the remaining time.
        assertEquals(home.getString(R.string.overdue), left.getText().toString());
        assertEquals(Color.RED, left.getCurrentTextColor());
    }

    @Test
    public void openTabShowsPartsChargesAndCart() {
        openRow(OPEN_REPAIR);
        View card = openCardPage();
        assertEquals("Repair", text(card, R.id.jobTypeEditText));
        assertEquals("1250", text(card, R.id.meterEditText));
        // The fuel level spinner is set to position 2 from the card's data.
        assertEquals(2, ((Spinner) card.findViewById(R.id.fuelLevelSpinner)).getSelectedItemPosition());
        RecyclerView parts = card.findViewById(R.id.recyclerPartList);
        assertEquals(2, parts.getAdapter().getItemCount());
        View brakes = row(parts, 1);
        assertEquals("Brake shoe", text(brakes, R.id.partNameTextView));
        // The brake shoe line totals 2500.00, and that is the whole parts bill because the oil
        // filter in row 0 is in warranty.
        assertEquals("Total ₹ 2500.00", text(brakes, R.id.partTotalTextView));
        assertEquals("In warranty", text(row(parts, 0), R.id.warrantyStatusTextView));
        // the oil filter is in warranty: the bill is the brake shoes and the labour
        assertEquals("₹ 2500.00", text(card, R.id.totalAmountPriceTextView));
        // The grand total is 2800.00 against parts of 2500.00, so labour adds 300.
        assertEquals("₹ 2800.00", text(card, R.id.grandTotalPriceTextView));
        assertEquals(1, ((Spinner) card.findViewById(R.id.labourChargeInternalSpinner)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, card.findViewById(R.id.cartItemsSummaryCardView).getVisibility());
        // The card's cart is shown with a subtotal of 840, and there is no ordered-items summary
        // yet.
        assertEquals("Sub total ₹ 840.00", text(card, R.id.cartSubTotalTextView));
        assertEquals(View.GONE, card.findViewById(R.id.orderedItemsSummaryCardView).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.shareHappyCodeButton).getVisibility());
    }

    @Test
    public void partsAreAddedByNumberByScanAndAsOtherParts() {
        openRow(OPEN_REPAIR);
        View card = openCardPage();
        click(card, R.id.addPartsButton);
        // Adding part F-1002 by number raises the parts total from 2500 to 2920, so it adds 420.
        type(dialog().getWindow().getDecorView(), R.id.partNumberEditText, "F-1002");
        click(dialog().getWindow().getDecorView(), R.id.submitButton);
        assertEquals("Job card updated.", toast());
        assertEquals("₹ 2920.00", text(card, R.id.totalAmountPriceTextView));

        click(card, R.id.addPartsButton);
        click(dialog().getWindow().getDecorView(), R.id.scanBarCodeHeading);
        // Tapping scan starts an activity for result; its answer is delivered by calling
        // onActivityResult directly, with IntentIntegrator's request code and a SCAN_RESULT extra.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertNotNull(scan);
        page(JobDetailFragment.class).onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "C-3001"));
        settle(IDLE);
        // The scanned number is placed in the still-open dialog, and submitting it raises the
        // total from 2920 to 5720.
        assertEquals("C-3001", text(dialog().getWindow().getDecorView(), R.id.partNumberEditText));
        click(dialog().getWindow().getDecorView(), R.id.submitButton);
        assertEquals("₹ 5720.00", text(card, R.id.totalAmountPriceTextView));

        click(card, R.id.addPartsButton);
        View add = dialog().getWindow().getDecorView();
        click(add, R.id.addOtherPartHeading);
        // Choosing an other part fills in the number OTHER1.
        assertEquals("OTHER1", text(add, R.id.partNumberEditText));
        type(add, R.id.otherPartName, "Seat cover");
        type(add, R.id.otherPartQty, "2");
        type(add, R.id.otherPartPrice, "150");
        click(add, R.id.submitButton);
        RecyclerView parts = card.findViewById(R.id.recyclerPartList);
        assertEquals(5, parts.getAdapter().getItemCount());
        assertEquals("Seat cover", text(row(parts, 4), R.id.partNameTextView));
        // Two seat covers at 150 add 300, taking the parts total to 6020; the grand total of 6320
        // keeps the 300 of labour.
        assertEquals("₹ 6020.00", text(card, R.id.totalAmountPriceTextView));
        assertEquals("₹ 6320.00", text(card, R.id.grandTotalPriceTextView));
    }

    @Test
    public void partEntriesAreChecked() {
        openRow(OPEN_REPAIR);
        View card = openCardPage();
        // The meter reading is checked when the add-parts button is pressed, before any dialog
        // opens.
        type(card, R.id.meterEditText, "");
        click(card, R.id.addPartsButton);
        assertEquals(home.getString(R.string.missing_data), ((EditText) card.findViewById(R.id.meterEditText)).getError());
        type(card, R.id.meterEditText, "1300");

        click(card, R.id.addPartsButton);
        View add = dialog().getWindow().getDecorView();
        click(add, R.id.submitButton);
        assertEquals(home.getString(R.string.part_number_required), toast());
        type(add, R.id.partNumberEditText, "X-404");
        click(add, R.id.submitButton);
        // An unknown part number is refused with the server's message.
        assertEquals("Part X-404 is not in the catalogue.", toast());

        click(card, R.id.addPartsButton);
        add = dialog().getWindow().getDecorView();
        click(add, R.id.addOtherPartHeading);
        click(add, R.id.submitButton);
        assertEquals(home.getString(R.string.missing_data), toast());
        type(add, R.id.otherPartName, "Seat cover");
        // A quantity of 0 and then a price of 0 are each refused, and the dialog stays open.
        type(add, R.id.otherPartQty, "0");
        click(add, R.id.submitButton);
        assertEquals(home.getString(R.string.mininum_quantity_required), toast());
        type(add, R.id.otherPartQty, "1");
        type(add, R.id.otherPartPrice, "0");
        click(add, R.id.submitButton);
        assertEquals(home.getString(R.string.invalid_price), toast());
        assertTrue(dialog().isShowing());
        // None of the refused entries changed the card's two parts.
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.recyclerPartList)).getAdapter().getItemCount());
    }

    @Test
    public void aPartIsEditedAndRemoved() {
        openRow(OPEN_REPAIR);
        View card = openCardPage();
        RecyclerView parts = card.findViewById(R.id.recyclerPartList);
        row(parts, 1).findViewById(R.id.editIcon).performClick();
        settle(IDLE);
        View edit = dialog().getWindow().getDecorView();
        assertEquals("B-2001", text(edit, R.id.partNumberEditText));
        // When an existing part is edited, its number is shown and its name field is disabled.
        assertFalse(edit.findViewById(R.id.otherPartName).isEnabled());
        type(edit, R.id.otherPartQty, "3");
        ((Switch) edit.findViewById(R.id.warrantySwitch)).setChecked(true);
        click(edit, R.id.submitButton);
        assertEquals("Qty 3", text(row(parts, 1), R.id.partQuantityTextView));
        assertEquals("In warranty", text(row(parts, 1), R.id.warrantyStatusTextView));
        // With the brake shoes also in warranty, no part is billed, so the parts total is 0.00.
        assertEquals("₹ 0.00", text(card, R.id.totalAmountPriceTextView));

        // Deleting row 0 removes the oil filter and leaves the brake shoe as the only row.
        row(parts, 0).findViewById(R.id.deleteIcon).performClick();
        settle(IDLE);
        assertEquals("Part removed.", toast());
        assertEquals(1, parts.getAdapter().getItemCount());
        assertEquals("Brake shoe", text(row(parts, 0), R.id.partNameTextView));
    }

    @Test
    public void removingTheLastPartEmptiesTheList() {
        openRow(VERIFIED_SERVICE);
        View card = openCardPage();
        RecyclerView parts = card.findViewById(R.id.recyclerPartList);
        row(parts, 0).findViewById(R.id.deleteIcon).performClick();
        settle(IDLE);
        assertEquals(0, parts.getAdapter().getItemCount());
        assertEquals(0, parts.getChildCount());
        // The grand total is 0.00 once the card's only part has been removed.
        assertEquals("₹ 0.00", text(card, R.id.grandTotalPriceTextView));
    }

    /** Issue 23: a meter reading with a decimal, as the server may send it, passes the checks. */
    @Test
    public void aDecimalMeterReadingPassesTheChecks() {
        openRow(VERIFIED_SERVICE);
        View card = openCardPage();
        // The reading 50.5 from the server is shown as it is and is still 50.5 after the update is
        // saved.
        assertEquals("50.5", text(card, R.id.meterEditText));
        click(card, R.id.updatePriceButton);
        assertEquals("Job card updated.", toast());
        assertEquals("50.5", text(card, R.id.meterEditText));
    }

    @Test
    public void chargesAreCheckedAndUpdated() {
        openRow(OPEN_REPAIR);
        View card = openCardPage();
        ((Spinner) card.findViewById(R.id.labourChargeInternalSpinner)).setSelection(5);
        settle(IDLE);
        type(card, R.id.internalLabourChargeEditText, "");
        click(card, R.id.updatePriceButton);
        assertEquals(home.getString(R.string.invalid_price), ((EditText) card.findViewById(R.id.internalLabourChargeEditText)).getError());
        type(card, R.id.internalLabourChargeEditText, "450");
        // A meter reading of 0 is marked invalid_meter_reading.
        type(card, R.id.meterEditText, "0");
        click(card, R.id.updatePriceButton);
        assertEquals(home.getString(R.string.invalid_meter_reading), ((EditText) card.findViewById(R.id.meterEditText)).getError());

        type(card, R.id.meterEditText, "1310");
        ((Spinner) card.findViewById(R.id.labourChargeExternalSpinner)).setSelection(1);
        settle(IDLE);
        type(card, R.id.externalLabourChargeEditText, "150");
        type(card, R.id.externalLabourCommentEditText, "Axle machining");
        click(card, R.id.updatePriceButton);
        assertEquals("Job card updated.", toast());
        assertEquals("₹ 450.00", text(card, R.id.labourChargePriceTextView));
        assertEquals("₹ 150.00", text(card, R.id.labourCharge2PriceTextView));
        // The grand total of 3100 is 2500 of parts plus 450 internal labour plus 150 external
        // labour.
        assertEquals("₹ 3100.00", text(card, R.id.grandTotalPriceTextView));
        assertEquals("1310", text(card, R.id.meterEditText));
    }

    @Test
    public void theAutoCartIsOrderedAndTheOrderedItemsShown() {
        openRow(OPEN_REPAIR);
        View card = openCardPage();
        // Ordering the card's cart reports one item, hides the cart summary and shows the ordered
        // summary; a second order finds no cart.
        click(card, R.id.placeOrderButton);
        assertEquals("Order placed for 1 items.", toast());
        assertEquals(View.GONE, card.findViewById(R.id.cartItemsSummaryCardView).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.orderedItemsSummaryCardView).getVisibility());
        click(card, R.id.placeOrderButton);
        assertEquals(home.getString(R.string.no_cart_found_message), toast());

        click(card, R.id.viewOrderedItemsHeading);
        Dialog ordered = dialog();
        // The ordered items open in OrderedItemsDialog, with the fuel filter as the single line,
        // and the close button dismisses it.
        assertTrue(ordered instanceof OrderedItemsDialog);
        RecyclerView items = ordered.findViewById(R.id.recyclerOrderItemList);
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("Fuel filter", text(row(items, 0), R.id.partNameTextView));
        click(ordered.getWindow().getDecorView(), R.id.closeButtonImageView);
        assertFalse(ordered.isShowing());
    }

    @Test
    public void theHappyCodeIsSharedAndCheckedBeforeTheCardCloses() {
        openRow(OPEN_REPAIR);
        View card = toOpenCardTab();
        // The card cannot move to the closing tab before the happy code has been checked.
        click(card, R.id.nextImageViewButton);
        assertEquals(home.getString(R.string.confirm_price_with_customer), toast());
        assertEquals(1, currentTab());

        click(card, R.id.shareHappyCodeButton);
        assertEquals(View.VISIBLE, card.findViewById(R.id.verifyOTPLinearLayout).getVisibility());
        // Sharing the code shows the code entry and relabels the button as resend.
        assertEquals(home.getString(R.string.resend_otp), text(card, R.id.shareHappyCodeButton));
        // The code the server issued for card 5001, read directly from the server so the test can
        // enter it.
        String code = JobCardRoutes.happyCode("5001");
        type(card, R.id.otpEditText, "12");
        click(card, R.id.otpVerifyButton);
        // A two-digit entry is refused on the field itself with invalid_otp.
        assertEquals(home.getString(R.string.invalid_otp), ((EditText) card.findViewById(R.id.otpEditText)).getError());
        // The wrong code is chosen to differ from the real one: 1111 is used only when the real
        // code is 0000.
        type(card, R.id.otpEditText, code.equals("0000") ? "1111" : "0000");
        click(card, R.id.otpVerifyButton);
        assertEquals("Invalid happy code.", toast());
        type(card, R.id.otpEditText, code);
        click(card, R.id.otpVerifyButton);
        assertEquals("Happy code verified.", toast());
        // Once the code is verified, the share button is hidden and the next button leads to tab
        // 2.
        assertEquals(View.GONE, card.findViewById(R.id.shareHappyCodeButton).getVisibility());

        click(card, R.id.nextImageViewButton);
        assertEquals(2, currentTab());
        View close = page(JobCardStatusFragment.class).getView();
        // The final bill on the closing tab matches the open tab's grand total of 2800.00.
        assertEquals("₹ 2800.00", text(close, R.id.finalBillAmountText));
        // The previous buttons on tabs 2 and 1 step back one tab each.
        click(close, R.id.prevImageViewButton);
        assertEquals(1, currentTab());
        click(card, R.id.prevImageViewButton);
        assertEquals(0, currentTab());
    }

    @Test
    public void closingSavesTheStatusAndReturnsToServiceRequests() {
        openList();
        row(rows(), VERIFIED_SERVICE).performClick();
        settle(IDLE);
        // For this verified service card, the next button goes straight to the closing tab, with
        // no happy code asked for.
        click(toOpenCardTab(), R.id.nextImageViewButton);
        assertEquals(2, currentTab());
        View close = page(JobCardStatusFragment.class).getView();
        assertEquals("₹ 350.00", text(close, R.id.subTotalPriceTextView));
        assertEquals("First free service", text(close, R.id.customerRemarksTextArea));
        assertEquals(View.GONE, close.findViewById(R.id.workshopBillNumberText).getVisibility());
        ((Spinner) close.findViewById(R.id.jobCardStatusSpinner)).setSelection(1);
        type(close, R.id.etcRemarksTextArea, "Oil filter changed");
        click(close, R.id.saveJobButton);
        assertEquals("Job card closed.", toast());
        assertTrue(top(home) instanceof ServiceRequestFragment);

        // The list fragment kept from before is refreshed, and this row now reads Closed.
        list.onRefresh();
        settle(IDLE);
        assertEquals("Closed", text(row(rows(), VERIFIED_SERVICE), R.id.jobStatusTextView));
    }

    // ---- the closed repair card (job 5) ----

    @Test
    public void closedCardShowsItsThreeReadOnlyTabs() {
        openRow(CLOSED_REPAIR);
        View view = top(home).getView();
        assertEquals("2024-03-10 08:30:00", text(view, R.id.jobDateTextView));
        // A closed card shows no remaining time.
        assertEquals(View.GONE, view.findViewById(R.id.timeTextView).getVisibility());
        TabLayout tabs = view.findViewById(R.id.jobDetailsTabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(home.getString(R.string.close_job_card_text), tabs.getTabAt(2).getText().toString());
        // None of the closed card's requests led to a bad_request_error toast.
        assertFalse(ShadowToast.showedToast(home.getString(R.string.bad_request_error)));
        assertTrue(text(page(CustomerDetailFragment.class).getView(), R.id.jobCardViewText).contains("Customer name: Mohan Lal"));
        assertTrue(text(page(OpenJobCardFragment.class).getView(), R.id.jobCardViewText).contains("C-3001 Clutch plate"));
        // The third tab is selected and settled so that its page exists before page() looks for
        // it.
        tabs.getTabAt(2).select();
        settle(IDLE);
        String bill = text(page(CloseJobCardFragment.class).getView(), R.id.jobCardViewText);
        assertTrue(bill, bill.contains("Grand total: 3300.00"));
        assertTrue(bill, bill.contains("Workshop bill number: WB-2024-118"));
        assertTrue(bill, bill.contains("Job card status: Close"));
    }

    /** Issue 13: a closed card with no parts opens, and its closure time reads in the afternoon. */
    @Test
    public void closedCardWithoutPartsOpensWithItsTabsAndCloseTime() {
        openList();
        // Row 9 is scrolled to first so that the second page loads and row 11 exists.
        row(rows(), 9);
        settle(IDLE);
        row(rows(), CLOSED_SERVICE).performClick();
        settle(IDLE);
        TabLayout tabs = top(home).getView().findViewById(R.id.jobDetailsTabLayout);
        assertEquals(3, tabs.getTabCount());
        String card = text(page(OpenJobCardFragment.class).getView(), R.id.jobCardViewText);
        // A card with no parts still opens, with a grand total of 0.00.
        assertTrue(card, card.contains("Grand total: 0.00") && !card.contains("₹"));  // no part lines
        tabs.getTabAt(2).select();
        settle(IDLE);
        String bill = text(page(CloseJobCardFragment.class).getView(), R.id.jobCardViewText);
        // The closure time is written in 12-hour form with PM.
        assertTrue(bill, bill.contains("Job closure time: 20 Nov 2023 12:34 PM"));
    }
}
