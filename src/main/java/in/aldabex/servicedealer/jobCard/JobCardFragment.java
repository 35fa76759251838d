/*
 * Shows a service request's job card: tractor and customer details in locked text fields, a
 * countdown of the time left on the request, and a way to send back the registration, serial and
 * engine numbers. newInstance puts the service id and coordinates into the arguments. onCreateView
 * reads them back and binds the fields, and onViewCreated locks the fields and starts
 * FetchJobCardTask. That task's GET result fills the fields and starts a CountDownTimer that
 * writes to JobCardDetailFragment's static views, then unlocks several fields that came back
 * empty. Tapping the main layout runs UpdateJobCardTask, which POSTs the three numbers and asks
 * JobCardDetailFragment to reload when the server reports status 1. Both tasks share the loading
 * dialog, the drawer layout used for Snackbars, and the context field that onAttach sets and
 * onDetach clears.
 */
package in.aldabex.servicedealer.jobCard;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;

public class JobCardFragment extends Fragment{
    private static final String TAG = JobCardFragment.class.getSimpleName();

    /**
     * Display fields bound in onCreateView. The fetch result fills them and later unlocks the ones
     * left empty, and UpdateJobCardTask reads registrationNumber, serialNumber and engineNumber
     * from them when it runs.
     */
    EditText registrationNumber;
    private EditText model;
    EditText serialNumber;
    private EditText deliveryDate;
    EditText engineNumber;
    private EditText installationDate;
    private EditText warrantyUpto;
    private EditText retentionCard;
    private EditText mobileNumber;
    private EditText customerNumber;
    EditText state;
    EditText district;
    private EditText fatherName;
    EditText tehsil;
    EditText alternativeNumber;
    EditText village;
    EditText dob;
    EditText address;
    EditText email;
    EditText pincode;

    /**
     * Widget to display loading progress
     */
    LoadingDialog loadingDialog;
    /**
     * Root container of the layout, which also acts as the submit control: a tap anywhere on it
     * sends an update. Its listener is removed when the fetched card has status 0.
     */
    ConstraintLayout constraintLayout;
    /**
     * Found in the host activity, not in this fragment's view, so Snackbars and the session-expiry
     * handling attach to the activity's drawer.
     */
    DrawerLayout drawerLayout;
    /**
     * The three values below become URL path segments of the fetch. They keep these defaults when
     * the fragment has no arguments, so the path then ends in "0/0.0/0.0".
     */
    private String serviceId = "0";
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Built from the customer's mobile number during the fetch. While it is still empty, no real
     * email address can match it, so the email field stays visible.
     */
    private String guestEmail = "";
    /**
     * Card from the most recent fetch; each successful parse replaces it.
     */
    private RepairJobCardDetailModel jobCardDetail;
    private View rootView;
    Context context;
    /**
     * The countdown of the remaining time, cancelled with the view.
     */
    private CountDownTimer countDownTimer;

