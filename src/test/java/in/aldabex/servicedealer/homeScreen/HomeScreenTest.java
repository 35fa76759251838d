/*
 * Robolectric tests that drive HomeActivity for a signed-in dealer by building the activity,
 * reading its views, clicking them and checking which fragment ends up on top or which activity is
 * started next. setUp starts the test server and saves a session, and each test then builds the
 * activity through home() or from a push intent. The helpers row, text, top and click all read the
 * home field, so the activity must be built before any of them is used. Several tests change
 * preferences, connectivity or the server's answer before building the activity, so that its first
 * requests see that state. The toolbar counter is read through the static
 * HomeActivity.notificationCountText, and only after the main looper has been advanced.
 */
package in.aldabex.servicedealer.homeScreen;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.catalogue.CatalogueFragment;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.MyFirebaseMessagingService;
import in.aldabex.servicedealer.dashboard.DashboardFragment;
import in.aldabex.servicedealer.enquiry.EnquiryListFragment;
import in.aldabex.servicedealer.events.EventDetailsFragment;
import in.aldabex.servicedealer.events.EventListFragment;
import in.aldabex.servicedealer.invoice.InvoiceFragment;
import in.aldabex.servicedealer.jobCard.JobCardListFragment;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.notification.NotificationFragment;
import in.aldabex.servicedealer.other.OtherFragment;
import in.aldabex.servicedealer.profile.ViewEditProfileActivity;
import in.aldabex.servicedealer.purchaseBill.PurchaseBillFragment2;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.spareParts.SparePartStockListFragment;
import in.aldabex.servicedealer.standin.HomeRoutes;
import in.aldabex.servicedealer.standin.StubServer;
import in.aldabex.servicedealer.training.TrainingDownloadFragment;
import in.aldabex.servicedealer.training.TrainingFragment;
import in.aldabex.servicedealer.warrantyclaim.WarrantyClaimHistoryFragment;
import in.aldabex.servicedealer.warrantyclaim.WarrantyClaimNewFragment;
import in.aldabex.servicedealer.warrantyclaim.WarrantyClaimStatusFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its drawer and toolbar (issue 3, jobs 7-13) for a signed-in dealer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeScreenTest {
    /**
     * The application context, used for string resources, system services and receiver
     * registration; it outlives every activity a test builds.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by home() or by the push tests that build the activity from an intent; every helper
     * below reads it, so it is null until one of those has run.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the server running and a saved session;
        // a test may overwrite that session before it calls home().
        TestSupport.startServer();
        TestSupport.signIn();
    }

    /**
     * Builds a fresh activity on every call; the logout and push-token tests call it twice to see
     * how a new home screen reacts to preferences changed by the first one.
     */
    private HomeActivity home() throws Exception {
        home = TestSupport.home();
        return home;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so this
     * only reaches rows that fit on screen; the tall w400dp-h2000dp qualifier on the class keeps
     * rows 0 to 5 laid out.
     */
    private View row(int position) {
        RecyclerView list = home.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Pending transactions are run first so that a fragment committed by a click is in place;
     * otherwise TestSupport.top would still return the previous screen.
     */
    private Fragment top() {
        home.getSupportFragmentManager().executePendingTransactions();
        return TestSupport.top(home);
    }

    /**
     * Taps the view and returns whatever fragment the tap put on top, which lets one assertion
     * check both the click and its destination.
     */
    private Fragment click(View view) {
        view.performClick();
        return top();
    }

    /** Job 7: the figures the stand-in computes for the dealer: badges, critical rows, offer, trainings, count. */
    @Test
    public void homeShowsTheDealersFigures() throws Exception {
        home();
        View icons = row(0);
        assertEquals("2", text(icons, R.id.notificationCount_serviceRequest));
        assertEquals("1", text(icons, R.id.notificationCount_jobcard));
        assertEquals("2", text(icons, R.id.notificationCount_enquiry));
        // The catalogue icon's badge is hidden instead of showing a number, unlike the three
        // badges checked above.
        assertEquals(View.GONE, icons.findViewById(R.id.notificationCount_catelog).getVisibility());
        assertEquals("SR-1007 · Hydraulic lift leaking", text(row(1), R.id.notificationDescriptionTextView));
        assertEquals("JC-1004 · Clutch plate replacement", text(row(2), R.id.notificationDescriptionTextView));
        assertEquals("Service camp, Panipat", text(row(3), R.id.notificationDescriptionTextView));
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.card_view).getVisibility());
        // The toolbar counter is filled later than the list rows, so two seconds of looper time
        // are run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("6", HomeActivity.notificationCountText.getText().toString());
        assertEquals(View.VISIBLE, HomeActivity.notificationCountText.getVisibility());
    }

    /** Job 7's rule: a count above 99 shows 99+; a dealer with no picture still gets a name in the drawer. */
    @Test
    public void countAbove99AndNameWithoutPicture() throws Exception {
        // The second dealer from StubServer.dealers() gets a token from the server, and its name
        // and picture are saved the way a sign-in would save them; this replaces the session from
        // setUp before the activity reads it.
        JSONObject other = StubServer.dealers().getJSONObject(1);
        AppUtils.savePreference("customertoken", TestSupport.server().signIn(other));
        AppUtils.savePreference("firstname", other.getString("firstname"));
        AppUtils.savePreference("lastname", other.getString("lastname"));
        AppUtils.savePreference("profile_picture", other.getString("profile_picture"));
        home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("99+", HomeActivity.notificationCountText.getText().toString());
        assertEquals("Meena Patel", text(home.findViewById(R.id.drawerLayout), R.id.navigation_profile_text));
        // Row 4, which is visible for the first dealer, is hidden for this one.
        assertEquals(View.GONE, row(4).findViewById(R.id.card_view).getVisibility());
    }

    /** Job 7: each training page shows its own training, and turning pages works past the second. */
    @Test
    public void trainingCarouselPages() throws Exception {
        home();
        android.support.v4.view.ViewPager pager = row(5).findViewById(R.id.homeBottomPager);
        // The pager has three pages, at positions 0 to 2.
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are turned one at a time without animation, and the looper is idled after each, so
        // the adapter creates each page before the next turn.
        for (int page = 1; page <= 2; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // findViewWithTag is given the page position, so this only passes if the adapter tags each
        // page view with its position as an Integer.
        assertEquals("Clutch and brakes", text(pager.findViewWithTag(2), R.id.trainingTitleTextView));
        assertEquals("Engine service", text(pager.findViewWithTag(1), R.id.trainingTitleTextView));
        assertEquals("The 500-hour service, step by step.", text(pager.findViewWithTag(1), R.id.trainingDescription).trim());
    }

    /** Job 7: every icon and critical row opens its screen; the event row opens the last critical event. */
    @Test
    public void iconsAndRowsOpenTheirScreens() throws Exception {
        home();
        // icons and screens are parallel arrays: icon i must open screens[i], and the loop fetches
        // row 0 again for every click.
        int[] icons = {R.id.serviceRequestIconTextView, R.id.jobCardIconTextView, R.id.enquiriesIconTextView, R.id.eventsIconTextView,
                R.id.sparePartsIconTextView, R.id.catalogueIconTextView, R.id.invoicesIconTextView, R.id.trainingsIconTextView};
        Class<?>[] screens = {ServiceRequestFragment.class, JobCardListFragment.class, EnquiryListFragment.class, EventListFragment.class,
                SparePartStockListFragment.class, CatalogueFragment.class, InvoiceFragment.class, TrainingFragment.class};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(screens[i], click(row(0).findViewById(icons[i])).getClass());
        }
        assertTrue(click(row(1).findViewById(R.id.notificationDescriptionContainer)) instanceof ServiceRequestFragment);
        assertTrue(click(row(2).findViewById(R.id.notificationDescriptionContainer)) instanceof JobCardListFragment);
        Fragment event = click(row(3).findViewById(R.id.notificationDescriptionContainer));
        assertTrue(event instanceof EventDetailsFragment);
        assertEquals("302", event.getArguments().getString("eventId"));
        // The thumbnail in the training carousel opens the training list, not a single training.
        assertTrue(click(row(5).findViewById(R.id.homeBottomPagerThumbnail)) instanceof TrainingFragment);
    }

    /**
     * The drawer is opened without animation and then clicked by flat position. While every group
     * is collapsed, a flat position equals the group index. Once Claims (group 11) is expanded,
     * its three children take flat positions 12 to 14.
     */
    private void openDrawerAndClick(ExpandableListView menu, int flatPosition) {
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        menu.performItemClick(null, flatPosition, menu.getItemIdAtPosition(flatPosition));
    }

    /** Job 8: every drawer group opens its screen, Claims expands to its three screens, Home restarts the home screen. */
    @Test
    public void drawerOpensEveryScreen() throws Exception {
        home();
        ExpandableListView menu = home.findViewById(R.id.expandableListView);
        // The array is indexed by drawer group. Entry 0 (Home) is null because Home restarts the
        // activity and is tested last. Entry 11 (Claims) is null because it expands instead of
        // opening a screen.
        Class<?>[] screens = {null, DashboardFragment.class, ServiceRequestFragment.class, JobCardListFragment.class,
                SparePartStockListFragment.class, EnquiryListFragment.class, CatalogueFragment.class, TrainingFragment.class,
                EventListFragment.class, InvoiceFragment.class, PurchaseBillFragment2.class, null, OtherFragment.class};
        for (int group = 1; group < screens.length; group++) {
            if (screens[group] != null) {
                openDrawerAndClick(menu, group);
                assertEquals(screens[group], top().getClass());
            }
            // When the service request screen is opened from the drawer its status line is empty;
            // compare pushOpensItsScreen, where a status is shown.
            if (group == 2) {
                assertEquals("", text(top().getView(), R.id.serviceRequestStatusTextView));
            }
        }
        // Claims is clicked only after the loop, because expanding it shifts the flat positions of
        // every group after it.
        openDrawerAndClick(menu, 11);
        assertTrue(menu.isGroupExpanded(11));
        Class<?>[] claims = {WarrantyClaimNewFragment.class, WarrantyClaimStatusFragment.class, WarrantyClaimHistoryFragment.class};
        for (int child = 0; child < 3; child++) {
            openDrawerAndClick(menu, 12 + child);
            assertEquals(claims[child], top().getClass());
        }
        // Home is clicked last because it starts a new HomeActivity and finishes this one, after
        // which this activity is of no more use.
        openDrawerAndClick(menu, 0);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Logout is the last entry in the flat list, so its position comes from getCount() - 1 rather
     * than a fixed index. The confirmation dialog is checked by its message, and its positive
     * button is pressed. TestSupport.drain then lets any request that was sent complete before the
     * caller asserts.
     */
    private void logoutFromDrawer() {
        ExpandableListView menu = home.findViewById(R.id.expandableListView);
        openDrawerAndClick(menu, menu.getCount() - 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.logout_confirm_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.drain();
    }

    /** Job 9: logout ends the session on the stand-in and here, and opens the OTP sign-in on a cleared task. */
    @Test
    public void logout() throws Exception {
        home();
        // The token is kept so it can be saved again after logout. Building a new home screen with
        // it shows the server has ended that session, because the new screen clears the token once
        // more.
        String token = AppUtils.getToken("customertoken");
        logoutFromDrawer();
        assertEquals("", AppUtils.getToken("customertoken"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RequestOtpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        AppUtils.savePreference("customertoken", token);
        home();
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    /** Job 9 offline: nothing is sent and the dealer is told. */
    @Test
    public void logoutOffline() throws Exception {
        home();
        // With no active network the app sees no connection, so logout must not send anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logoutFromDrawer();
        assertEquals(app.getString(R.string.internet_check), ShadowToast.getTextOfLatestToast());
        // The token is still in place and has its full 32-character length, so nothing was cleared
        // locally either.
        assertEquals(32, AppUtils.getToken("customertoken").length());
        assertFalse(home.isFinishing());
    }

    /** The customer token's 401: the home request with an unknown token sends the dealer back to the sign-in. */
    @Test
    public void unknownTokenReturnsToSignIn() throws Exception {
        // A token of the right length and form that the server never issued, so the home request
        // is answered with 401.
        AppUtils.savePreference("customertoken", "0123456789abcdef0123456789abcdef");
        home();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    /** Issue 22, find 9: a 401 with an empty body also sends the dealer back to the sign-in. */
    @Test
    public void emptyUnauthorizedReturnsToSignIn() throws Exception {
        // TestSupport.answering replies with a 401 and an empty body; it is stopped in finally so
        // that a failure in home() does not leave it bound for later tests.
        HttpServer server = TestSupport.answering(401, "", new ArrayList<>());
        try {
            home();
        } finally {
            server.stop(0);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    /** Job 10 and 13's cleanup: Back with nothing open asks, and Yes unregisters the download receivers and closes. */
    @Test
    public void backAsksBeforeExit() throws Exception {
        home();
        // A receiver that does nothing, registered on the application and stored in the static
        // TrainingDownloadFragment.downloadReceiver, which is the field the exit path is expected
        // to unregister.
        BroadcastReceiver download = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        app.registerReceiver(download, new IntentFilter("download"));
        TrainingDownloadFragment.downloadReceiver = download;
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.exit_confirmation_message), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the work queued by the dialog's Yes button, the broadcast and the
        // unregistering, has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The logout action is the last broadcast sent when the dealer confirms exit.
        assertEquals("com.package.ACTION_LOGOUT", sent.get(sent.size() - 1).getAction());
        assertTrue(home.isFinishing());
        // None of the application's registered receivers may still be the one registered above.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver == download);
        }
        // The static field is reset so that later tests do not start with this receiver in it.
        TrainingDownloadFragment.downloadReceiver = null;
    }

    /** Job 11: the profile icons open the profile, the notification icon and its view the notifications, the logo home. */
    @Test
    public void toolbarOpensItsScreens() throws Exception {
        home();
        home.findViewById(R.id.navigation_profile_icon).performClick();
        assertEquals(ViewEditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item's handler just as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.ic_user, 0);
        assertEquals(ViewEditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.ic_notification, 0);
        assertTrue(top() instanceof NotificationFragment);
        // The notification item's action view is clicked as well, because it is a custom view with
        // its own click listener and must also open the notifications.
        assertTrue(click(toolbar.getMenu().getItem(0).getActionView()) instanceof NotificationFragment);
        assertTrue(click(home.findViewById(R.id.aldabexLogo)) instanceof HomeFragment);
    }

    /** Job 12: opened from a push, the home screen goes on to the push's screen. */
    @Test
    public void pushOpensItsScreen() throws Exception {
        // The extras type and type_id are the keys a push carries; setup() runs the whole
        // lifecycle, so the activity has already routed on them when top() reads the fragment.
        Intent push = new Intent(app, HomeActivity.class).putExtra("type", "sr_reschedule").putExtra("type_id", "77");
        home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Fragment screen = top();
        assertTrue(screen instanceof ServiceRequestFragment);
        // When opened from a push, the service request screen shows its status line filled with
        // "1", unlike when opened from the drawer.
        assertEquals(app.getString(R.string.service_request_status, "1"), text(screen.getView(), R.id.serviceRequestStatusTextView));
    }

    /** Job 13: a token given to the messaging service is registered by the next home screen, and so is a newer one. */
    @Test
    public void pushTokenIsUploaded() throws Exception {
        // ANDROID_ID is fixed so that registration is keyed on a known device;
        // HomeRoutes.pushToken(101, "device-1") reads back what the server stored for dealer 101
        // on that device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("fcm-token-1");
        home();
        assertEquals("fcm-token-1", HomeRoutes.pushToken(101, "device-1"));
        // The flag is set once the upload has been made.
        assertTrue(AppUtils.getBooleanPreference("is_firebase_token_updated"));
        // A newer token is uploaded by the next home screen even though the flag is already set.
        service.onNewToken("fcm-token-2");
        home();
        assertEquals("fcm-token-2", HomeRoutes.pushToken(101, "device-1"));
    }

    /** Job 12: a push message is shown as a notification whose tap opens the home screen on the message's screen. */
    @Test
    public void pushMessageNotificationOpensItsScreen() throws Exception {
        // The bundle uses the same keys as a push's data, and the type and id select the event
        // screen.
        Bundle data = new Bundle();
        data.putString("title", "New event");
        data.putString("body", "Dealer meet, Karnal");
        data.putString("type", "assign_event");
        data.putString("type_id", "301");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("New event", shadowOf(shown).getContentTitle());
        assertEquals("Dealer meet, Karnal", shadowOf(shown).getContentText());
        // The intent saved in the notification's PendingIntent starts the activity just as a tap
        // on the notification would.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Fragment screen = top();
        assertTrue(screen instanceof EventDetailsFragment);
        assertEquals("301", screen.getArguments().getString("eventId"));
    }
}
