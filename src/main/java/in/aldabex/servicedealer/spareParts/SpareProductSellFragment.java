/*
 * Runs a counter sale of spare parts: the user builds a server-held cart by scanning or typing
 * part numbers, fills in buyer details and a state, district, tehsil and village address, and
 * places the order. Each server call is an AsyncTask inner class that shows the shared loading
 * dialog, builds its request off the main thread with timeouts mapped to 504 and other I/O
 * failures to 400, and then dispatches on the status and on whether the reply is a JSON object,
 * shown as a message, or a JSON array, used as data. The four cart tasks rebuild the cart list,
 * totals and proceed button the same way from the first array element. In the location chain each
 * state, district or tehsil choice stores its id, clears the ids below it and may load the next
 * list, with postCodeRequired deciding whether the pincode comes from the tehsil or a village. The
 * small listener classes in this package reach back into this fragment's package-private fields to
 * confirm scans, rescan, and submit or close the part dialog.
 */
package in.aldabex.servicedealer.spareParts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.adapters.DistrictAdapter;
import in.aldabex.servicedealer.common.adapters.StateAdapter;
import in.aldabex.servicedealer.common.adapters.TehsilAdapter;
import in.aldabex.servicedealer.common.adapters.VillageAdapter;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.common.models.DistrictModel;
import in.aldabex.servicedealer.common.models.StateModel;
import in.aldabex.servicedealer.common.models.TehsilModel;
import in.aldabex.servicedealer.common.models.VillageModel;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.scanbarcode.BarcodeScanner;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the click listener of the three tappable views, the selection listener of
 * all four spinners and the action listener of every CartAdapter it builds, so onClick,
 * onItemSelected and onItemAction each switch on a view id to tell their sources apart. Fields
 * without a private modifier are read and written directly by the listener classes in this
 * package.
 */
public class SpareProductSellFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CartAdapter.CartActionListener {
    /**
     * Kept after onCreateView returns it; every other view field is found inside it, except
     * drawerLayout.
     */
    View rootView;
    TextView selectStateText;
    TextView selectDistrictText;
    TextView selectTehsilText;
    TextView selectVillageText;
    StateAdapter stateAdapter;
    DistrictAdapter districtAdapter;
    TehsilAdapter tehsilAdapter;
    VillageAdapter villageAdapter;


    /**
     * Replaced by a new adapter on every successful cart response and attached to cartRecyclerView
     * only when the cart has rows; it is given this fragment so its row buttons call onItemAction.
     */
    CartAdapter cartAdapter;

    /**
     * These, like subTotalText, are written only by the cart tasks and keep their previous text
     * whenever the server omits the matching amount.
     */
    TextView cgstText;
    TextView sgstText;
    TextView grandTotalText;

    TextInputLayout firstNameLayout;
    TextInputLayout lastNameLayout;
    TextInputLayout mobileLayout;
    TextInputLayout emailLayout;
    TextInputLayout addressLayout;
    TextInputLayout pincodeLayout;

    /**
     * Read when an order is built; only mobileEdit is validated first, and pincodeEdit is also
     * written by tehsil and village choices.
     */
    EditText firstNameEdit;
    EditText lastNameEdit;
    EditText mobileEdit;
    EditText emailEdit;
    EditText addressEdit;
    EditText  pincodeEdit;
    /**
     * Bound only when the add-part dialog is built in onClick and rebound on each build, so it
     * stays null until that dialog has been opened once; SubmitPartNumberClickListener reads the
     * number from it.
     */
    EditText partNumberEdit;

    /**
     * Each gets a new adapter on every load of its list and reports choices to onItemSelected.
     */
    AppCompatSpinner stateSpinner;
    AppCompatSpinner districtSpinner;
    AppCompatSpinner tehsilSpinner;
    AppCompatSpinner villageSpinner;

    /**
     * Hidden and shown together with villageSpinner when a tehsil list is loaded, depending on
     * whether villages are needed for the pincode.
     */
    View villageSpinnerLine;

    /**
     * Its visibility is set only by the cart tasks: shown for a parsable non-zero total, hidden
     * for a zero or unparsable total or a failed cart status.
     */
    Button proceedButton;
    /**
     * The context received in onAttach, used by the tasks and listeners for strings, toasts and
     * adapters; PlaceOrderTask casts it to Activity to finish the host after a successful order.
     */
    Context context;

    /**
     * The last parsed cart response; each cart task overwrites it, then copies its items into
     * cartItems and its detail into cartDetail.
     */
    private SparePartSellListModel sellList;
    private SparePartCartModel cartDetail;
    /**
     * The most recently built add-part dialog, kept in a field so CloseDialogClickListener and
     * SubmitPartNumberClickListener can dismiss it.
     */
    AppCompatDialog dialog;

    /**
     * Besides anchoring snackbars, it is passed to AppUtils.onUnauthorized whenever a task
     * receives a 401.
     */
    DrawerLayout drawerLayout;
    /**
     * One dialog shared by all six tasks: each shows it in onPreExecute and dismisses it in
     * onPostExecute before handling the reply, whatever the outcome.
     */
    LoadingDialog loadingDialog;

    RecyclerView cartRecyclerView;

    /**
     * The two ways of adding a part: a barcode scan and a typed part number.
     */
    TextView scanCodeText;
    TextView addPartText;

    /**
     * Shown in place of cartRecyclerView whenever a cart response has no rows or a failed status.
     */
    TextView noItemText;

    TextView subTotalText;

    /**
     * These keys are final and initialised with string literals, which makes them constant
     * variables; LoadOptionsTask's onPostExecute uses them as case labels, so dropping final or
     * computing the values would stop that switch compiling. Each key names one kind of list that
     * LoadOptionsTask can load.
     */
    private final String countryKey = "country";
    private final String stateKey = "state";
    private final String districtKey = "district";
    private final String tehsilKey = "tehsil";
    private final String villageKey = "village";

    /**
     * Each list is replaced wholesale by LoadOptionsTask and, once loaded, holds a placeholder
     * with id "0" at index 0 ahead of the server's entries, so a spinner position is used directly
     * as a list index in onItemSelected.
     */
    private ArrayList<StateModel> states = new ArrayList<>();
    private ArrayList<DistrictModel> districts = new ArrayList<>();
    private ArrayList<TehsilModel> tehsils = new ArrayList<>();
    private ArrayList<VillageModel> villages = new ArrayList<>();

    /**
     * Sent as country_id when the state list is requested; no shown code changes it.
     */
    String countryId = "1";
    /**
     * An empty id means nothing chosen, and the placeholder's "0" is treated the same by the
     * guards in onItemSelected. Each list load searches for the stored id to restore the spinner,
     * and PlaceOrderTask sends all four ids as they stand.
     */
    String selectedStateId = "";
    String selectedDistrictId = "";
    String selectedTehsilId = "";
    String selectedVillageId = "";
    /**
     * Copied from the selected village; PlaceOrderTask sends the pincode field's text, not this
     * value.
     */
    String selectedPostCode = "";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the
     * screen's data is rebuilt by the loads started in onViewCreated.
     */
    public SpareProductSellFragment() { }

    /**
     * Replaced by the items list of each successful cart response and set to null when that
     * response has none; the proceed check in onClick treats null like an empty cart.
     */
    public ArrayList<SparePartsCartItemModel> cartItems = new ArrayList<>();

    /**
     * Set by each non-empty tehsil load: false when the first tehsil of that list has a post code,
     * true when it has none. onItemSelected reads it to decide whether a chosen tehsil fills the
     * pincode itself or triggers a village load.
     */
    private boolean postCodeRequired = false;

    /**
     * Holds the last confirmed scan, set by ConfirmScanClickListener just before the add request
     * is started.
     */
    String scannedCode = "";

