/*
 * Shows and submits the closing details of one service job card: cost figures, remarks, advised
 * jobs and an open, close or cancel status. onCreateView stores the views in static fields and
 * reads the service id and coordinates packed by newInstance. The static CloseJobCardFetchTask
 * fills those same static views from a GET reply, so it needs a view of this fragment to have been
 * created first. The save button runs CloseJobCardPostTask, which POSTs the remarks, coordinates
 * and spinner position and, after a successful close or cancel, moves to ServiceRequestFragment.
 * Both tasks share the static loading dialog, drawer and context, and skip their screen updates
 * once onDetach has cleared the context.
 */
package in.aldabex.servicedealer.jobCard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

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
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.widget.LoadingDialog;

public class JobCardStatusFragment extends Fragment {
    /**
     * Taken from the host activity; both tasks anchor their snackbars and the unauthorized
     * handling to it.
     */
    private static DrawerLayout drawerLayout;
    /**
     * Set in onAttach and cleared in onDetach; each task's onPostExecute reads null as a screen
     * that is gone and returns early. It is static so the static fetch task can reach it, so the
     * last attached instance decides its value.
     */
    private static Context context;
    /**
     * Recreated on every onCreateView; each task shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private static LoadingDialog loadingDialog;
    /**
     * These views are static because CloseJobCardFetchTask holds no fragment reference and writes
     * the fetched figures into them directly.
     */
    static TextView subTotalPriceText;
    static TextView labourChargeText;
    static TextView miscChargeText;
    static TextView grandTotalText;
    static EditText customerRemarkField;
    static EditText etcRemarkField;
    static EditText nextJobsField;
    /**
     * The selected position doubles as the status code, both sent and read back: 0 open, 1 close,
     * 2 cancel, matching the order of statusOptions.
     */
    static AppCompatSpinner statusSpinner;
    Button saveButton;

    /**
     * These rows are only made visible by the fetch task when a real value arrives for them;
     * nothing here hides them again.
     */
    static TextView workshopBillLabel;
    static TextView workshopBillText;
    static TextView warrantyClaimLabel;
    static TextView warrantyClaimText;
    static TextView closureTimeLabel;
    static TextView closureTimeText;

    private ImageView prevImageView;

    private List<String> statusOptions = new ArrayList<>();
    private ArrayAdapter spinnerAdapter;

    private View rootView;
    /**
     * Fallback values that stay in place when the fragment has no arguments.
     */
    private String serviceId = "0";
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Shared by all instances; replaced by each successful fetch and holding the strings shown on
     * screen.
     */
    private static CloseJobCardMainModel closeJobCardMain = new CloseJobCardMainModel();
    private static JobCardClose_DetailModel closeJobCardDetail = new JobCardClose_DetailModel();

    public JobCardStatusFragment() {
        // Required empty public constructor
    }

