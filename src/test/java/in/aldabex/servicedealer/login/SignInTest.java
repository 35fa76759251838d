/*
 * Robolectric tests drive the OTP sign-in (launcher screen, then verification screen) and the
 * password sign-in screen against the local HTTP server that TestSupport starts before each test.
 * The helpers chain: launcher builds the OTP request screen, requestOtp types a number and returns
 * the intent it started, verifyScreen feeds that intent into the verification screen, and
 * passwordSignIn fills and submits the password form. After every click that sends a request,
 * TestSupport.drain is called before anything is asserted. Results are read from shared state:
 * AppUtils tokens and preferences, the latest toast, the snackbar text, the next started activity
 * and LoginRoutes.issuedOtp.
 */
package in.aldabex.servicedealer.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in (issue 3, jobs 1-6): the OTP sign-in from the launcher and the password sign-in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Serves as the typed input, as the expected mobile_number extra and as the key for looking up
     * the OTP that LoginRoutes issued.
     */
    private static final String DEALER = "9876543210";
    /**
     * Expected messages are read from string resources through this context, so the assertions
     * follow whatever text the resources hold.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so TestSupport.server() and the tokens it issues exist before
        // any screen is built.
        TestSupport.startServer();
    }

    /**
     * setup() takes the activity through create, start and resume, and the drain lets its startup
     * requests finish before callers read stored preferences.
     */
    private RequestOtpActivity launcher() {
        RequestOtpActivity activity = Robolectric.buildActivity(RequestOtpActivity.class).setup().get();
        TestSupport.drain();
        return activity;
    }

    /**
     * Returns null when the click started nothing, which tests treat as the number being refused;
     * getNextStartedActivity removes the intent it returns, so each intent is read only once.
     */
    private Intent requestOtp(RequestOtpActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.phoneNumbereditText)).setText(number);
        activity.findViewById(R.id.requestOtpButton).performClick();
        TestSupport.drain();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the verification screen from the real intent of a successful request, so it gets the
     * same customer_id and mobile_number extras the app passes.
     */
    private VerifyNumberActivity verifyScreen() {
        Intent next = requestOtp(launcher(), DEALER);
        VerifyNumberActivity activity = Robolectric.buildActivity(VerifyNumberActivity.class, next).setup().get();
        TestSupport.drain();
        return activity;
    }

    /**
     * Puts one digit in each field in order, so "1234" fills the four fields with 1, 2, 3 and 4; a
     * shorter code leaves the later fields as they were, and more than four characters would
     * overrun the array.
     */
    private static void typeOtp(Activity activity, String otp) {
        int[] fields = {R.id.otpNumberOneEditText, R.id.otpNumberTwoEditText, R.id.otpNumberThreeEditText, R.id.otpNumberFourEditText};
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) activity.findViewById(fields[i])).setText(otp.substring(i, i + 1));
        }
    }

    /**
     * Idling the main looper lets a posted snackbar appear first; null means no snackbar view
     * exists. It is package-visible so other tests in this package can use it.
     */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * A 32-character customer token, the stored profile fields, a started HomeActivity and a
     * finishing screen together mean a complete sign-in.
     */
    private void assertSignedInAndHome(Activity activity) {
        assertEquals(32, AppUtils.getToken("customertoken").length());
        assertEquals("Ravi", AppUtils.getPreference("firstname"));
        assertEquals("/r/a/ravi.png", AppUtils.getPreference("profile_picture"));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Job 6: the launcher loads the configuration that the sign-in requests need, and shows its country on the next start. */
    @Test
    public void launcherLoadsConfig() {
        // The first launch stores the configuration; the second launch reads the stored country
        // back into its labels.
        launcher();
        assertEquals(TestSupport.server().adminToken(), AppUtils.getToken("admin_token"));
        assertEquals("en", AppUtils.getPreference("prefer_language"));
        assertEquals("IN", AppUtils.getPreference("address_country_id"));
        assertEquals("+91", AppUtils.getPreference("country_isd_code"));
        RequestOtpActivity again = launcher();
        assertEquals("(IN)", ((TextView) again.findViewById(R.id.countryId)).getText().toString());
        assertEquals("+91", ((TextView) again.findViewById(R.id.codeTextView)).getText().toString());
    }

    /** Job 1: a dealer's number gets an OTP and opens the verification with the customer and the number. */
    @Test
    public void requestOtpOpensVerification() {
        Intent next = requestOtp(launcher(), DEALER);
        assertEquals(VerifyNumberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("customer_id"));
        assertEquals(DEALER, next.getStringExtra("mobile_number"));
        assertNotNull(LoginRoutes.issuedOtp(DEALER));
    }

    /** Job 1's checks: empty, short, unknown and non-dealer numbers open nothing. */
    @Test
    public void requestOtpChecksTheNumber() {
        RequestOtpActivity activity = launcher();
        EditText number = activity.findViewById(R.id.phoneNumbereditText);
        // A blank of only whitespace counts as empty and gets the enter_your_number error, not
        // invalid_mobile_number.
        assertNull(requestOtp(activity, " "));
        assertEquals(app.getString(R.string.enter_your_number), number.getError().toString());
        assertNull(requestOtp(activity, "98765"));
        assertEquals(app.getString(R.string.invalid_mobile_number), number.getError().toString());
        // An unregistered number reaches the server, and the server's own message appears in the
        // snackbar.
        assertNull(requestOtp(activity, "9000000000"));
        assertEquals("This mobile number is not registered with us.", snackbar(activity));
        // A registered number outside the dealer group gets a toast, and no OTP is issued for it.
        assertNull(requestOtp(activity, "9988776655"));
        assertEquals(app.getString(R.string.unauthorized_user), ShadowToast.getTextOfLatestToast());
        assertNull(LoginRoutes.issuedOtp("9988776655"));
    }

    /** The admin token's 401: the token is dropped and loaded again, and the next request goes through. */
    @Test
    public void expiredAdminTokenIsReloaded() {
        RequestOtpActivity activity = launcher();
        // Overwriting the stored admin token makes the next request fail with 401. The app shows
        // session_expired and stores a fresh token equal to the server's, so the second request
        // starts the verification screen.
        AppUtils.savePreference("admin_token", "expired");
        assertNull(requestOtp(activity, DEALER));
        assertEquals(app.getString(R.string.session_expired), snackbar(activity));
        assertEquals(TestSupport.server().adminToken(), AppUtils.getToken("admin_token"));
        assertNotNull(requestOtp(activity, DEALER));
    }

    /** Job 2: the OTP typed into the four fields signs the dealer in and opens the home screen. */
    @Test
    public void typedOtpSignsIn() {
        VerifyNumberActivity activity = verifyScreen();
        // The label joins the stored ISD code and the number with a space.
        assertEquals("+91 " + DEALER, ((TextView) activity.findViewById(R.id.phoneNumberText)).getText().toString());
        typeOtp(activity, LoginRoutes.issuedOtp(DEALER));
        activity.findViewById(R.id.verifyButton).performClick();
        TestSupport.drain();
        assertSignedInAndHome(activity);
    }

    /** Job 2's checks: a wrong OTP shows the stand-in's message, a short one invalid_otp; no session either way. */
    @Test
    public void wrongOrShortOtpIsRefused() {
        VerifyNumberActivity activity = verifyScreen();
        String otp = LoginRoutes.issuedOtp(DEALER);
        // Chooses a code that surely differs from the issued one: if the issued code is "0000",
        // "1111" is typed instead.
        typeOtp(activity, otp.equals("0000") ? "1111" : "0000");
        activity.findViewById(R.id.verifyButton).performClick();
        TestSupport.drain();
        assertEquals("The OTP you entered is incorrect.", snackbar(activity));
        ((EditText) activity.findViewById(R.id.otpNumberFourEditText)).setText("");
        activity.findViewById(R.id.verifyButton).performClick();
        TestSupport.drain();
        assertEquals(app.getString(R.string.invalid_otp), snackbar(activity));
        // An empty token means no session was stored after either attempt.
        assertEquals("", AppUtils.getToken("customertoken"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Job 3: the SMS Retriever's broadcast fills the fields from the message and verifies. */
    @Test
    public void otpFromSmsSignsIn() {
        VerifyNumberActivity activity = verifyScreen();
        // The broadcast carries a success status and a message with the issued code inside it; the
        // screen pulls the code out, fills the fields and verifies without a click.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your dealer app OTP is " + LoginRoutes.issuedOtp(DEALER) + ". FA+9qCX9VSu");
        app.sendBroadcast(sms);
        TestSupport.drain();
        assertSignedInAndHome(activity);
    }

    /** Job 4: resend only after the countdown; a resent OTP restarts it. */
    @Test
    public void resendAfterCountdown() {
        VerifyNumberActivity activity = verifyScreen();
        Button resend = activity.findViewById(R.id.resendOTPButton);
        // performClick returns false when no click listener is set, so resend does nothing while
        // the countdown runs.
        assertFalse(resend.performClick());
        // Advancing 61 seconds of main-looper time runs the countdown out, and the button text
        // changes to resend_otp_text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.resend_otp_text), resend.getText().toString());
        assertTrue(resend.performClick());
        TestSupport.drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after a resend the text reads like "00:58", which shows the countdown
        // restarted near one minute.
        assertTrue(resend.getText().toString().matches("00:5\\d"));
    }

    /**
     * Each call builds a new LoginActivity and returns its fragment in the container so callers
     * can check field errors; toasts and started intents are read afterwards from shared shadows.
     */
    private LoginFragment passwordSignIn(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.drain();
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.escortsLoginButton).performClick();
        TestSupport.drain();
        return fragment;
    }

    /** Job 5: username and password → token → profile of group 4 → home screen. */
    @Test
    public void passwordSignIn() {
        LoginFragment fragment = passwordSignIn("ravi.sharma", "Dealer@123");
        assertEquals(app.getString(R.string.log_in_success), ShadowToast.getTextOfLatestToast());
        assertEquals(32, AppUtils.getToken("customertoken").length());
        assertEquals("ravi.sharma@dealer.example", AppUtils.getPreference("emailid"));
        // The home intent is read from the application's shadow, not from the activity's.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment.getActivity().isFinishing());
    }

    /** Job 5's checks: empty fields, a wrong password and a non-dealer keep the dealer out. */
    @Test
    public void passwordSignInChecks() {
        // A whitespace-only username sets the error on its TextInputLayout, not on the EditText.
        LoginFragment fragment = passwordSignIn(" ", "x");
        assertEquals(app.getString(R.string.username),
                ((TextInputLayout) fragment.getView().findViewById(R.id.usernameContainer)).getError().toString());
        fragment = passwordSignIn("ravi.sharma", "");
        assertEquals(app.getString(R.string.passwords),
                ((TextInputLayout) fragment.getView().findViewById(R.id.passwordContainer)).getError().toString());
        passwordSignIn("ravi.sharma", "wrong");
        assertEquals("The account sign-in was incorrect. Please check your username and password.", ShadowToast.getTextOfLatestToast());
        // Valid credentials for a non-dealer account are refused after sign-in with
        // unauthorize_access. The final checks cover all four attempts: no token stored and no
        // screen started.
        passwordSignIn("arjun.singh", "Farmer@789");
        assertEquals(app.getString(R.string.unauthorize_access), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getToken("customertoken"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 5: "Forgot password" opens its screen over the sign-in. */
    @Test
    public void forgotPasswordOpens() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgotPasswordTextView).performClick();
        // Commits the fragment replacement at once, so the container holds the new fragment when
        // it is checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ForgotPasswordFragment);
    }

    /** Issue 22, find 36: turned while "Forgot password" shows, the sign-in keeps that screen over it and the typed username. */
    @Test
    public void recreatedSignInKeepsItsScreens() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.usernameEditText)).setText("ravi.sharma");
        controller.get().findViewById(R.id.forgotPasswordTextView).performClick();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // recreate destroys and rebuilds the activity as a configuration change does, so the back
        // stack and view state must come through saved state.
        controller.recreate();
        LoginActivity activity = controller.get();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ForgotPasswordFragment);
        // Back pops the forgot-password entry, which shows that the sign-in form stayed beneath it
        // and kept the typed username.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        assertEquals("ravi.sharma", ((EditText) activity.findViewById(R.id.usernameEditText)).getText().toString());
    }

    /** The timeout path: a server that never answers gives the time-out message. */
    @Test
    public void timeoutShowsItsMessage() throws Exception {
        // A loopback socket with a backlog of one that never accepts a connection: the client can
        // connect but gets no reply, so the request ends on its time-out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The API_SETTING system property points AppUtils at the silent socket instead of the
            // usual server.
            System.setProperty(AppUtils.API_SETTING, "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort());
            passwordSignIn("ravi.sharma", "Dealer@123");
            assertEquals(app.getString(R.string.connection_timeout), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Offline, the launcher loads nothing and says so. */
    @Test
    public void offlineLauncherSaysSo() {
        // A null active network makes the device look offline before the launcher starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launcher();
        assertEquals(app.getString(R.string.internet_check), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getToken("admin_token"));
    }

    /** Issue 22, find 15: an error page in answer to the token request is no token: nothing is stored and no profile is asked for. */
    @Test
    public void errorPageIsNoToken() throws Exception {
        List<String> paths = new ArrayList<>();
        // Starts a server that answers every request with status 500 and an HTML body, and records
        // each requested path in the list.
        HttpServer server = TestSupport.answering(500, "<html><body>Internal Server Error</body></html>", paths);
        try {
            passwordSignIn("ravi.sharma", "Dealer@123");
        } finally {
            // Stopping in finally frees the server even when the sign-in throws.
            server.stop(0);
        }
        // Passing the recorded paths as the message shows them if the check fails; the token
        // endpoint must have been called while the profile endpoint never was.
        assertTrue(paths.toString(), paths.stream().anyMatch(path -> path.endsWith("/V1/integration/customer/token")));
        assertFalse(paths.toString(), paths.stream().anyMatch(path -> path.endsWith("/V1/customers/me")));
        assertEquals(app.getString(R.string.bad_request_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getToken("customertoken"));
    }

    /** Issue 22, finds 38 and 16: an OTP reply without group_id is a refusal, at the request and at the resend. */
    @Test
    public void otpReplyWithoutGroupIsRefused() throws Exception {
        RequestOtpActivity launcher = launcher();
        Intent next = requestOtp(launcher, DEALER);
        // The verification screen is built while the normal server still answers, so its resend
        // later reaches the replaced server.
        VerifyNumberActivity verify = Robolectric.buildActivity(VerifyNumberActivity.class, next).setup().get();
        TestSupport.drain();
        // From here every request gets a status-0 reply with no group_id, which the app must treat
        // as a refusal.
        HttpServer server = TestSupport.answering(200, "[{\"status\":0,\"message\":\"Please try again later.\"}]", new ArrayList<>());
        try {
            assertNull(requestOtp(launcher, DEALER));
            assertEquals(app.getString(R.string.unauthorized_user), ShadowToast.getTextOfLatestToast());
            assertEquals("Please try again later.", snackbar(launcher));
            // Runs out the countdown so the resend button has a listener again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // Clears the toasts from the first refusal so the later toast check can only pass
            // through the resend.
            ShadowToast.reset();
            verify.findViewById(R.id.resendOTPButton).performClick();
            TestSupport.drain();
        } finally {
            server.stop(0);
        }
        assertEquals(app.getString(R.string.unauthorized_user), ShadowToast.getTextOfLatestToast());
        assertEquals("Please try again later.", snackbar(verify));
    }

    /** Issue 22, find 37: the dealer leaves the sign-in while it runs; its answers find no screen, open nothing and store nothing. */
    @Test
    public void leavingDuringPasswordSignIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.drain();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText("ravi.sharma");
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("Dealer@123");
        activity.findViewById(R.id.escortsLoginButton).performClick();
        // The activity is destroyed before the drain, so its sign-in answers arrive after the
        // screen is gone; afterwards there must be no token and no started activity.
        controller.pause().stop().destroy();
        TestSupport.drain();
        assertEquals("", AppUtils.getToken("customertoken"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
