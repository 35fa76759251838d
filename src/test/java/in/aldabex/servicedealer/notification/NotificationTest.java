/*
 * Robolectric tests that drive the notification screen of a signed-in HomeActivity against the
 * server TestSupport provides, and also check NotificationNavigator.openTarget routing and
 * NotificationModel parcelling. Most tests open the list with openFromToolbar, which calls
 * tapTheBell, then settle, then reads the top fragment. They reach rows through row, which scrolls
 * before asking for a view holder, and read them with text and background. Row actions go through
 * choose, which opens the row's popup and clicks a menu item by id. Tests that point
 * AppUtils.API_SETTING at another server put back the TestSupport server's base URL in finally, so
 * later tests do not call a closed or stopped server.
 */
package in.aldabex.servicedealer.notification;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import java.util.ArrayList;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.DateFormatter;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.homeScreen.HomeFragment;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.standin.StubServer;

import static in.aldabex.servicedealer.TestSupport.settle;
import static in.aldabex.servicedealer.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications (issue 4, jobs 1-5), from the home screen of a signed-in dealer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Replaced in setUp before every test, so no screen or back stack carries over from one test
     * to the next.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Tests that need another dealer or a bad session overwrite the customertoken preference
        // after this call and before the bell is tapped.
        home = TestSupport.home();
    }

    /** The bell in the toolbar, as the dealer taps it. */
    private NotificationFragment openFromToolbar() {
        tapTheBell();
        settle();
        // The cast throws ClassCastException if the bell opened any other screen, so a wrong
        // destination fails the test here rather than later.
        return (NotificationFragment) top(home);
    }

    /** Taps the bell and lets the list appear, its first page still waiting to load. */
    private void tapTheBell() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The click goes to the action view of menu item 0, not to the MenuItem, because the
        // bell's listener sits on that view; if the bell stops being the first item, this clicks
        // something else.
        toolbar.getMenu().getItem(0).getActionView().performClick();
        // Only the main looper is idled, not settle, so the list is shown but its first page's
        // reply is still pending; the slow-server test relies on this to see the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Fragment f) {
        // getView is null before the fragment's view is created or after it is destroyed, so this
        // is only called on a fragment that is on screen.
        return f.getView().findViewById(R.id.notificationRecyclerView);
    }

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the row is scrolled into view and settled first; scrolling to the last loaded row also
        // makes the fragment ask for the next page.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int background(View row) {
        // The card's default colour tells read rows (screen_background) from unread ones
        // (on_select_grey), as the list and popup tests compare.
        return ((CardView) row.findViewById(R.id.notificationItemCardView)).getCardBackgroundColor().getDefaultColor();
    }

    /** Picks an item of the row's popup menu, the way a tap on the open menu does. */
    private void choose(View row, int itemId) {
        row.findViewById(R.id.dotIconImageView).performClick();
        settle();
        // The popup comes from the application shadow's latest PopupWindow, so it must be the one
        // the dot icon just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        // Items are matched by menu id, not by position, so a change in the order of the popup's
        // items does not change which action runs.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        settle();
    }

    private static ListView findList(View view) {
        // Depth-first search of the popup's views. It returns the first ListView found, or null
        // when the subtree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsCardsWithReadAndUnreadBackgrounds() {
        RecyclerView list = list(openFromToolbar());
        // The first page holds 10 notifications; the paging test shows that the second page adds 2
        // more, for 12.
        assertEquals(10, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("New event assigned", text(first, R.id.notificationTitle));
        assertEquals("You are invited to the Summer service camp.", text(first, R.id.notificationDescriptionTextView));
        assertEquals(DateFormatter.formatDate(home, AppUtils.getTimestamp("2024-06-12 12:30:00")), text(first, R.id.notificationDateTextView));
        // Row 0 is unread and shows on_select_grey; row 2 is read and shows screen_background.
        assertEquals(home.getResources().getColor(R.color.on_select_grey), background(first));
        assertEquals("New service request", text(row(list, 2), R.id.notificationTitle));
        assertEquals(home.getResources().getColor(R.color.screen_background), background(row(list, 2)));
    }

    @Test
    public void emptyListShowsNoItemsTextAndServerMessage() throws Exception {
        // The token of the server's third dealer, index 2, whose notification list comes back
        // empty.
        AppUtils.savePreference("customertoken", TestSupport.server().signIn(StubServer.dealers().getJSONObject(2)));
        NotificationFragment screen = openFromToolbar();
        // With no items, the "no items" text is shown, the RecyclerView is GONE, and the server's
        // message is also shown as a toast.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.noItemFoundTextView).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals("No notifications found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingLoadsTheNextPageAndRefreshStartsAgain() {
        NotificationFragment screen = openFromToolbar();
        RecyclerView list = list(screen);
        // Reading row 9 scrolls to the end of the first page, which starts the load of page two.
        // The next settle lets it arrive: 10 + 2 = 12 rows.
        assertEquals("Installation rescheduled", text(row(list, 9), R.id.notificationTitle));
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Welcome", text(row(list, 11), R.id.notificationTitle));

        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
        row(list, 9);
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void scrollingWhileARefreshIsOnItsWayKeepsTheListWhole() {
        NotificationFragment screen = openFromToolbar();
        RecyclerView list = list(screen);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // The scroll happens before the refresh's reply is settled, so a scroll-triggered load and
        // the refresh overlap. The list must end with exactly the first page, 10 rows starting
        // with the first notification, with nothing appended or duplicated.
        list.scrollBy(0, 600);
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("New event assigned", text(row(list, 0), R.id.notificationTitle));
    }

    @Test
    public void leavingTheListWhileTheServerIsSlowClosesTheSpinnerAndShowsNothing() throws Exception {
        // A server that takes the request and never answers: the load ends in the app's read timeout
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 takes a free loopback port with a backlog of 1. The OS accepts the
            // connection, but nothing ever reads or writes, so the request waits until the app's
            // read timeout.
            System.setProperty(AppUtils.API_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            tapTheBell();
            // tapTheBell only idles the looper, so the request is still in flight and its progress
            // dialog is open.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Going back while the load is pending: after the timeout, the failing reply must
            // close the dialog and show no toast, and the home screen stays on top.
            home.onBackPressed();
            settle();
        } finally {
            // Restored in finally so later tests reach the TestSupport server even if an assertion
            // above fails.
            System.setProperty(AppUtils.API_SETTING, TestSupport.server().baseUrl());
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(top(home) instanceof HomeFragment);
    }

    @Test
    public void popupMarksReadAndDeletesOnTheServer() {
        NotificationFragment screen = openFromToolbar();
        RecyclerView list = list(screen);
        // Marking row 0 as read turns its card to the read colour at once, without a reload.
        choose(row(list, 0), R.id.ic_mark_view);
        assertEquals(home.getResources().getColor(R.color.screen_background), background(row(list, 0)));
        // Deleting row 1 leaves 9 rows; the former row 2 moves up to position 1.
        choose(row(list, 1), R.id.ic_delete);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("New service request", text(row(list, 1), R.id.notificationTitle));

        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        settle();
        assertEquals("New event assigned", text(row(list, 0), R.id.notificationTitle));
        assertEquals(home.getResources().getColor(R.color.screen_background), background(row(list, 0)));
        assertEquals("New service request", text(row(list, 1), R.id.notificationTitle));
    }

    @Test
    public void tappingAnUnreadCardMarksItReadAndOpensItsEvent() {
        NotificationFragment screen = openFromToolbar();
        // Tapping an unread card opens the event named in its data. After going back, a refresh
        // shows the card read, so the tap also marked it read on the server.
        row(list(screen), 0).performClick();
        settle();
        assertEquals("Summer service camp", text(top(home).getView(), R.id.tvEventName));

        home.onBackPressed();
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        settle();
        assertEquals(home.getResources().getColor(R.color.screen_background), background(row(list(screen), 0)));
    }

    @Test
    public void openTargetOpensTheScreenOfEachType() {
        // Each pair is a service notification type and the "status" argument that the screen it
        // opens must receive, for example sr_reschedule gives "1".
        String[][] serviceTypes = {{"pdi_create", "0"}, {"sr_reschedule", "1"}, {"service_close", "3"}};
        for (String[] type : serviceTypes) {
            NotificationNavigator.openTarget(home, type[0], "9010", "7002", "");
            settle();
            assertEquals(type[1], top(home).getArguments().getString("status"));
        }
        NotificationNavigator.openTarget(home, "event_submission", "9007", "302", "");
        settle();
        assertEquals("Spring tractor mela", text(top(home).getView(), R.id.tvEventName));
        NotificationNavigator.openTarget(home, "sr_feedback_bad", "9006", "6990", "Customer feedback");
        settle();
        assertTrue(top(home) instanceof NotificationDetailFragment);
        // sr_feedback_good with an empty first id lands on NotificationFragment; "general" returns
        // to HomeFragment with a single fragment left in the manager.
        NotificationNavigator.openTarget(home, "sr_feedback_good", "", "7003", "");
        settle();
        assertTrue(top(home) instanceof NotificationFragment);
        NotificationNavigator.openTarget(home, "general", "9004", "", "");
        settle();
        assertTrue(top(home) instanceof HomeFragment);
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void detailShowsTheHeadingAtOnceThenTheServersNotification() {
        NotificationNavigator.openTarget(home, "sr_feedback_good", "9011", "7003", "Feedback received");
        // Only the looper is idled, not settle, so the heading passed to openTarget is shown
        // before the server's reply replaces it.
        shadowOf(Looper.getMainLooper()).idle();
        View detail = top(home).getView();
        assertEquals("Feedback received", text(detail, R.id.notificationTitle));
        settle();
        assertEquals("Customer feedback", text(detail, R.id.notificationTitle));
        assertEquals("Arjun Singh rated your service as good.", text(detail, R.id.notificationDescriptionTextView));
        assertEquals(DateFormatter.formatDate(home, AppUtils.getTimestamp("2024-06-11 17:05:00")), text(detail, R.id.notificationDateTextView));

        // An id the server does not know gives the server's "not found" toast and keeps the
        // heading that was passed in.
        NotificationNavigator.openTarget(home, "sr_feedback_bad", "9101", "", "Not mine");
        settle();
        assertEquals("Notification not found.", ShadowToast.getTextOfLatestToast());
        assertEquals("Not mine", text(top(home).getView(), R.id.notificationTitle));
    }

    @Test
    public void anExpiredSessionGoesBackToTheSignIn() {
        // The server rejects this token, so opening the list starts RequestOtpActivity and clears
        // the stored token to the empty string.
        AppUtils.savePreference("customertoken", "expired");
        openFromToolbar();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RequestOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    @Test
    public void anExpiredSessionWithAnEmptyReplyGoesBackToTheSignIn() throws Exception {
        // A server that answers every request with 401 and an empty body. The finally stops it and
        // points API_SETTING back at the TestSupport server so later tests do not call a stopped
        // server.
        HttpServer server = TestSupport.answering(401, "", new ArrayList<>());
        try {
            openFromToolbar();
        } finally {
            server.stop(0);
            System.setProperty(AppUtils.API_SETTING, TestSupport.server().baseUrl());
        }
        assertEquals(RequestOtpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    @Test
    public void aNotificationSurvivesParcellingWithItsTarget() {
        // Only the type, type_id and title are set; the test checks that the nested data model
        // survives the round trip along with the title.
        NotificationModel.NotificationDataModel data = new NotificationModel.NotificationDataModel();
        data.setType("assign_event");
        data.setType_id("301");
        NotificationModel model = new NotificationModel();
        model.setData(data);
        model.setTitle("New event assigned");
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // The write leaves the position at the end of the parcel, so it is rewound before
        // createFromParcel reads.
        parcel.setDataPosition(0);
        NotificationModel copy = NotificationModel.CREATOR.createFromParcel(parcel);
        assertEquals("301", copy.getData().getType_id());
        assertEquals("New event assigned", copy.getTitle());
    }
}
