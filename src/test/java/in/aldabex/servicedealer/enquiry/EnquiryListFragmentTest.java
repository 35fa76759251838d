/*
 * Robolectric tests of the enquiry list inside a signed-in HomeActivity from TestSupport, run
 * against the server that TestSupport.server() returns, whose data fixes every expected enquiry
 * number. Each test opens the list either through the drawer or by committing the fragment with a
 * selectedStatus argument. It then acts through clicks, scrolls or onRefresh and calls settle() so
 * queued work and replies finish before it asserts. Row contents are read in two ways: by binding
 * the adapter directly, which covers every item, or through the view holders of rows that are laid
 * out. The status filter lives in the activity's bottom sheet, not in the fragment's own views.
 * Several tests change server or session state partway through, by signing out, stopping the
 * server or swapping the saved token, before they trigger a load.
 */
package in.aldabex.servicedealer.enquiry;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.standin.StubServer;

import static in.aldabex.servicedealer.TestSupport.settle;
import static in.aldabex.servicedealer.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enquiry list, opened from the drawer of a signed-in dealer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryListFragmentTest {
    /**
     * The first ten enquiry numbers the first dealer gets with no status filter; the scrolling
     * test shows the page size is ten, since a second page adds only 5011 to 5013 for thirteen in
     * all.
     */
    private static final List<String> PAGE_ONE = Arrays.asList("5001", "5002", "5003", "5004", "5005", "5006",
            "5007", "5008", "5009", "5010");
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = TestSupport.home();
    }

    /** Drawer → Enquiries, as the dealer does. */
    private EnquiryListFragment openFromDrawer() {
        // The cast holds only while the drawer entry at this position commits an
        // EnquiryListFragment; if the drawer order changes, this fails with a ClassCastException
        // rather than a failed assertion.
        return (EnquiryListFragment) TestSupport.openFromDrawer(home, 5);
    }

    /** Opens the list with arguments, the way the drawer commits it. */
    private EnquiryListFragment openWithStatus(String status) {
        Bundle args = new Bundle();
        args.putString("selectedStatus", status);
        // Instantiating with arguments means the fragment reads selectedStatus when it is created,
        // just as it does when the drawer opens it.
        Fragment list = Fragment.instantiate(home, EnquiryListFragment.class.getName(), args);
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, list)
                .addToBackStack(EnquiryListFragment.class.getName()).commit();
        // The commit is asynchronous, so without settle() the fragment has no view yet and the
        // first findViewById would throw.
        settle();
        return (EnquiryListFragment) list;
    }

    private <T extends View> T view(Fragment f, int id) {
        // getView() is non-null only once the fragment's view exists, so callers must have settled
        // after opening.
        return f.getView().findViewById(id);
    }

    private RecyclerView rows(Fragment list) {
        return view(list, R.id.enquiryRecyclerView);
    }

    private RecyclerView statusRows() {
        // The status list is looked up in the activity's bottomSheet because the sheet belongs to
        // HomeActivity's layout, not to the list fragment.
        return home.findViewById(R.id.bottomSheet).findViewById(R.id.enquiryStatusRecyclerList);
    }

    private int sheetState() {
        // BottomSheetBehavior.from throws unless the view's layout params carry that behavior, so
        // this also checks that the sheet is wired up.
        return BottomSheetBehavior.from(home.findViewById(R.id.bottomSheet)).getState();
    }

    /** The enquiry numbers the list's adapter shows, each row bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private List<String> shownIds(RecyclerView list, int textId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // A null adapter, as when the first load fails, yields an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder instead of being read from the on-screen
            // children, so items the RecyclerView never laid out are still seen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Stripping the "Enquiry #" prefix leaves bare numbers for comparison; status labels
            // carry no prefix and pass through unchanged.
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString().replace("Enquiry #", ""));
        }
        return texts;
    }

    private View row(Fragment list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls and settles first, or the next line would throw.
        rows(list).scrollToPosition(position);
        settle();
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private View statusRow(int position) {
        // The sheet's list may not be laid out yet when this is first called, so the method
        // settles before it asks for the holder.
        settle();
        return statusRows().findViewHolderForAdapterPosition(position).itemView;
    }

    private int colorOf(View statusRow) {
        // A selected status is shown only by the text colour, and the tests take Color.RED to mean
        // marked.
        return ((TextView) statusRow.findViewById(R.id.serviceRequestTypeItemTextView)).getCurrentTextColor();
    }

    @Test
    public void listShowsPageOneAndTheStatusesInTheSheet() {
        EnquiryListFragment list = openFromDrawer();
        List<String> ids = shownIds(rows(list), R.id.enquiryIdTextView);
        // Only the first ten ids are compared, so the check holds whatever the adapter lists after
        // page one.
        assertEquals(PAGE_ONE, ids.subList(0, 10));
        assertEquals("9812345601", ((TextView) row(list, 0).findViewById(R.id.enquiryMobileTextView)).getText().toString());
        assertEquals(View.GONE, view(list, R.id.noItemFoundTextView).getVisibility());
        assertEquals(Arrays.asList("All", "New", "Follow up", "Converted", "Lost"),
                shownIds(statusRows(), R.id.serviceRequestTypeItemTextView));
        // With no status argument, row 0 ("All") is the marked one.
        assertEquals(Color.RED, colorOf(statusRow(0)));
        assertNotEquals(Color.RED, colorOf(statusRow(1)));
    }

    @Test
    public void selectedStatusArgumentIsSentAndMarked() {
        EnquiryListFragment list = openWithStatus("3");
        // The argument "3" gives only 5004 and 5008 and marks sheet row 3, so the argument's value
        // doubles as the index of the marked row.
        assertEquals(Arrays.asList("5004", "5008"), shownIds(rows(list), R.id.enquiryIdTextView));
        assertEquals(Color.RED, colorOf(statusRow(3)));
        assertNotEquals(Color.RED, colorOf(statusRow(0)));
    }

    @Test
    public void noEnquiriesShowsTheNoItemTextAndTheServerMessage() {
        // Status "4" returns no enquiries: the list is hidden, the no-item text is shown, and the
        // toast carries the server's own message text.
        EnquiryListFragment list = openWithStatus("4");
        assertEquals(View.VISIBLE, view(list, R.id.noItemFoundTextView).getVisibility());
        assertEquals(View.GONE, rows(list).getVisibility());
        assertEquals("No enquiries found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingLoadsFurtherPagesOnlyWhilePagesRemain() {
        EnquiryListFragment list = openFromDrawer();
        // Each round scrolls to the last item and then past it to trigger the next page load, and
        // settles so the reply lands before the next round; three rounds give the list a chance to
        // ask for more than one extra page.
        for (int i = 0; i < 3; i++) {
            rows(list).scrollToPosition(rows(list).getAdapter().getItemCount() - 1);
            rows(list).scrollBy(0, 500);
            settle();
        }
        List<String> ids = shownIds(rows(list), R.id.enquiryIdTextView);
        assertEquals(13, ids.size());
        assertEquals(Arrays.asList("5011", "5012", "5013"), ids.subList(10, 13));
        // No page 3 was asked for: its empty reply would have hidden the list.
        assertEquals(View.VISIBLE, rows(list).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsPageOne() {
        EnquiryListFragment list = openFromDrawer();
        // The first dealer's token is revoked on the server and the second dealer's token is
        // saved, so the refresh runs as the second dealer; seeing only 5014 proves page one was
        // reloaded instead of appended.
        TestSupport.server().signOut(AppUtils.getToken("customertoken"));
        AppUtils.savePreference("customertoken", TestSupport.server().signIn(
                StubServer.dealers().optJSONObject(1)));
        list.onRefresh();
        settle();
        // The second dealer has one enquiry: the first dealer's rows are gone, none appended.
        assertEquals(Arrays.asList("5014"), shownIds(rows(list), R.id.enquiryIdTextView));
    }

    @Test
    public void offlineRefreshKeepsTheShownList() {
        EnquiryListFragment list = openFromDrawer();
        List<String> before = shownIds(rows(list), R.id.enquiryIdTextView);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check fail, so onRefresh stops at the
        // internet_check toast and the list is never cleared.
        shadowOf(manager).setActiveNetworkInfo(null);
        list.onRefresh();
        settle();
        assertEquals(home.getString(R.string.internet_check), ShadowToast.getTextOfLatestToast());
        assertEquals(before, shownIds(rows(list), R.id.enquiryIdTextView));
        // This checks the laid-out first row as well as the adapter data, so a list that was
        // emptied and not redrawn would also fail here.
        assertEquals("5001", ((TextView) row(list, 0).findViewById(R.id.enquiryIdTextView)).getText().toString()
                .replace("Enquiry #", ""));
    }

    @Test
    public void refreshThatFailsLeavesNoRowOfTheEmptiedList() {
        EnquiryListFragment list = openFromDrawer();
        // With the server stopped the refresh request fails to connect, which the app reports with
        // bad_request_error.
        TestSupport.server().stop();
        list.onRefresh();
        settle();
        assertEquals(home.getString(R.string.bad_request_error), ShadowToast.getTextOfLatestToast());
        // no row of the emptied list is left on screen to be tapped
        assertEquals(0, rows(list).getChildCount());
    }

    @Test
    public void filterReloadsTheChosenStatusAndMarksIt() {
        EnquiryListFragment list = openFromDrawer();
        // The filter button must expand the sheet; picking row 2 must then reload with that
        // status, collapse the sheet and move the red mark from row 0 to row 2.
        view(list, R.id.filterFloatingActionButton).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        statusRow(2).performClick();
        settle();
        assertEquals(Arrays.asList("5002", "5006", "5010", "5013"), shownIds(rows(list), R.id.enquiryIdTextView));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertEquals(Color.RED, colorOf(statusRow(2)));
        assertNotEquals(Color.RED, colorOf(statusRow(0)));
    }

    @Test
    public void cancelOnlyCollapsesTheSheet() {
        EnquiryListFragment list = openFromDrawer();
        List<String> before = shownIds(rows(list), R.id.enquiryIdTextView);
        view(list, R.id.filterFloatingActionButton).performClick();
        settle();
        // The cancel control sits inside the activity's sheet, so it is found from the activity,
        // not from the fragment.
        home.findViewById(R.id.bottomSheet).findViewById(R.id.cancelEventFilter).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertEquals(before, shownIds(rows(list), R.id.enquiryIdTextView));
    }

    @Test
    public void addButtonOpensAndClosesTheSmallButtons() {
        EnquiryListFragment list = openFromDrawer();
        View background = view(list, R.id.fabButtonBackground);
        View generate = view(list, R.id.generateEnquiryFloatingActionButton);
        // The first click opens the small buttons and the second closes them; the asserts read end
        // values of alpha and scale, so settle() must let the animations run out.
        view(list, R.id.addFloatingActionButton).performClick();
        settle();
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(1f, generate.getAlpha(), 0.01f);
        assertEquals(1f, view(list, R.id.filterFabTextLayout).getAlpha(), 0.01f);
        view(list, R.id.addFloatingActionButton).performClick();
        settle();
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(0f, generate.getAlpha(), 0.01f);
        assertEquals(0f, view(list, R.id.filterFloatingActionButton).getScaleX(), 0.01f);
    }

    @Test
    public void generateButtonOpensCreateEnquiry() {
        EnquiryListFragment list = openFromDrawer();
        view(list, R.id.addFloatingActionButton).performClick();
        settle();
        // Opening CreateEnquiryFragment must also close the button menu, which is checked through
        // the background being GONE on the list left underneath.
        view(list, R.id.generateEnquiryFloatingActionButton).performClick();
        settle();
        assertTrue(top(home) instanceof CreateEnquiryFragment);
        assertEquals(View.GONE, view(list, R.id.fabButtonBackground).getVisibility());
    }

    @Test
    public void rowOpensTheDetailOfItsEnquiry() {
        EnquiryListFragment list = openFromDrawer();
        // Row 3 holds 5004 (PAGE_ONE index 3); the detail fragment must get it as its "id"
        // argument and show it once its own load has settled.
        row(list, 3).performClick();
        settle();
        assertTrue(top(home) instanceof EnquiryDetailFragment);
        assertEquals("5004", top(home).getArguments().getString("id"));
        assertEquals("Enquiry #5004", ((TextView) view(top(home), R.id.enquiryIdTextView)).getText().toString());
    }

    @Test
    public void callAsksForThePermissionThenDialsTheRowsNumber() {
        EnquiryListFragment list = openFromDrawer();
        // Without CALL_PHONE the tap only requests the permission; the next started activity is
        // then the permission request, not a call.
        row(list, 1).findViewById(R.id.enquiryCallTextView).performClick();
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CALL_PHONE));
        assertNotEquals(Intent.ACTION_CALL, shadowOf(home).getNextStartedActivity().getAction());
        // Once the permission is granted, the same tap dials the number bound to row 1 with
        // ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(list, 1).findViewById(R.id.enquiryCallTextView).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9812345602", call.getDataString());
    }

    @Test
    public void rowWithoutANumberSaysSo() {
        EnquiryListFragment list = openFromDrawer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted first so that only the row's missing number can stop the call:
        // a toast appears and no activity starts.
        row(list, 2).findViewById(R.id.enquiryCallTextView).performClick();
        assertEquals(home.getString(R.string.customer_number_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void expiredSessionGoesBackToTheSignIn() {
        // The token is revoked before the list opens, so the first load is rejected; the app must
        // then start RequestOtpActivity and clear the saved token.
        TestSupport.server().signOut(AppUtils.getToken("customertoken"));
        openFromDrawer();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    @Test
    public void unreachableServerShowsTheGenericError() {
        // With the server down from the start, the error toast shows and the adapter is never set.
        TestSupport.server().stop();
        EnquiryListFragment list = openFromDrawer();
        assertEquals(home.getString(R.string.bad_request_error), ShadowToast.getTextOfLatestToast());
        assertNull(rows(list).getAdapter());
    }
}
