/*
 * Runs one background fetch when the view is created and hands a successful result to a child
 * fragment that renders the certificate. Arguments flow from newInstance into the fields in
 * onCreateView, then into the task's URL and the child's bundle. The context captured in onAttach
 * and cleared in onDetach is how the finished task tells whether the screen is still attached. The
 * loading dialog and the drawer anchor must be set up in onViewCreated before the task starts.
 */
package in.aldabex.servicedealer.certificateScreens;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.ApiClient;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An open installation card: fetches the installation job card and shows the certificate with it
 * ("job_card_data"). The certificate locks itself when the card is no longer editable.
 */
public class CertificateRequestFragment extends Fragment {

    /**
     * Created in onViewCreated before the task starts, since onPreExecute shows it and
     * onPostExecute dismisses it.
     */
    LoadingDialog loadingDialog;
    /**
     * Anchor for the session-expired Snackbar; if the activity has no view with this ID it is
     * null, and the message shows as a toast instead.
     */
    DrawerLayout drawerLayout;
    private Context context;
    /**
     * Defaults that stay in use when the fragment has no arguments: service "0" and position 0.0,
     * 0.0.
     */
    String serviceId = "0";
    private double latitude = 0.0, longitude = 0.0;

    /**
     * The platform recreates fragments through this no-argument constructor and restores the
     * arguments that newInstance set, which is why the values travel in the Bundle rather than in
     * constructor parameters.
     */
    public CertificateRequestFragment() {
    }

    public static CertificateRequestFragment newInstance(String serviceId, double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putString("serviceId", serviceId);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        CertificateRequestFragment fragment = new CertificateRequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read again on each view creation; a missing key falls back to the same
        // defaults as the fields.
        Bundle args = getArguments();
        if (args != null) {
            serviceId = args.getString("serviceId", "0");
            latitude = args.getDouble("latitude", 0.0);
            longitude = args.getDouble("longitude", 0.0);
        }
        return inflater.inflate(R.layout.fragment_certificate_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(context);
        // Each new view starts a fresh fetch, so returning to this fragment from the back stack
        // loads the card again.
        new InstallationCardFetchTask(serviceId).execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a task finishing after the fragment has left its activity sees null and
        // neither toasts nor opens the certificate.
        context = null;
    }

    /** Fetches the installation job card; status 1 shows the certificate, anything else the message. */
    private final class InstallationCardFetchTask extends AsyncTask<Void, Void, ApiResponse> {
        private final String serviceId;

        InstallationCardFetchTask(String serviceId) {
            this.serviceId = serviceId;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // The language segment comes from the stored preference and is empty when none was
            // saved.
            String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language")
                    + "/V1/job-card/installation/" + serviceId;
            // Sent with the stored customer token as a bearer header; ApiClient never throws, so
            // failures reach onPostExecute as status codes.
            return new ApiClient(EscortDealerApplication.getAppContext()).sendRequest(url, AppUtils.getToken("customertoken"), "GET", null);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            // Dismissed before the context check, so the dialog closes even when the result is
            // dropped.
            loadingDialog.dismiss();
            if (context == null) {
                return;
            }
            String message = context.getString(R.string.bad_request_error);
            try {
                // A 401 or 504 body is not parsed, because the 504 body is ApiClient's time-out
                // text, not JSON. Any other body is parsed, and text that is neither an object nor
                // an array, such as a 400 failure message, leaves the generic error.
                Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.body).nextValue();
                if (response.statusCode == 504) {
                    message = context.getString(R.string.connection_timeout);
                } else if (response.statusCode == 401) {
                    // Returns without a toast, because handleUnauthorized already shows the expiry
                    // message.
                    AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    return;
                } else if (json instanceof JSONObject) {
                    // An object reply is an error carrying "message"; without that key getString
                    // throws and the generic error is shown.
                    message = ((JSONObject) json).getString("message");
                } else if (json instanceof JSONArray) {
                    // Only the first element is read; an empty array throws JSONException and ends
                    // in the generic error.
                    JSONObject result = ((JSONArray) json).getJSONObject(0);
                    // optInt gives 0 for a missing or non-numeric status, so only an explicit 1
                    // opens the certificate.
                    if (result.optInt("status") == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceId", serviceId);
                        bundle.putDouble("latitude", latitude);
                        bundle.putDouble("longitude", longitude);
                        // The card is stored as a Parcelable so the child's arguments survive the
                        // fragment being recreated; serviceId and the position are passed on to
                        // the certificate screen.
                        bundle.putParcelable("job_card_data", JsonParser.fromJson(
                                result.getJSONObject("job_card_data").toString(), InstallationJobCardDetailModel.class));
                        // The child fragment manager keeps the certificate inside this fragment's
                        // certificateContainer, so it goes away together with this screen.
                        getChildFragmentManager().beginTransaction().replace(R.id.certificateContainer,
                                TractorInstallationCertificateFragment.newInstance(bundle)).commit();
                        return;
                    }
                    // optString gives an empty text when the element has no message.
                    message = result.optString("message");
                }
            } catch (JSONException e) {
                // A parse failure keeps the generic bad-request text, which the toast below shows.
                e.printStackTrace();
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