    /**
     * Factory that passes the values through the arguments Bundle, so they are still there when
     * the fragment is recreated. onCreateView reads them back under the same three keys.
     */
    public static JobCardFragment newInstance(String sr_id, double latitude, double longitude) {
        Bundle bundle = new Bundle();
        bundle.putString("serviceId", sr_id);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        JobCardFragment fragment = new JobCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_job_main_screen, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The defaults here matter only if a key is missing from the bundle: an absent
            // serviceId reads as "0", and absent coordinates read as 0.0.
            serviceId = bundle.getString("serviceId", "0");
            latitude = bundle.getDouble("latitude", 0.0);
            longitude = bundle.getDouble("longitude", 0.0);

        } else {
            serviceId = "0";
            latitude = 0.0;
            longitude = 0.0;
        }
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        // Each task shows this one dialog in onPreExecute and hides it in onPostExecute.
        loadingDialog = new LoadingDialog(getActivity());
        registrationNumber = (EditText) rootView.findViewById(R.id.registrationNumberEditText);
        model = (EditText) rootView.findViewById(R.id.modelEditText);
        serialNumber = (EditText) rootView.findViewById(R.id.serialNumberEditText);
        deliveryDate = (EditText) rootView.findViewById(R.id.deliveryDateEditText);
        engineNumber = (EditText) rootView.findViewById(R.id.engineNumberEditText);
        installationDate = (EditText) rootView.findViewById(R.id.installationDateEditText);
        warrantyUpto = (EditText) rootView.findViewById(R.id.warrantyValidUptoEditText);
        retentionCard = (EditText) rootView.findViewById(R.id.retentionCardEditText);
        mobileNumber = (EditText) rootView.findViewById(R.id.mobileNumberEditText);
        customerNumber = (EditText) rootView.findViewById(R.id.customerNumberEditText);
        state = (EditText) rootView.findViewById(R.id.stateEditText);
        district = (EditText) rootView.findViewById(R.id.districtEditText);
        fatherName = (EditText) rootView.findViewById(R.id.fatherNameEditText);
        tehsil = (EditText) rootView.findViewById(R.id.tehsilEditText);
        alternativeNumber = (EditText) rootView.findViewById(R.id.alternativeNumberEditText);
        village = (EditText) rootView.findViewById(R.id.villageEditText);
        dob = (EditText) rootView.findViewById(R.id.dobEditText);
        address = (EditText) rootView.findViewById(R.id.addressEditText);
        email = (EditText) rootView.findViewById(R.id.emailIdEditText);
        pincode = (EditText) rootView.findViewById(R.id.pincodeEditText);
        constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.jobcardmain_constraint_layout);

        // The retention card field is hidden on every view creation and is never filled by the
        // fetch.
        retentionCard.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept only while the fragment is attached. Both tasks read it in their
        // post-execute code.
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {

        // Each field starts read-only. serialNumber and engineNumber are not in this list, so they
        // stay editable. The fetch result later re-enables several of these fields if they are
        // still empty after filling.
        registrationNumber.setEnabled(false);
        model.setEnabled(false);
        deliveryDate.setEnabled(false);
        installationDate.setEnabled(false);
        warrantyUpto.setEnabled(false);
        mobileNumber.setEnabled(false);
        customerNumber.setEnabled(false);
        fatherName.setEnabled(false);
        alternativeNumber.setEnabled(false);
        dob.setEnabled(false);
        email.setEnabled(false);
        state.setEnabled(false);
        district.setEnabled(false);
        tehsil.setEnabled(false);
        village.setEnabled(false);
        address.setEnabled(false);
        pincode.setEnabled(false);
        // A tap on the layout starts a new UpdateJobCardTask, because an AsyncTask instance can
        // run only once. The task sends the current serviceId.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isNetworkAvailable()) {
                    new UpdateJobCardTask(serviceId).execute();
                } else {
                    // With no network the tap only shows the connectivity toast, and nothing is
                    // queued for later.
                    AppUtils.showToast(getActivity(),getActivity().getString(R.string.internet_check));
                }
            }

        });

        // The fetch runs every time a view is created, for example after returning from the back
        // stack, and it refills the fields of the new view.
        if (AppUtils.isNetworkAvailable()) {
            new FetchJobCardTask().execute();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.internet_check), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view fetches the card and starts its countdown again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The context is null from here on. Results that arrive later find it null and show
        // nothing.
        this.context = null;
    }

    /**
     * AsyncTask implementation to GET the job card details from server
     */
    final class FetchJobCardTask extends AsyncTask<Void, Void, ApiResponse> {

        /**
         * Takes no arguments. It reads serviceId, latitude and longitude from the enclosing
         * fragment when doInBackground runs.
         */
        FetchJobCardTask() {

        }

        /**
         * Make a web API call
         *
         * @return The response from the web APIs.
         */
        private ApiResponse fetchJobCard() {
            // Declared outside the try so that it can be closed in the finally block.
            HttpURLConnection urlConnection = null;

            // Will contain the raw JSON response as a string.
            ApiResponse apiResponse = new ApiResponse();

            // The finally block disconnects the connection whether the inner try succeeds, fails
            // with a handled I/O error, or throws.
            try {
                // The stored language preference is one path segment of the endpoint, so the
                // server answers in that language.
                final String BASE_URL = "https://www.dealer-service.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/job-card/main/";
                // Example: serviceId "7", latitude 28.5 and longitude 77.2 give a URL ending in
                // "job-card/main/7/28.5/77.2". The doubles are appended with Java's default
                // double-to-string conversion.
                String url = BASE_URL + serviceId + "/" + latitude + "/" + longitude;
                String authToken = AppUtils.getPreference("customertoken");
                // Double quotes are removed from the stored token, so a stored value written as
                // "abc" with its quotes is sent as abc.
                authToken = authToken.replaceAll("\"", "");
                AppUtils.logDebug();
                AppUtils.logDebug();
                try {
                    // Create the request to url, and open the connection
                    urlConnection = (HttpURLConnection) AppUtils.openConnection("GET", url, authToken, "application/json; charset=UTF-8", null);

                    // Read the input stream into a String
                    apiResponse.statusCode = urlConnection.getResponseCode();
                    // Only a 200 reply is read from the input stream. Any other code is read from
                    // the error stream, so the server's error body still reaches onPostExecute
                    // with its real status code.
                    apiResponse.response = AppUtils.readStream(urlConnection
                            .getResponseCode() == 200 ? urlConnection.getInputStream() : urlConnection.getErrorStream());
                } catch (SocketTimeoutException | ConnectTimeoutException e) {
                    //System time out error
                    e.printStackTrace();
                    // A connect or read timeout is reported as 504 with the localized timeout
                    // text. onPostExecute turns this into the timeout Snackbar and toast without
                    // parsing the body.
                    apiResponse.statusCode = 504;
                    apiResponse.response = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any other I/O failure becomes 400 with the exception message. String.valueOf
                    // turns a null message into the text "null", which parses as JSON null and
                    // leads to the generic bad-request toast.
                    apiResponse.statusCode = 400;
                    apiResponse.response = String.valueOf(e.getMessage());
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Returns the object created at the start, filled either from the server or by one of
            // the catch blocks.
            return apiResponse;
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread, so the network call stays off the UI thread.
            return fetchJobCard();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            loadingDialog.showProgress();
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            // The dialog is hidden before the context check, so it also closes when the screen was
            // already left.
            loadingDialog.hideProgress();
            // The screen was left before the answer came: there is nothing to show it on.
            if (context == null) {
                return;
            }

            if (apiResponse != null) {
                try {
                    // nextValue tells an object body from an array body before either is built. A
                    // body that is neither reaches the bad_request_error toast below. The 504 and
                    // 401 bodies are not read: they need not be JSON.
                    Object jsonResponseObject = apiResponse.statusCode == 401 || apiResponse.statusCode == 504 ? null : new JSONTokener(apiResponse.response).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    // Status 504 is also the value this task sets itself for a local timeout.
                    if (apiResponse.statusCode == 504) {
                        // A timeout is shown twice: as a Snackbar on the activity's drawer and as
                        // a long toast.
                        Snackbar.make(drawerLayout, getString(R.string.connection_timeout), Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (apiResponse.statusCode == 401) {
                        // A 401 is handed to the shared session-expiry handler, together with the
                        // preference key of the token.
                        AppUtils.handleSessionExpired(drawerLayout, "customertoken", context);
                        return;
                    }
                    // A top-level JSON object is treated as an error reply whose "message" is
                    // shown. If it has no "message", getString throws JSONException, and the catch
                    // below leads to the bad-request toast.
                    if (jsonResponseObject instanceof JSONObject) {
                        String errorMessage = new JSONObject(apiResponse.response).getString("message");
                        Snackbar.make(drawerLayout, errorMessage, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                        return;
                    } else if (jsonResponseObject instanceof JSONArray) {
                        // A successful reply is an array, and only its first element is used. An
                        // empty array throws JSONException and also ends in the bad-request toast.
                        JSONObject jsonObject = new JSONArray(apiResponse.response).getJSONObject(0);
                        jobCardDetail = JsonParser.fromJson(jsonObject.toString(), RepairJobCardDetailModel.class);
                        
                        // If the parser yields null, the branch below shows the bad-request toast
                        // instead.
                        if (jobCardDetail != null) {
                            // Status 0 shows the server's message and removes the tap listener, so
                            // no update can be sent from this view. The unlocking block further
                            // down still runs for this card.
                            if (jobCardDetail.getStatus() == 0) {
                                //Toast for status 0
                                Toast.makeText(context, jobCardDetail.getMessage(), Toast.LENGTH_LONG).show();
                                // Because the listener is gone, a later tap on the layout does
                                // nothing.
                                constraintLayout.setOnClickListener(null);
                            } else {
                                String countTime = jobCardDetail.getLeft_time();
                                // The countdown runs only when left_time is present and not the
                                // text "null". Otherwise the remaining-time label and value in
                                // JobCardDetailFragment are hidden.
                                if (countTime != null && !"".equalsIgnoreCase(countTime) && !"".equalsIgnoreCase(countTime) && !"null".equalsIgnoreCase(countTime)) {
                                    // An exact zero value marks the job overdue at once, in red,
                                    // without starting a timer.
                                    if("00:00:00".equalsIgnoreCase(countTime)){
                                        JobCardDetailFragment.leftTimeText.setText(R.string.overdue);
                                        JobCardDetailFragment.leftTimeText.setTextColor(Color.RED);
                                        JobCardDetailFragment.leftTimeLabel.setTextColor(Color.RED);
                                    } else {
                                        // Any "null" parts become 0, so "12:null:05" becomes
                                        // "12:0:05" and parses as 12 h 0 min 5 s.
                                        countTime = countTime.replaceAll("null", "0");
                                        if (countTime != null && !countTime.equals("0")) {
                                            // Expects "hours:minutes:seconds". Any part that is
                                            // not a number throws NumberFormatException, which is
                                            // caught below.
                                            String[] units = countTime.split(":");
                                            try {
                                                int hours = Integer.parseInt(units[0]);
                                                int minutes = Integer.parseInt(units[1]);
                                                int seconds = Integer.parseInt(units[2]);
                                                // Example: "01:30:15" gives 15 + 60*30 + 3600*1 =
                                                // 5415 seconds, which is 5,415,000 ms for the timer.
                                                // The second argument makes it tick once a second.
                                                long timer = TimeUnit.MILLISECONDS.convert(seconds + (60 * minutes) + (60 * 60 * hours), TimeUnit.SECONDS);
                                                // The timer is kept in a field and writes to the
                                                // static JobCardDetailFragment views every second
                                                // until it finishes or the view is destroyed.
                                                countDownTimer = new CountDownTimer(timer, 1000) {
                                                    @Override
                                                    public void onTick(long millisUntilFinished) {
                                                        // Splits the remaining milliseconds back into h:m:s.
                                                        // Example: 5,415,000 ms gives 1 h, 1,815,000 / 60000
                                                        // = 30 min and 15,000 / 1000 = 15 s, shown as
                                                        // "Remaining Time: 01:30:15".
                                                        long hours = (millisUntilFinished / 3600000);
                                                        long minutes = (millisUntilFinished % 3600000) / 60000;
                                                        long seconds = (millisUntilFinished % 60000) / 1000;
                                                        String hoursLeft = String.format("Remaining Time: %02d:%02d:%02d",
                                                                hours, minutes, seconds);
                                                        JobCardDetailFragment.leftTimeText.setText(hoursLeft);
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // When the countdown ends, the same overdue text and
                                                        // red colours are applied as for an initial
                                                        // "00:00:00".
                                                        JobCardDetailFragment.leftTimeText.setText(R.string.overdue);
                                                        JobCardDetailFragment.leftTimeText.setTextColor(Color.RED);
                                                        JobCardDetailFragment.leftTimeLabel.setTextColor(Color.RED);
                                                    }
                                                }.start();
                                            } catch (NumberFormatException ex) {
                                                // A malformed time shows a toast and starts no
                                                // timer. The remaining-time views keep whatever they
                                                // showed before.
                                                AppUtils.showToast(context.getApplicationContext(), context.getString(R.string.schedule_time_not_working));
                                            }
                                        }
                                    }

                                } else {
                                    // Without a usable left_time, the remaining-time views are
                                    // hidden rather than left blank.
                                    JobCardDetailFragment.leftTimeLabel.setVisibility(View.GONE);
                                    JobCardDetailFragment.leftTimeText.setVisibility(View.GONE);
                                }


                                String createdAt = jobCardDetail.getCreated_at();
                                // An empty or missing creation time hides both the label and the
                                // value.
                                if(createdAt != null && !"".equals(createdAt)){
                                    JobCardDetailFragment.createdAtText.setText(createdAt);
                                } else {
                                    JobCardDetailFragment.createdAtLabel.setVisibility(View.GONE);
                                    JobCardDetailFragment.createdAtText.setVisibility(View.GONE);
                                }
                                TractorDetailModel tractorDetailModel = jobCardDetail.getTractor_detail();
                                CustomerDetailModel customerDetailModel = jobCardDetail.getCustomer_detail();
                                // Guest Email
                                if (customerDetailModel != null && (!"".equalsIgnoreCase(customerDetailModel.getMobile_number()) && customerDetailModel.getMobile_number() != null)){
                                    guestEmail = "guest" + customerDetailModel.getMobile_number() + "@dealer-service.example";
                                }
                                // Each tractor value is written only when it is non-empty, so an
                                // empty value from the server leaves the field's existing text in
                                // place.
                                if (tractorDetailModel != null) {
                                    if (!"".equalsIgnoreCase(tractorDetailModel.getRegistration_no()) && tractorDetailModel.getRegistration_no() != null) {
                                        // The "" + prefix turns the value into a plain String
                                        // before setText.
                                        registrationNumber.setText("" + tractorDetailModel.getRegistration_no());
                                    }
                                    if (!"".equalsIgnoreCase(tractorDetailModel.getSerial_number()) && tractorDetailModel.getSerial_number() != null) {
                                        serialNumber.setText("" + tractorDetailModel.getSerial_number());
                                    }
                                    if (!"".equalsIgnoreCase(tractorDetailModel.getEngine_number()) && tractorDetailModel.getEngine_number() != null) {
                                        engineNumber.setText("" + tractorDetailModel.getEngine_number());
                                    }
                                    if (!"".equalsIgnoreCase(tractorDetailModel.getWarranty_upto()) && tractorDetailModel.getWarranty_upto() != null) {
                                        warrantyUpto.setText("" + tractorDetailModel.getWarranty_upto());
                                    }
                                    if (!"".equalsIgnoreCase(tractorDetailModel.getModel()) && tractorDetailModel.getModel() != null) {
                                        model.setText("" + tractorDetailModel.getModel());
                                    }
                                    if (!"".equalsIgnoreCase(tractorDetailModel.getDelivery_date()) && tractorDetailModel.getDelivery_date() != null) {
                                        deliveryDate.setText("" + tractorDetailModel.getDelivery_date());
                                    }
                                    if (!"".equalsIgnoreCase(tractorDetailModel.getInstallation_date()) && tractorDetailModel.getInstallation_date() != null) {
                                        installationDate.setText("" + tractorDetailModel.getInstallation_date());
                                    }
                                }
                                if (customerDetailModel != null) {
                                    if (!"".equalsIgnoreCase(customerDetailModel.getMobile_number()) && customerDetailModel.getMobile_number() != null) {
                                        mobileNumber.setText("" + customerDetailModel.getMobile_number());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getCustomer_name()) && customerDetailModel.getCustomer_name() != null) {
                                        // The field named customerNumber shows the customer's
                                        // name.
                                        customerNumber.setText("" + customerDetailModel.getCustomer_name());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getFather_name()) && customerDetailModel.getFather_name() != null) {
                                        fatherName.setText("" + customerDetailModel.getFather_name());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getAlternative_mobile()) && customerDetailModel.getAlternative_mobile() != null) {
                                        alternativeNumber.setText("" + customerDetailModel.getAlternative_mobile());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getDob()) && customerDetailModel.getDob() != null) {
                                        dob.setText("" + customerDetailModel.getDob());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getEmail_id()) && customerDetailModel.getEmail_id() != null) {
                                        // The address is compared without regard to case. A
                                        // generated guest address hides the field, and any other
                                        // address is shown and makes the field visible again.
                                        if(guestEmail.equalsIgnoreCase(customerDetailModel.getEmail_id())){
                                            email.setVisibility(View.GONE);
                                        } else {
                                            email.setVisibility(View.VISIBLE);
                                            email.setText("" + customerDetailModel.getEmail_id());
                                        }

                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getState()) && customerDetailModel.getState() != null) {
                                        state.setText("" + customerDetailModel.getState());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getDistrict()) && customerDetailModel.getDistrict() != null) {
                                        district.setText("" + customerDetailModel.getDistrict());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getTehsil()) && customerDetailModel.getTehsil() != null) {
                                        tehsil.setText("" + customerDetailModel.getTehsil());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getVillage()) && customerDetailModel.getVillage() != null) {
                                        village.setText("" + customerDetailModel.getVillage());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getAddress()) && customerDetailModel.getAddress() != null) {
                                        address.setText("" + customerDetailModel.getAddress());
                                    }
                                    if (!"".equalsIgnoreCase(customerDetailModel.getPost_code()) && customerDetailModel.getPost_code() != null) {
                                        pincode.setText("" + customerDetailModel.getPost_code());
                                    }

                                }
                            }
                            // Any of these fields that is still empty, or holds the text "null",
                            // after filling is enabled for input. This runs for every parsed card,
                            // status 0 included. Of the unlocked fields, only the registration,
                            // serial and engine numbers are sent by UpdateJobCardTask.
                            if ("".equalsIgnoreCase(registrationNumber.getText().toString()) || "null".equalsIgnoreCase(registrationNumber.getText().toString()) || registrationNumber.getText().toString() == null) {
                                registrationNumber.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(serialNumber.getText().toString()) || "null".equalsIgnoreCase(serialNumber.getText().toString()) || serialNumber.getText().toString() == null) {
                                serialNumber.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(engineNumber.getText().toString()) || "null".equalsIgnoreCase(engineNumber.getText().toString()) || engineNumber.getText().toString() == null) {
                                engineNumber.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(alternativeNumber.getText().toString()) || "null".equalsIgnoreCase(alternativeNumber.getText().toString()) || alternativeNumber.getText().toString() == null) {
                                alternativeNumber.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(dob.getText().toString()) || "null".equalsIgnoreCase(dob.getText().toString()) || dob.getText().toString() == null) {
                                dob.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(email.getText().toString()) || "null".equalsIgnoreCase(email.getText().toString()) || email.getText().toString() == null) {
                                email.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(state.getText().toString()) || "null".equalsIgnoreCase(state.getText().toString()) || state.getText().toString() == null) {
                                state.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(district.getText().toString()) || "null".equalsIgnoreCase(district.getText().toString()) || district.getText().toString() == null) {
                                district.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(tehsil.getText().toString()) || "null".equalsIgnoreCase(tehsil.getText().toString()) || tehsil.getText().toString() == null) {
                                tehsil.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(village.getText().toString()) || "null".equalsIgnoreCase(village.getText().toString()) || village.getText().toString() == null) {
                                village.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(address.getText().toString()) || "null".equalsIgnoreCase(address.getText().toString()) || address.getText().toString() == null) {
                                address.setEnabled(true);
                            }
                            if ("".equalsIgnoreCase(pincode.getText().toString()) || "null".equalsIgnoreCase(pincode.getText().toString()) || pincode.getText().toString() == null) {
                                pincode.setEnabled(true);
                            }
                            // The return skips the bad-request toast at the end of the method,
                            // which is reached only on parse failures.
                            return;
                        } else {
                            // The body was an array, but its first element did not parse into a
                            // card.
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // Reached when the body is neither an object nor an array, for example
                        // JSON null or a bare value.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    // A JSONException from any step above is only logged. Control then falls
                    // through to the bad-request toast below.
                    e.printStackTrace();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            // A shared tail for every path that did not return above, mainly JSON failures.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the vehicle numbers that were entered or confirmed, then shows the server's message.
     * It follows the same dialog, timeout and 401 handling as FetchJobCardTask.
     */
    private class UpdateJobCardTask extends AsyncTask<Void, Void, ApiResponse> {
        /**
         * The service request id, captured from serviceId when the tap creates the task.
         */
        private String jobId;

        public UpdateJobCardTask(String jobId) {
            this.jobId = jobId;
        }

        /**
         * Make a web API call
         *
         * @return The response from the web APIs.
         */

        private ApiResponse requestUpdate() {
            // Declared outside the try so that it can be closed in the finally block.
            HttpURLConnection urlConnection = null;

            // Will contain the raw JSON response as a string.
            ApiResponse apiResponse = new ApiResponse();
            // The body is {"data": {"sr_id", "registration_number", "serial_number",
            // "engine_number"}}. The three numbers are read from the EditTexts when the task runs,
            // so they hold the text present at that moment.
            JSONObject requestJson = new JSONObject();
            JSONObject dataJson = new JSONObject();

            try {
                // Unlike the fetch, the id travels in the body, not in the path.
                final String BASE_URL = "https://www.dealer-service.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/job-card/update-main";

                String authToken = AppUtils.getPreference("customertoken");
                // Quotes are removed as in the fetch, so both tasks send the token in the same
                // form.
                authToken = authToken.replaceAll("\"", "");

                AppUtils.logDebug();
                AppUtils.logDebug();
                try {
                    dataJson.put("sr_id", jobId );
                    // The "" + prefix keeps each value a String, so an empty field is sent as an
                    // empty string.
                    dataJson.put("registration_number",  ""+ registrationNumber.getText().toString());
                    dataJson.put("serial_number",  ""+ serialNumber.getText().toString());
                    dataJson.put("engine_number",  ""+ engineNumber.getText().toString());

                    requestJson.put("data", dataJson);

                    AppUtils.logDebug();

                    // Create the request, and open the connection
                    urlConnection = (HttpURLConnection) AppUtils.openConnection("POST", BASE_URL, authToken, "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));

                    // Read the input stream into a String
                    apiResponse.statusCode = urlConnection.getResponseCode();
                    // As in the fetch, a non-200 reply is read from the error stream, and the real
                    // status code is kept.
                    apiResponse.response = AppUtils.readStream(urlConnection.getResponseCode() == 200 ? urlConnection.getInputStream() : urlConnection.getErrorStream());
                } catch (SocketTimeoutException | ConnectTimeoutException e) {
                    //System time out error
                    e.printStackTrace();
                    // Timeouts get the same 504 and localized text that the fetch uses.
                    apiResponse.statusCode = 504;
                    apiResponse.response = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    apiResponse.statusCode = 400;
                    apiResponse.response = String.valueOf(e.getMessage());
                }
            } finally {
                // Disconnects whether the request succeeded or a handled exception set the status.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return apiResponse;
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            // Worker-thread entry point. It also reads the EditText values there, through
            // requestUpdate.
            return requestUpdate();
        }

        @Override
        protected void onPreExecute() {
            // Shares the fragment's single loading dialog with the fetch.
            loadingDialog.showProgress();
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            // Hidden before the context check, so a result that arrives after detach still closes
            // the dialog.
            loadingDialog.hideProgress();
            // The screen was left before the answer came: there is nothing to show it on.
            if (context == null) {
                return;
            }

            if (apiResponse != null) {
                try {
                    // Parsed with the same rule as the fetch: an object body is an error message,
                    // an array body is a result, and anything else gets the bad-request toast.
                    Object jsonResponseObject = apiResponse.statusCode == 401 || apiResponse.statusCode == 504 ? null : new JSONTokener(apiResponse.response).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    // The 504 and 401 bodies are not parsed. 504 is also the value set locally for a
                    // timeout.
                    if (apiResponse.statusCode == 504) {
                        Snackbar.make(drawerLayout, getString(R.string.connection_timeout), Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (apiResponse.statusCode == 401) {
                        AppUtils.handleSessionExpired(drawerLayout, "customertoken", context);
                        return;
                    }

                    // A missing "message" key throws JSONException, which falls through to the
                    // bad-request toast.
                    if (jsonResponseObject instanceof JSONObject) {
                        String errorMessage = new JSONObject(apiResponse.response).getString("message");
                        Snackbar.make(drawerLayout, errorMessage, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                        return;
                    } else if (jsonResponseObject instanceof JSONArray) {
                        // Only the first element is read. An empty array throws JSONException and
                        // ends in the bad-request toast.
                        JSONObject jsonObject = new JSONArray(apiResponse.response).getJSONObject(0);
                        // optInt and optString do not throw. A missing status reads as 0 and a
                        // missing message as "", so a reply without a status never triggers a
                        // reload.
                        int status = jsonObject.optInt("status");
                        String message = jsonObject.optString("message");
                        // The message is shown for every array reply, success or not. It uses the
                        // application context so the toast does not depend on the activity.
                        AppUtils.showToast(context.getApplicationContext(), message);
                        if (status == 1) {
                            // Only status 1 asks JobCardDetailFragment to reload, so a failed
                            // update leaves the details unchanged.
                            JobCardDetailFragment.reloadDetails();
                        }
                        return;
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    // Only logged. Execution then falls through to the bad-request toast.
                    e.printStackTrace();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            // Reached only when a JSONException stopped the parse above.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();

        }

    }
}
