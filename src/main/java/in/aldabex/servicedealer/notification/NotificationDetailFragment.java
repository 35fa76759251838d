/*
 * Shows one notification's title, date and body, fetched by id from a REST endpoint. newInstance
 * stores the id and heading as arguments. onCreateView reads them back and finds the views, and
 * onViewCreated shows the heading at once and starts DetailLoadTask when the network is up. The
 * task makes a GET request on a background thread and folds timeouts and IO failures into an
 * ApiResponse with set codes. onPostExecute then runs on the main thread and chooses between a
 * timeout toast, unauthorised handling, a server message, or binding the first array element.
 * context is set in onAttach and cleared in onDetach, and the task uses it to tell whether the
 * screen still exists.
 */
package in.aldabex.servicedealer.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.DateFormatter;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationDetailFragment extends Fragment {

    private static final String TAG = "c";
    private View rootView;
    private LoadingDialog loadingWidget;
    private Context context;

    private DrawerLayout drawerLayout;

    TextView titleView, dateView, descriptionView;
    /**
     * Both stay empty when no arguments were given. An empty id is still appended to the request
     * path.
     */
    String notificationId = "", notificationHeading = "";

    /**
     * Values go through an argument Bundle because arguments survive fragment recreation, while
     * plain constructor fields do not.
     */
    public static NotificationDetailFragment newInstance(String notificationId, String notificationHeading) {

        Bundle args = new Bundle();
        args.putString("notificationId", notificationId);
        args.putString("notificationHeading", notificationHeading);

        NotificationDetailFragment fragment = new NotificationDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_detail, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            notificationId = bundle.getString("notificationId", "");
            notificationHeading = bundle.getString("notificationHeading", "");
        }

        // Snackbars and the unauthorised handler are anchored to the host activity's drawer
        // layout. If the host has no R.id.drawerLayout, this field is null.
        this.drawerLayout = this.getActivity().findViewById(R.id.drawerLayout);
        this.loadingWidget = new LoadingDialog(this.getActivity());

        titleView = rootView.findViewById(R.id.notificationTitle);
        dateView = rootView.findViewById(R.id.notificationDateTextView);
        descriptionView = rootView.findViewById(R.id.notificationDescriptionTextView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The heading passed from the list shows at once, so the title is not blank during
        // loading. A loaded title may replace it later.
        if(!"".equalsIgnoreCase(notificationHeading) && notificationHeading != null){
            titleView.setText(""+notificationHeading);
        }

        // With no network, no request is made and no message is shown; the screen keeps only the
        // heading.
        if(AppUtils.isNetworkAvailable()) {
            new DetailLoadTask().execute();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Started once each time the view is created. Its result arrives on the main thread, where
     * context decides whether the views may still be touched.
     */
    private final class DetailLoadTask extends AsyncTask<Void, Void, ApiResponse> {

        @Override
        protected ApiResponse doInBackground(Void... params) {

            // The saved language preference becomes the store segment of the path, placed between
            // "rest" and "V1".
            String storeCode = AppUtils.getPreference("prefer_language");

            String urlString = "https://shop.example/rest/" + storeCode + "/V1/notification/detail/" + notificationId;
            // The stored customer token is handed to openConnection together with the method and
            // content type.
            String authToken = AppUtils.getToken("customertoken");
            String method = "GET";
            String contentType = "application/json; charset=UTF-8";

            AppUtils.logDebug();
            AppUtils.logDebug();

            ApiResponse apiResponse = new ApiResponse();
            InputStream inputStream;
            HttpURLConnection urlConnection = null;

            try {
                urlConnection = (HttpURLConnection) AppUtils.openConnection(method, urlString, authToken, contentType, null);
                // The code is stored first, so onPostExecute can branch on it whatever the body
                // holds.
                apiResponse.responseCode = urlConnection.getResponseCode();
                // Non-200 bodies are read from the error stream, so server messages still reach
                // onPostExecute.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    apiResponse.response = AppUtils.readStream(inputStream);
                } else {
                    inputStream = urlConnection.getErrorStream();
                    apiResponse.response = AppUtils.readStream(inputStream);
                }

            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                // 504 marks a timeout. The body then holds localized text, not JSON, and
                // onPostExecute skips parsing it.
                apiResponse.responseCode = 504;
                apiResponse.response = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (final IOException e) {
                e.printStackTrace();
                // Other IO failures become code 400, with the exception message (or "null") as the
                // body. Tokenizing that text gives neither an object nor an array, or throws, so
                // either way it ends at the generic bad-request toast.
                apiResponse.responseCode = 400;
                apiResponse.response = String.valueOf(e.getMessage());
            } finally {
                // Runs on every path, exceptions included, so the connection is always released.
                if (urlConnection != null) urlConnection.disconnect();
            }

            return apiResponse;
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            // The loader is hidden before the context check, so it goes away even when the result
            // is dropped.
            loadingWidget.hideLoading();
            if (context == null) {
                // The screen is gone: nothing to show.
                return;
            }
            if (!(apiResponse != null)) {
                if (apiResponse != null)
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                return;
            }

            // Codes 401 and 504 skip tokenizing. For any other code, nextValue yields a
            // JSONObject, a JSONArray or some other value, and that type picks the branch below.
            try {
                // Extract JSON data to the App form the JSON response...
                Object json = apiResponse.responseCode == 401 || apiResponse.responseCode == 504 ? null : new JSONTokener(apiResponse.response).nextValue();

                apiResponse.responseCode.toString();
                AppUtils.logDebug();
                apiResponse.response.toString();
                AppUtils.logDebug();
                String.valueOf(json);
                AppUtils.logDebug();
                // 504 and 401 bodies are not parsed, and those codes are checked before the body
                // shape, so they never bind content.
                if (apiResponse.responseCode == 504) {
                    Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    return;
                }

                if (apiResponse.responseCode == 401) {
                    AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    return;
                }

                // An object body is treated as a server message: its "message" shows as both a
                // snackbar and a toast. A missing key throws JSONException, which ends at the
                // generic toast.
                if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(apiResponse.response);
                    String message = jsonObject.getString("message");
                    Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    AppUtils.logDebug();
                    return;
                }

                if (json instanceof JSONArray) {
                    // The body is parsed again in full and only element 0 is used. An empty array
                    // throws JSONException, which ends at the generic toast.
                    JSONArray jsonArray = new JSONArray(apiResponse.response);
                    JSONObject notificationDetail = jsonArray.getJSONObject(0);

                    // A null mapping result shows the bad-request text in the body area and also
                    // as a toast.
                    NotificationDetailModel detailModel = JsonParser.fromJson(notificationDetail.toString(), NotificationDetailModel.class);

                    if (detailModel != null) {

                        if (detailModel.getDetail() != null) {

                            // A missing title keeps the heading shown; neither shows the word "null".
                            if (detailModel.getDetail().getTitle() != null) titleView.setText(""+detailModel.getDetail().getTitle());
                            if (detailModel.getDetail().getBody() != null) descriptionView.setText(""+detailModel.getDetail().getBody());
                            // Uses the same empty / "null" guard as the list rows before
                            // converting created_at.
                            if (!"".equalsIgnoreCase(detailModel.getDetail().getCreated_at()) && !"null".equalsIgnoreCase(detailModel.getDetail().getCreated_at()) && detailModel.getDetail().getCreated_at() != null) {
                                Long timeStamp = AppUtils.getTimestamp("" + detailModel.getDetail().getCreated_at());
                                String time = DateFormatter.formatDate(context, timeStamp);
                                if (!"null".equalsIgnoreCase(time) && time != null) dateView.setText(time);
                            }
                        }
                    } else {
                        descriptionView.setText(context.getResources().getString(R.string.bad_request_error));
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Every array body returns here, even when detail is null and nothing gets
                    // bound.
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached after a JSONException, or when the body is neither an object nor an array,
            // such as a bare string or number.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loader is visible for the
            // whole request.
            loadingWidget.showLoading();
        }
    }

}
