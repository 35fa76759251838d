/*
 * Verifies a phone number with a four-digit one-time code, typed into four one-character fields or
 * filled in from an incoming SMS through a static listener on MySMSBroadcastReceiver. Focus, text
 * and key listeners move the cursor between the fields, and isOtpValid joins their text into the
 * otp field, which VerifyOtpTask then posts in the background. When the reply reports success, the
 * task saves the profile and an encoded customer token to preferences, may start a
 * FirebaseTokenUpdateTask, and opens HomeActivity. Resending is locked by a 60-second countdown,
 * and a successful ResendOtpTask starts that countdown again.
 */
package in.aldabex.servicedealer.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.ApiClient;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.FirebaseTokenUpdateTask;
import in.aldabex.servicedealer.common.helpers.MySMSBroadcastReceiver;
import in.aldabex.servicedealer.common.helpers.OtpReceivedListener;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves as the text, key, focus and click listener for all four code fields and both
 * buttons, so each callback works out its source from the view id or from focusedOtpIndex.
 */
public class VerifyNumberActivity extends AppCompatActivity implements
        View.OnClickListener,
        TextWatcher,
        View.OnFocusChangeListener,
        View.OnKeyListener {

    private String logTag = VerifyNumberActivity.class.getSimpleName();
    private Context context;
    private EditText otpOneEdit, otpTwoEdit, otpThreeEdit, otpFourEdit;
    private TextView countryText, phoneNumberText;
    private ImageView flagImage;
    private Button verifyButton;
    Button resendButton;
    /**
     * Holds 1 to 4 for the code field that last reported a focus change, and 0 until one does.
     * afterTextChanged reads it because the shared TextWatcher is not told which field changed.
     */
    private int focusedOtpIndex;
    /**
     * These start empty, but getStringExtra returns null for an absent extra, so customerId and
     * mobileNumber become null when the launching intent lacks them.
     */
    private String customerId = "", mobileNumber = "", countryId = "", countryIsdCode = "";
    ConstraintLayout parentLayout;
    LoadingDialog loadingDialog;
    TextView autoVerifyingText, messageView;
    ProgressBar progressBar;
    /**
     * Kept so onDestroy can cancel the countdown. Each startResendTimer call overwrites it, and
     * the resend button only becomes clickable again after the previous countdown finishes.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_verify_number);

        // Start listening for a matching SMS message.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                Log.e("SmsRetrieverClient", "OnRecive");
            }
        });

        // Both outcomes are only logged, and typing the code by hand works whether or not the
        // retriever started.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
                Log.e("SmsRetrieverClient", "OnRecive");
            }
        });

        // Kept in a field because the timer callbacks and both AsyncTask subclasses use it after
        // onCreate returns.
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            customerId = intent.getStringExtra("customer_id");
            mobileNumber = intent.getStringExtra("mobile_number");
        }
        parentLayout = findViewById(R.id.parentLayout);
        loadingDialog = new LoadingDialog(context);
        progressBar = findViewById(R.id.progressBar);
        autoVerifyingText = findViewById(R.id.auto_verifying_text);
        messageView = findViewById(R.id.messageView);
        flagImage = findViewById(R.id.nationFlagIcon);
        countryText = findViewById(R.id.countryId);
        phoneNumberText = findViewById(R.id.phoneNumberText);
        verifyButton = findViewById(R.id.verifyButton);
        resendButton = findViewById(R.id.resendOTPButton);

        countryId = AppUtils.getPreference("address_country_id");
        countryIsdCode = AppUtils.getPreference("country_isd_code");

        // binding the four OTP input fields of the activity..
        otpOneEdit = findViewById(R.id.otpNumberOneEditText);
        otpTwoEdit = findViewById(R.id.otpNumberTwoEditText);
        otpThreeEdit = findViewById(R.id.otpNumberThreeEditText);
        otpFourEdit = findViewById(R.id.otpNumberFourEditText);

        // setting text change listener to four EditText views..
        otpOneEdit.addTextChangedListener(this);
        otpTwoEdit.addTextChangedListener(this);
        otpThreeEdit.addTextChangedListener(this);
        otpFourEdit.addTextChangedListener(this);

        // setting on key press listener to four EditText views..
        otpOneEdit.setOnKeyListener(this);
        otpTwoEdit.setOnKeyListener(this);
        otpThreeEdit.setOnKeyListener(this);
        otpFourEdit.setOnKeyListener(this);

        // setting on focus listener to four EditText views..
        otpOneEdit.setOnFocusChangeListener(this);
        otpTwoEdit.setOnFocusChangeListener(this);
        otpThreeEdit.setOnFocusChangeListener(this);
        otpFourEdit.setOnFocusChangeListener(this);

        // setting on click listener to the verify and resend buttons..
        verifyButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        startResendTimer();

        // The lowercased country id becomes the flag image's file name. Both caches are turned off
        // so the image is fetched again on every visit, and the placeholder shows while it loads
        // and if it fails.
        if (!"".equals(countryId)) {
            Picasso.get().load("https://www.service-app.example/pub/media/country_flags/" + countryId.toLowerCase() + ".png" + AppUtils.getUrlSuffix())
                    .placeholder(AppCompatResources.getDrawable(context, R.drawable.placeholder))
                    .error(AppCompatResources.getDrawable(context, R.drawable.placeholder))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(flagImage, null);
        }

        if (!"".equals(countryId)) {
            countryText.setText("(" + countryId + ")");
        }
        // With ISD code "+1" and number "5550100" the label reads "+1 5550100".
        phoneNumberText.setText(countryIsdCode + " " + mobileNumber);

        // The listener is static on the receiver, so it is cleared in onDestroy so that a later
        // SMS does not reach a destroyed screen.
        MySMSBroadcastReceiver.setOtpListener(new OtpReceivedListener() {
            @Override
            public void onOtpReceived(String message) {
                String otp = "";
                // find takes the first run of four digits anywhere in the message. "Your code is
                // 4821." gives "4821", and "123456" gives "1234". A message with no such run
                // leaves otp empty, and nothing is filled in.
                Pattern pattern = Pattern.compile("(\\d{4})");
                Matcher matcher = pattern.matcher(message);

                if (matcher.find()) {
                    otp = matcher.group(1); // 4-digit number
                }

                // assign each value is coming from the sms..
                if (otp.length() == 4) {
                    VerifyNumberActivity.this.otpOneEdit.setText("" + otp.charAt(0));
                    VerifyNumberActivity.this.otpTwoEdit.setText("" + otp.charAt(1));
                    VerifyNumberActivity.this.otpThreeEdit.setText("" + otp.charAt(2));
                    VerifyNumberActivity.this.otpFourEdit.setText("" + otp.charAt(3));

                    // isOtpValid rebuilds the otp field from the four fields just set. Unlike the
                    // verify button, this automatic path starts VerifyOtpTask without checking for
                    // a connection.
                    if (!isOtpValid())
                        Snackbar.make(VerifyNumberActivity.this.parentLayout, getResources().getString(R.string.invalid_otp), Snackbar.LENGTH_SHORT).show();
                    else
                        new VerifyOtpTask().execute();
                }
                AppUtils.logDebug();
                AppUtils.logDebug();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this screen from the static SMS listener so the receiver keeps no reference to
        // it.
        MySMSBroadcastReceiver.setOtpListener(null);
        // The countdown would otherwise keep updating this destroyed screen until it ends.
        if (resendTimer != null) resendTimer.cancel();
        AppUtils.logDebug();
    }

    /**
     * The button is greyed and made unclickable by removing its listener, not by setEnabled. It
     * then counts down for 60 seconds, updating once a second, and onFinish restores the label,
     * the listener and the accent colour.
     */
    private void startResendTimer() {
        resendButton.setBackgroundColor(getResources().getColor(R.color.lighterGray));
        resendButton.setOnClickListener(null);
        try {
            // 60 seconds converts to 60000 milliseconds for the CountDownTimer.
            Long milliseconds = TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS);
            resendTimer = new CountDownTimer(milliseconds, 1000) {
                @Override
                public final void onTick(long millisUntilFinished) {
                    // At 59000 ms left, minutes is 0 and seconds is 59, so the label shows
                    // "00:59". The timer never starts above 60000 ms, so minutes stays 0 here.
                    long minutes = (millisUntilFinished % 3600000L) / 60000L;
                    long seconds = millisUntilFinished % 60000L / 1000L;
                    String timer = String.format("%02d:%02d", minutes, seconds);
                    resendButton.setText(timer);
                }

                @Override
                public final void onFinish() {
                    // The label is read through context, so the button is restored only while that
                    // field is set.
                    if (context != null) {
                        resendButton.setText(context.getResources().getString(R.string.resend_otp_text));
                        resendButton.setOnClickListener(VerifyNumberActivity.this);
                        resendButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    }
                }
            }.start();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, "Timer not working", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // fields holding the OTP keypin entered by the user..
    char[] otpDigits = new char[4];
    String otp = "";

    // checking that the OTP keypin entered is valid or not..
    public final Boolean isOtpValid() {
        otp = otpOneEdit.getText().toString() +
                otpTwoEdit.getText().toString() +
                otpThreeEdit.getText().toString() +
                otpFourEdit.getText().toString();

        return (!otp.trim().isEmpty() && otp.length() == 4);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.otpNumberOneEditText:
                focusedOtpIndex = 1;
                break;

            case R.id.otpNumberTwoEditText:
                focusedOtpIndex = 2;
                // A later field cannot be entered while an earlier one is empty. The requestFocus
                // call fires this method again for the earlier field, which resets focusedOtpIndex
                // to match.
                if (otpOneEdit.getText().length() == 0) {
                    otpOneEdit.requestFocus();
                    break;
                }
                break;

            case R.id.otpNumberThreeEditText:
                focusedOtpIndex = 3;
                if (otpOneEdit.getText().length() == 0) {
                    otpOneEdit.requestFocus();
                    break;
                }else if (otpTwoEdit.getText().length() == 0) {
                    otpTwoEdit.requestFocus();
                    break;
                }
                break;

            // Tapping field four while only field one is filled fails the first check, matches the
            // second, and moves focus to field two.
            case R.id.otpNumberFourEditText:
                focusedOtpIndex = 4;
                if (otpOneEdit.getText().length() == 0) {
                    otpOneEdit.requestFocus();
                    break;
                }else if (otpTwoEdit.getText().length() == 0) {
                    otpTwoEdit.requestFocus();
                    break;
                } else if (otpThreeEdit.getText().length() == 0) {
                    otpThreeEdit.requestFocus();
                    break;
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Editable does not identify its field, so focusedOtpIndex decides which field changed.
        // When that field holds a character, the character is copied into otpDigits and focus
        // moves forward. An emptied field leaves focus where it is.
        switch (focusedOtpIndex) {
            case 1:
                if (!otpOneEdit.getText().toString().isEmpty()) {
                    otpDigits[0] = otpOneEdit.getText().toString().charAt(0);
                    otpTwoEdit.requestFocus();
                }
                break;

            case 2:
                if (!otpTwoEdit.getText().toString().isEmpty()) {
                    otpDigits[1] = otpTwoEdit.getText().toString().charAt(0);
                    otpThreeEdit.requestFocus();
                }
                break;

            case 3:
                if (!otpThreeEdit.getText().toString().isEmpty()) {
                    otpDigits[2] = otpThreeEdit.getText().toString().charAt(0);
                    otpFourEdit.requestFocus();
                }
                break;

            case 4:
                // The last field has no next field, so only its digit is recorded.
                if (!otpFourEdit.getText().toString().isEmpty()) {
                    otpDigits[3] = otpFourEdit.getText().toString().charAt(0);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            AppUtils.logDebug();
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                AppUtils.logDebug();
                switch (view.getId()) {
                    case R.id.otpNumberTwoEditText:
                        if (otpTwoEdit.getText().toString().isEmpty()) otpOneEdit.requestFocus();
                        break;
                    case R.id.otpNumberThreeEditText:
                        if (otpThreeEdit.getText().toString().isEmpty()) otpTwoEdit.requestFocus();
                        break;
                    case R.id.otpNumberFourEditText:
                        if (otpFourEdit.getText().toString().isEmpty()) otpThreeEdit.requestFocus();
                        break;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    // handles clicks on the verify and resend buttons..
    @Override
    public void onClick(View view) {
        // Verify needs a valid code and then a connection. Resend needs only a connection, and its
        // clicks arrive only after the countdown has restored its listener.
        switch (view.getId()) {
            case R.id.verifyButton:
                if (!isOtpValid())
                    Snackbar.make(parentLayout, getResources().getString(R.string.invalid_otp), Snackbar.LENGTH_SHORT).show();
                else {
                    if(AppUtils.isInternetAvailable())
                        new VerifyOtpTask().execute();
                    else
                        Snackbar.make(parentLayout, getResources().getString(R.string.internet_check), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.resendOTPButton:
                if(AppUtils.isInternetAvailable())
                    new ResendOtpTask().execute();
                else
                    Snackbar.make(parentLayout, getResources().getString(R.string.internet_check), Snackbar.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * onPreExecute shows the loading dialog and disables resend, doInBackground posts the code,
     * and onPostExecute dismisses the dialog, re-enables resend and acts on the reply on the UI
     * thread.
     */
    private final class VerifyOtpTask extends AsyncTask {

        private VerifyOtpTask() {
            super();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            String serviceName = "etc-token";
            // The URL's language segment comes from the prefer_language preference. The admin
            // token, read from secure preferences, authorises the call.
            String endPointUrl = "https://www.service-app.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/" + serviceName;
            String adminToken = AppUtils.getSecurePreference("admin_token");
            AppUtils.logDebug();

            AppUtils.logDebug();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile_number", mobileNumber);
                jsonObject.put("customer_id", customerId);
                // The otp field was filled by isOtpValid just before execute, on the UI thread.
                jsonObject.put("otp", otp);
                AppUtils.logDebug();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient client = new ApiClient(VerifyNumberActivity.this);
            return client.sendRequest(endPointUrl, adminToken, "POST", jsonObject);
        }

        @Override
        protected final void onPostExecute(Object result) {
            ApiResponse response = (ApiResponse) result;
            super.onPostExecute(response);
            loadingDialog.dismiss();
            // Resend is re-enabled before any branching, so every reply, including a null one,
            // unlocks it.
            resendButton.setEnabled(true);
            if (response != null) {
                try {
                    // An empty or non-JSON body makes nextValue throw JSONException, which ends in
                    // the bad-request toast below; a 504 or 401 body is not parsed.
                    Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    // The status code is checked before the body. After 504 and 401, a JSON object
                    // body is treated as a message, and a JSON array body carries the result in
                    // its first element.
                    if (response.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (response.statusCode == 401) {
                        // Invalid or expires access token
                        AppUtils.handleUnauthorized(parentLayout, "admin_token", context);
                    } else if (json instanceof JSONObject) {

                        JSONObject tokenObject = new JSONObject(response.body);
                        String message = tokenObject.getString("message");
                        Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT).show();
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {

                        JSONArray tokenArray = new JSONArray(response.body);
                        JSONObject tokenObject = tokenArray.getJSONObject(0);

                        Integer status = tokenObject.optInt("status", 0);
                        String customer_id = tokenObject.optString("customer_id", "");
                        String mobile_number = tokenObject.optString("mobile_number", "");
                        String email = tokenObject.optString("email", "");
                        String token = tokenObject.optString("token", "");
                        String firstname = tokenObject.optString("firstname", "");
                        String lastname = tokenObject.optString("lastname", "");
                        String profile_picture = tokenObject.optString("profile_picture", "");

                        String firebaseAccessToken = null;

                        if (status == 1) {

                            Snackbar.make(parentLayout, token, Snackbar.LENGTH_SHORT).show();

                            // The mobile number is stored only when the reply names a customer.
                            // Names and picture are always stored, as empty strings when absent.
                            if (!"".equals(customer_id))
                                AppUtils.savePreference("customer_mobile_number", mobile_number);

                            AppUtils.savePreference("firstname", firstname);
                            AppUtils.savePreference("lastname", lastname);
                            AppUtils.savePreference("profile_picture", profile_picture);

                            // Store the encoded customer access token for future requests..
                            AppUtils.savePreference("customertoken", AppUtils.encode(token));

                            firebaseAccessToken = AppUtils.getPreference("firebaseAccessToken");
                            // The stored value may be the literal text "null", so that text is
                            // rejected along with empty and null.
                            if (!"".equalsIgnoreCase(firebaseAccessToken) && !"null".equalsIgnoreCase(firebaseAccessToken) && null != firebaseAccessToken) {
                                // Update the Firebase token..
                                new FirebaseTokenUpdateTask(context, firebaseAccessToken).execute();
                            }

                            Intent homeIntent = new Intent(VerifyNumberActivity.this, HomeActivity.class);
                            startActivity(homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            // finish removes this screen so Back from the home screen does not
                            // return to code entry.
                            finish();
                        } else {
                            AppUtils.showMessage(context, "Error: " + "");
                            Snackbar.make(parentLayout, tokenObject.optString("message"), Snackbar.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        AppUtils.showMessage(context, "Error: " + json);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (response != null)
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            loadingDialog.show();
            resendButton.setEnabled(false);
        }
    }

    /**
     * Asks the server to send a new code. On success it restarts the countdown; on any other reply
     * it reports an error.
     */
    private final class ResendOtpTask extends AsyncTask {

        private ResendOtpTask() {
            super();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return requestOtp();
        }

        @Override
        protected final void onPostExecute(Object result) {
            ApiResponse response = (ApiResponse) result;
            super.onPostExecute(response);
            loadingDialog.dismiss();
            if (response != null) {
                try {
                    Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    if (response.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (response.statusCode == 401) {
                        // Invalid or expires access token
                        AppUtils.handleUnauthorized(parentLayout, "admin_token", context);
                    } else if (json instanceof JSONObject) {

                        JSONObject jsonObject = new JSONObject(response.body);
                        String message = jsonObject.getString("message");
                        Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT).show();
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {

                        JSONArray jsonArray = new JSONArray(response.body);
                        JSONObject jsonObj = jsonArray.getJSONObject(0);
                        Integer status = jsonObj.optInt("status", 0);
                        String message = jsonObj.optString("message");
                        // group_id arrives as text and is read as an int for the comparison below;
                        // a missing or non-numeric one reads as 0.
                        int group_id = jsonObj.optInt("group_id");

                        // The reply {"status":1,"group_id":"4"} restarts the countdown, while
                        // group_id "2" or a status of 0 shows the unauthorized-user message and
                        // the server's message.
                        if (status == 1 && 4 == group_id) {
                            startResendTimer();
                        } else {
                            AppUtils.showMessage(context, getResources().getString(R.string.unauthorized_user));
                            Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        AppUtils.showMessage(context, "Error: " + json);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    AppUtils.showMessage(context, "Error: " + e.getMessage());
                }

            } else {
                if (response != null)
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            // Unlike VerifyOtpTask, this task does not disable the resend button, but a successful
            // reply locks it again by restarting the countdown.
            loadingDialog.show();
        }

        /**
         * Posts the mobile number with group_id 4, the same value onPostExecute expects back.
         */
        private ApiResponse requestOtp() {

            String serviceName = "etc-send-otp";
            String endPointUrl = "https://www.service-app.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/" + serviceName;
            String adminToken = AppUtils.getSecurePreference("admin_token");
            AppUtils.logDebug();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile_number", mobileNumber);
                jsonObject.put("group_id", 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // context is this activity, set in onCreate before any task can run.
            ApiClient client = new ApiClient(context);
            return client.sendRequest(endPointUrl, adminToken, "POST", jsonObject);
        }
    }
}
