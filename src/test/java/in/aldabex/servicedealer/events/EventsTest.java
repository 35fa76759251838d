/*
 * Robolectric tests of the events screens inside a signed-in HomeActivity, run against the server
 * from TestSupport. They cover the list opened from the drawer, its status filter in the shared
 * bottom sheet, and EventDetailsFragment with its to-dos, attachments and submissions. Details are
 * added straight to the container with newInstance(eventId): openEvent settles so the event has
 * loaded, while startOpening only idles the main looper so the screen exists but its load has not
 * run. The image-picker flow writes real JPEG files to external Pictures, builds
 * ImagesSelectorActivity from the captured intent, ticks items and feeds the picker's result back
 * to home. Two tests point the AppUtils.API_SETTING property at a local socket or server and
 * restore the TestSupport base URL in a finally block, so that later tests load from the usual
 * server.
 */
package in.aldabex.servicedealer.events;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;

import static in.aldabex.servicedealer.TestSupport.settle;
import static in.aldabex.servicedealer.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events (issue 4, jobs 6-10), from the home screen of a signed-in dealer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Storage must read as mounted before home is built, because both the picker and opening
        // an attachment depend on it; one test switches it to removed partway through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = TestSupport.home();
    }

    /** Drawer → Events, as the dealer does. */
    private EventListFragment openFromDrawer() {
        return (EventListFragment) TestSupport.openFromDrawer(home, 8);
    }

    /** The event's details, added the way the list, the home screen and notifications add them. */
    private View openEvent(String eventId) {
        startOpening(eventId);
        settle();
        return top(home).getView();
    }

    /** Adds the event's details and lets the screen appear, its load still waiting to run. */
    private View startOpening(String eventId) {
        // The details fragment goes on the back stack, so top(home) returns it and a back press
        // removes it.
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, EventDetailsFragment.newInstance(eventId))
                .addToBackStack(EventDetailsFragment.class.getName()).commit();
        // Idling only the main looper runs the commit and creates the view without letting the
        // background load finish, unlike settle().
        shadowOf(Looper.getMainLooper()).idle();
        return top(home).getView();
    }

    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View todo(View details, int position) {
        // To-do rows sit in the details screen's own RecyclerView, so they go through the same
        // scroll-then-settle path as list rows.
        return row((RecyclerView) details.findViewById(R.id.recyclerViewToDo), position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static RecyclerView events(EventListFragment screen) {
        // The events list uses the enquiryRecyclerView id, so this lookup is scoped to the events
        // fragment's view.
        return screen.getView().findViewById(R.id.enquiryRecyclerView);
    }

    private int sheetState() {
        return BottomSheetBehavior.from(home.findViewById(R.id.bottomSheet)).getState();
    }

    /**
     * Depth-first search that returns the root itself or the first matching descendant in child
     * order, or null; the picker's ListView and confirm Button are found this way because their
     * ids are not used here.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Images of about 600x600 noisy pixels (well over the picker's 100000-byte minimum) in the phone's Pictures. */
    private static List<String> photos(int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A fixed seed makes every run write the same pixels, and noisy pixels keep each
        // compressed JPEG large; a flat image would compress far below the picker's size minimum.
        Random random = new Random(7);
        List<String> paths = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 600; x++) {
                for (int y = 0; y < 600; y++) {
                    image.setRGB(x, y, random.nextInt(0xFFFFFF));
                }
            }
            // Files are named photo1.jpg upward, so a second call in one test overwrites the
            // earlier files instead of adding more.
            File file = new File(dir, "photo" + n + ".jpg");
            ImageIO.write(image, "jpg", file);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** Taps the to-do's attachment icon and ticks the first `picks` images in the picker it starts. */
    private void pickImages(View details, int picks) {
        todo(details, 0).findViewById(R.id.ivAttachment).performClick();
        // The attachment tap must start the picker for a result with a limit of three images; the
        // captured request is reused both to build the picker and to return its result.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3, request.intent.getIntExtra("selector_max_image_number", 0));
        Activity picker = Robolectric.buildActivity(ImagesSelectorActivity.class, request.intent).setup().get();
        ListView images = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < picks; i++) {
            // Positions 0 to picks-1 are ticked in list order, so at least picks images must be
            // present in Pictures.
            images.performItemClick(null, i, i);
        }
        // The first Button in the picker's view tree is taken to be its confirm button.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // The picker's result code and intent are handed back to home with the original request,
        // so the details screen handles them as its own picker result; settle() then redraws the
        // to-do's thumbnails.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    @Test
    public void listShowsEventRowsLoadsMoreAndRefreshes() {
        EventListFragment screen = openFromDrawer();
        RecyclerView list = events(screen);
        assertEquals(10, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Summer service camp", text(first, R.id.tvEventTitle));
        assertEquals("01 Jun 2024 12:30 PM", text(first, R.id.tvEventStartDate));
        assertEquals("30 Jun 2099 06:00 PM", text(first, R.id.tvEventEndDate));
        assertEquals("Free check-ups for tractors in your area.", text(first, R.id.tvEventDesc));

        // Bringing row 9, the last of the first ten, into view triggers the next page, which adds
        // two events for twelve in all.
        row(list, 9);
        settle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Service quality audit", text(row(list, 11), R.id.tvEventTitle));

        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void theBottomSheetFiltersByEventStatus() {
        TestSupport.openFromDrawer(home, 5); // the enquiries, whose filter shares the sheet
        EventListFragment screen = openFromDrawer();
        View fab = screen.getView().findViewById(R.id.filterFloatingActionButton);
        fab.performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        // The app bar is hidden while the sheet is expanded and shown again when it collapses.
        assertEquals(View.GONE, home.findViewById(R.id.appBarLayout).getVisibility());
        home.findViewById(R.id.cancelEventFilter).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.appBarLayout).getVisibility());

        fab.performClick();
        settle();
        RecyclerView statuses = home.findViewById(R.id.requestTypeRecyclerList);
        // Although the enquiry list filled the sheet first, it holds a single child, so opening
        // the events filter replaces the sheet's content instead of stacking a second one.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.bottomSheet)).getChildCount());
        assertEquals("Open", text(row(statuses, 0), R.id.serviceRequestTypeItemTextView));
        // The click goes to the row's requestTypeItem view; the row at index 2 filters the list
        // down to one event and collapses the sheet.
        row(statuses, 2).findViewById(R.id.requestTypeItem).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        RecyclerView list = events(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Monsoon camp 2023", text(row(list, 0), R.id.tvEventTitle));
    }

    @Test
    public void tappingARowOpensItsEventDetails() {
        RecyclerView list = events(openFromDrawer());
        View second = row(list, 1);
        // A tap is sent as raw down and up touch events at a point inside the second row, so it
        // passes through the list's own touch handling instead of a click on the row view.
        float x = second.getLeft() + 10, y = second.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertTrue(top(home) instanceof EventDetailsFragment);
        assertEquals("Spring tractor mela", text(top(home).getView(), R.id.tvEventName));
    }

    @Test
    public void detailsShowTheEventAndItsToDosInTheModeOfItsStatus() {
        View open = openEvent("301");
        assertEquals("Summer service camp", text(open, R.id.tvEventName));
        assertEquals("01 Jun 2024 12:30 PM", text(open, R.id.tvStartDate));
        assertEquals("30 Jun 2099 06:00 PM", text(open, R.id.tvEndDate));
        assertEquals("Free check-ups for tractors in your area.", text(open, R.id.tvEventDesc));
        // The count text is singular or plural by number: two attachments here, one for event 330
        // below.
        assertEquals("2 attachments available", text(open, R.id.tvAttachmentCount));
        assertEquals(View.VISIBLE, open.findViewById(R.id.tvFixToDo).getVisibility());
        View banner = todo(open, 0);
        assertEquals("Put up the camp banner *", text(banner, R.id.tvToDoName));
        assertEquals("Submit", text(banner, R.id.buttonSave));
        assertTrue(banner.findViewById(R.id.buttonSave).isEnabled());
        // Only to-dos that accept attachments show the icon: to-do 0 does and to-do 1 does not.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.ivAttachment).getVisibility());
        assertEquals(View.GONE, todo(open, 1).findViewById(R.id.ivAttachment).getVisibility());

        // Event 320's to-do is locked: the save button reads "Coming soon" and both it and the
        // comment field are disabled.
        View soon = todo(openEvent("320"), 0);
        assertEquals("Coming soon", text(soon, R.id.buttonSave));
        assertFalse(soon.findViewById(R.id.buttonSave).isEnabled());
        assertFalse(soon.findViewById(R.id.etToDo).isEnabled());

        View closedEvent = openEvent("330");
        assertEquals("1 attachment available", text(closedEvent, R.id.tvAttachmentCount));
        assertEquals("Event closed", text(todo(closedEvent, 0), R.id.buttonSave));
        assertFalse(todo(closedEvent, 0).findViewById(R.id.buttonSave).isEnabled());

        // An unknown id shows the server's message as a toast.
        openEvent("999");
        assertEquals("Event not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAttachmentOpensOnceStorageIsAllowed() {
        View details = openEvent("301");
        details.findViewById(R.id.tvAttachmentCount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals(111, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The grant is fed to the activity directly, and the pending attachment must then open
        // with ACTION_VIEW.
        home.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.company.example/media/events/301/banner.jpg"), view.getData());

        // Once the permission is already held, picking the first attachment opens it at once with
        // no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.tvAttachmentCount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        assertEquals(Uri.parse("https://www.company.example/media/events/301/brochure.pdf"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // With storage removed, the app shows a toast and starts nothing, even though the
        // permission is held.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        details.findViewById(R.id.tvAttachmentCount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        assertEquals("No storage is available on this phone.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void picksImagesForAToDoAndRemovesOneAfterConfirming() throws Exception {
        photos(2);
        View details = openEvent("301");
        pickImages(details, 2);
        LinearLayout thumbnails = todo(details, 0).findViewById(R.id.layoutToDoAttachment);
        assertEquals(2, thumbnails.getChildCount());

        thumbnails.getChildAt(0).findViewById(R.id.ivCross).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirm dialog must leave both thumbnails in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, ((LinearLayout) todo(details, 0).findViewById(R.id.layoutToDoAttachment)).getChildCount());
        thumbnails = todo(details, 0).findViewById(R.id.layoutToDoAttachment);
        thumbnails.getChildAt(0).findViewById(R.id.ivCross).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, ((LinearLayout) todo(details, 0).findViewById(R.id.layoutToDoAttachment)).getChildCount());
    }

    @Test
    public void submittingAToDoSendsItsCommentAndImagesAndShowsTheSubmission() throws Exception {
        photos(1);
        View details = openEvent("301");
        // To-do 1 with an empty comment is rejected locally with a toast before anything is sent.
        todo(details, 1).findViewById(R.id.buttonSave).performClick();
        assertEquals("Please enter a comment.", ShadowToast.getTextOfLatestToast());

        pickImages(details, 1);
        ((TextView) todo(details, 0).findViewById(R.id.etToDo)).setText("Banner is up at the gate");
        todo(details, 0).findViewById(R.id.buttonSave).performClick();
        settle();
        assertEquals("Your submission has been saved.", ShadowToast.getTextOfLatestToast());
        // After a successful save the row turns read-only: the comment stays but is disabled, the
        // save button is gone and the thumbnail hides its remove cross.
        View done = todo(details, 0);
        assertEquals("Banner is up at the gate", text(done, R.id.etToDo));
        assertFalse(done.findViewById(R.id.etToDo).isEnabled());
        assertEquals(View.GONE, done.findViewById(R.id.buttonSave).getVisibility());
        LinearLayout thumbnails = done.findViewById(R.id.layoutToDoAttachment);
        assertEquals(1, thumbnails.getChildCount());
        assertEquals(View.GONE, thumbnails.getChildAt(0).findViewById(R.id.ivCross).getVisibility());
    }

    @Test
    public void leavingAnEventWhileTheServerIsSlowClosesTheSpinnerAndShowsNothing() throws Exception {
        // A server that takes the request and never answers: the load ends in the app's read timeout
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(AppUtils.API_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            startOpening("301");
            // The spinner dialog is up because the load has started but has not been answered.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Leaving before the timeout: after settle() the spinner must be gone, no error toast
            // may appear and the details screen must no longer be on top.
            home.onBackPressed();
            settle();
        } finally {
            System.setProperty(AppUtils.API_SETTING, TestSupport.server().baseUrl());
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(top(home) instanceof EventDetailsFragment);
    }

    @Test
    public void theAttachmentCountDoesNothingBeforeTheEventHasLoaded() {
        View details = startOpening("301");
        details.findViewById(R.id.tvAttachmentCount).performClick();
        // Before the load finishes, tapping the count opens no AlertDialog; the count text only
        // appears once settle() lets the load complete.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        settle();
        assertEquals("2 attachments available", text(details, R.id.tvAttachmentCount));
    }

    @Test
    public void aSubmittedToDoWhoseDetailNamesNoImagesShowsItsComment() throws Exception {
        // An event whose submitted to-do has a comment and no attachment list, as a server may send it
        String event = "[{\"status\":1,\"message\":\"Event found.\",\"events\":[{\"event_id\":\"301\","
                + "\"event_name\":\"Summer service camp\",\"short_description\":\"Free check-ups.\","
                + "\"start_date\":\"2024-06-01 12:30:00\",\"end_date\":\"2099-06-30 18:00:00\",\"event_status\":1,"
                + "\"attachments\":[],\"todo_items\":[{\"todo_item_id\":12,\"todo_name\":\"Number of tractors checked\","
                + "\"todo_required\":1,\"todo_attachment\":0,\"submission_status\":1,"
                + "\"submission_detail\":[{\"comment\":\"42 tractors\"}]}]}]}]";
        // A loopback HttpServer on a free port serves the canned reply for event 301 only, with
        // the content length taken from the encoded byte count.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/en/V1/events/self/301", exchange -> {
            byte[] body = event.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        View done;
        try {
            System.setProperty(AppUtils.API_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
            done = todo(openEvent("301"), 0);
        } finally {
            // The server is stopped and the base URL restored even if opening fails; the row view
            // was captured beforehand, so the assertions still work afterwards.
            server.stop(0);
            System.setProperty(AppUtils.API_SETTING, TestSupport.server().baseUrl());
        }
        // A submitted to-do whose detail has a comment but no image list shows the comment
        // read-only with no thumbnails.
        assertEquals("42 tractors", text(done, R.id.etToDo));
        assertFalse(done.findViewById(R.id.etToDo).isEnabled());
        assertEquals(0, ((LinearLayout) done.findViewById(R.id.layoutToDoAttachment)).getChildCount());
    }

    @Test
    public void scrollingTheEventsWhileARefreshIsOnItsWayKeepsTheListWhole() {
        EventListFragment screen = openFromDrawer();
        RecyclerView list = events(screen);
        assertEquals(10, list.getAdapter().getItemCount());
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        list.scrollBy(0, 600);
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Summer service camp", text(row(list, 0), R.id.tvEventTitle));
    }
}
