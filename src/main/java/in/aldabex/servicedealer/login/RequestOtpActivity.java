/*
 * Collects a mobile number, asks the server to send an OTP for it, and opens VerifyNumberActivity
 * when the server confirms the number. onCreate fills the country flag, name and dial code from
 * stored preferences, then wires the button that validates the input, stores it in mobileNumber
 * and starts SendOtpTask. The task shows a loading dialog, posts the number from a background
 * thread via ApiClient, then on the UI thread routes on the HTTP status and the JSON shape of the
 * body. A logout broadcast registered in onCreate closes the screen, and onDestroy unregisters it.
 */
package in.aldabex.servicedealer.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.ApiClient;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.ConfigLoadTask;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestOtpActivity extends AppCompatActivity {

    private static String logTag = "RequestOtpActivity";
    ConstraintLayout rootLayout;
    EditText phoneNumberInput;
    LoadingDialog loadingIndicator;
    /**
     * Written on the UI thread before SendOtpTask starts, then read by sendOtpRequest in the
     * background and again in onPostExecute, so it always holds the number that was validated for
     * the current request.
     */
    String mobileNumber = "";
    private Context context;
    private Button requestOtpButton;
    private String countryCode = "";
    private String dialCode = "";
    TextView countryNameView;
    TextView countryCodeView;
    ImageView flagView;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_request_otp);
        this.context = this;

        rootLayout = findViewById(R.id.parentLayout);
        loadingIndicator = new LoadingDialog(this.context);
        requestOtpButton = findViewById(R.id.requestOtpButton);
        phoneNumberInput = findViewById(R.id.phoneNumbereditText);
        flagView = findViewById(R.id.phoneIcon);
        countryNameView = findViewById(R.id.countryId);
        countryCodeView = findViewById(R.id.codeTextView);
        countryCode = AppUtils.getPreference("address_country_id");
        dialCode = AppUtils.getPreference("country_isd_code");

        // An empty preference is treated as unset, which leaves the layout's default flag, name
        // and code in place.
        if(!"".equals(countryCode)) {
            // Both caches are bypassed, so the flag is fetched fresh every time; the placeholder
            // shows while it loads and again if the download fails.
            Picasso.get().load("https://www.dealerapp.example/pub/media/country_flags/" + countryCode.toLowerCase() + ".png" + AppUtils.getUrlSuffix())
                    .placeholder(AppCompatResources.getDrawable(context, R.drawable.placeholder))
                    .error(AppCompatResources.getDrawable(context, R.drawable.placeholder))
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(flagView, null);
        }

        if(!"".equals(countryCode)) {
            countryNameView.setText("(" + countryCode + ")");
        }

        if(!"".equals(dialCode)) {
            countryCodeView.setText(dialCode + "");
        }

        requestOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (phoneNumberInput.getText().toString().trim().equals("")) {
                    phoneNumberInput.setError(getResources().getString(R.string.enter_your_number));
                    phoneNumberInput.requestFocus();

                    return;
                }

                // The length is checked after trimming, so "  123456789 " trims to 9 characters
                // and is rejected; spaces inside the number still count toward the 10.
                if (phoneNumberInput.getText().toString().trim().length() < 10) {
                    phoneNumberInput.setError(getResources().getString(R.string.invalid_mobile_number));
                    phoneNumberInput.requestFocus();
                    return;
                }

                mobileNumber = phoneNumberInput.getText().toString().trim();
                // Stored under customer_mobile_number before the request is sent; after a
                // successful reply it is stored again under mobileNo.
                AppUtils.savePreference("customer_mobile_number", "" + mobileNumber);

                new SendOtpTask().execute();
            }
        });

        // Config is loaded only when a network is available; otherwise the user just gets the
        // connectivity message.
        if (AppUtils.isNetworkAvailable())
            new ConfigLoadTask(this).execute();
        else
            AppUtils.showMessage(this, getResources().getString(R.string.internet_check));

        //Listen for logout intent
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        // Any broadcast with this action finishes the activity, so a logout elsewhere closes this
        // screen.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(receiver);
    }

    // Requests an OTP for the entered mobile number
    final class SendOtpTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Paired with hideProgress at the start of onPostExecute, which runs before any branch
            // or early return, so the dialog closes on every outcome.
            loadingIndicator.showProgress();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendOtpRequest();
        }

        @Override
        protected void onPostExecute(Object result) {
            ApiResponse responseData = (ApiResponse) result;
            super.onPostExecute(responseData);
            loadingIndicator.hideProgress();

            if (responseData != null) {
                JSONObject obj = null;
                try {
                    // Tokenized only to tell an object from an array; each branch parses the body
                    // again. A 504 or 401 is not tokenized, so its body may be empty or no JSON.
                    Object json = responseData.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseData.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null : new JSONTokener(responseData.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    // A gateway timeout is handled first and returns early, so none of the JSON
                    // branches below run for it.
                    if(responseData.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }

                    //check admin token is expired or not
                    if (responseData.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        //expire token
                        AppUtils.expireToken(rootLayout,"admin_token", context);

                    } else if (json instanceof JSONObject) {

                        // getString throws if the object has no message key; the catch below then
                        // shows the bad-request toast instead of a snackbar.
                        JSONObject messageObject = new JSONObject(responseData.body);
                        String message = messageObject.getString("message");
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray arr = new JSONArray(responseData.body);
                        // Only the first element is read; an empty array throws JSONException,
                        // which falls to the catch block.
                        obj = arr.getJSONObject(0);

                        // A missing status reads as 0 and is treated as a failure.
                        Integer status = obj.optInt("status",0);
                        String message = obj.optString("message");
                        // A missing or non-numeric group_id reads as 0 and falls to the failure
                        // branch too.
                        int groupId = obj.optInt("group_id");

                        // Both checks must hold: for example, status 1 with group_id 3 still goes
                        // to the failure branch.
                        if(status == 1 && 4 == groupId) {
                            // mobile number is registered in group 4
                            String custId = obj.optString("customer_id");
                            AppUtils.savePreference("mobileNo", mobileNumber);
                            //create an Intent
                            Intent nextIntent = new Intent(RequestOtpActivity.this, VerifyNumberActivity.class);
                            // The customer id and number are handed to VerifyNumberActivity as
                            // extras keyed customer_id and mobile_number.
                            nextIntent.putExtra("customer_id", custId);
                            nextIntent.putExtra("mobile_number", mobileNumber);
                            //start the activity
                            startActivity(nextIntent);
                            // show the server message
                            AppUtils.showMessage(context, message);
                            AppUtils.logDebug();
                        }else {
                            // request failed or mobile number is other than group 4
                            AppUtils.showMessage(context, getResources().getString(R.string.unauthorized_user));
                            // On failure the user sees the generic localized message and also the
                            // server's own message in a snackbar.
                            Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // Reached when the body parses to something other than an object or array,
                        // such as a bare string or number; the parsed value is shown after "Error:
                        // ".
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        AppUtils.showMessage(context, "Error: " + json);
                    }
                } catch (JSONException e) {
                    // Any JSON problem in the branches above ends here with the bad-request toast
                    // plus the exception text.
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    AppUtils.showMessage(context, "Error: " + e.getMessage());
                }
            } else {
                // Reached when the request produced no ApiResponse at all, which is reported as a
                // bad request.
                if (responseData == null)
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                else
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
        }

        private ApiResponse sendOtpRequest() {
            String preferLanguage = AppUtils.getPreference("prefer_language");
            // The stored preferred language becomes a path segment ahead of V1, and the method
            // name is appended after the trailing slash.
            String baseUrl = "https://www.dealerapp.example/rest/" + preferLanguage + "/V1/";
            String authToken = AppUtils.getToken("admin_token");
            AppUtils.logDebug();

            String method = "etc-send-otp";
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(baseUrl);
            urlBuilder.append(method);

            // create POST json data to pass
            JSONObject postDataParams = new JSONObject();

            try {
                // Build JSON params for the OTP request
                postDataParams.put("mobile_number", mobileNumber);
                // Sends group 4, the same group that onPostExecute requires in the reply before it
                // moves on to verification.
                postDataParams.put("group_id", 4);

            } catch (JSONException e) {
                // The exception is only logged, and the request is still sent with whatever fields
                // were added before it.
                e.printStackTrace();
            }

            // Make call to the server
            ApiClient client = new ApiClient(RequestOtpActivity.this);
            // Runs on the background thread; the ApiResponse it returns, or null, becomes the
            // result passed to onPostExecute.
            return client.sendRequest(urlBuilder.toString(), authToken, "POST", postDataParams);
        }
    }
}
