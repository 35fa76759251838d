/*
 * Gives the Robolectric tests what they share. startServer replaces the StubServer, points the
 * app's API setting at it and sends AsyncTasks to a paused executor, which drain and settle then
 * run together with the main looper. signIn stores a session for that server's first dealer, and
 * home builds the signed-in home screen, calling both first when no token is stored. The drawer
 * helpers open screens through the real drawer instead of a transaction. Order matters: drain
 * needs the executor that startServer creates, and signIn needs its server. answering is a
 * separate one-reply server that also repoints the API setting.
 */
package in.aldabex.servicedealer;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.standin.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh stand-in server for each test, the stored session of a signed-in dealer, and the
 * AsyncTasks run to completion on Robolectric's executor and main looper.
 */
public final class TestSupport {
    /** How long {@link #settle()} lets the main looper's clock run. */
    public static final Duration SETTLE = Duration.ofSeconds(2);

    /**
     * The running StubServer; it is static, so it survives from one test to the next until
     * startServer replaces it.
     */
    private static StubServer server;
    /**
     * Holds AsyncTasks until drain runs them; startServer replaces it, so drain before any
     * startServer call would fail on null.
     */
    private static PausedExecutorService executor;

    private TestSupport() {
    }

    /** Starts a new stand-in on a free loopback port and points the API setting at it. */
    public static StubServer startServer() throws IOException {
        // Stops the previous server so that only one is running and its port is freed.
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system pick a free port, which baseUrl then reports.
        server = new StubServer().start(0);
        // Robolectric creates a manifest provider only when its authority is queried; Picasso needs its provider made
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "in.aldabex.servicedealer.com.squareup.picasso");
        // The app reads its base URL from this property, so it takes effect for requests made
        // after this point.
        System.setProperty(AppUtils.API_SETTING, server.baseUrl());
        executor = new PausedExecutorService();
        // From here on, AsyncTask work waits in the executor instead of running at once, which
        // lets drain decide when it runs.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return server;
    }

    public static StubServer server() {
        return server;
    }

    /** Stores what the OTP sign-in stores for the first dealer of the stand-in's data. */
    public static JSONObject signIn() throws Exception {
        // The dealer at index 0 is the one the tests treat as the default.
        JSONObject dealer = StubServer.dealers().getJSONObject(0);
        AppUtils.savePreference("admin_token", server.adminToken());
        AppUtils.savePreference("prefer_language", "en");
        // The session token is passed through AppUtils.encode before it is stored, matching what
        // the sign-in screen keeps.
        AppUtils.savePreference("customertoken", AppUtils.encode(server.signIn(dealer)));
        AppUtils.savePreference("customer_mobile_number", dealer.getString("mobile_number"));
        AppUtils.savePreference("firstname", dealer.getString("firstname"));
        AppUtils.savePreference("lastname", dealer.getString("lastname"));
        AppUtils.savePreference("profile_picture", dealer.getString("profile_picture"));
        return dealer;
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    public static void drain() {
        // Capped at 200 rounds so work that keeps queuing more work cannot hang a test; after the
        // cap it returns without an error.
        for (int round = 0; round < 200; round++) {
            // The main looper runs first, so execute() calls and onPostExecute results posted
            // there reach the executor.
            shadowOf(Looper.getMainLooper()).idle();
            // runAll returns how many tasks it ran. Zero means no task was waiting, but the next
            // idle can still start one from a callback, so the queue is checked once more before
            // returning.
            if (executor.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!executor.hasQueuedTasks()) {
                    return;
                }
            }
        }
    }

    /** Lets posted work, animations and layout passes run: the queued work, 2 s of the main looper, the queued work again. */
    public static void settle() {
        settle(SETTLE);
    }

    /** As {@link #settle()}, with the main looper run for {@code idle}. */
    public static void settle(Duration idle) {
        drain();
        // Advances the looper's clock by idle, so postDelayed work and animations due within that
        // time run; the drain that follows runs any tasks they started.
        shadowOf(Looper.getMainLooper()).idleFor(idle);
        drain();
    }

    /** The screen on top of the home screen's container. */
    public static Fragment top(HomeActivity home) {
        // Returns null when nothing is in the container yet.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the drawer, settles, and taps the group at {@code group} of its menu, as the dealer does; nothing settles after the tap. */
    public static void tapDrawerGroup(HomeActivity home, int group, Duration idle) {
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, and the settle lets its list lay out before the tap.
        settle(idle);
        ((ExpandableListView) home.findViewById(R.id.expandableListView)).performItemClick(null, group, group);
    }

    /** Drawer → the group at {@code group}, as the dealer does: returns the screen it opens, once settled. */
    public static Fragment openFromDrawer(HomeActivity home, int group) {
        return openFromDrawer(home, group, SETTLE);
    }

    /** As {@link #openFromDrawer(HomeActivity, int)}, each settle running the main looper for {@code idle}. */
    public static Fragment openFromDrawer(HomeActivity home, int group, Duration idle) {
        tapDrawerGroup(home, group, idle);
        settle(idle);
        return top(home);
    }

    /**
     * The home screen of a signed-in dealer, with its first requests answered; with no dealer signed in, a new stand-in
     * and {@link #signIn()} come first.
     */
    public static HomeActivity home() throws Exception {
        // An empty stored token counts as signed out, so the server is replaced and a dealer
        // signed in before the activity is built; otherwise the running server and its session are
        // reused.
        if (server == null || AppUtils.getToken("customertoken").isEmpty()) {
            startServer();
            signIn();
        }
        // setup takes the activity through create, start, resume and visible, and drain then
        // answers the requests that these steps started.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drain();
        return activity;
    }

    /** Whether a screen drawn over another hides it and takes its taps: its root paints a background and is clickable. */
    public static boolean coversTheScreenBeneath(Fragment screen) {
        // Both checks are needed: a background alone lets taps fall through to the screen below,
        // and clickable alone leaves it visible.
        return screen.getView().getBackground() != null && screen.getView().isClickable();
    }

    /** Shows a screen in the home screen's container, as the drawer does. */
    public static void open(HomeActivity activity, Fragment fragment) {
        // replace removes whatever screen the container held. commit only queues the change on the
        // main looper, so drain is what applies it and runs the requests the new screen starts.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        drain();
    }

    /** A server on 127.0.0.1 that answers every request with {@code status} and {@code body}, noting each path; the API setting points at it. */
    public static HttpServer answering(int status, String body, List<String> paths) throws IOException {
        // Port 0 picks a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // -1 tells HttpExchange that there is no body, while 0 would start a chunked one; so
            // an empty body gets a bare status.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Only the API setting is changed; the StubServer and the executor are left as they were.
        System.setProperty(AppUtils.API_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