    /**
     * Requests focus and only when focus is granted sets the activity window to keep the soft
     * keyboard visible; the mode belongs to the whole window, not just this field.
     */
    private void showSoftInput(View v) {
        if (v.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
/**
 * Binds every view of the layout and wires the spinner and click listeners to this fragment.
 * drawerLayout is looked up on the activity, not rootView, and every snackbar in this class anchors to
 * it.
 */
@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_spare_parts_sell_product, container, false);

        loadingDialog = new LoadingDialog(getActivity());
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);

        cartRecyclerView = rootView.findViewById(R.id.orderItemListRecyclerView);
        scanCodeText = rootView.findViewById(R.id.scanCodeTextView);
        addPartText = rootView.findViewById(R.id.addPartTextView);

        noItemText = rootView.findViewById(R.id.noItemTextView);

        subTotalText = rootView.findViewById(R.id.subTotalValue);

        cgstText = rootView.findViewById(R.id.cGSTValue);
        sgstText = rootView.findViewById(R.id.sGSTValue);
        grandTotalText = rootView.findViewById(R.id.grandTotalValue);

        firstNameLayout = rootView.findViewById(R.id.firstNameContainer);
        lastNameLayout = rootView.findViewById(R.id.lastNameContainer);
        mobileLayout = rootView.findViewById(R.id.mobileNumberContainer);
        emailLayout = rootView.findViewById(R.id.emailIdContainer);
        addressLayout = rootView.findViewById(R.id.addressContainer);
        pincodeLayout = rootView.findViewById(R.id.pincodeContainer);

        firstNameEdit = rootView.findViewById(R.id.firstNameEditText);
        lastNameEdit = rootView.findViewById(R.id.lastNameEditText);
        mobileEdit = rootView.findViewById(R.id.mobileNumberEditText);
        emailEdit = rootView.findViewById(R.id.emailIdEditText);
        addressEdit = rootView.findViewById(R.id.addressEditText);
        pincodeEdit = rootView.findViewById(R.id.pincodeEditText);

        stateSpinner = rootView.findViewById(R.id.stateSpinner);
        districtSpinner = rootView.findViewById(R.id.districtSpinner);
        tehsilSpinner = rootView.findViewById(R.id.tehsilSpinner);
        villageSpinner = rootView.findViewById(R.id.villageSpinner);

        selectStateText = rootView.findViewById(R.id.selectStateTextView);
        selectDistrictText = rootView.findViewById(R.id.selectDistrictTextView);
        selectTehsilText = rootView.findViewById(R.id.selectTehsilTextView);
        selectVillageText = rootView.findViewById(R.id.selectVillageTextView);

        villageSpinnerLine = rootView.findViewById(R.id.villageSpinnerLine);

        proceedButton = rootView.findViewById(R.id.buttonProceed);

        // All four spinners report to onItemSelected, which tells them apart by parent id. The
        // listeners are set here, before onViewCreated starts the first load, so they are in place
        // when adapters arrive.
        stateSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        villageSpinner.setOnItemSelectedListener(this);

        // The three clickable views all report to onClick, which switches on their ids.
        scanCodeText.setOnClickListener(this);
        addPartText.setOnClickListener(this);
        proceedButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * A non-null parse result means the result belongs to a scan. If its contents are null, the scan
     * is reported as cancelled. Otherwise the value is shown for confirmation before anything is
     * sent.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.scan_cancel), Toast.LENGTH_LONG).show();
                return; }
            final String scanCode = scanResult.getContents();
            android.support.v7.app.AlertDialog.Builder builder;
            // The Material alert theme exists only from Lollipop on; older devices build the
            // dialog with the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new android.support.v7.app.AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } else { builder = new android.support.v7.app.AlertDialog.Builder(getContext()); }
            builder.setTitle(getResources().getString(R.string.scan_result));
            builder.setMessage(getResources().getString(R.string.scan_result_is)+" "+scanCode);
            // Confirm stores the code and sends it to the cart through AddPartTask; Re-scan closes
            // this dialog and starts a fresh scan, whose result comes back through this same
            // method.
            builder.setPositiveButton(getResources().getString(R.string.confirm), new ConfirmScanClickListener(this, scanCode));
            builder.setNegativeButton(getResources().getString(R.string.re_scan), new ReScanClickListener(this));
            builder.show();
            return;
        }
        // Results the scan parser does not claim fall through to the default handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * Called by CartAdapter with a row position and the tapped view. The update button sends that
     * row's item id with the quantity currently held in its model, and the delete button sends
     * only the item id; both tasks rebuild the whole cart from the reply. Other view ids are
     * ignored, and the size check skips the request on an empty list, though pos must still be a
     * valid index.
     */
    @Override
    public final void onItemAction(final int pos, View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                if (cartItems.size() > 0) {
                    new UpdateCartQtyTask(cartItems.get(pos).getCart_item_id(),
                            cartItems.get(pos).getQty()).execute();
                }
                break;
            case R.id.deleteItem:
                if (cartItems.size() > 0) {
                    new RemoveCartItemTask(cartItems.get(pos).getCart_item_id()).execute();
                }
                break;
        }
    }
/**
 * Stores the context before any view exists; every task and listener that uses context starts
 * later, from onCreateView onwards.
 */
@Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
/**
 * Starts the cart load and the state list load once the views are bound, so their results have
 * views to fill. Without a network neither request is made and only a message is shown; the state
 * spinner then stays empty, as these loads are started only here.
 */
@Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (AppUtils.isNetworkAvailable()) {
            new ViewCartTask().execute();
            new LoadOptionsTask(stateKey).execute();
        } else {
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
        }
    }
/**
 * Switches on the tapped view: scan starts a barcode scan whose result arrives in
 * onActivityResult, add part opens a dialog for a typed part number, and proceed validates the
 * form and sends the order.
 */
@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanCodeTextView:
                // The scan is started for this fragment so that its result is delivered to this
                // fragment's onActivityResult.
                new BarcodeScanner(this);
                BarcodeScanner.forFragment(this).initiateScan();
                break;
            case R.id.addPartTextView:
                // A new dialog is inflated on every tap, so partNumberEdit and dialog always refer
                // to the latest one.
                android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(context);
                View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_get_part_details, null);
                build.setView(dialogLayout);

                TextView submitButton = dialogLayout.findViewById(R.id.submitButton);
                TextView cancelButton = dialogLayout.findViewById(R.id.cancelButton);
                partNumberEdit = dialogLayout.findViewById(R.id.partNumberEditText);

                dialogLayout.findViewById(R.id.headingSection).setVisibility(View.GONE);

                cancelButton.setOnClickListener(new CloseDialogClickListener(this));
                // Both listeners reach the dialog through the dialog field, which is assigned
                // below before the dialog is shown and so before either button can be tapped.
                submitButton.setOnClickListener(new SubmitPartNumberClickListener(this));

                dialog = build.create();

                // Not cancelable, so back presses and outside taps leave it open; it closes only
                // through cancel or a non-empty submit.
                dialog.setCancelable(false);

                dialog.show();
                break;

            case R.id.buttonProceed:
                // Starts true and is cleared by any failed check; the order is sent only if it
                // survives every check.
                boolean orderProceedFlag = true;

                if (cartItems != null && cartItems.size() > 0) {
                    // Only the mobile number is validated: an empty value gets the mobile_number
                    // error, otherwise the trimmed length must be exactly 10, so " 12345 " trims
                    // to 5 characters and is rejected. Names, email, address and location go into
                    // the order as typed, even when empty.
                    if ("".equalsIgnoreCase(mobileEdit.getText().toString().trim()) ||
                            mobileEdit.getText().toString().trim() == null) {
                        orderProceedFlag = false;
                        // setError puts the message under the field and showSoftInput moves focus
                        // there with the keyboard up.
                        mobileLayout.setError(getString(R.string.mobile_number));
                        showSoftInput(mobileEdit);
                    } else {
                        // The error is cleared before the length test so an earlier empty-field
                        // error does not linger once text is entered.
                        mobileLayout.setErrorEnabled(false);
                        if (mobileEdit.getText().toString().trim().length() != 10) {
                            orderProceedFlag = false;
                            mobileLayout.setError(getString(R.string.mobile_must_ten_digit));
                            showSoftInput(mobileEdit);
                        } else {
                            mobileLayout.setErrorEnabled(false);
                        }
                    }
                } else {
                    orderProceedFlag = false;
                    Toast.makeText(context,R.string.no_items_in_cart,Toast.LENGTH_SHORT).show();
                    Snackbar.make(drawerLayout, context.getResources().getString(R.string.no_items_in_cart), Snackbar.LENGTH_SHORT).show();
                }

                if (orderProceedFlag) {
                    // Connectivity is tested again at send time; without it only a message appears
                    // and the form is kept.
                    if (AppUtils.isNetworkAvailable()) {
                        new PlaceOrderTask().execute();
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
                    }
                }
                break;
        }
    }
