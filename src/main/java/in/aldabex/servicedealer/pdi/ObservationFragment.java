/*
 * Shows one editable row per observation for a service request, lets the user add or delete rows,
 * and on proceed checks the rows, turns them into a JSON array and posts it. The arguments read in
 * onCreateView (service id, saved observations, view-only flag) decide in onViewCreated which rows
 * are built and whether the page controls are hidden. The click handler reads the rows straight
 * from the child views of parentLayout and fills the shared observations field. Only then does it
 * start SubmitPdiTask, which reads that field and the checkbox while building the request. The
 * task's result either moves the pager on through PdiContainer or shows a message.
 */
package in.aldabex.servicedealer.pdi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click listener for its own add, previous and proceed buttons; each row's delete
 * button gets a separate anonymous listener.
 */
public final class ObservationFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the "isViewPdi" argument; when true, rows are built disabled and without delete
     * buttons.
     */
    Boolean viewOnly = false;
    LoadingDialog loadingDialog;
    private Context context;
    private View rootView;
    private ImageView addRowButton;
    private ImageView prevButton;
    private Button proceedButton;
    private TextView backTextView;
    private TextView addObservationTextView;
    /**
     * Sent as "srid" in the request; stays empty when the fragment has no arguments.
     */
    private String serviceId = "";
    DrawerLayout drawerLayout;
    private AppCompatCheckBox checkBox;
    private LinearLayout parentLayout;
    private static final String TAG = ObservationFragment.class.getSimpleName();
    /**
     * Replaced wholesale by the "observations" argument in onCreateView, so after that it can be
     * null even though it starts as an empty list.
     */
    private ArrayList<ObservationModel> observationList = new ArrayList<>();
    /**
     * Rebuilt from the rows on each proceed click and read by SubmitPdiTask in the background, so
     * it must be complete before the task is executed.
     */
    JSONArray observations = new JSONArray();

    /**
     * The bundle becomes the fragment's arguments unchanged; the keys read later are "serviceId",
     * "observations" and "isViewPdi".
     */
    public static ObservationFragment newInstance(Bundle instanceState) {
        final ObservationFragment observationFragment = new ObservationFragment();
        observationFragment.setArguments(instanceState);
        return observationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation and argument reading happen here; all view lookups wait for
        // onViewCreated, which searches rootView rather than its own view parameter.
        rootView = inflater.inflate(R.layout.fragment_observation_new, container, false);
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            serviceId = mArgs.getString("serviceId", "");
            // If the bundle has no "observations" entry this yields null, which onViewCreated
            // handles by building nothing.
            observationList = mArgs.getParcelableArrayList("observations");
            viewOnly = mArgs.getBoolean("isViewPdi", false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Kept for string and resource lookups in onClick and in SubmitPdiTask's callbacks.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The drawer layout belongs to the host activity; SubmitPdiTask uses it as the snackbar
        // anchor and for session-expired handling.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);

        LayoutInflater inflater;
        loadingDialog = new LoadingDialog(getActivity());
        checkBox = rootView.findViewById(R.id.chkbox);

        parentLayout = rootView.findViewById(R.id.parent_linear_layout);
        addRowButton = rootView.findViewById(R.id.addObservationRowButton);
        prevButton = rootView.findViewById(R.id.prevImageViewButton);
        proceedButton = rootView.findViewById(R.id.buttonProceed);
        backTextView = rootView.findViewById(R.id.backTextView);
        addObservationTextView = rootView.findViewById(R.id.addObservationTextView);
        addRowButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        // A null list gives no rows. An empty list gives one blank row to fill in, unless the page
        // is view-only. Otherwise there is one row per saved observation.
        if (this.observationList != null) {
            // Example: with viewOnly true and an empty list the loop below runs zero times, so no
            // rows appear, yet the controls are still hidden afterwards.
            if (observationList.size() > 0 || viewOnly) {
                for (int i = 0, len = observationList.size(); i < len; i++) {
                    int idObservation = observationList.get(i).getId();
                    String labelObservation = observationList.get(i).getObserve();
                    String valueObservation = observationList.get(i).getAction();

                    inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // onClick later looks for this row's EditTexts among the row's direct
                    // children, so they must stay direct children in the row layout.
                    @SuppressLint("InflateParams") View linearLayout = inflater.inflate(R.layout.observation_row, null);
                    // Gives each row its own generated id, since every row comes from the same
                    // layout resource.
                    linearLayout.setId(View.generateViewId());
                    EditText idObserve = linearLayout.findViewById(R.id.observationId);
                    // The numeric id is kept in the row as text and read back as the "id" value on
                    // submit.
                    idObserve.setText(String.valueOf(idObservation));
                    EditText label = linearLayout.findViewById(R.id.observationLabel);
                    label.setText(labelObservation);
                    EditText value = linearLayout.findViewById(R.id.observationValue);
                    value.setText(valueObservation);
                    ImageView delete = linearLayout.findViewById(R.id.delete_button);
                    // Removes the delete button's parent, taken to be the row, from its container;
                    // this relies on the button being a direct child of the row.
                    delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            View parent = (View) view.getParent();
                            ViewGroup container = (ViewGroup) parent.getParent();
                            container.removeView(parent);
                            container.invalidate();
                        }
                    });

                    // Appending at getChildCount() keeps rows in saved order, which is also the
                    // order of the submitted array.
                    parentLayout.addView(linearLayout, parentLayout.getChildCount());

                    if(viewOnly){
                        // Fields are disabled only after the row is added; values are already set,
                        // so view-only rows still show the saved text.
                        idObserve.setEnabled(false);
                        label.setEnabled(false);
                        value.setEnabled(false);
                        delete.setVisibility(View.GONE);
                    }
                }

                // In view-only mode the page controls are hidden, whether or not observations
                // were saved.
                if(viewOnly){
                    proceedButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    backTextView.setVisibility(View.GONE);
                    addRowButton.setVisibility(View.GONE);
                    addObservationTextView.setVisibility(View.GONE);
                }

            } else {
                // Blank starter row, the same as the one the add button creates.
                inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View linearLayout = inflater.inflate(R.layout.observation_row, null);
                linearLayout.setId(View.generateViewId());
                EditText idObserve = linearLayout.findViewById(R.id.observationId);
                // A blank id is sent as "0" on submit, because empty fields are replaced by "0"
                // when the JSON is built.
                idObserve.setText("");

                linearLayout.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        View parent = (View) view.getParent();
                        ViewGroup container = (ViewGroup) parent.getParent();
                        container.removeView(parent);
                        container.invalidate();
                    }
                });

                parentLayout.addView(linearLayout, parentLayout.getChildCount());
            }
        }

    }

    @Override
    public void onClick(View view) {
        LayoutInflater inflater;
        switch (view.getId()) {
            // The new row goes after any existing rows, so saved observations keep their positions
            // in the submitted array.
            case R.id.addObservationRowButton:
                inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View linearLayout = inflater.inflate(R.layout.observation_row, null);
                linearLayout.setId(View.generateViewId());
                EditText idObserve = linearLayout.findViewById(R.id.observationId);
                idObserve.setText("");

                linearLayout.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        View parent = (View) view.getParent();
                        ViewGroup container = (ViewGroup) parent.getParent();
                        container.removeView(parent);
                        container.invalidate();
                    }
                });

                parentLayout.addView(linearLayout, parentLayout.getChildCount());
                break;
            case R.id.prevImageViewButton:
                PdiContainer.showPreviousPage();
                break;
            case R.id.buttonProceed:
                // allFilled and emptyLine are decided in one pass and reported afterwards, so
                // every empty field gets its error mark before any toast.
                boolean allFilled = true;
                boolean emptyLine = false;
                // Without a connection nothing is validated or built; only the connection message
                // is shown.
                if (AppUtils.isInternetAvailable()) {
                    int itemCount = parentLayout.getChildCount();
                    // Deleting every row leaves no children; this case is reported before the
                    // field check, which then has nothing to inspect.
                    if (itemCount <= 0) {
                        emptyLine = true;
                    }
                    for (int i = 0; i < itemCount; i++) {
                        View row = parentLayout.getChildAt(i);
                        // Every ViewGroup child is cast to LinearLayout, so each row root must be
                        // a LinearLayout.
                        if (row instanceof ViewGroup) {
                            LinearLayout rowLayout = (LinearLayout) row;
                            int count = rowLayout.getChildCount();
                            for (int j = 0; j < count ; j++) {
                                View field = rowLayout.getChildAt(j);
                                if (field instanceof EditText) {
                                    EditText editText = (EditText) field;
                                    // The id field may stay blank for new rows, so only label and
                                    // value are required; each empty required field is marked, not
                                    // just the first.
                                    if ("".equals(editText.getText().toString()) &&
                                        editText.getId() != R.id.observationId) {
                                        editText.setError(context.getString(R.string.observation_error));
                                        allFilled = false;
                                    }
                                }
                            }
                        }
                    }

                    // An empty list wins over missing fields; both cases return before any JSON is
                    // built or any request is sent.
                    if (emptyLine) {
                        Toast.makeText(getContext(), context.getString(R.string.no_observation_data_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!allFilled) {
                        Toast.makeText(getContext(), context.getString(R.string.observation_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ViewGroup layout = parentLayout;
                    // Started afresh so rows deleted since an earlier proceed are not carried
                    // over.
                    observations = new JSONArray();
                    int childCount = layout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        try {
                            View row = layout.getChildAt(i);
                            if (row instanceof ViewGroup) {
                                LinearLayout rowLayout = (LinearLayout) row;
                                int count = rowLayout.getChildCount();
                                JSONObject temp = new JSONObject();
                                for (int j = 0; j < count ; j++) {
                                    View field = rowLayout.getChildAt(j);
                                    if (field instanceof EditText) {
                                        EditText editText = (EditText) field;
                                        // An EditText with any other id keeps the empty key and is
                                        // left out of the row object.
                                        String key = "";
                                        if(editText.getId() == R.id.observationId) {
                                            key = "id";
                                        }
                                        if(editText.getId() == R.id.observationLabel) {
                                            key = "observe";
                                        }
                                        if(editText.getId() == R.id.observationValue) {
                                            key = "action";
                                        }

                                        if(!"".equals(key)) {
                                            // Example: a row with blank id, label "Scratch" and
                                            // value "Polish" becomes
                                            // {"id":"0","observe":"Scratch","action":"Polish"};
                                            // after validation only the id can be blank.
                                            String val = "0";
                                            if(!"".equals(editText.getText().toString())) {
                                                val = editText.getText().toString();
                                            }
                                            temp.put(key, val);
                                        }
                                    }
                                }
                                // Stored at the row's position in a list built afresh on each
                                // proceed.
                                observations.put(i, temp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showMessage(getActivity(), "Something went wrong");
                            break;
                        }
                    }
                    // Executed after the loop, since doInBackground serialises the observations
                    // field as it stands when the request is built.
                    new SubmitPdiTask(serviceId).execute();
                } else {
                    AppUtils.showMessage(getActivity(), context.getString(R.string.internet_check));
                }
                break;
        }
    }

    /**
     * Posts the collected observations for one service request; onPreExecute and onPostExecute run
     * on the UI thread and show and hide the loading dialog around the network call.
     */
    private final class SubmitPdiTask extends AsyncTask<Void, Void, ApiResponse> {
        private String srid;
        public SubmitPdiTask(String srid) {
            this.srid = srid;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.showLoading();
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // The path segment after "rest/" is the stored "prefer_language" preference.
            String url = "https://www.service-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/service-request-pdi";
            // All double-quote characters are removed from the stored token before it is handed to
            // openConnection.
            String processedToken = AppUtils.getPreference("customertoken").replaceAll("\"", "");

            AppUtils.logDebug();
            AppUtils.logDebug();

            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection urlConnection = null;

            // Resulting shape: {"observations":{"need_replace":0 or 1,"observation":[row
            // objects]},"srid":service id}.
            JSONObject requestJson = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                // The checkbox is read when the request is built, so its state at that moment is
                // sent, not its state at the click.
                data.put("need_replace", checkBox.isChecked() ? 1 : 0);
                data.put("observation", observations);
                requestJson.put("observations", data);
                requestJson.put("srid", srid);

                AppUtils.logDebug();

                urlConnection = (HttpURLConnection) AppUtils.openConnection("POST", url, processedToken, "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));

                apiResponse.statusCode = urlConnection.getResponseCode();
                // A 200 response is read from the input stream; any other status, say 422, is read
                // from the error stream.
                apiResponse.body = AppUtils.readStream((urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ? urlConnection.getInputStream() : urlConnection.getErrorStream());

            } catch (SocketTimeoutException | ConnectTimeoutException ste) {
                ste.printStackTrace();
                apiResponse.statusCode = 504;
                apiResponse.body = context.getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.statusCode = 400;
                apiResponse.body = String.valueOf(e.getMessage());
            } finally {
                // Runs on success and on every caught failure, so the connection is released
                // either way.
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            }
            return apiResponse;
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            // The dialog is hidden before any branch, including the early returns for 504 and 401.
            loadingDialog.hideLoading();
            try {
                if (apiResponse != null) {
                    // The body is parsed only to find out its shape (object, array or something
                    // else), and not for a 504 or 401, whose body may be empty or not JSON.
                    Object json = apiResponse.statusCode == 401 || apiResponse.statusCode == 504 ? null : new JSONTokener(apiResponse.body).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if(apiResponse.statusCode == 504){
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }else if(apiResponse.statusCode == 401){
                        AppUtils.handleSessionExpired(drawerLayout, "customertoken", context);
                        return;
                    }
                    // An object response only shows its "message" as snackbar and toast; the page
                    // does not change. A missing "message" throws JSONException and ends at the
                    // generic toast.
                    if(json instanceof org.json.JSONObject) {
                        String message = new JSONObject(apiResponse.body).getString("message");
                        Snackbar snackbar = Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {
                        // Only the first element counts. An empty array makes getJSONObject(0)
                        // throw, which leads to the generic toast.
                        JSONArray jsonArray = new JSONArray(apiResponse.body);
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String message = obj.optString("message");
                        // optInt gives 0 when "status" is missing, so the pager advances only on
                        // an explicit status of 1.
                        int status = obj.optInt("status");
                        AppUtils.showMessage(context.getApplicationContext(), message);
                        if(status == 1) {
                            PdiContainer.showNextPage();
                        }
                    } else {
                        // Any other top-level value, such as a bare string or number, counts as a
                        // bad request.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Returning here skips the generic toast at the end, which is meant for the
                    // exception path.
                    return;
                } else {
                    if(apiResponse != null){
                        throw new RuntimeException(getResources().getString(R.string.throw_exception));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a JSONException from parsing or from a lookup, and also when
            // apiResponse is null.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }

    }

}
