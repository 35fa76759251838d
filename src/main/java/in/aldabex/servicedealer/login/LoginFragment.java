/*
 * Drives the login screen: it checks the typed username and password, then runs two chained
 * background requests. LoginTokenTask posts the credentials. On a 200 reply that is not a JSON
 * object, it stores the token in preferences and starts CustomerProfileTask. That task reads the
 * token back and fetches the customer record, then either saves the profile and opens HomeActivity
 * or clears the token and shows a toast. Both tasks share the fragment's loading dialog and
 * context field, and each result handler drops its result when the fragment has detached.
 */
package in.aldabex.servicedealer.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.FirebaseTokenUpdateTask;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginFragment extends Fragment implements LoginContract.LoginView {
    private static String TAG = "LoginFragment";
    /**
     * Set in onAttach and nulled in onDetach; both tasks' result handlers test it for null to tell
     * whether the screen still exists before showing any toast.
     */
    private Context context;
    private View rootView;
    private TextInputLayout usernameLayout, passwordLayout;
    private EditText usernameField, passwordField;
    private TextView forgotPasswordView;
    private Button loginButton;
    /**
     * Refilled from the fields on every login click and handed to LoginTokenTask, which keeps its
     * own copies.
     */
    private String username = "";
    private String password = "";
    String deviceId = "";
    /**
     * Built in onCreateView from context, which is already set because onAttach runs before view
     * creation; both tasks show and hide this one dialog.
     */
    private LoadingDialog loadingIndicator;
    LoginHolder holder;

    /**
     * Forces the soft keyboard visible only when focus actually moved to the view; the mode is
     * applied to the whole activity window, not just this field.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        loadingIndicator = new LoadingDialog(context);
        usernameLayout = rootView.findViewById(R.id.usernameContainer);
        passwordLayout = rootView.findViewById(R.id.passwordContainer);
        usernameField = rootView.findViewById(R.id.usernameEditText);
        passwordField = rootView.findViewById(R.id.passwordEditText);
        forgotPasswordView = rootView.findViewById(R.id.forgotPasswordTextView);
        loginButton = rootView.findViewById(R.id.escortsLoginButton);
        deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Adds the reset screen over this one instead of replacing it, and records it on
                // the back stack so Back pops it and shows the login form again.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, new ForgotPasswordFragment())
                        .addToBackStack(ForgotPasswordFragment.class.getSimpleName())
                        .commit();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Checks stop at the first empty field, so at most one error shows per click; the
                // password is only examined once the username passes.
                boolean valid = false;
                // The stored value keeps surrounding spaces, because trim is used only for the
                // emptiness test, so "  bob " is sent exactly as typed.
                username = usernameField.getText().toString();
                if (usernameField.getText().toString().trim().isEmpty()) {
                    usernameLayout.setError(getString(R.string.username));
                    requestFocusWithKeyboard(usernameField);
                    valid = false;
                } else {
                    usernameLayout.setErrorEnabled(false);
                    valid = true;
                }
                if (valid) {
                    password = passwordField.getText().toString();
                    if (passwordField.getText().toString().trim().isEmpty()) {
                        passwordLayout.setError(getString(R.string.passwords));
                        requestFocusWithKeyboard(passwordField);
                        valid = false;
                    } else {
                        passwordLayout.setErrorEnabled(false);
                        valid = true;
                    }
                    if (valid) {
                        // When offline no task starts, so the loading dialog never appears and
                        // only the message is shown.
                        if (AppUtils.isInternetAvailable()) {
                            new LoginTokenTask(username, password).execute();
                        } else {
                            AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Shows the loading indicator before the request. If a 200 reply is not an error object, it
     * stores the token and hands off to CustomerProfileTask, which shows the indicator again.
     */
    private final class LoginTokenTask extends AsyncTask<Void, Void, ApiResponse> {
        private String username, password;

        public LoginTokenTask(String username, String password) {
            super();
            this.username = username;
            this.password = password;
        }

        /**
         * Runs on the worker thread; network and JSON failures are folded into an ApiResponse
         * status code and body, which onPostExecute then branches on, instead of escaping as
         * exceptions.
         */
        private ApiResponse requestToken() {
            HttpURLConnection connection = null;
            ApiResponse response;
            try {
                response = new ApiResponse();
                JSONObject jsonObject = new JSONObject();
                InputStream stream;
                String params;
                // The stored language preference is spliced into the path as its own segment, so
                // the endpoint differs per language.
                String url = "https://api.dealer.example/rest/" + AppUtils.getStringPreference("prefer_language") + "/V1/integration/customer/token";
                AppUtils.logDebug();
                String method = "POST";
                String contentType = "application/json; charset=UTF-8";
                try {
                    jsonObject.put("username", this.username);
                    jsonObject.put("password", this.password);
                    StringBuilder requestLog = new StringBuilder();
                    requestLog.append("RequestJson: ").append(jsonObject.toString());
                    AppUtils.logDebug();
                    params = AppUtils.toRequestBody(jsonObject);
                    // No token argument is passed because this request is the one that obtains the
                    // token; the JSON text is sent as the request body.
                    connection = (HttpURLConnection) AppUtils.openConnection(method, url, null, contentType, params);
                    response.statusCode = connection.getResponseCode();
                    // Non-200 replies are read from the error stream, so a server error object
                    // still reaches onPostExecute as the body and can be shown to the user.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        stream = connection.getInputStream();
                    else
                        stream = connection.getErrorStream();
                    response.body = AppUtils.readStream(stream);
                } catch (SocketTimeoutException | ConnectTimeoutException exception) {
                    exception.printStackTrace();
                    response.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                    response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
                    return response;
                } catch (IOException | JSONException exception) {
                    exception.printStackTrace();
                    response.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                    // String.valueOf turns a null exception message into the text "null", so the
                    // body is never null on this path.
                    response.body = String.valueOf(exception.getMessage());
                }
                return response;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected final ApiResponse doInBackground(Void... params) {
            return requestToken();
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // request.
            loadingIndicator.showLoading();
        }

        @Override
        protected final void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // Hidden before the context check, so the dialog is dismissed even when the fragment
            // has already detached.
            loadingIndicator.hideLoading();
            if (context == null) {
                // The screen is gone; nothing to show.
                return;
            }
            if (response != null) {
                // An empty or malformed body makes nextValue throw; the catch below then falls
                // through to the generic bad-request toast after the block.
                try {
                    // A 504 is not parsed, so it gets the timeout toast whatever its body holds.
                    Object json = response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A JSON object here is an error reply; the token itself is not an object
                    if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(response.body);
                        // getString throws when the error object has no message field, which also
                        // ends in the bad-request toast at the bottom.
                        String message = obj.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if (response.statusCode == HttpURLConnection.HTTP_OK) {
                        // Only a 200 reply carries the token. The stored token may keep its JSON
                        // quotes; the profile request strips double quotes before using it.
                        AppUtils.saveStringPreference("customertoken", AppUtils.parseToken(response.body));
                        // Started only after the token is saved, because the profile task reads it
                        // back from preferences on its worker thread.
                        new CustomerProfileTask().execute();
                    } else {
                        // A failed request or an error page that is no JSON object stores nothing.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } else if (response != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            // Reached only after a JSONException; for example, a 200 reply with an empty body
            // fails in nextValue and lands here without storing any token.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the signed-in customer's record using the token saved by LoginTokenTask; its result
     * handler decides whether the login sticks and clears the token when it rejects it.
     */
    private final class CustomerProfileTask extends AsyncTask<Void, Void, ApiResponse> {
        private ApiResponse fetchCustomerProfile() {
            HttpURLConnection connection = null;
            ApiResponse response;
            try {
                String customerToken = AppUtils.getStringPreference("customertoken");
                String url = "https://api.dealer.example/rest/" + AppUtils.getStringPreference("prefer_language") + "/V1/customers/me";
                response = new ApiResponse();
                InputStream stream;
                // Strips every double quote, so a stored value of "abc123" with its JSON quotes
                // becomes abc123 before it is sent.
                String token = customerToken.replaceAll("\"", "");
                AppUtils.logDebug();
                AppUtils.logDebug();
                try {
                    connection = (HttpURLConnection) AppUtils.openConnection("GET", url, token, "application/json; charset=UTF-8", null);
                    response.statusCode = connection.getResponseCode();
                    stream = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
                    response.body = AppUtils.readStream(stream);
                } catch (SocketTimeoutException | ConnectTimeoutException exception) {
                    exception.printStackTrace();
                    response.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                    response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    response.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                    response.body = String.valueOf(exception.getMessage());
                }
                return response;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected final ApiResponse doInBackground(Void... params) {
            return fetchCustomerProfile();
        }

        @Override
        protected final void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            // Hides the dialog this task's onPreExecute showed again after LoginTokenTask had
            // hidden it.
            loadingIndicator.hideLoading();
            if (context == null) {
                // The screen is gone; nothing to show.
                return;
            }
            if (response != null) {
                try {
                    // As in the token task, a 504 is not parsed and gets the timeout toast.
                    Object json = response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (response.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        // The token is also cleared on the rejection paths below, so a failed
                        // profile check does not leave a token stored.
                        AppUtils.saveStringPreference("customertoken", "");
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(response.body);
                        // optString and optInt return "" and 0 for missing fields instead of
                        // throwing, so a normal profile without a message field goes on to the id
                        // check.
                        String message = obj.optString("message");
                        int customerId = obj.optInt("id");

                        if (!"".equalsIgnoreCase(message) && message != null) {
                            AppUtils.saveStringPreference("customertoken", "");
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            AppUtils.logDebug();
                        } else {
                            // When there is no message and the id is 0 or missing, nothing is
                            // shown and the stored token is left as it is.
                            if (customerId > 0) {
                                int group = obj.optInt("group_id");
                                // Only customer group 4 is allowed into the app
                                if (group == 4) {
                                    Toast.makeText(context, context.getString(R.string.log_in_success), Toast.LENGTH_LONG).show();
                                    String firstName = obj.optString("firstname"),
                                            lastName = obj.optString("lastname"),
                                            email = obj.optString("email");
                                    AppUtils.saveStringPreference("firstname", firstName);
                                    AppUtils.saveStringPreference("lastname", lastName);
                                    AppUtils.saveStringPreference("emailid", email);
                                    AppUtils.saveIntPreference("groupid", group);
                                    AppUtils.saveIntPreference("cust_id", customerId);

                                    // The push-token update is skipped when the flag is already
                                    // set, and also when the stored token is empty, the text
                                    // "null" or absent.
                                    if (!AppUtils.getBooleanPreference("is_firebase_token_updated")) {
                                        String firebaseAccessToken = AppUtils.getStringPreference("firebaseAccessToken");
                                        if (!"".equalsIgnoreCase(firebaseAccessToken) && !"null".equalsIgnoreCase(firebaseAccessToken) && firebaseAccessToken != null) {
                                            new FirebaseTokenUpdateTask(context, firebaseAccessToken).execute();
                                        }
                                    }

                                    Intent intent = new Intent(context, HomeActivity.class);
                                    // The activity is started from the application object, which
                                    // is not an Activity, and Android requires
                                    // FLAG_ACTIVITY_NEW_TASK for that.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    EscortDealerApplication.getInstance().startActivity(intent);
                                    // Finishing the host activity removes the login screen, so
                                    // Back from the home screen does not return here.
                                    getActivity().finish();
                                } else {
                                    AppUtils.saveStringPreference("customertoken", "");
                                    Toast.makeText(context, context.getString(R.string.unauthorize_access), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        AppUtils.saveStringPreference("customertoken", "");
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (JSONException exception) {
                    // A profile body that fails to parse clears the token, then falls through to
                    // the bad-request toast after the block.
                    AppUtils.saveStringPreference("customertoken", "");
                    exception.printStackTrace();
                }
            } else if (response != null) {
                AppUtils.saveStringPreference("customertoken", "");
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            } else {
                AppUtils.saveStringPreference("customertoken", "");
            }
            // Reached after a JSONException or a null response, both of which have already cleared
            // the token.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }

        @Override
        protected final void onPreExecute() {
            // Shows the dialog again because LoginTokenTask hid it just before starting this task.
            loadingIndicator.showLoading();
        }
    }

}