/**
 * Drives the location chain. Because each loaded list starts with its placeholder, pos indexes the
 * list directly. A state or district choice stores its id, clears the ids below it and, for a real
 * id (neither empty nor "0"), loads the next level; a tehsil choice fills the pincode or loads
 * villages depending on postCodeRequired; a village choice fills the pincode. Only the ids are
 * cleared here, so lower spinners keep their old items until a new load replaces them.
 */
@Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            case R.id.stateSpinner:
                // The size guard matters only before the first load; afterwards the list holds at
                // least the placeholder.
                if (states.size() > 0) {
                    selectedStateId = states.get(pos).getId();
                    // With the lower ids emptied, the next district load leaves its spinner on the
                    // placeholder, since LoadOptionsTask only moves a spinner when the stored id
                    // is non-empty.
                    selectedDistrictId = selectedTehsilId = selectedVillageId = "";
                    new StringBuilder("SelectedState: ").append(states.get(pos).getName());

                    AppUtils.logDebug();

                    // Choosing the placeholder ("0") still clears the lower ids but starts no
                    // request.
                    if (selectedStateId != null && !"".equalsIgnoreCase(selectedStateId) && !"0".equalsIgnoreCase(selectedStateId)) {
                        if (AppUtils.isNetworkAvailable()) {
                            // The district request reads selectedStateId when it runs, so the id
                            // stored just above is the one sent.
                            new LoadOptionsTask(districtKey).execute();
                        } else {
                            Toast.makeText(context, getString(R.string.internet_check), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.districtSpinner:
                if (districts.size() > 0) {
                    selectedDistrictId = districts.get(pos).getId();
                    // Same rule one level down: tehsil and village ids are emptied before the
                    // tehsil list is requested.
                    selectedTehsilId = selectedVillageId = "";
                    new StringBuilder("SelectedDistrict: ").append(districts.get(pos).getName());

                    AppUtils.logDebug();

                    if (selectedDistrictId != null && !"".equalsIgnoreCase(selectedDistrictId) &&
                            !"0".equalsIgnoreCase(selectedDistrictId)) {
                        if (AppUtils.isNetworkAvailable()) {
                            new LoadOptionsTask(tehsilKey).execute();
                        } else {
                            Toast.makeText(context, getString(R.string.internet_check), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.tehsilSpinner:
                if (tehsils.size() > 0) {
                    selectedTehsilId = tehsils.get(pos).getId();
                    selectedVillageId = "";
                    new StringBuilder("SelectedTehsil: ").append(tehsils.get(pos).getName());

                    AppUtils.logDebug();

                    // An empty or placeholder tehsil stops here, with only the village id cleared.
                    if (!("".equals(selectedTehsilId) || "0".equals(selectedTehsilId) || selectedTehsilId == null)) {
                        // postCodeRequired reflects the first tehsil of the loaded list, not the
                        // one chosen. When it is false, the chosen tehsil's own post code is
                        // copied into the pincode field unless it is null, empty or the text
                        // "null"; when true, villages for this tehsil are loaded instead.
                        if (!postCodeRequired) {
                            String post_code = tehsils.get(pos).getPost_code();
                            if (!(post_code == null || "null".equalsIgnoreCase(post_code) ||
                                    "".equalsIgnoreCase(post_code))) {
                                pincodeEdit.setText("" + tehsils.get(pos).getPost_code());
                            }
                        } else {
                            if (AppUtils.isNetworkAvailable()) {
                                // Villages are requested with the tehsil id stored just above.
                                new LoadOptionsTask(villageKey).execute();
                            } else {
                                Toast.makeText(context, getString(R.string.internet_check), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case R.id.villageSpinner:
                // A village choice starts no request; for any real id it copies that village's
                // post code into selectedPostCode and the pincode field.
                if (villages.size() > 0) {
                    selectedVillageId = villages.get(pos).getId();
                    new StringBuilder("SelectedVillage: ").append(villages.get(pos).getVillage_name());

                    AppUtils.logDebug();

                    if (selectedVillageId != null && !"0".equalsIgnoreCase(selectedVillageId) &&
                            !"".equalsIgnoreCase(selectedVillageId)) {

                        // selectedPostCode is overwritten only for a real village; choosing the
                        // placeholder leaves the previous post code in place.
                        selectedPostCode = villages.get(pos).getPost_code();
                        pincodeEdit.setText("" + selectedPostCode);
                    }
                }
                break;
        }
    }
/**
 * Nothing to do: the stored ids keep their last values.
 */
@Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Fetches one level of the location chain, chosen by listKind, and fills its spinner.
     * doInBackground picks the endpoint, the parent id to send and the Gson list type;
     * onPostExecute parses the array, prepends the placeholder, attaches a new adapter and
     * restores the stored selection. The parent id is read when the request is built, so the
     * parent level must be chosen before its children are requested.
     */
    private final class LoadOptionsTask  extends AsyncTask {
        String listKind = "";
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes values written in the
         * background visible to onPostExecute.
         */
        Type resultType;
        /**
         * Name of the token sent with the request, passed to AppUtils.onUnauthorized when the
         * server answers 401.
         */
        String authKeyName = "";

        public LoadOptionsTask(String listKind) {
            this.listKind = listKind;
        }

        /**
         * Runs on the main thread before doInBackground, so the loading dialog is up while the
         * request runs.
         */
        protected final void onPreExecute() {
            loadingDialog.show();
        }

        /**
         * Runs off the main thread and returns an ApiResponse for a completed exchange, a timeout
         * or any other I/O failure, so onPostExecute reads a status and body instead of an
         * exception.
         */
        protected final Object doInBackground(Object[] voids) {
            String restUrl = "";

            String language = AppUtils.getPreference("prefer_language");
            // The preferred language goes into the path ahead of the version segment, so the
            // language preference is part of every request path.
            String baseUrl = "https://www.dealerapi.example/rest/" + language + "/V1/";

            String customerAuthToken = "";

            // Each list kind sets its endpoint and parent id plus a Gson TypeToken, whose
            // anonymous subclass keeps the generic list type that erasure would otherwise lose, so
            // Gson builds models of the right class.
            if (listKind.equalsIgnoreCase(stateKey)) {
                // States are filtered by countryId; each lower level sends the id chosen one level
                // up, read from the fragment at this moment.
                restUrl = baseUrl + "m-get-states?country_id=" + countryId;
                com.google.gson.reflect.TypeToken<ArrayList<StateModel>> typeToken = new com.google
                        .gson.reflect.TypeToken<ArrayList<StateModel>>() { };
                resultType = typeToken.getType();
            } else if (listKind.equalsIgnoreCase(districtKey)) {
                restUrl = baseUrl + "m-get-districts?state_id=" + selectedStateId;
                com.google.gson.reflect.TypeToken<ArrayList<DistrictModel>> typeToken = new com.google
                        .gson.reflect.TypeToken<ArrayList<DistrictModel>>() { };
                resultType = typeToken.getType();
            } else if (listKind.equalsIgnoreCase(tehsilKey)) {
                restUrl = baseUrl + "m-get-tehsils?district_id=" + selectedDistrictId;
                com.google.gson.reflect.TypeToken<ArrayList<TehsilModel>> typeToken = new com.google
                        .gson.reflect.TypeToken<ArrayList<TehsilModel>>() { };
                resultType = typeToken.getType();
            } else if (listKind.equalsIgnoreCase(villageKey)) {
                restUrl = baseUrl + "m-get-villages?tehsil_id=" + selectedTehsilId;
                com.google.gson.reflect.TypeToken<ArrayList<VillageModel>> typeToken = new com.google
                        .gson.reflect.TypeToken<ArrayList<VillageModel>>() { };
                resultType = typeToken.getType();
            }

            // Only the country kind would use the admin token; every list kind above sends the
            // customer token, and authKeyName records which was used.
            if (listKind.equalsIgnoreCase(countryKey)) {
                customerAuthToken = AppUtils.getSavedToken("admin_token");
                authKeyName = "admin_token";
            } else {
                customerAuthToken = AppUtils.getSavedToken("customertoken");
                authKeyName = "customertoken";
            }

            AppUtils.logDebug();
            AppUtils.logDebug();

            // Status and body are filled in by whichever path below completes.
            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection httpURLConnection = null;

            try {
                    // openConnection gets the method, URL, token, content type and, for this GET,
                    // no body.
                    httpURLConnection = (HttpURLConnection) AppUtils.openConnection(
                            "GET", restUrl, customerAuthToken, "application/json; " +
                                    "charset=UTF-8", null);
                    apiResponse.statusCode = httpURLConnection.getResponseCode();
                    // A 200 body is read from the input stream and any other status from the error
                    // stream, so error bodies from the server still reach onPostExecute.
                    apiResponse.response = AppUtils.readStream((httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ?
                            httpURLConnection.getInputStream() : httpURLConnection.getErrorStream());



            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                // Both timeout types are IOExceptions, so this catch has to stay ahead of the
                // IOException one; the status becomes 504 so onPostExecute shows the timeout toast
                // without parsing.
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.response = context.getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                // Any other I/O failure becomes a 400. String.valueOf turns a null message into
                // the text "null", which the tokenizer later reads as JSON null and reports as a
                // bad request; a plain message text likewise ends in the bad request toast.
                apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.response = String.valueOf(e.getMessage());
            } finally {
                // Disconnecting in finally frees the connection on success and failure alike; the
                // reference is still null only if openConnection itself threw.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }
        /**
         * Runs on the main thread after the request. It dismisses the loading dialog, handles 504
         * and 401 by status, shows a JSON object's message, and treats a JSON array as the list
         * for listKind; for example a two-element district array becomes a three-entry list with
         * the placeholder first.
         */
        @Override
        protected final void onPostExecute(Object object) {

            ApiResponse apiResponse = (ApiResponse) object;
            super.onPostExecute(apiResponse);
            // Dismissed before any branch, so no outcome below leaves it showing.
            loadingDialog.dismiss();

            if (apiResponse != null) {
                try {
                    // Tokenizing comes before the status checks, except for a 504 or 401, whose body
                    // is not parsed. Any other body that is not valid JSON goes straight to the
                    // JSONException handler.
                    Object json = apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.response).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    // A 504 may come from the server or from the timeout mapping in
                    // doInBackground; both show the same toast.
                    if (apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.onUnauthorized(drawerLayout, authKeyName, context);
                    } else if (json instanceof JSONObject) {
                        // A JSON object means the server sent a message instead of a list; it is
                        // shown as a snackbar and a toast and the spinner is left as it was. An
                        // object without a message key throws and ends in the bad request toast.
                        String message = new JSONObject(apiResponse.response).getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(apiResponse.response);
                        String allData = jsonArray.toString();
                        // The array is turned back into text and given to Gson with the type
                        // chosen in doInBackground; a Gson failure or a null id inside the switch
                        // is caught below as a bad request.
                        Type resultDataType = resultType;
                        com.google.gson.Gson gson = new com.google.gson.Gson();

                        try {
                            // The switch compares exactly while doInBackground ignored case; both
                            // match because every task is started with one of the lowercase key
                            // constants.
                            switch (listKind) {
                                case stateKey: {
                                    states = gson.fromJson(allData, resultDataType);
                                    // count is the server's item count before the placeholder goes
                                    // in; an empty reply shows a notice, yet the placeholder is
                                    // still added so the spinner always has an entry.
                                    int count = states.size();
                                    if (count <= 0) {
                                        Snackbar.make(drawerLayout, context.getString(R.string.no_states_item_message),
                                                Snackbar.LENGTH_SHORT).show();
                                    }
                                    // placeholder entry shown first in the spinner
                                    StateModel placeholder = new StateModel();
                                    // Id "0" marks the placeholder, which onItemSelected treats as
                                    // no choice.
                                    placeholder.setId("0");
                                    placeholder.setName(context.getString(R.string.select_state));
                                    placeholder.setCode("");
                                    states.add(0, placeholder);
                                    stateAdapter = new StateAdapter(context, states);
                                    stateSpinner.setAdapter(stateAdapter);

                                    // The loop runs to count inclusive because the list now holds
                                    // count + 1 entries: for three states it searches indices 0 to
                                    // 3. An id not found leaves selection at 0, the placeholder.
                                    int selection = 0;
                                    for (int index = 0; index <= count; index++) {
                                        if (states.get(index).getId().equals(selectedStateId)) {
                                            selection = index;
                                            break;
                                        }
                                    }
                                    // The spinner is moved only when an id is stored, restoring a
                                    // choice across reloads; otherwise it stays where the new
                                    // adapter puts it.
                                    if (selectedStateId != null && !"".equals(selectedStateId)) {
                                        stateSpinner.setSelection(selection);
                                    }
                                    // The placeholder just added means this list is never empty
                                    // here, so the hint text is hidden.
                                    if (states.size() > 0) {
                                        selectStateText.setVisibility(View.GONE);
                                    } else {
                                        selectStateText.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }

                                case districtKey: {
                                    districts = gson.fromJson(allData, resultDataType);
                                    // Same steps as the state case, applied to districts and the
                                    // district hint.
                                    int count = districts.size();
                                    if (count <= 0) {
                                        Snackbar.make(drawerLayout, context.getString(R.string.no_district_item_message),
                                                Snackbar.LENGTH_SHORT).show();
                                    }
                                    DistrictModel placeholder = new DistrictModel();
                                    placeholder.setId("0");
                                    placeholder.setName(context.getString(R.string.select_district));
                                    districts.add(0, placeholder);
                                    districtAdapter = new DistrictAdapter(context, districts);
                                    districtSpinner.setAdapter(districtAdapter);

                                    int selection = 0;
                                    for (int index = 0; index <= count; index++) {
                                        if (districts.get(index).getId().equals(selectedDistrictId)) {
                                            selection = index;
                                            break;
                                        }
                                    }
                                    if (selectedDistrictId != null && !"".equals(selectedDistrictId)) {
                                        districtSpinner.setSelection(selection);
                                    }
                                    if (districts.size() > 0) {
                                        selectDistrictText.setVisibility(View.GONE);
                                    } else {
                                        selectDistrictText.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }

                                case tehsilKey: {
                                    tehsils = gson.fromJson(allData, resultDataType);
                                    // If the server returns no tehsils, the village views and
                                    // postCodeRequired keep the values from the previous tehsil
                                    // load.
                                    int count = tehsils.size();
                                    if (count <= 0) {
                                        Snackbar.make(drawerLayout, context.getString(R.string.no_tehsil_item_message),
                                                Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        // the village list is only needed when the tehsil carries no post code
                                        String post_code = tehsils.get(0).getPost_code();
                                        // Null, empty and the text "null" all count as no post
                                        // code. Only the first tehsil is tested, and the outcome
                                        // applies to every tehsil in the list.
                                        if (post_code != null && !"null".equalsIgnoreCase(post_code)
                                                && !"".equalsIgnoreCase(post_code)) {
                                            villageSpinnerLine.setVisibility(View.GONE);
                                            villageSpinner.setVisibility(View.GONE);
                                            selectVillageText.setVisibility(View.GONE);
                                            postCodeRequired = false;
                                        } else {
                                            villageSpinnerLine.setVisibility(View.VISIBLE);
                                            villageSpinner.setVisibility(View.VISIBLE);
                                            // villages is not cleared on a new tehsil list, so a
                                            // village list from an earlier tehsil still hides the
                                            // hint.
                                            if (villages.size() > 0) {
                                                selectVillageText.setVisibility(View.GONE);
                                            } else {
                                                selectVillageText.setVisibility(View.VISIBLE);
                                            }
                                            postCodeRequired = true;
                                        }
                                    }
                                    // The placeholder is added only after the post code test, so
                                    // index 0 in that test is the server's first tehsil.
                                    TehsilModel placeholder = new TehsilModel();
                                    placeholder.setId("0");
                                    placeholder.setName(context.getString(R.string.select_tehsil));
                                    tehsils.add(0, placeholder);
                                    tehsilAdapter = new TehsilAdapter(context, tehsils);
                                    tehsilSpinner.setAdapter(tehsilAdapter);

                                    int selection = 0;
                                    // Same inclusive search as the state case over count + 1
                                    // entries.
                                    for (int index = 0; index <= count; index++) {
                                        if (tehsils.get(index).getId().equals(selectedTehsilId)) {
                                            selection = index;
                                            break;
                                        }
                                    }
                                    if (selectedTehsilId != null && !"".equals(selectedTehsilId)) {
                                        tehsilSpinner.setSelection(selection);
                                    }
                                    if (tehsils.size() > 0) {
                                        selectTehsilText.setVisibility(View.GONE);
                                    } else {
                                        selectTehsilText.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }

                                case villageKey: {
                                    // Villages are loaded only when postCodeRequired is true; each
                                    // village carries its own post code.
                                    villages = gson.fromJson(allData, resultDataType);
                                    int count = villages.size();
                                    if (count <= 0) {
                                        Snackbar.make(drawerLayout, context.getString(R.string.no_village_item_message),
                                                Snackbar.LENGTH_SHORT).show();
                                    }
                                    VillageModel placeholder = new VillageModel();
                                    placeholder.setId("0");
                                    placeholder.setVillage_name(context.getString(R.string.select_village));
                                    placeholder.setPost_code("");
                                    villages.add(0, placeholder);
                                    villageAdapter = new VillageAdapter(context, villages);
                                    villageSpinner.setAdapter(villageAdapter);

                                    int selection = 0;
                                    for (int index = 0; index <= count; index++) {
                                        if (villages.get(index).getId().equals(selectedVillageId)) {
                                            selection = index;
                                            break;
                                        }
                                    }
                                    // A restore also rewrites the pincode from the restored
                                    // village; an id missing from the new list leaves selection at
                                    // 0, so the placeholder's empty post code clears the field.
                                    if (selectedVillageId != null && !"".equals(selectedVillageId)) {
                                        villageSpinner.setSelection(selection);
                                        pincodeEdit.setText(villages.get(selection).getPost_code());
                                    }
                                    if (villages.size() > 0) {
                                        selectVillageText.setVisibility(View.GONE);
                                    } else if (postCodeRequired) {
                                        selectVillageText.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // Catches any failure while the list is built, such as a Gson type
                            // mismatch or a null id, after whatever part of the update had already
                            // run.
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached when the body tokenizes to something other than an object or
                        // array, such as a bare string or number.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (apiResponse != null) {
                    throw new RuntimeException(context.getString(R.string.throw_exception));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the buyer's form fields and the selected location ids as one order; the cart itself is
     * not in the request. On a reply status of 1 it starts the home screen and finishes the host
     * activity.
     */
    private final class PlaceOrderTask extends AsyncTask {
        protected final void onPreExecute() {
            loadingDialog.show();
        }
        protected final Object doInBackground(Object[] voids) {
            String restUrl = "";
            String language = AppUtils.getPreference("prefer_language");
            String baseUrl = "https://www.dealerapi.example/rest/" + language + "/V1/";
            String customerAuthToken = "";
            restUrl = baseUrl + "spare-parts/sell-product/place-order";
            customerAuthToken = AppUtils.getPreference("customertoken");

            AppUtils.logDebug();
            AppUtils.logDebug();

            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection httpURLConnection = null;

            try {
                // The body is {"data": {...}} with every value a string; prefixing "" turns a null
                // id into the text "null" instead of org.json dropping the key for a null value.
                JSONObject requestJson = new JSONObject();
                JSONObject childJson = new JSONObject();

                childJson.put("firstname", ""+firstNameEdit.getText().toString().trim());
                childJson.put("lastname", ""+lastNameEdit.getText().toString().trim());
                childJson.put("mobile", ""+mobileEdit.getText().toString().trim());
                childJson.put("email_id", ""+emailEdit.getText().toString().trim());
                childJson.put("address", ""+addressEdit.getText().toString().trim());
                childJson.put("state", ""+selectedStateId);
                childJson.put("district", ""+selectedDistrictId);
                childJson.put("tehsil", ""+selectedTehsilId);
                childJson.put("village", ""+selectedVillageId);
                // The pincode field's text is sent, whether typed or filled from a tehsil or
                // village.
                childJson.put("post_code", ""+pincodeEdit.getText().toString().trim());

                requestJson.put("data", childJson);
                new StringBuilder("RequestJson: ").append(requestJson.toString());

                AppUtils.logDebug();
                    httpURLConnection = (HttpURLConnection) AppUtils.openConnection("POST",
                            restUrl, customerAuthToken, "application/json; charset=UTF-8",
                            AppUtils.toRequestBody(requestJson));
                    // As in every task, a non-200 status is read from the error stream so a server
                    // message can be shown.
                    apiResponse.statusCode = httpURLConnection.getResponseCode();
                    apiResponse.response = AppUtils.readStream((httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ?
                            httpURLConnection.getInputStream() : httpURLConnection.getErrorStream()
                    );

            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.response = context.getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // A JSONException can only come from building the body above; it is reported as a
                // 400 like an I/O failure.
                apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.response = String.valueOf(e.getMessage());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }
        /**
         * Handles 504, 401 and a JSON object exactly as the other tasks do; a JSON array is read
         * as one object carrying message and status.
         */
        protected final void onPostExecute(Object object) {
            ApiResponse apiResponse = (ApiResponse) object;
            super.onPostExecute(apiResponse);
            loadingDialog.dismiss();

            if (apiResponse != null) {
                try {
                    Object json = apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.response).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.onUnauthorized(drawerLayout, "customertoken", context);
                    } else if (json instanceof JSONObject) {
                        String message = new JSONObject(apiResponse.response).getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(apiResponse.response);
                        // An empty array makes getJSONObject(0) throw, which ends in the bad
                        // request toast.
                        JSONObject responseData = jsonArray.getJSONObject(0);

                        // A missing status reads as 0, so only an explicit 1 counts as success;
                        // the message is toasted either way, empty if absent.
                        String message = responseData.optString("message", "");
                        int status = responseData.optInt("status", 0);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        if (status == 1) {
                            { Intent intent = new Intent(context, HomeActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is required because the start goes
                                // through the application object rather than an activity;
                                // finishing the host then removes this form from the back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                EscortDealerApplication.getInstance().startActivity(intent);
                                ((Activity) context).finish();
                            }
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (apiResponse != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Deletes one cart line by its item id and redraws the cart from the cart contents returned in
     * the reply.
     */
    private final class RemoveCartItemTask extends AsyncTask {
        private String saleItemId;
        public RemoveCartItemTask(String itemId) {
            saleItemId = itemId;
        }
        protected final void onPreExecute() {
            loadingDialog.show();
        }

        /**
         * POSTs {"saleItemId": id} with the customer token; like the other tasks it turns timeouts
         * into 504 and any other I/O or JSON building failure into 400.
         */
        protected final Object doInBackground(Object[] voids) {
            String restUrl = "";
            String language = AppUtils.getPreference("prefer_language");
            String baseUrl = "https://www.dealerapi.example/rest/" + language + "/V1/";
            String customerAuthToken = AppUtils.getPreference("customertoken");

            restUrl = baseUrl + "spare-parts/remove-sell-item";

            AppUtils.logDebug();
            AppUtils.logDebug();

            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection httpURLConnection = null;

            try {
                JSONObject requestJson = new JSONObject();
                // The item id comes from the cart row via onItemAction and is sent as given.
                requestJson.put("saleItemId", saleItemId);

                new StringBuilder("RequestJson: ").append(requestJson.toString());

                AppUtils.logDebug();
                    httpURLConnection = (HttpURLConnection) AppUtils.openConnection(
                            "POST", restUrl, customerAuthToken,
                            "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));
                    apiResponse.statusCode = httpURLConnection.getResponseCode();
                    apiResponse.response = AppUtils.readStream((httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ?
                            httpURLConnection.getInputStream() : httpURLConnection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.response = context.getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.response = String.valueOf(e.getMessage());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }

        /**
         * Same 504, 401 and message handling as the other tasks. An array reply's first element is
         * parsed into SparePartSellListModel; status 1 replaces the cart list, totals and proceed
         * button, any other status shows the server message over an empty-cart view.
         */
        protected final void onPostExecute(Object object) {
            ApiResponse apiResponse = (ApiResponse) object;
            super.onPostExecute(apiResponse);
            loadingDialog.dismiss();

            if (apiResponse != null) {
                try {
                    Object json = apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.response).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.onUnauthorized(drawerLayout, "customertoken", context);
                    } else if (json instanceof JSONObject) {
                        String message = new JSONObject(apiResponse.response).getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(apiResponse.response);
                        JSONObject responseData = jsonArray.getJSONObject(0);
                        sellList = JsonParser.fromJson(responseData.toString(),
                                SparePartSellListModel.class);

                        // If JsonParser.fromJson yields null, only the bad request toast is shown.
                        if (sellList != null) {
                            if (sellList.getStatus() == 1) {
                                // The old list is cleared before the field is replaced; the reply
                                // may carry no items list, leaving cartItems null, which the next
                                // check shows as an empty cart.
                                if (cartItems != null) {
                                    cartItems.clear();
                                }
                                cartItems = sellList.getCart_items();

                                if (cartItems != null) {
                                    // A new adapter is built even for an empty list but is
                                    // attached only when there are rows.
                                    cartAdapter = new CartAdapter(context, cartItems, SpareProductSellFragment.this);

                                    if (cartItems.size() > 0) {
                                        noItemText.setVisibility(View.GONE);
                                        cartRecyclerView.setVisibility(View.VISIBLE);

                                        // A fresh layout manager and adapter are set on every
                                        // refresh rather than updating the old ones.
                                        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
                                        cartRecyclerView.setLayoutManager(layout);
                                        cartRecyclerView.setAdapter(cartAdapter);
                                        // The view cache is sized to the item count so every
                                        // off-screen row can be kept without being rebound.
                                        cartRecyclerView.setItemViewCacheSize(cartItems.size());

                                    } else {
                                        cartRecyclerView.setVisibility(View.GONE);
                                        noItemText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    cartRecyclerView.setVisibility(View.GONE);
                                    noItemText.setVisibility(View.VISIBLE);
                                }

                                cartDetail = sellList.getCart_detail();

                                // Without a detail object the method stops here, leaving the
                                // totals and the proceed button as they were.
                                if (cartDetail == null) {
                                    return;
                                }
                                // Each amount is written only when present: null, empty or the
                                // text "null" keeps the previous text. Comparing from the literal
                                // side first means a null value reaches the null test instead of
                                // throwing.
                                if (!("".equalsIgnoreCase(cartDetail.getSub_total()) ||
                                        "null".equalsIgnoreCase(cartDetail.getSub_total())
                                        || cartDetail.getSub_total() == null)) {

                                    // The escaped prefix character and two spaces are put before
                                    // the server's amount text unchanged; no number formatting is
                                    // applied.
                                    String sub_total = "\u20B9  " + cartDetail.getSub_total();
                                    subTotalText.setText(sub_total);
                                }

                                if (!("".equalsIgnoreCase(cartDetail.getCgst()) ||
                                        "null".equalsIgnoreCase(cartDetail.getCgst()) ||
                                        cartDetail.getCgst() == null)) {

                                    String cgst = "\u20B9  " + cartDetail.getCgst();
                                    cgstText.setText(cgst);
                                }

                                if (!("".equalsIgnoreCase(cartDetail.getSgst()) ||
                                        "null".equalsIgnoreCase(cartDetail.getSgst()) ||
                                        cartDetail.getSgst() == null)) {

                                    String sgst = "\u20B9  " + cartDetail.getSgst();
                                    sgstText.setText(sgst);
                                }

                                // A missing total returns before the proceed button is touched, so
                                // the button keeps its previous visibility.
                                if ("".equalsIgnoreCase(cartDetail.getTotal()) || "null".equalsIgnoreCase(cartDetail.getTotal()) ||
                                        cartDetail.getTotal() == null) {
                                    return;
                                }
                                String total = "\u20B9  " + cartDetail.getTotal();
                                grandTotalText.setText(total);

                                // An unparsable total stays 0.0. For example "1250.50" parses to a
                                // non-zero value and shows the button, while "0.00" and "abc" both
                                // end at 0.0 and fall through to hide it.
                                Double totalAmount = 0.0;
                                try {
                                    totalAmount = Double.parseDouble(cartDetail.getTotal());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // the order can only be placed for a non-zero total
                                if (totalAmount.compareTo(0.0) != 0) {
                                    proceedButton.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } else {
                                // On a status other than 1 the server message is shown and the
                                // list hidden, but cartItems keeps its previous contents.
                                Toast.makeText(context, "" + sellList.getMessage(), Toast.LENGTH_SHORT).show();
                                cartRecyclerView.setVisibility(View.GONE);
                                noItemText.setVisibility(View.VISIBLE);
                            }
                            // Reached for a zero or unparsable total and for a failed status,
                            // hiding the button until a later refresh shows it.
                            proceedButton.setVisibility(View.GONE);

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (apiResponse != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Changes the quantity of one cart line, then redraws the cart from the reply exactly as
     * RemoveCartItemTask does.
     */
    private final class UpdateCartQtyTask extends AsyncTask {

        private String itemId;
        private String quantity;

        /**
         * Both values are strings taken by onItemAction from the cart item model at the tapped
         * position.
         */
        public UpdateCartQtyTask(String item_id, String qty) {
            this.itemId = item_id;
            this.quantity = qty;
        }

        protected final void onPreExecute() {
            loadingDialog.show();
        }

        /**
         * POSTs {"itemId": id, "quantity": qty} with the customer token, mapping failures to 504
         * or 400 as the other tasks do.
         */
        protected final Object doInBackground(Object[] voids) {
            String restUrl = "";

            String language = AppUtils.getPreference("prefer_language");
            String baseUrl = "https://www.dealerapi.example/rest/" + language + "/V1/";

            String customerAuthToken = AppUtils.getPreference("customertoken");

            restUrl = baseUrl + "spare-parts/update-sell-item-qty";

            AppUtils.logDebug();
            AppUtils.logDebug();

            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection httpURLConnection = null;

            try {
                JSONObject requestJson = new JSONObject();

                requestJson.put("itemId", itemId);
                requestJson.put("quantity", quantity);

                new StringBuilder("RequestJson: ").append(requestJson.toString());

                AppUtils.logDebug();
                    httpURLConnection = (HttpURLConnection) AppUtils.openConnection("POST",
                            restUrl, customerAuthToken, "application/json; charset=UTF-8",
                            AppUtils.toRequestBody(requestJson));
                    apiResponse.statusCode = httpURLConnection.getResponseCode();
                    apiResponse.response = AppUtils.readStream((httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ?
                            httpURLConnection.getInputStream() : httpURLConnection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.response = context.getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.response = String.valueOf(e.getMessage());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }

        /**
         * Same handling as RemoveCartItemTask.onPostExecute; the four cart tasks each carry their
         * own copy of this rendering, so a change to it must be repeated in each.
         */
        protected final void onPostExecute(Object object) {

            ApiResponse apiResponse = (ApiResponse) object;
            super.onPostExecute(apiResponse);
            loadingDialog.dismiss();

            if (apiResponse != null) {
                try {
                    Object json = apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.response).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    if (apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.onUnauthorized(drawerLayout, "customertoken", context);
                    } else if (json instanceof JSONObject) {
                        String message = new JSONObject(apiResponse.response).getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(apiResponse.response);

                        JSONObject responseData = jsonArray.getJSONObject(0);
                        // JsonParser maps the first array element onto SparePartSellListModel,
                        // from which status, message, cart items and cart detail are read.
                        sellList = JsonParser.fromJson(responseData.toString(),
                                SparePartSellListModel.class);

                        if (sellList != null) {
                            if (sellList.getStatus() == 1) {
                                if (cartItems != null) {
                                    cartItems.clear();
                                }
                                cartItems = sellList.getCart_items();

                                if (cartItems != null) {
                                    cartAdapter = new CartAdapter(context, cartItems,
                                            SpareProductSellFragment.this);

                                    if (cartItems.size() > 0) {
                                        noItemText.setVisibility(View.GONE);
                                        cartRecyclerView.setVisibility(View.VISIBLE);

                                        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
                                        cartRecyclerView.setLayoutManager(layout);
                                        cartRecyclerView.setAdapter(cartAdapter);
                                        cartRecyclerView.setItemViewCacheSize(cartItems.size());

                                    } else {
                                        cartRecyclerView.setVisibility(View.GONE);
                                        noItemText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    cartRecyclerView.setVisibility(View.GONE);
                                    noItemText.setVisibility(View.VISIBLE);
                                }

                                cartDetail = sellList.getCart_detail();

                                // As in the other cart tasks, a missing detail leaves the totals
                                // from before this update on screen.
                                if (cartDetail == null) {
                                    return;
                                }
                                if (!("".equalsIgnoreCase(cartDetail.getSub_total()) ||
                                        "null".equalsIgnoreCase(cartDetail.getSub_total()) ||
                                        cartDetail.getSub_total() == null)) {

                                    String sub_total = "\u20B9  " + cartDetail.getSub_total();
                                    subTotalText.setText(sub_total);
                                }

                                if (!("".equalsIgnoreCase(cartDetail.getCgst()) ||
                                        "null".equalsIgnoreCase(cartDetail.getCgst()) ||
                                        cartDetail.getCgst() == null)) {

                                    String cgst = "\u20B9  " + cartDetail.getCgst();
                                    cgstText.setText(cgst);
                                }

                                if (!("".equalsIgnoreCase(cartDetail.getSgst()) ||
                                        "null".equalsIgnoreCase(cartDetail.getSgst()) ||
                                        cartDetail.getSgst() == null)) {

                                    String sgst = "\u20B9  " + cartDetail.getSgst();
                                    sgstText.setText(sgst);
                                }

                                if ("".equalsIgnoreCase(cartDetail.getTotal()) ||
                                        "null".equalsIgnoreCase(cartDetail.getTotal()) ||
                                        cartDetail.getTotal() == null) {
                                    return;
                                }
                                String total = "\u20B9  " + cartDetail.getTotal();
                                grandTotalText.setText(total);

                                Double totalAmount = 0.0;
                                try {
                                    totalAmount = Double.parseDouble(cartDetail.getTotal());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // the order can only be placed for a non-zero total
                                if (totalAmount.compareTo(0.0) != 0) {
                                    proceedButton.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } else {
                                Toast.makeText(context, "" + sellList.getMessage(), Toast.LENGTH_SHORT).show();
                                cartRecyclerView.setVisibility(View.GONE);
                                noItemText.setVisibility(View.VISIBLE);
                            }

                            proceedButton.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (apiResponse != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Package-private, unlike the other tasks, so ConfirmScanClickListener and
     * SubmitPartNumberClickListener can create it with fragment.new. It posts one part number,
     * scanned or typed, and redraws the cart from the reply.
     */
    final class AddPartTask extends AsyncTask {
        private String partNumber;
        /**
         * The number is sent unchanged; both callers reject an empty value, and only the typed
         * path trims it first.
         */
        public AddPartTask(String part_number) {
            this.partNumber = part_number;
        }
        protected final void onPreExecute() {
            loadingDialog.show();
        }
        /**
         * POSTs the part number to the add endpoint with the customer token; failures map to 504
         * or 400 as in the other tasks.
         */
        protected final Object doInBackground(Object[] voids) {
            String restUrl = "";
            String language = AppUtils.getPreference("prefer_language");
            String baseUrl = "https://www.dealerapi.example/rest/" + language + "/V1/";
            String customerAuthToken = AppUtils.getPreference("customertoken");
            restUrl = baseUrl + "spare-parts/add-sell-product";

            AppUtils.logDebug();
            AppUtils.logDebug();

            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection httpURLConnection = null;
            try {
                JSONObject requestJson = new JSONObject();
                // The only request key is partNumber.
                requestJson.put("partNumber", partNumber);
                new StringBuilder("RequestJson: ").append(requestJson.toString());
                AppUtils.logDebug();
                    httpURLConnection = (HttpURLConnection) AppUtils.openConnection("POST",
                            restUrl, customerAuthToken, "application/json; charset=UTF-8",
                            AppUtils.toRequestBody(requestJson));
                    apiResponse.statusCode = httpURLConnection.getResponseCode();
                    apiResponse.response = AppUtils.readStream((httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ?
                            httpURLConnection.getInputStream() : httpURLConnection.getErrorStream());

            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.response = context.getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.response = String.valueOf(e.getMessage());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }

            /**
             * Same cart handling as the other cart tasks; a JSON object reply is shown as a
             * message and leaves the cart and totals unchanged.
             */
            protected final void onPostExecute(Object object) {
                ApiResponse apiResponse = (ApiResponse) object;
                super.onPostExecute(apiResponse);
                // The outer instance is named explicitly here; it is the same shared dialog the
                // other tasks use.
                SpareProductSellFragment.this.loadingDialog.dismiss();
                if (apiResponse != null) {
                    try {
                        Object json = apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                                || apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                                : new JSONTokener(apiResponse.response).nextValue();
                        AppUtils.logDebug();
                        AppUtils.logDebug();
                        AppUtils.logDebug();
                        if (apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                            Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        } else if (apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            AppUtils.onUnauthorized(drawerLayout, "customertoken", context);
                        } else if (json instanceof JSONObject) {
                            String message = new JSONObject(apiResponse.response).getString("message");
                            Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            AppUtils.logDebug();

                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(apiResponse.response);
                            JSONObject responseData = jsonArray.getJSONObject(0);
                            sellList = JsonParser.fromJson(responseData.toString(),
                                    SparePartSellListModel.class);

                            if (sellList != null) {
                                if (sellList.getStatus() == 1) {
                                    if (cartItems != null) {
                                        cartItems.clear();
                                    }
                                    // The reply's list replaces the local list wholesale, so the
                                    // screen shows the server's view of the cart.
                                    cartItems = sellList.getCart_items();

                                    if (cartItems != null) {
                                        cartAdapter = new CartAdapter(context, cartItems,
                                                SpareProductSellFragment.this);

                                        if (cartItems.size() > 0) {
                                            noItemText.setVisibility(View.GONE);
                                            cartRecyclerView.setVisibility(View.VISIBLE);

                                            LinearLayoutManager layout = new LinearLayoutManager(getActivity());
                                            cartRecyclerView.setLayoutManager(layout);
                                            cartRecyclerView.setAdapter(cartAdapter);
                                            cartRecyclerView.setItemViewCacheSize(cartItems.size());

                                        } else {
                                            cartRecyclerView.setVisibility(View.GONE);
                                            noItemText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        cartRecyclerView.setVisibility(View.GONE);
                                        noItemText.setVisibility(View.VISIBLE);
                                    }

                                    cartDetail = sellList.getCart_detail();

                                    if (cartDetail == null) {
                                        return;
                                    }
                                    if (!("".equalsIgnoreCase(cartDetail.getSub_total()) ||
                                            "null".equalsIgnoreCase(cartDetail.getSub_total()) ||
                                            cartDetail.getSub_total() == null)) {

                                        String sub_total = "\u20B9  " + cartDetail.getSub_total();
                                        subTotalText.setText(sub_total);
                                    }

                                    if (!("".equalsIgnoreCase(cartDetail.getCgst()) ||
                                            "null".equalsIgnoreCase(cartDetail.getCgst()) ||
                                            cartDetail.getCgst() == null)) {

                                        String cgst = "\u20B9  " + cartDetail.getCgst();
                                        cgstText.setText(cgst);
                                    }

                                    if (!("".equalsIgnoreCase(cartDetail.getSgst()) ||
                                            "null".equalsIgnoreCase(cartDetail.getSgst()) ||
                                            cartDetail.getSgst() == null)) {

                                        String sgst = "\u20B9  " + cartDetail.getSgst();
                                        sgstText.setText(sgst);
                                    }

                                    if ("".equalsIgnoreCase(cartDetail.getTotal()) ||
                                            "null".equalsIgnoreCase(cartDetail.getTotal()) ||
                                            cartDetail.getTotal() == null) {
                                        return;
                                    }
                                    String total = "\u20B9  " + cartDetail.getTotal();
                                    grandTotalText.setText(total);

                                    // The proceed button appears after an add only once the
                                    // server's total parses to a non-zero value.
                                    Double totalAmount = 0.0;
                                    try {
                                        totalAmount = Double.parseDouble(cartDetail.getTotal());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // the order can only be placed for a non-zero total
                                    if (totalAmount.compareTo(0.0) != 0) {
                                        proceedButton.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                } else {
                                    Toast.makeText(context, "" + sellList.getMessage(), Toast.LENGTH_SHORT).show();
                                    cartRecyclerView.setVisibility(View.GONE);
                                    noItemText.setVisibility(View.VISIBLE);
                                }

                                proceedButton.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (apiResponse != null) {
                        throw new RuntimeException(getResources().getString(R.string.throw_exception));
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
    }

    /**
     * Loads the current server cart with a GET when the view is created and renders it like the
     * other cart tasks. It reads the token through getSavedToken, as LoadOptionsTask does, while
     * the POST tasks use getPreference.
     */
    private final class ViewCartTask extends AsyncTask {
        protected final void onPreExecute() {
            loadingDialog.show();
        }
        /**
         * GETs the cart with the customer token and no body; the reply is mapped to a status and
         * body like the other tasks.
         */
        protected final Object doInBackground(Object[] voids) {

            String restUrl = "";
            String language = AppUtils.getPreference("prefer_language");
            String baseUrl = "https://www.dealerapi.example/rest/" + language + "/V1/";
            String customerAuthToken = AppUtils.getSavedToken("customertoken");

            restUrl = baseUrl + "spare-parts/view-sell-cart";

            AppUtils.logDebug();
            AppUtils.logDebug();

            ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection httpURLConnection = null;
            try {
                // A null body is passed, as for the list loads.
                httpURLConnection = (HttpURLConnection) AppUtils.openConnection("GET",
                        restUrl, customerAuthToken, "application/json; "
                                + "charset=UTF-8", null);
                apiResponse.statusCode = httpURLConnection.getResponseCode();
                apiResponse.response = AppUtils.readStream((httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ?
                        httpURLConnection.getInputStream() : httpURLConnection.getErrorStream()
                );

            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.response = context.getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                apiResponse.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.response = String.valueOf(e.getMessage());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }

        /**
         * Shares the dispatch and rendering of the other cart tasks. An empty server cart shows
         * the no-item text, while the proceed button still follows the total alone.
         */
        protected final void onPostExecute(Object object) {
            ApiResponse apiResponse = (ApiResponse) object;
            super.onPostExecute(apiResponse);
            loadingDialog.dismiss();

            if (apiResponse != null) {
                try {
                    Object json = apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.response).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (apiResponse.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.onUnauthorized(drawerLayout, "customertoken", context);
                    } else if (json instanceof JSONObject) {
                        // A JSON object reply for the cart, rather than an array, is shown as a
                        // message and leaves the cart views as the layout left them.
                        String message = new JSONObject(apiResponse.response).getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {

                        JSONArray jsonArray = new JSONArray(apiResponse.response);
                        JSONObject responseData = jsonArray.getJSONObject(0);

                        sellList = JsonParser.fromJson(responseData.toString(),
                                SparePartSellListModel.class);
                        if (sellList != null) {
                            // Status 1 is the only success value; any other shows the server
                            // message in place of the cart.
                            if (sellList.getStatus() == 1) {

                                if (cartItems != null) {
                                    cartItems.clear();
                                }
                                cartItems = sellList.getCart_items();

                                if (cartItems != null) {
                                    cartAdapter = new CartAdapter(context, cartItems,
                                            SpareProductSellFragment.this);

                                    if (cartItems.size() > 0) {
                                        noItemText.setVisibility(View.GONE);
                                        cartRecyclerView.setVisibility(View.VISIBLE);

                                        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
                                        cartRecyclerView.setLayoutManager(layout);
                                        cartRecyclerView.setAdapter(cartAdapter);
                                        cartRecyclerView.setItemViewCacheSize(cartItems.size());

                                    } else {
                                        cartRecyclerView.setVisibility(View.GONE);
                                        noItemText.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    cartRecyclerView.setVisibility(View.GONE);
                                    noItemText.setVisibility(View.VISIBLE);
                                }

                                cartDetail = sellList.getCart_detail();

                                if (cartDetail == null) {
                                    return;
                                }
                                if (!("".equalsIgnoreCase(cartDetail.getSub_total()) ||
                                        "null".equalsIgnoreCase(cartDetail.getSub_total()) ||
                                        cartDetail.getSub_total() == null)) {

                                    String sub_total = "\u20B9  " + cartDetail.getSub_total();
                                    subTotalText.setText(sub_total);
                                }

                                if (!("".equalsIgnoreCase(cartDetail.getCgst()) ||
                                        "null".equalsIgnoreCase(cartDetail.getCgst()) ||
                                        cartDetail.getCgst() == null)) {

                                    String cgst = "\u20B9  " + cartDetail.getCgst();
                                    cgstText.setText(cgst);
                                }

                                if (!("".equalsIgnoreCase(cartDetail.getSgst()) ||
                                        "null".equalsIgnoreCase(cartDetail.getSgst()) ||
                                        cartDetail.getSgst() == null)) {

                                    String sgst = "\u20B9  " + cartDetail.getSgst();
                                    sgstText.setText(sgst);
                                }

                                // A cart loaded with no total leaves the proceed button hidden or
                                // shown as before this load.
                                if ("".equalsIgnoreCase(cartDetail.getTotal()) ||
                                        "null".equalsIgnoreCase(cartDetail.getTotal()) ||
                                        cartDetail.getTotal() == null) {
                                    return;
                                }
                                String total = "\u20B9  " + cartDetail.getTotal();
                                grandTotalText.setText(total);

                                Double totalAmount = 0.0;
                                try {
                                    totalAmount = Double.parseDouble(cartDetail.getTotal());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // the order can only be placed for a non-zero total
                                if (totalAmount.compareTo(0.0) != 0) {
                                    proceedButton.setVisibility(View.VISIBLE);
                                    return;
                                }

                            } else {
                                Toast.makeText(context, "" + sellList.getMessage(), Toast.LENGTH_SHORT).show();
                                cartRecyclerView.setVisibility(View.GONE);
                                noItemText.setVisibility(View.VISIBLE);
                            }

                            proceedButton.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }

            } else {
                if (apiResponse != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
