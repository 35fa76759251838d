/*
 * Robolectric tests of the PDI card (a three-page ViewPager of job card, observations and parts)
 * and of the tractor installation certificate, run against the server TestSupport provides.
 * Screens are reached either as a dealer would, with openFromJobCards, which grants location,
 * simulates a GPS fix and clicks the job-card row that shows the number, or directly by adding the
 * fragment with open. Results are checked through the views, through toasts and dialogs, and
 * through fetch, which reads back what the server stored. Each settle lets the main looper run for
 * IDLE. takePhoto fakes an installed camera app and returns an 8 x 8 bitmap as the capture result.
 */
package in.aldabex.servicedealer.pdi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.certificateScreens.CertificateDetailFragment;
import in.aldabex.servicedealer.certificateScreens.CertificateRequestFragment;
import in.aldabex.servicedealer.certificateScreens.TractorInstallationCertificateFragment;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.jobCard.OrderedItemsDialog;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.standin.PdiRoutes;

import static in.aldabex.servicedealer.TestSupport.settle;
import static in.aldabex.servicedealer.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the PDI card and the installation certificate, from the job-card list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PdiAndCertificateTest {
    /** How long each settle here lets the main looper run. */
    private static final Duration IDLE = Duration.ofSeconds(1);
    /**
     * Rebuilt in setUp before every test, so back stacks, dialogs and photos do not carry over.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the activity TestSupport.home returns, with the token the other
        // helpers read from the customertoken preference.
        home = TestSupport.home();
    }

    /** Drawer → Job cards → the row of that card, with a location fix for the open ones. */
    private Fragment openFromJobCards(String jobNo) {
        // Both location permissions are granted and a GPS fix is simulated before the list opens.
        // Open cards need a location, and without one their screens would not get past that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.21);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        // Drawer item index 3 is the job-card list; its RecyclerView is read from the fragment
        // openFromDrawer returns.
        RecyclerView list = (RecyclerView) TestSupport.openFromDrawer(home, 3, IDLE).getView()
                .findViewById(R.id.serviceRequestRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and settled before its holder is read, because holders exist
            // only for laid-out positions.
            list.scrollToPosition(i);
            settle(IDLE);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The match is by substring, so the first row with any text containing jobNo is the
            // one clicked. If no row matches, the AssertionError below names the missing number.
            if (hasText(row, jobNo)) {
                row.performClick();
                settle(IDLE);
                return top(home);
            }
        }
        throw new AssertionError("no row " + jobNo);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first over the view tree. It returns true as soon as any TextView's text contains
        // the string.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Fragment open(Fragment fragment) {
        // The fragment is added on top of the container, not put in place of what is there, and
        // put on the back stack. The screen beneath stays, much as a row tap would leave it.
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment)
                .addToBackStack(fragment.getClass().getName()).commit();
        settle(IDLE);
        return fragment;
    }

    private static ViewPager pager(Fragment container) {
        return (ViewPager) container.getView().findViewById(R.id.pdiViewPager);
    }

    /** The pager's page at that position, once it is shown. */
    private <T extends Fragment> T page(Fragment container, int position, Class<T> type) {
        // Without animation, so the page becomes current at once; the settle then lets its
        // fragment create its view.
        pager(container).setCurrentItem(position, false);
        settle(IDLE);
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            // Only a page whose view exists counts; a fragment of the right type without a view
            // would fail the text and row helpers.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The stand-in's reply to a GET, as the app sends it. */
    private static JSONObject fetch(String path) throws Exception {
        // The GET goes through AppUtils.openConnection with the saved token, the same request path
        // the app uses. An error status makes getInputStream throw, which fails the test.
        HttpURLConnection c = (HttpURLConnection) AppUtils.openConnection("GET",
                "https://host.example/rest/en/V1/" + path, AppUtils.getToken("customertoken"), "application/json", null);
        // The reply is a JSON array, and only its first object is returned.
        return new JSONArray(AppUtils.readStream(c.getInputStream())).getJSONObject(0);
    }

    private static ViewGroup rows(ObservationFragment page) {
        // Each observation row is one child of this layout, so its child count is the number of
        // rows.
        return (ViewGroup) page.getView().findViewById(R.id.parent_linear_layout);
    }

    private static void fillRow(View row, String observe, String action) {
        ((EditText) row.findViewById(R.id.observationLabel)).setText(observe);
        ((EditText) row.findViewById(R.id.observationValue)).setText(action);
    }

    // ---- PDI ----

    @Test
    public void openPdiRowShowsTheCardInThreePages() {
        // Card 5006 is an open PDI card, so its row opens PdiContainer.
        Fragment card = openFromJobCards("5006");
        assertTrue(card instanceof PdiContainer);
        assertTrue(TestSupport.coversTheScreenBeneath(card));
        ViewPager pager = pager(card);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Observations", pager.getAdapter().getPageTitle(1).toString());
        JobCardFragment first = page(card, 0, JobCardFragment.class);
        assertEquals("EN-55101", text(first, R.id.pdiEngineNumberTextView));
        assertEquals("DLR-101", text(first, R.id.pdiDealerCodeTextView));
        // The first page's next button moves the pager to page 1, the observations.
        first.getView().findViewById(R.id.pdiNextButton).performClick();
        settle(IDLE);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void observationsAreAddedDeletedSavedAndThePageMovesOn() throws Exception {
        // Opened directly, with the same coordinates as the simulated fix.
        Fragment card = open(PdiContainer.newInstance("5006", 28.61, 77.21, false));
        ObservationFragment page = page(card, 1, ObservationFragment.class);
        // One empty row at the start; two adds make 3, and deleting the third leaves 2.
        assertEquals(1, rows(page).getChildCount());
        page.getView().findViewById(R.id.addObservationRowButton).performClick();
        page.getView().findViewById(R.id.addObservationRowButton).performClick();
        assertEquals(3, rows(page).getChildCount());
        rows(page).getChildAt(2).findViewById(R.id.delete_button).performClick();
        assertEquals(2, rows(page).getChildCount());
        fillRow(rows(page).getChildAt(0), "Paint chipped", "Touched up");
        fillRow(rows(page).getChildAt(1), "Loose bolt", "Tightened");
        // With both rows filled, proceed saves, shows the toast and moves the pager on to the
        // parts page (2). The server then holds 2 observations.
        page.getView().findViewById(R.id.buttonProceed).performClick();
        settle(IDLE);
        assertEquals("Observations saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager(card).getCurrentItem());
        assertEquals(2, fetch("job-card/pdi/5006").getJSONArray("observations").length());

        // a row deleted after a save is not sent again
        pager(card).setCurrentItem(1, false);
        settle(IDLE);
        rows(page).getChildAt(1).findViewById(R.id.delete_button).performClick();
        page.getView().findViewById(R.id.buttonProceed).performClick();
        settle(IDLE);
        JSONArray saved = fetch("job-card/pdi/5006").getJSONArray("observations");
        assertEquals(1, saved.length());
        assertEquals("Paint chipped", saved.getJSONObject(0).getString("observe"));

        // Without a settle the pager is already on page 1, since the move is not animated; prev
        // goes back to page 0.
        pager(card).setCurrentItem(1, false);
        page.getView().findViewById(R.id.prevImageViewButton).performClick();
        settle(IDLE);
        assertEquals(0, pager(card).getCurrentItem());
    }

    @Test
    public void observationsNeedLabelAndValueAndAtLeastOneRow() throws Exception {
        Fragment card = open(PdiContainer.newInstance("5006", 28.61, 77.21, false));
        ObservationFragment page = page(card, 1, ObservationFragment.class);
        View row = rows(page).getChildAt(0);
        // Label filled but value empty. Proceed shows observation_error as a toast and sets it as
        // the error of the empty value field only, and the pager stays on page 1.
        fillRow(row, "Dent on bonnet", "");
        page.getView().findViewById(R.id.buttonProceed).performClick();
        settle(IDLE);
        assertEquals(home.getString(R.string.observation_error), ShadowToast.getTextOfLatestToast());
        assertNull(((EditText) row.findViewById(R.id.observationLabel)).getError());
        assertEquals(home.getString(R.string.observation_error),
                ((EditText) row.findViewById(R.id.observationValue)).getError().toString());
        assertEquals(1, pager(card).getCurrentItem());

        // Deleting the only row and proceeding gives no_observation_data_error, and nothing is
        // saved: the server still holds 0 observations.
        row.findViewById(R.id.delete_button).performClick();
        page.getView().findViewById(R.id.buttonProceed).performClick();
        settle(IDLE);
        assertEquals(home.getString(R.string.no_observation_data_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, fetch("job-card/pdi/5006").getJSONArray("observations").length());
    }

    @Test
    public void partsPageShowsPartsWarrantyCartAndOrderedItems() {
        Fragment card = open(PdiContainer.newInstance("5006", 28.61, 77.21, false));
        // The parts page shows 2 parts, the first in warranty, with the parts total and, since the
        // card has a cart, the cart total. Tapping ordered items opens OrderedItemsDialog.
        PartsFragment parts = page(card, 2, PartsFragment.class);
        RecyclerView list = (RecyclerView) parts.getView().findViewById(R.id.partsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View inWarranty = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, inWarranty.findViewById(R.id.warrantyStatusLayout).getVisibility());
        assertTrue(hasText(inWarranty, home.getString(R.string.in_warranty)));
        assertTrue(text(parts, R.id.partsTotalTextView).contains("2800.00"));
        assertEquals(View.VISIBLE, parts.getView().findViewById(R.id.cartLayout).getVisibility());
        assertTrue(text(parts, R.id.cartTotalTextView).contains("840.00"));
        parts.getView().findViewById(R.id.orderedItemsTextView).performClick();
        settle(IDLE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OrderedItemsDialog);
    }

    @Test
    public void donePdiRowShowsTheRecordedPdiReadOnly() {
        // Card 5007 has a finished PDI, so its row opens PdiDetailFragment. There, next and
        // proceed are GONE, observation fields are disabled, and an empty parts list shows the "no
        // parts" text.
        Fragment card = openFromJobCards("5007");
        assertTrue(card instanceof PdiDetailFragment);
        ViewPdiFragment first = page(card, 0, ViewPdiFragment.class);
        assertEquals("2024-02-11 10:30:00", text(first, R.id.pdiDateTextView));
        assertEquals(View.GONE, first.getView().findViewById(R.id.pdiNextButton).getVisibility());
        ObservationFragment observations = page(card, 1, ObservationFragment.class);
        assertEquals(2, rows(observations).getChildCount());
        assertFalse(rows(observations).getChildAt(0).findViewById(R.id.observationLabel).isEnabled());
        assertEquals(View.GONE, observations.getView().findViewById(R.id.buttonProceed).getVisibility());
        PartsFragment parts = page(card, 2, PartsFragment.class);
        assertEquals(View.VISIBLE, parts.getView().findViewById(R.id.noPartsTextView).getVisibility());
    }

    // ---- Installation certificate ----

    private TractorInstallationCertificateFragment certificate(Fragment host) {
        // The certificate is a child fragment of the host in certificateContainer; this returns
        // null if the host has not added it yet.
        return (TractorInstallationCertificateFragment) host.getChildFragmentManager()
                .findFragmentById(R.id.certificateContainer);
    }

    private void setAllChecks(TractorInstallationCertificateFragment f, boolean on) {
        // The switches optionValue1 to optionValue22 are looked up by name through getIdentifier,
        // so the layout must have all 22.
        for (int i = 1; i <= 22; i++) {
            ((Switch) f.getView().findViewById(home.getResources().getIdentifier("optionValue" + i, "id",
                    home.getPackageName()))).setChecked(on);
        }
    }

    /** Taps the photo slot and answers the camera (and, the first time, the permission request) with a picture. */
    private void takePhoto(TractorInstallationCertificateFragment f, int viewId, boolean askPermission) {
        ShadowActivity activity = shadowOf(home);
        PackageManager pm = home.getPackageManager();
        // The camera feature and an activity that resolves ACTION_IMAGE_CAPTURE are registered, so
        // the fragment finds an app to take the picture.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Tapping the photo slot either asks for permission or, if already granted, starts the
        // capture directly.
        f.getView().findViewById(viewId).performClick();
        if (askPermission) {
            ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // The grant results follow the order of requestedPermissions: the first is granted and
            // the second denied. This is the answer the fragment must accept before it starts the
            // camera.
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        }
        // The capture must have been started for a result with ACTION_IMAGE_CAPTURE, or the test
        // fails here.
        Intent capture = activity.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picture comes back as a bitmap in the "data" extra, as camera apps return a
        // thumbnail. Its 8 x 8 size lets later tests tell it from the 48 x 48 camera icon.
        activity.receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        settle(IDLE);
    }

    @Test
    public void openInstallationRowShowsTheCertificateOfTheCard() {
        // Card 5008 has an open installation, so its row opens CertificateRequestFragment. The
        // customer name is filled but disabled, the rear field starts empty, and complete is
        // visible.
        Fragment host = openFromJobCards("5008");
        assertTrue(host instanceof CertificateRequestFragment);
        assertTrue(TestSupport.coversTheScreenBeneath(host));
        TractorInstallationCertificateFragment f = certificate(host);
        assertEquals("Amit Verma", text(f, R.id.customerName));
        for (String slot : new String[]{"First tractor photo", "Second tractor photo", "Signed DO", "RTO receipt"}) {
            assertTrue(slot, hasText(f.getView(), slot));
        }
        assertEquals("", text(f, R.id.rearLEditText));
        assertFalse(f.getView().findViewById(R.id.customerName).isEnabled());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.proceednNextButton).getVisibility());
    }

    @Test
    public void doneInstallationRowShowsTheCertificateLocked() {
        // Card 5009 has a finished installation, so its row opens CertificateDetailFragment.
        // There, save is GONE and the switches keep their saved state but are not clickable.
        Fragment host = openFromJobCards("5009");
        assertTrue(host instanceof CertificateDetailFragment);
        TractorInstallationCertificateFragment f = certificate(host);
        assertEquals("Pooja Rathi", text(f, R.id.customerName));
        assertEquals(View.GONE, f.getView().findViewById(R.id.proceedButton).getVisibility());
        assertTrue(((Switch) f.getView().findViewById(R.id.optionValue22)).isChecked());
        assertFalse(f.getView().findViewById(R.id.optionValue22).isClickable());
    }

    @Test
    public void photoTakenAfterThePermissionGrantIsSavedInItsSlot() throws Exception {
        TractorInstallationCertificateFragment f = certificate(open(CertificateRequestFragment.newInstance("5008", 28.61, 77.21)));
        // Only the third slot gets a photo, with permission asked on this first take. It is stored
        // as signed_do.
        takePhoto(f, R.id.image3, true);
        ((Switch) f.getView().findViewById(R.id.optionValue5)).setChecked(true);
        // proceedButton saves a draft. Slots without a photo are sent as empty strings, checked
        // switches as "1" and unchecked ones as "0".
        f.getView().findViewById(R.id.proceedButton).performClick();
        settle(IDLE);
        assertEquals("Installation certificate saved.", ShadowToast.getTextOfLatestToast());
        JSONObject saved = fetch("job-card/installation/5008").getJSONObject("job_card_data");
        assertTrue(saved.getString("signed_do").endsWith("signed_do.jpg"));
        assertEquals("", saved.getString("image_first"));
        assertEquals("1", saved.getString("option_5"));
        assertEquals("0", saved.getString("option_6"));
    }

    /** Card 5008's certificate with every photo taken and every check on, after "complete" asked for the OTP. */
    private TractorInstallationCertificateFragment completedCertificate() {
        TractorInstallationCertificateFragment f = certificate(open(CertificateRequestFragment.newInstance("5008", 28.61, 77.21)));
        // Permission is asked only for the first photo; later taps find CAMERA already granted.
        takePhoto(f, R.id.image1, true);
        takePhoto(f, R.id.image2, false);
        takePhoto(f, R.id.image3, false);
        takePhoto(f, R.id.image4, false);
        setAllChecks(f, true);
        // proceednNextButton is complete. With every photo and every check present, it asks the
        // server for an OTP and opens the OTP dialog.
        f.getView().findViewById(R.id.proceednNextButton).performClick();
        settle(IDLE);
        return f;
    }

    @Test
    public void completeSendsTheOtpVerifiesItAndClosesTheCard() throws Exception {
        completedCertificate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.otp)).setText(PdiRoutes.installationOtp("5008"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(IDLE);
        assertEquals("Installation completed.", ShadowToast.getTextOfLatestToast());
        // After verification the card closes back to the job-card list. The server marks it no
        // longer editable (editable_sd "0") and OTP verified ("1").
        assertTrue(top(home) instanceof ServiceRequestFragment);
        JSONObject card = fetch("job-card/installation/5008").getJSONObject("job_card_data");
        assertEquals("0", card.getString("editable_sd"));
        assertEquals("1", card.getString("otp_verified"));
    }

    @Test
    public void completeChecksPhotosThenEveryCheckBeforeAnyRequest() {
        TractorInstallationCertificateFragment f = certificate(open(CertificateRequestFragment.newInstance("5008", 28.61, 77.21)));
        // CAMERA is granted up front, so takePhoto is always called without the permission step
        // here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        setAllChecks(f, true);
        // No photos yet: the first-photos message comes before any check of the switches, although
        // all of them are on.
        f.getView().findViewById(R.id.proceednNextButton).performClick();
        assertEquals(home.getString(R.string.installation_proof_label), ShadowToast.getTextOfLatestToast());
        takePhoto(f, R.id.image1, false);
        takePhoto(f, R.id.image2, false);
        f.getView().findViewById(R.id.proceednNextButton).performClick();
        // Two tractor photos but no DO or RTO photos gives the DO and RTO message.
        assertEquals(home.getString(R.string.installation_do_n_rto_label), ShadowToast.getTextOfLatestToast());
        takePhoto(f, R.id.image3, false);
        takePhoto(f, R.id.image4, false);
        ((Switch) f.getView().findViewById(R.id.optionValue17)).setChecked(false);
        f.getView().findViewById(R.id.proceednNextButton).performClick();
        settle(IDLE);
        // All four photos but switch 17 off gives the prerequisites message. No OTP dialog opens,
        // and installationOtp is still null, so no OTP was requested.
        assertEquals(home.getString(R.string.confirm_all_prerequisite_points), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(PdiRoutes.installationOtp("5008"));
    }

    @Test
    public void otpMustHaveFourCharactersAndMatchTheOneIssued() throws Exception {
        TractorInstallationCertificateFragment f = completedCertificate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.otp)).setText("123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(IDLE);
        assertEquals(home.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());

        // Complete is tapped again to get a fresh dialog. The wrong code is picked so it can never
        // equal the issued one: "1111" if the issued code is "0000", otherwise "0000".
        f.getView().findViewById(R.id.proceednNextButton).performClick();
        settle(IDLE);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String wrong = PdiRoutes.installationOtp("5008").equals("0000") ? "1111" : "0000";
        ((EditText) dialog.findViewById(R.id.otp)).setText(wrong);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(IDLE);
        // The server refuses the code with its own message, the card stays open, and otp_verified
        // stays "0".
        assertEquals("Invalid OTP.", ShadowToast.getTextOfLatestToast());
        assertTrue(top(home) instanceof CertificateRequestFragment);
        assertEquals("0", fetch("job-card/installation/5008").getJSONObject("job_card_data").getString("otp_verified"));
    }

    /** Issue 13: the stand-in serves the photo it stored, at the URL it hands out. */
    @Test
    public void photoSavedOnTheCertificateShowsAgainWhenTheCardIsReopened() throws Exception {
        // Photo saved through the screen reached from the list, so the save and the reopen both go
        // through the server.
        TractorInstallationCertificateFragment f = certificate(openFromJobCards("5008"));
        takePhoto(f, R.id.image3, true);
        f.getView().findViewById(R.id.proceedButton).performClick();
        settle(IDLE);
        ImageView photo = certificate(openFromJobCards("5008")).getView().findViewById(R.id.image3);
        // Picasso fetches the stand-in's URL on threads of its own
        for (int i = 0; i < 50 && width(photo) != 8; i++) {
            // Picasso loads on its own threads, so the main looper alone cannot finish the load.
            // This polls up to 50 times, 100 ms apart, about 5 seconds, settling between checks.
            Thread.sleep(100);
            settle(IDLE);
        }
        // the camera's 8 x 8 picture, not the 48 x 48 camera icon it shows until then
        assertEquals(8, width(photo));
    }

    /** Issue 18: a screen rebuilt (the phone turned) while its card loads or its certificate saves; the answers reach screens that are gone. */
    @Test
    public void answersReachingAScreenThatIsGoneEndQuietly() throws Exception {
        // Switch 5 is set and save is tapped, then another card is opened and the activity
        // recreated before either reply is handled. Both replies then reach screens that no longer
        // exist.
        TractorInstallationCertificateFragment f = certificate(open(CertificateRequestFragment.newInstance("5008", 28.61, 77.21)));
        ((Switch) f.getView().findViewById(R.id.optionValue5)).setChecked(true);
        f.getView().findViewById(R.id.proceedButton).performClick();
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, PdiContainer.newInstance("5006", 28.61, 77.21, false))
                .addToBackStack(PdiContainer.class.getName()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        home.recreate();
        settle(IDLE);
        // The only checks are that nothing crashed and that the save still reached the server.
        assertEquals("1", fetch("job-card/installation/5008").getJSONObject("job_card_data").getString("option_5"));
    }

    /** Issue 18: a 401 with an empty body, on the observations and on the certificate, ends the session. */
    @Test
    public void sessionExpiredWithAnEmptyBodyReturnsToTheSignIn() throws Exception {
        // The observation row is filled and the certificate opened while the normal server still
        // answers, so only the two saves meet the 401 server.
        Fragment card = open(PdiContainer.newInstance("5006", 28.61, 77.21, false));
        ObservationFragment page = page(card, 1, ObservationFragment.class);
        fillRow(rows(page).getChildAt(0), "Paint chipped", "Touched up");
        TractorInstallationCertificateFragment f = certificate(open(CertificateRequestFragment.newInstance("5008", 28.61, 77.21)));
        HttpServer expired = TestSupport.answering(401, "", new ArrayList<>());
        try {
            page.getView().findViewById(R.id.buttonProceed).performClick();
            settle(IDLE);
            // Each save's 401 with an empty body starts RequestOtpActivity. startedActivity takes
            // that start off the queue, so the second check sees a new one.
            assertEquals(RequestOtpActivity.class.getName(), startedActivity());
            f.getView().findViewById(R.id.proceedButton).performClick();
            settle(IDLE);
            assertEquals(RequestOtpActivity.class.getName(), startedActivity());
        } finally {
            expired.stop(0);
            // Restored in finally so later tests reach the TestSupport server even if an assertion
            // above fails.
            System.setProperty(AppUtils.API_SETTING, TestSupport.server().baseUrl());
        }
    }

    private static String startedActivity() {
        // The application shadow's queue is read, so starts from any context count. The result is
        // null when nothing was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int width(ImageView view) {
        // The cast assumes the ImageView holds a BitmapDrawable, whether the camera icon or the
        // loaded photo; the width tells the 8 x 8 photo from the 48 x 48 icon.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