    /**
     * The keys used here must match the ones onCreateView reads back, or the defaults take over.
     */
    public static JobCardStatusFragment newInstance(String serviceId, double lat, double lng) {
        JobCardStatusFragment fragment = new JobCardStatusFragment();
        Bundle args = new Bundle();
        args.putString("serviceId", serviceId);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lng);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_job_card_job_status, container, false);
        // Looked up in the activity rather than in this layout, so the host activity must provide
        // this id.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(getActivity());

        subTotalPriceText = rootView.findViewById(R.id.subTotalPriceTextView);
        labourChargeText = rootView.findViewById(R.id.internalLabourChargePriceTextView);
        miscChargeText = rootView.findViewById(R.id.externalLabourChargePriceTextView);
        grandTotalText = rootView.findViewById(R.id.finalBillAmountText);
        customerRemarkField = rootView.findViewById(R.id.customerRemarksTextArea);
        etcRemarkField = rootView.findViewById(R.id.etcRemarksTextArea);
        nextJobsField = rootView.findViewById(R.id.jobsAdvisedTextArea);
        statusSpinner = rootView.findViewById(R.id.jobCardStatusSpinner);

        saveButton = rootView.findViewById(R.id.saveJobButton);

        workshopBillLabel = rootView.findViewById(R.id.workshopBillNumberLabel);
        workshopBillText = rootView.findViewById(R.id.workshopBillNumberText);
        warrantyClaimLabel = rootView.findViewById(R.id.warrantyClaimNumberLabel);
        warrantyClaimText = rootView.findViewById(R.id.warrantyClaimNumberText);
        closureTimeLabel = rootView.findViewById(R.id.jobClosureTimeLabel);
        closureTimeText = rootView.findViewById(R.id.jobClosureTimeText);

        prevImageView = rootView.findViewById(R.id.prevImageViewButton);

        // The order of these three entries defines the status codes used by both tasks.
        statusOptions = new ArrayList<>();
        statusOptions.add(getResources().getString(R.string.open));
        statusOptions.add(getResources().getString(R.string.close));
        statusOptions.add(getResources().getString(R.string.text_cancel));

        // Uses the static context set in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        spinnerAdapter = new ArrayAdapter(context, R.layout.spinner_text, statusOptions);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_text);
        statusSpinner.setAdapter(spinnerAdapter);

        Bundle args = this.getArguments();

        // Without arguments, for example when built through the empty constructor, the request
        // goes out with service id "0" and coordinates 0, 0.
        if(args != null) {
            serviceId = args.getString("serviceId", "0");
            latitude = args.getDouble("latitude", 0);
            longitude = args.getDouble("longitude", 0);
        } else {
            serviceId = "0";
            latitude = 0;
            longitude = 0;
        }

        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Writes the static field, so every instance shares whichever context was attached last.
        this.context = context;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // Listeners are wired here because saveButton and prevImageView were only found in
        // onCreateView; each click starts a new task, so repeated clicks send repeated requests.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseJobCardPostTask postTask = new CloseJobCardPostTask(serviceId, latitude, longitude);
                postTask.execute();
            }
        });

        prevImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JobCardDetailFragment.showPreviousTab();
            }
        });
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so a task finishing after the screen is gone sees null and skips its dialogs,
        // toasts and transactions.
        this.context = null;
    }

    /**
     * Copies the id and coordinates when built; the remark fields and spinner are read later, on
     * the background thread, when the body is assembled.
     */
    private final class CloseJobCardPostTask extends AsyncTask<Void, Void, ApiResponse> {
        private String serviceId;
        private double latitude;
        private double longitude;

        public CloseJobCardPostTask(String serviceId, double lat, double lng) {
            this.serviceId = serviceId;
            this.latitude = lat;
            this.longitude = lng;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            // The stored language preference forms a path segment, so the endpoint changes with
            // the chosen language.
            String url = "https://api.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/close-jobcart/close";
            // Double quotes are stripped from the stored token, so a value saved as "abc" with
            // quotes is sent as abc.
            String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");

            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse response = new ApiResponse();

            // The body has the shape {"data": {...}}, with each value turned into a string by the
            // "" + prefix; latitude 12.5 goes out as "12.5" and a cancel selection as "2".
            JSONObject requestJson = new JSONObject();
            JSONObject innerJson = new JSONObject();
            HttpURLConnection conn = null;
            try {
                innerJson.put("sr_id", ""+serviceId);
                innerJson.put("etc_remark", ""+etcRemarkField.getText().toString().trim());
                innerJson.put("next_jobs", ""+nextJobsField.getText().toString().trim());
                innerJson.put("lat", ""+latitude);
                innerJson.put("long", ""+longitude);
                innerJson.put("status", ""+statusSpinner.getSelectedItemPosition());

                requestJson.put("data", innerJson);
                AppUtils.logDebug();
                conn = (HttpURLConnection)AppUtils.openConnection("POST", url, token, "application/json; charset=UTF-8", AppUtils.jsonToString(requestJson));

                response.code = conn.getResponseCode();
                // The success stream is read only for 200; any other code reads the error stream,
                // so the server's error text still reaches onPostExecute.
                response.body = AppUtils.readStream((conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream()));
            } catch (final SocketTimeoutException | ConnectTimeoutException cte) {
                cte.printStackTrace();
                response.code = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (final IOException | JSONException ioe) {
                ioe.printStackTrace();
                response.code = HttpURLConnection.HTTP_BAD_REQUEST;
                response.body = String.valueOf(ioe.getMessage());
            } finally {
                // The connection is released on every path, including failed ones.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // Dismissed before the context check so the dialog never stays up after the screen is
            // left.
            loadingDialog.dismiss();
            // The screen was left before the answer came: there is nothing to show it on.
            if (context == null) {
                return;
            }

            if (response != null) {
                try {
                    // The timeout and 401 bodies are not parsed, as they need not be JSON. Any
                    // other body that fails to parse ends in the bad-request toast.
                    Object json = response.code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || response.code == HttpURLConnection.HTTP_UNAUTHORIZED ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (response.code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Snackbar.make(drawerLayout, getString(R.string.connection_timeout), Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else {
                        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                        } else {
                            // An object reply is treated as message only and is shown as both
                            // snackbar and toast; a missing "message" key makes getString throw,
                            // which lands in the catch and its bad-request toast.
                            if (json instanceof JSONObject) {
                                JSONObject obj = new JSONObject(response.body);

                                String message = obj.getString("message");
                                Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                AppUtils.logDebug();
                            } else {

                                // An array reply carries the outcome in its first element; an
                                // empty array makes getJSONObject(0) throw and also ends in the
                                // bad-request toast.
                                if (json instanceof JSONArray) {
                                    JSONArray array = new JSONArray(response.body);

                                    JSONObject jobj = array.getJSONObject(0);

                                    String message = jobj.optString("message");
                                    int status = jobj.optInt("status");
                                    AppUtils.showMessage(context.getApplicationContext(), message);

                                    // Leaves the screen only when the server reports status 1 and
                                    // the spinner is on close (1) or cancel (2); saving with open
                                    // (0) and status 1 keeps the user here.
                                    if(status == 1 && statusSpinner.getSelectedItemPosition() > 0) {
                                        // Pops this screen's back-stack entry first, then adds the
                                        // service request list on top under its own entry, so back
                                        // does not return to the closed job card.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new ServiceRequestFragment()).addToBackStack(ServiceRequestFragment.class.getName()).commit();

                                    }


                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();

                                }
                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (response == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                } else {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
            }
        }
    }

    /**
     * Static and without a fragment reference: it writes into the static views, so it must start
     * after onCreateView has run, and it fills the views of the most recently created instance.
     */
    public static final class CloseJobCardFetchTask extends AsyncTask<Void, Void, ApiResponse> {
        private String jobCardId;

        public CloseJobCardFetchTask(String jobCardId) {
            this.jobCardId = jobCardId;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            // The job card id is appended as the last path segment.
            String url = "https://api.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/job-card/close/" + jobCardId;
            String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");

            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse response = new ApiResponse();

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) AppUtils.openConnection("GET", url, token, "application/json; charset=UTF-8", null);
                response.code = conn.getResponseCode();
                // As in the post task, only a 200 reads the success stream, so error replies still
                // carry the server text.
                response.body = AppUtils.readStream((conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream()));
            } catch (SocketTimeoutException | ConnectTimeoutException cte) {
                cte.printStackTrace();
                response.code = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                response.code = HttpURLConnection.HTTP_BAD_REQUEST;
                response.body = String.valueOf(ioe.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // dismiss the progress dialog after receiving data from API
            loadingDialog.dismiss();
            // The screen was left before the answer came: there is nothing to show it on.
            if (context == null) {
                return;
            }

            if (response != null) {
                try {
                    // The reply type is probed with nextValue only to choose between the object
                    // and array branches; the chosen branch parses the body again.
                    Object json = response.code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || response.code == HttpURLConnection.HTTP_UNAUTHORIZED ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (response.code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Snackbar.make(drawerLayout, context.getString(R.string.connection_timeout), Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else {
                        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                        } else {

                            if (json instanceof JSONObject) {
                                JSONObject obj = new JSONObject(response.body);

                                String message = obj.getString("message");
                                Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                AppUtils.logDebug();
                            } else {
                                if (json instanceof JSONArray) {
                                    JSONArray array = new JSONArray(response.body);

                                    JSONObject jobj = array.getJSONObject(0);

                                    // The first array element is mapped onto CloseJobCardMainModel
                                    // and replaces the shared static copy.
                                    closeJobCardMain = JsonParser.fromJson(jobj.toString(), CloseJobCardMainModel.class);

                                    String message = closeJobCardMain.getMessage();
                                    int status = closeJobCardMain.getStatus();
                                    AppUtils.showMessage(context.getApplicationContext(), message);

                                    // Fields are written only when status is 1 and details exist;
                                    // otherwise every view keeps what it already held.
                                    if(status == 1) {
                                        closeJobCardDetail = closeJobCardMain.getDetails();

                                        if(closeJobCardDetail != null) {

                                            // Each value is applied only when non-null and
                                            // non-empty; equalsIgnoreCase returns false for a null
                                            // argument, so running the emptiness test first does
                                            // not throw.
                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getTotal())
                                                    && closeJobCardDetail.getTotal() != null) {
                                                // Amounts get the rupee sign and a space, so a total
                                                // of 1500 shows as "₹ 1500".
                                                subTotalPriceText.setText("\u20B9 " + closeJobCardDetail.getTotal());
                                            }
                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getLabour_charge())
                                                    && closeJobCardDetail.getLabour_charge() != null) {
                                                labourChargeText.setText("\u20B9 " + closeJobCardDetail.getLabour_charge());
                                            }
                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getMisc_charge())
                                                    && closeJobCardDetail.getMisc_charge() != null) {
                                                miscChargeText.setText("\u20B9 " + closeJobCardDetail.getMisc_charge());
                                            }
                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getGrand_total())
                                                    && closeJobCardDetail.getGrand_total() != null) {
                                                grandTotalText.setText("\u20B9 " + closeJobCardDetail.getGrand_total());
                                            }

                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getStatus())
                                                    && closeJobCardDetail.getStatus() != null) {
                                                // The status string is used directly as a spinner
                                                // position, so "1" selects the second entry, close.
                                                statusSpinner.setSelection(Integer.parseInt(""+closeJobCardDetail.getStatus()));
                                            }

                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getCustomer_remark())
                                                    && closeJobCardDetail.getCustomer_remark() != null) {
                                                // The customer remark is only displayed from the
                                                // fetch; the post task does not send this field.
                                                customerRemarkField.setText(""+closeJobCardDetail.getCustomer_remark());

                                            }

                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getEtc_remark())
                                                    && closeJobCardDetail.getEtc_remark() != null) {
                                                etcRemarkField.setText(""+closeJobCardDetail.getEtc_remark());
                                            }

                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getNext_jobs())
                                                    && closeJobCardDetail.getNext_jobs() != null) {
                                                nextJobsField.setText(""+closeJobCardDetail.getNext_jobs());
                                            }

                                            // Here the literal text "null" also counts as absent,
                                            // so the label and value are left untouched when the
                                            // server sends it.
                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getWorkshop_bill_no())
                                                    && !"null".equalsIgnoreCase(closeJobCardDetail.getWorkshop_bill_no())
                                                    && closeJobCardDetail.getWorkshop_bill_no() != null) {
                                                workshopBillText.setText(""+closeJobCardDetail.getWorkshop_bill_no());
                                                workshopBillText.setVisibility(View.VISIBLE);
                                                workshopBillLabel.setVisibility(View.VISIBLE);
                                            }
                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getWarranty_claim_no())
                                                    && !"null".equalsIgnoreCase(closeJobCardDetail.getWarranty_claim_no())
                                                    && closeJobCardDetail.getWarranty_claim_no() != null) {
                                                warrantyClaimText.setText(""+closeJobCardDetail.getWarranty_claim_no());
                                                warrantyClaimText.setVisibility(View.VISIBLE);
                                                warrantyClaimLabel.setVisibility(View.VISIBLE);
                                            }
                                            if(!"".equalsIgnoreCase(closeJobCardDetail.getJob_closure_time())
                                                    && !"null".equalsIgnoreCase(closeJobCardDetail.getJob_closure_time())
                                                    && closeJobCardDetail.getJob_closure_time() != null) {

                                                // The server time is read with pattern "yyyy-MM-dd
                                                // HH:mm:ss" and shown as "dd MMM yyyy hh:mm a".
                                                String closureTime = AppUtils.formatDate(closeJobCardDetail.getJob_closure_time(), "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");

                                                // The converted time is shown and the row is
                                                // revealed together with its label.
                                                closureTimeText.setText(closureTime);
                                                closureTimeText.setVisibility(View.VISIBLE);
                                                closureTimeLabel.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }

                                } else {
                                    // A reply that is neither object nor array, such as a plain
                                    // string or the literal null, is reported as a bad request.
                                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    // Covers missing keys, an empty array and bodies that do not parse, all with
                    // the same bad-request toast.
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (response == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                } else {
                    throw new RuntimeException(context.getResources().getString(R.string.throw_exception));
                }
            }
        }
    }
}
