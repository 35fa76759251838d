/*
 * Shows one open job card for a service request and lets the user edit its meter, fuel, parts,
 * labour and misc charges, cart and OTP confirmation. newInstance stores the service id and
 * coordinates as arguments. onCreateView binds views, builds the fixed charge options and reads
 * those arguments. onViewCreated wires the spinner listeners and starts FetchJobCardTask, whose
 * result is parsed into openJobCard and drawn by showJobCardDetails. Every later action (add, edit
 * or remove a part, update prices, place order, share or verify the code) runs an AsyncTask that
 * posts JSON, and the update and remove tasks redraw through showJobCardDetails again. Shared
 * state such as partJson, dialog, cartId and otpVerified links the dialogs, the click handler and
 * the tasks, and every task's onPostExecute checks the context field that onDetach clears.
 */
package in.aldabex.servicedealer.jobCard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.helpers.KeyValueSpinnerAdapter;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.common.models.KeyValueModel;
import in.aldabex.servicedealer.pdi.JobCardCartDetailModel;
import in.aldabex.servicedealer.pdi.JobCardCartItemModel;
import in.aldabex.servicedealer.pdi.JobCard_CartPriceDetailModel;
import in.aldabex.servicedealer.pdi.JobPartItemModel;
import in.aldabex.servicedealer.pdi.JobPartOtherModel;
import in.aldabex.servicedealer.pdi.JobPartsMainModel;
import in.aldabex.servicedealer.scanbarcode.BarcodeScanner;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment is the single click listener for the eight buttons registered in onCreateView, and
 * onClick tells them apart by view id. Its inner AsyncTask classes all follow one pattern:
 * onPreExecute shows loadingIndicator, doInBackground makes one HTTP call into an ApiResponse, and
 * onPostExecute reads the status code and JSON shape on the main thread.
 */
@SuppressWarnings({"WeakerAccess", "unchecked"})
public class JobDetailFragment extends Fragment implements View.OnClickListener
{
    // Set in the static initializer at the end of the class; it tags the parse-failure log written
    // by showJobCardDetails.
    private static final String logTag;
    // Created in onCreateView, so a task must not be started before the view exists. Each task
    // shows it in onPreExecute and hides it as the first step of onPostExecute.
    private LoadingDialog loadingIndicator;
    private EditText jobCardDateEditText;
    private EditText jobTypeEditText;
    private EditText serviceNumberEditText;
    private EditText couponNumberEditText;
    private EditText meterEditText;
    private EditText lastMeterEditText;
    // The internal field holds the labour charge and the external field holds the misc charge.
    // When UpdateJobCardTask runs in price mode, it reads both fields and their comment fields as
    // they stand at that moment.
    private EditText internalLabourChargeEditText;
    private EditText externalLabourChargeEditText;
    private EditText internalLabourCommentEditText;
    private EditText externalLabourCommentEditText;
    // Position 2 means a meter reading is entered. At that position meterEditText is shown,
    // validateInputs and the add-part button require a value, and showJobCardDetails selects it
    // when the server sends a non-zero reading.
    private AppCompatSpinner meterWorkingSpinner;
    // The selected position itself is sent as fuel_level. The server's fuel_level is parsed back
    // into a position, so the spinner's item order and the stored values must stay in step.
    private AppCompatSpinner fuelLevelSpinner;
    // Backed by internalChargeOptions, so a selected position indexes that list directly. Each key
    // is either an amount string or "Others".
    private AppCompatSpinner labourChargeInternalSpinner;
    // Backed by externalChargeOptions. The key of the selected item is sent as misc_charge_type
    // and is matched back by key when the card is redrawn.
    private AppCompatSpinner labourChargeExternalSpinner;
    TextView totalAmountTextView;
    TextView labourChargeTextView;
    TextView labourCharge2TextView;
    TextView grandTotalTextView;
    // Shown only while the OTP is not verified and the card has parts or a positive grand total.
    // After a successful share its text changes to the resend string, and a successful
    // verification hides it.
    TextView shareHappyCodeButton;
    TextView updatePriceButton;
    TextView otpVerifyButton;
    private EditText otpEditText;
    // Hidden until ShareHappyCodeTask returns status 1, and hidden again once VerifyOtpTask
    // returns status 1.
    LinearLayout verifyOtpLayout;
    private TextView autoCartItemHeading;
    CardView itemPartsSummary;
    CardView cartItemsSummaryCardView;
    private TextView cartSubTotalTextView;
    private TextView cartGrandTotalTextView;
    private TextView placeOrderButton;
    CardView orderedItemsSummaryCardView;
    TextView viewOrderedItemsHeading;
    private TextView addPartsButton;
    private RecyclerView partListRecycler;
    private RecyclerView autoOrderRecycler;
    View jobPartSummaryContent;
    private View rootView;
    LinearLayout cartItemsSummaryLayout;
    // Both adapters are rebuilt on every showJobCardDetails call that has rows to show, rather
    // than updated in place.
    private PartItemAdapter partAdapter;
    private CartItemAdapter cartAdapter;
    private KeyValueSpinnerAdapter internalChargeAdapter;
    private KeyValueSpinnerAdapter externalChargeAdapter;
    // Replaced by each parsed JSON-array response of the fetch, update and remove tasks.
    // showJobCardDetails reads all its sub-models from it.
    private OpenJobCardMainModel openJobCard;
    private JobCardDetailRepairModel jobCardDetail;
    private JobPartsMainModel jobParts;
    private JobCardCartDetailModel cartDetail;
    // Cleared at the start of each redraw and then pointed at the server's item list.
    // PartItemAdapter holds the same list object.
    ArrayList<JobPartItemModel> jobPartItems;
    private JobPartOtherModel jobPartOthers;
    private ArrayList<JobCardCartItemModel> cartItems;
    private JobCard_CartPriceDetailModel cartPriceDetail;
    private ArrayList<KeyValueModel> internalChargeOptions;
    private ArrayList<KeyValueModel> externalChargeOptions;
    // Taken from openJobCard on each redraw and handed to OrderedItemsDialog when the
    // ordered-items heading is tapped.
    private ArrayList<JobCardCartItemModel> orderedItems;
    // Holds the single part that the next non-price UpdateJobCardTask sends as the only element of
    // parts_data.parts. Both dialog submit handlers call buildPartJson before creating that task,
    // and this order is what makes the task send the edited part.
    JSONObject partJson;
    // Looked up in the host activity, not in this fragment's layout. Every Snackbar in this class
    // is anchored to it.
    DrawerLayout drawerLayout;
    // Set in onAttach and cleared in onDetach. The tasks return early when it is null, so a
    // response that arrives after the fragment detaches touches no views.
    Context context;
    // Defaults to "0" until onCreateView reads the arguments. It is passed to every task that
    // needs the service request id.
    String serviceId;
    private double latitude;
    private double longitude;
    // Counts the parts whose is_editable is "1" and numbers the next free-form part: with 2 such
    // parts the next one is labelled OTHER3.
    private int editablePartCount;
    // True only when the server's otp_verified is "1" or VerifyOtpTask succeeded. The next button
    // requires it. Each redraw recomputes it from the server field.
    Boolean otpVerified;
    // The server's labour_charge string. When "Others" is picked, the internal spinner listener
    // keeps the restored field text if this value is non-empty and clears the field otherwise.
    private String labourCharge;
    private String otpCode;
    // The cart id from the last redraw, or "" when the response had no cart_detail. The
    // place-order button refuses "" and "null".
    private String cartId;
    // Kept as a field because both part dialogs assign it, and the submit and other-part handlers
    // read the field. It therefore always refers to the field of the dialog created last.
    EditText partNumberEditText;
    // The dialog created last, by either part dialog. Every cancel, submit and scan handler
    // dismisses whatever this currently holds.
    AppCompatDialog dialog;
    ImageView prevImageView;
    ImageView nextImageView;
    
    // Fills every model and list with empty objects, so the fields are usable before the first
    // response arrives. A public no-argument constructor is what the framework uses to re-create a
    // fragment, and that is why arguments travel in a Bundle rather than through constructor
    // parameters.
    public JobDetailFragment()
    {
        this.openJobCard = new OpenJobCardMainModel();
        this.jobCardDetail = new JobCardDetailRepairModel();
        this.jobParts = new JobPartsMainModel();
        this.cartDetail = new JobCardCartDetailModel();
        this.jobPartItems = new ArrayList<JobPartItemModel>();
        this.jobPartOthers = new JobPartOtherModel();
        this.cartItems = new ArrayList<JobCardCartItemModel>();
        this.cartPriceDetail = new JobCard_CartPriceDetailModel();
        this.internalChargeOptions = new ArrayList<KeyValueModel>();
        this.externalChargeOptions = new ArrayList<KeyValueModel>();
        this.orderedItems = new ArrayList<JobCardCartItemModel>();
        this.partJson = new JSONObject();
        this.serviceId = "0";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.editablePartCount = 0;
        this.otpVerified = false;
        this.labourCharge = "";
        this.otpCode = "";
        this.cartId = "";
    }
    
    // The three bundle keys must match the ones read in onCreateView; a missing key falls back to
    // "0" or 0.0 there.
    public static JobDetailFragment newInstance(final String serviceRequestId, final double latitude, final double longitude) {
        final Bundle toFragmentBundle = new Bundle();
        toFragmentBundle.putString("serviceId", serviceRequestId);
        toFragmentBundle.putDouble("latitude", latitude);
        toFragmentBundle.putDouble("longitude", longitude);
        final JobDetailFragment jobDetailFragment = new JobDetailFragment();
        jobDetailFragment.setArguments(toFragmentBundle);
        return jobDetailFragment;
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the framework adds the returned view to the
        // container itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_job_detail, viewGroup, false);
        // The activity's view is searched, so the host layout must contain this id for the
        // Snackbars to have an anchor.
        this.drawerLayout = (DrawerLayout)this.getActivity().findViewById(R.id.drawerLayout);
        this.loadingIndicator = new LoadingDialog(this.getActivity());
        this.meterWorkingSpinner = (AppCompatSpinner)this.rootView.findViewById(R.id.meterWorkingSpinner);
        this.fuelLevelSpinner = (AppCompatSpinner)this.rootView.findViewById(R.id.fuelLevelSpinner);
        this.jobCardDateEditText = (EditText)this.rootView.findViewById(R.id.jobCardDateEditText);
        this.jobTypeEditText = (EditText)this.rootView.findViewById(R.id.jobTypeEditText);
        this.meterEditText = (EditText)this.rootView.findViewById(R.id.meterEditText);
        this.serviceNumberEditText = (EditText)this.rootView.findViewById(R.id.serviceNumberEditText);
        this.lastMeterEditText = (EditText)this.rootView.findViewById(R.id.lastMeterEditText);
        this.couponNumberEditText = (EditText)this.rootView.findViewById(R.id.couponNumberEditText);
        this.autoCartItemHeading = (TextView)this.rootView.findViewById(R.id.autoCartItemheading);
        this.itemPartsSummary = (CardView)this.rootView.findViewById(R.id.itemPartsSummary);
        this.jobPartSummaryContent = this.rootView.findViewById(R.id.jobPartItemSummaryContent);
        this.labourChargeInternalSpinner = (AppCompatSpinner)this.rootView.findViewById(R.id.labourChargeInternalSpinner);
        this.labourChargeExternalSpinner = (AppCompatSpinner)this.rootView.findViewById(R.id.labourChargeExternalSpinner);
        this.internalLabourChargeEditText = (EditText)this.rootView.findViewById(R.id.internalLabourChargeEditText);
        this.internalLabourCommentEditText = (EditText)this.rootView.findViewById(R.id.internalLabourCommentEditText);
        this.externalLabourChargeEditText = (EditText)this.rootView.findViewById(R.id.externalLabourChargeEditText);
        this.externalLabourCommentEditText = (EditText)this.rootView.findViewById(R.id.externalLabourCommentEditText);
        this.updatePriceButton = (TextView)this.rootView.findViewById(R.id.updatePriceButton);
        this.totalAmountTextView = (TextView)this.rootView.findViewById(R.id.totalAmountPriceTextView);
        this.labourChargeTextView = (TextView)this.rootView.findViewById(R.id.labourChargePriceTextView);
        this.labourCharge2TextView = (TextView)this.rootView.findViewById(R.id.labourCharge2PriceTextView);
        this.grandTotalTextView = (TextView)this.rootView.findViewById(R.id.grandTotalPriceTextView);
        this.shareHappyCodeButton = (TextView)this.rootView.findViewById(R.id.shareHappyCodeButton);
        this.verifyOtpLayout = (LinearLayout)this.rootView.findViewById(R.id.verifyOTPLinearLayout);
        this.otpEditText = (EditText)this.rootView.findViewById(R.id.otpEditText);
        this.otpVerifyButton = (TextView)this.rootView.findViewById(R.id.otpVerifyButton);
        this.cartItemsSummaryCardView = (CardView)this.rootView.findViewById(R.id.cartItemsSummaryCardView);
        this.cartSubTotalTextView = (TextView)this.rootView.findViewById(R.id.cartSubTotalTextView);
        this.cartGrandTotalTextView = (TextView)this.rootView.findViewById(R.id.cartGrandTotalTextView);
        this.placeOrderButton = (TextView)this.rootView.findViewById(R.id.placeOrderButton);
        this.orderedItemsSummaryCardView = (CardView)this.rootView.findViewById(R.id.orderedItemsSummaryCardView);
        this.viewOrderedItemsHeading = (TextView)this.rootView.findViewById(R.id.viewOrderedItemsHeading);
        this.addPartsButton = (TextView)this.rootView.findViewById(R.id.addPartsButton);
        this.prevImageView = (ImageView)this.rootView.findViewById(R.id.prevImageViewButton);
        this.nextImageView = (ImageView)this.rootView.findViewById(R.id.nextImageViewButton);
        this.partListRecycler = (RecyclerView)this.rootView.findViewById(R.id.recyclerPartList);
        this.autoOrderRecycler = (RecyclerView)this.rootView.findViewById(R.id.recyclerAutoOrderList);
        this.cartItemsSummaryLayout = (LinearLayout)this.rootView.findViewById(R.id.cartItemsSummaryLinearLayout);
        // The order of these options is significant. Position 0 has key "0", positions 1 to 4
        // carry the amounts 300, 500, 700 and 1000 as keys, and position 5 is "Others". The
        // labour-charge switch in showJobCardDetails maps server amounts back to these exact
        // positions.
        this.internalChargeOptions = new ArrayList<KeyValueModel>();
        final KeyValueModel internalSelectOption = new KeyValueModel();
        internalSelectOption.setKey("0");
        internalSelectOption.setValue("Select..");
        final KeyValueModel category4Option = new KeyValueModel();
        category4Option.setKey("300.00");
        category4Option.setValue("Category-4 (Rs. 300)");
        final KeyValueModel category3Option = new KeyValueModel();
        category3Option.setKey("500.00");
        category3Option.setValue("Category-3 (Rs. 500)");
        final KeyValueModel category2Option = new KeyValueModel();
        category2Option.setKey("700.00");
        category2Option.setValue("Category-2 (Rs. 700)");
        final KeyValueModel category1Option = new KeyValueModel();
        category1Option.setKey("1000.00");
        category1Option.setValue("Category 1 (Rs. 1000)");
        final KeyValueModel internalOthersOption = new KeyValueModel();
        internalOthersOption.setKey("Others");
        internalOthersOption.setValue("Others");
        this.internalChargeOptions.add(0, internalSelectOption);
        this.internalChargeOptions.add(1, category4Option);
        this.internalChargeOptions.add(2, category3Option);
        this.internalChargeOptions.add(3, category2Option);
        this.internalChargeOptions.add(4, category1Option);
        this.internalChargeOptions.add(5, internalOthersOption);
        // onAttach runs before onCreateView in the fragment lifecycle, so the context field is
        // already set when the adapter is built.
        this.internalChargeAdapter = new KeyValueSpinnerAdapter(this.context, this.internalChargeOptions);
        this.labourChargeInternalSpinner.setAdapter(this.internalChargeAdapter);
        // Here each key is a type name rather than an amount, and "0" means no misc charge. The
        // key of the selected position is sent as misc_charge_type, and showJobCardDetails finds a
        // position again by comparing keys without regard to case.
        this.externalChargeOptions = new ArrayList<KeyValueModel>();
        final KeyValueModel externalSelectOption = new KeyValueModel();
        externalSelectOption.setKey("0");
        externalSelectOption.setValue("Select..");
        final KeyValueModel machineWorkOption = new KeyValueModel();
        machineWorkOption.setKey("Machine Work");
        machineWorkOption.setValue("Machine Work");
        final KeyValueModel dentPaintOption = new KeyValueModel();
        dentPaintOption.setKey("Dent/Paint");
        dentPaintOption.setValue("Dent/Paint");
        final KeyValueModel externalOthersOption = new KeyValueModel();
        externalOthersOption.setKey("Others");
        externalOthersOption.setValue("Others");
        this.externalChargeOptions.add(0, externalSelectOption);
        this.externalChargeOptions.add(1, machineWorkOption);
        this.externalChargeOptions.add(2, dentPaintOption);
        this.externalChargeOptions.add(3, externalOthersOption);
        this.externalChargeAdapter = new KeyValueSpinnerAdapter(this.context, this.externalChargeOptions);
        this.labourChargeExternalSpinner.setAdapter(this.externalChargeAdapter);
        // All eight buttons share the fragment's onClick. A new button needs both a registration
        // here and a case there.
        this.addPartsButton.setOnClickListener(this);
        this.prevImageView.setOnClickListener(this);
        this.nextImageView.setOnClickListener(this);
        this.updatePriceButton.setOnClickListener(this);
        this.shareHappyCodeButton.setOnClickListener(this);
        this.otpVerifyButton.setOnClickListener(this);
        this.placeOrderButton.setOnClickListener(this);
        this.viewOrderedItemsHeading.setOnClickListener(this);
        // When there are no arguments, the defaults are the same as the constructor's. In that
        // case FetchJobCardTask will request id "0".
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.serviceId = arguments.getString("serviceId", "0");
            this.latitude = arguments.getDouble("latitude", 0.0);
            this.longitude = arguments.getDouble("longitude", 0.0);
        }
        else {
            this.serviceId = "0";
            this.latitude = 0.0;
            this.longitude = 0.0;
        }
        return this.rootView;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The ZXing helper returns null for a result that did not come from its scan request, and
        // such results are passed to the superclass. Contents are null when the user backs out of
        // the scanner. Otherwise the add-part dialog reopens with the scanned code filled in,
        // because the scan handler dismissed the previous dialog before the scan began.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this.getContext(), this.context.getString(R.string.scan_cancel), 1).show();
            }
            else {
                this.showPartSearchDialog(scanResult.getContents());
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        // This listener also runs after showJobCardDetails calls setSelection(2), so the meter
        // field becomes visible when a stored reading is restored.
        this.meterWorkingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // 8 is View.GONE and 0 is View.VISIBLE, and the same literals are used for
                // visibility throughout this class. Only position 2 shows the reading field.
                if (JobDetailFragment.this.meterWorkingSpinner.getSelectedItemPosition() != 2) {
                    JobDetailFragment.this.meterEditText.setVisibility(8);
                }
                else {
                    JobDetailFragment.this.meterEditText.setVisibility(0);
                }
            }
            
            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        // A fixed category disables the field and writes its key into it: position 2 writes
        // "500.00", and position 0 writes "0". "Others" enables the field for free entry.
        this.labourChargeInternalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // Positions map one to one onto internalChargeOptions, so position indexes the same list
                // the adapter displays.
                if (!"Others".equalsIgnoreCase(JobDetailFragment.this.internalChargeOptions.get(position).getKey())) {
                    JobDetailFragment.this.internalLabourChargeEditText.setEnabled(false);
                    JobDetailFragment.this.internalLabourChargeEditText.setText(JobDetailFragment.this.internalChargeOptions.get(position).getKey() + "");
                }
                else {
                    final String selectedKey = JobDetailFragment.this.internalChargeOptions.get(position).getKey() + "";
                    if ("Others".equalsIgnoreCase(selectedKey)) {
                        // If the server already had a labour charge, the text restored by
                        // showJobCardDetails is kept so the user edits it. Only an empty server
                        // value clears the field and moves focus to it.
                        if ("".equalsIgnoreCase(JobDetailFragment.this.labourCharge)) {
                            JobDetailFragment.this.internalLabourChargeEditText.setText("");
                            JobDetailFragment.this.internalLabourChargeEditText.requestFocus();
                        }
                        JobDetailFragment.this.internalLabourChargeEditText.setEnabled(true);
                    }
                }
            }
            
            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        // Picking any real type enables the amount field and focuses it, and the existing text is
        // left in place. Going back to "Select.." clears both the amount and the comment and
        // disables the amount field.
        this.labourChargeExternalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The check is on key "0", which only the first option has. The other keys are
                // type names.
                if (!"0".equalsIgnoreCase(JobDetailFragment.this.externalChargeOptions.get(position).getKey())) {
                    JobDetailFragment.this.externalLabourChargeEditText.setEnabled(true);
                    JobDetailFragment.this.externalLabourChargeEditText.requestFocus();
                    return;
                }
                JobDetailFragment.this.externalLabourChargeEditText.setText("");
                JobDetailFragment.this.externalLabourChargeEditText.setEnabled(false);
                JobDetailFragment.this.externalLabourCommentEditText.setText("");
            }
            
            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        // Without a network the form keeps the empty defaults from the constructor, and nothing
        // retries later.
        if (AppUtils.isNetworkAvailable()) {
            new FetchJobCardTask(this.serviceId).execute(new Void[0]);
        }
        else {
            AppUtils.showToast(this.context, this.context.getString(R.string.internet_check));
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
    
    @Override
    public void onClick(final View view) {
        // Ids without a case fall into default and do nothing.
        switch (view.getId()) {
            default: {
                return;
            }
            case R.id.addPartsButton: {
                // This is the same meter rule as the first meter check in validateInputs. A part
                // cannot be added while the meter is marked as entered but left blank. If the
                // check passes, the add-part dialog opens with no code filled in.
                if (this.meterWorkingSpinner.getSelectedItemPosition() == 2 && ("".equalsIgnoreCase(this.meterEditText.getText().toString().trim()) || this.meterEditText.getText().toString().trim() == null)) {
                    this.meterEditText.setError(this.context.getString(R.string.missing_data));
                    this.meterEditText.requestFocus();
                    return;
                }
                this.showPartSearchDialog("");
                break;
            }
            case R.id.otpVerifyButton: {
                // The code is trimmed and then must be exactly 4 characters long: " 1234 " is
                // accepted as "1234", while "123" or "12345" gets the error. The characters
                // themselves are not checked.
                this.otpCode = this.otpEditText.getText().toString().trim();
                if ("".equalsIgnoreCase(this.otpCode) || "null".equalsIgnoreCase(this.otpCode) || this.otpCode == null || 4 != this.otpCode.length()) {
                    this.otpEditText.setError(this.context.getString(R.string.invalid_otp));
                    this.otpEditText.requestFocus();
                    return;
                }
                if (AppUtils.isNetworkAvailable()) {
                    new VerifyOtpTask(this.serviceId, this.otpCode).execute(new Void[0]);
                    return;
                }
                AppUtils.showToast(this.context, this.context.getString(R.string.internet_check));
                return;
            }
            // The price mode of UpdateJobCardTask sends the labour and misc charges instead of
            // partJson. The fields are validated first, so a charge below 1 never reaches the
            // request.
            case R.id.updatePriceButton: {
                if (this.validateInputs()) {
                    if (AppUtils.isNetworkAvailable()) {
                        new UpdateJobCardTask(this.serviceId, true).execute(new Void[0]);
                        return;
                    }
                    AppUtils.showToast(this.context, this.context.getString(R.string.internet_check));
                    return;
                }
                break;
            }
            case R.id.placeOrderButton: {
                // cartId is only as fresh as the last redraw. The text "null" is rejected the same
                // way as an empty id, and both toast and Snackbar show the no-cart message.
                if (!"".equalsIgnoreCase(this.cartId) && !"null".equalsIgnoreCase(this.cartId) && this.cartId != null) {
                    if (AppUtils.isNetworkAvailable()) {
                        new PlaceOrderTask(this.cartId).execute(new Void[0]);
                        return;
                    }
                    AppUtils.showToast(this.context, this.context.getString(R.string.internet_check));
                    return;
                }
                Toast.makeText(this.context, this.context.getString(R.string.no_cart_found_message), 0).show();
                Snackbar.make(this.drawerLayout, this.getString(R.string.no_cart_found_message), -1).show();
                return;
            }
            case R.id.prevImageViewButton: {
                // Delegates to a static method of JobCardDetailFragment and does no other work
                // here.
                JobCardDetailFragment.navigateBack();
                return;
            }
            case R.id.nextImageViewButton: {
                // This requires a verified OTP, from the server flag or from a successful
                // VerifyOtpTask. Without it the user is asked to confirm the price with the
                // customer.
                if (this.otpVerified) {
                    if (AppUtils.isNetworkAvailable()) {
                        // The close task only starts here. JobCardDetailFragment.refresh is called
                        // right after execute returns, not after the task finishes.
                        new JobCardStatusFragment.CloseJobCardFetchTask(this.serviceId).execute(new Void[0]);
                        JobCardDetailFragment.refresh();
                        return;
                    }
                    AppUtils.showToast(this.getActivity(), this.context.getString(R.string.internet_check));
                    return;
                }
                Toast.makeText(this.context, this.context.getString(R.string.confirm_price_with_customer), 0).show();
                Snackbar.make(this.drawerLayout, this.getString(R.string.confirm_price_with_customer), -1).show();
                return;
            }
            case R.id.viewOrderedItemsHeading: {
                // The dialog gets the list reference from the last redraw. setLayout(-1, -1) asks
                // for MATCH_PARENT in both directions and is applied after show.
                final Dialog orderedItemsDialog = new OrderedItemsDialog(this.context, this.orderedItems);
                orderedItemsDialog.show();
                orderedItemsDialog.getWindow().setLayout(-1, -1);
                return;
            }
            case R.id.shareHappyCodeButton: {
                // The same validation runs as for the price update. Sharing sends only the service
                // id, so charges typed but not yet saved with the update button are not part of
                // this request.
                if (this.validateInputs()) {
                    if (AppUtils.isNetworkAvailable()) {
                        new ShareHappyCodeTask(this.serviceId).execute(new Void[0]);
                        return;
                    }
                    AppUtils.showToast(this.context, this.context.getString(R.string.internet_check));
                    return;
                }
                break;
            }
        }
    }
    
    // The checks run in a fixed order: the internal charge when its spinner is not at 0, the
    // external charge when its spinner is not at 0, then a present and positive meter reading when
    // the meter spinner is at 2. The first failure puts an error and focus on its field and
    // returns false. For example, "Others" with "0.5" fails because 0.5 < 1.
    private Boolean validateInputs() {
        if (this.labourChargeInternalSpinner.getSelectedItemPosition() != 0) {
            final String internalCharge = this.internalLabourChargeEditText.getText().toString().trim();
            this.internalLabourCommentEditText.getText().toString().trim();
            if ("".equalsIgnoreCase(internalCharge) || internalCharge == null || Double.parseDouble(internalCharge) < 1.0) {
                this.internalLabourChargeEditText.setError(this.context.getString(R.string.invalid_price));
                this.internalLabourChargeEditText.requestFocus();
                return false;
            }
        }
        if (this.labourChargeExternalSpinner.getSelectedItemPosition() != 0) {
            final String externalCharge = this.externalLabourChargeEditText.getText().toString().trim();
            this.externalLabourCommentEditText.getText().toString().trim();
            if ("".equalsIgnoreCase(externalCharge) || externalCharge == null || Double.parseDouble(externalCharge) < 1.0) {
                this.externalLabourChargeEditText.setError(this.context.getString(R.string.invalid_price));
                this.externalLabourChargeEditText.requestFocus();
                return false;
            }
        }
        // Blankness is checked before the numeric check below, so an empty reading gets
        // missing_data rather than reaching parseDouble.
        if (this.meterWorkingSpinner.getSelectedItemPosition() == 2 && ("".equalsIgnoreCase(this.meterEditText.getText().toString().trim()) || this.meterEditText.getText().toString().trim() == null)) {
            this.meterEditText.setError(this.context.getString(R.string.missing_data));
            this.meterEditText.requestFocus();
            return false;
        }
        // The meter reading may have a decimal part, as the server may send it.
        if (this.meterWorkingSpinner.getSelectedItemPosition() == 2 && Double.parseDouble(this.meterEditText.getText().toString().trim()) <= 0) {
            this.meterEditText.setError(this.context.getString(R.string.invalid_meter_reading));
            this.meterEditText.requestFocus();
            return false;
        }
        return true;
    }
    
    // Each call replaces partJson with a new object, so one update request carries exactly one
    // part. part_number is always written, and the other keys only when non-empty. A catalog part
    // from the add dialog therefore becomes {"part_number": code}, while an OTHER part also
    // carries part_name, qty and price.
    void buildPartJson(final String partNumber, final String partName, final String qty, final String price, final String inWarranty) {
        try {
            this.partJson = new JSONObject();
            this.partJson.put("part_number", partNumber);
            if (!"".equalsIgnoreCase(partName) && partName != null) {
                this.partJson.put("part_name", partName);
            }
            if (!"".equalsIgnoreCase(qty) && qty != null) {
                this.partJson.put("qty", qty);
            }
            if (!"".equalsIgnoreCase(price) && price != null) {
                this.partJson.put("price", price);
            }
            // The add dialog passes "", which leaves out in_warranty. The edit dialog always
            // passes "1" or "0".
            if (!"".equalsIgnoreCase(inWarranty)) {
                this.partJson.put("in_warranty", inWarranty);
            }
        }
        catch (JSONException ex) {
            // partJson has already been replaced when this point is reached, so after a failure it
            // holds only the keys written before the exception.
            ex.printStackTrace();
            Toast.makeText(this.context, "Unable to build json data!", 0).show();
        }
    }
    
    // Fills the edit dialog from one row's values. The name becomes editable only when
    // nameEditable is true, while price is always editable. Submit writes the switch state as "1"
    // or "0" into partJson and sends UpdateJobCardTask in part mode. The dialog is dismissed
    // whether or not a network was available.
    void showEditPartDialog(final String partNumber, final String partName, final String qty, final String price, final String inWarranty, final Boolean nameEditable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        final View inflate = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_part_details, null);
        builder.setView(inflate);
        final TextView submitButton = (TextView)inflate.findViewById(R.id.submitButton);
        final TextView cancelButton = (TextView)inflate.findViewById(R.id.cancelButton);
        this.partNumberEditText = (EditText)inflate.findViewById(R.id.partNumberEditText);
        final EditText nameEditText = (EditText)inflate.findViewById(R.id.otherPartName);
        final EditText qtyEditText = (EditText)inflate.findViewById(R.id.otherPartQty);
        final EditText priceEditText = (EditText)inflate.findViewById(R.id.otherPartPrice);
        final Switch warrantySwitch = (Switch)inflate.findViewById(R.id.warrantySwitch);
        final TextView warrantyStatusLabel = (TextView)inflate.findViewById(R.id.warrantyStatusLabel);
        // The listener is attached before the setChecked calls below, so the label follows the
        // switch both while it is being restored and when the user toggles it.
        warrantySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                warrantyStatusLabel.setText(JobDetailFragment.this.context.getResources().getString(isChecked ? R.string.in_warranty : R.string.out_warranty));
            }
        });
        if (!"".equalsIgnoreCase(partNumber) && partNumber != null) {
            this.partNumberEditText.setText(partNumber);
        }
        if (!"".equalsIgnoreCase(partName) && partName != null) {
            nameEditText.setText(partName);
        }
        if (!"".equalsIgnoreCase(qty) && qty != null) {
            qtyEditText.setText(qty);
        }
        if (!"".equalsIgnoreCase(price) && price != null) {
            priceEditText.setText(price);
        }
        // "1" means in warranty, and any other non-empty value, such as "0", sets the
        // out-of-warranty state. An empty or null value leaves the switch and label as the layout
        // defines them.
        if (!"".equalsIgnoreCase(inWarranty) && inWarranty != null) {
            final Resources resources;
            final int labelId;
            if ("1".equalsIgnoreCase(inWarranty)) {
                warrantySwitch.setChecked(true);
                resources = this.context.getResources();
                labelId = R.string.in_warranty;
            }
            else {
                warrantySwitch.setChecked(false);
                resources = this.context.getResources();
                labelId = R.string.out_warranty;
            }
            warrantyStatusLabel.setText(resources.getString(labelId));
        }
        // When nameEditable is false, the name field keeps whatever enabled state the layout gives
        // it.
        if (nameEditable) {
            nameEditText.setEnabled(true);
        }
        priceEditText.setEnabled(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                JobDetailFragment.this.dialog.dismiss();
            }
        });
        // Unlike the add dialog, this submit sends the fields without checking them first.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String editedPartNumber = JobDetailFragment.this.partNumberEditText.getText().toString().trim();
                JobDetailFragment.this.buildPartJson(editedPartNumber, nameEditText.getText().toString().trim(), qtyEditText.getText().toString().trim(), priceEditText.getText().toString().trim(), warrantySwitch.isChecked() ? "1" : "0");
                if (AppUtils.isNetworkAvailable()) {
                    new UpdateJobCardTask(JobDetailFragment.this.serviceId).execute(new Void[0]);
                }
                else {
                    AppUtils.showToast(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.internet_check));
                }
                JobDetailFragment.this.dialog.dismiss();
            }
        });
        // setCancelable(false) means the dialog closes only through its own buttons, and those
        // dismiss this.dialog.
        this.dialog = builder.create();
        this.dialog.setCancelable(false);
        this.dialog.show();
    }
    
    // Opens the add-part dialog. partNumber pre-fills the part number, for example with a scanned code from
    // onActivityResult; "" leaves the field empty. The dialog replaces this.dialog, so the button
    // handlers here and in the edit dialog dismiss whichever dialog was created last.
    private void showPartSearchDialog(final String partNumber) {
        // The layout holds the code entry plus a hidden free-form section for name, qty and price.
        // That section is revealed only by the add-other-part heading.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        final View dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_get_part_details, null);
        builder.setView(dialogView);
        final TextView submitButton = dialogView.findViewById(R.id.submitButton);
        final TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        final TextView scanBarCodeHeading = dialogView.findViewById(R.id.scanBarCodeHeading);
        // Reassigning the shared field here is what the submit and other-part handlers below read.
        this.partNumberEditText = dialogView.findViewById(R.id.partNumberEditText);
        final TextView addOtherPartHeading = dialogView.findViewById(R.id.addOtherPartHeading);
        // underline the "add other part" heading
        addOtherPartHeading.setPaintFlags(addOtherPartHeading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final LinearLayout otherPartDetailSection = dialogView.findViewById(R.id.otherPartDetailSection);
        final LinearLayout headingSection = dialogView.findViewById(R.id.headingSection);
        final EditText nameEditText = dialogView.findViewById(R.id.otherPartName);
        final EditText qtyEditText = dialogView.findViewById(R.id.otherPartQty);
        final EditText priceEditText = dialogView.findViewById(R.id.otherPartPrice);
        // A null or empty code leaves the field blank. A scanned code arrives here from
        // onActivityResult.
        if (!"".equalsIgnoreCase(partNumber) && partNumber != null) {
            this.partNumberEditText.setText(partNumber);
        }
        // Turns the dialog into a free-form part by locking the number to "OTHER" plus
        // editablePartCount + 1. A count of 0 gives OTHER1, and a count of 3 gives OTHER4. The
        // heading section is hidden and the name, qty and price section is shown.
        addOtherPartHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String otherNumber;
                if (JobDetailFragment.this.editablePartCount > 0) {
                    otherNumber = JobDetailFragment.this.editablePartCount + 1 + "";
                }
                else {
                    otherNumber = "1";
                }
                JobDetailFragment.this.partNumberEditText.setText("OTHER" + otherNumber);
                JobDetailFragment.this.partNumberEditText.setEnabled(false);
                headingSection.setVisibility(View.GONE);
                otherPartDetailSection.setVisibility(View.VISIBLE);
            }
        });
        // The dialog is dismissed first, because the scan result comes back through
        // onActivityResult, which opens a fresh dialog holding the code.
        scanBarCodeHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                JobDetailFragment.this.dialog.dismiss();
                BarcodeScanner scanner = new BarcodeScanner(JobDetailFragment.this);
                scanner = BarcodeScanner.forFragment(JobDetailFragment.this);
                scanner.initiateScan();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                JobDetailFragment.this.dialog.dismiss();
            }
        });
        // A part number is always required. When it contains "OTHER" anywhere, the checks continue
        // in order: name present, qty present, qty an integer above 0, price present, price at
        // least 1. Each failure focuses its field and shows a toast. For example, qty "0" fails
        // with the minimum-quantity message.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String enteredPartNumber = JobDetailFragment.this.partNumberEditText.getText().toString().trim();
                String partName = nameEditText.getText().toString().trim();
                String qty = qtyEditText.getText().toString().trim();
                String price = priceEditText.getText().toString().trim();
                // The error is shown three ways: on the field, as a toast and as a Snackbar on the
                // activity's drawer layout.
                if ("".equalsIgnoreCase(enteredPartNumber) || enteredPartNumber == null) {
                    JobDetailFragment.this.partNumberEditText.requestFocus();
                    JobDetailFragment.this.partNumberEditText.setError(JobDetailFragment.this.context.getString(R.string.part_number_required));
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.part_number_required), 0).show();
                    Snackbar.make(JobDetailFragment.this.drawerLayout, JobDetailFragment.this.context.getResources().getString(R.string.part_number_required), -1).show();
                    return;
                }
                // The test is contains, not startsWith, so any typed code that includes "OTHER" is
                // held to the free-form rules.
                if (enteredPartNumber.contains("OTHER") && partName.length() <= 0) {
                    nameEditText.setError(JobDetailFragment.this.context.getString(R.string.missing_data));
                    nameEditText.requestFocus();
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.missing_data), 0).show();
                    return;
                }
                if (enteredPartNumber.contains("OTHER") && qty.length() <= 0) {
                    qtyEditText.setError(JobDetailFragment.this.context.getString(R.string.missing_data));
                    qtyEditText.requestFocus();
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.missing_data), 0).show();
                    return;
                }
                if (enteredPartNumber.contains("OTHER") && Integer.parseInt(qty) <= 0) {
                    qtyEditText.setError(JobDetailFragment.this.context.getString(R.string.mininum_quantity_required));
                    qtyEditText.requestFocus();
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.mininum_quantity_required), 0).show();
                    return;
                }
                if (enteredPartNumber.contains("OTHER") && price.length() <= 0) {
                    priceEditText.setError(JobDetailFragment.this.context.getString(R.string.missing_data));
                    priceEditText.requestFocus();
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.missing_data), 0).show();
                    return;
                }
                if (enteredPartNumber.contains("OTHER") && Double.parseDouble(price) < 1.0) {
                    priceEditText.setError(JobDetailFragment.this.context.getString(R.string.invalid_price));
                    priceEditText.requestFocus();
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.invalid_price), 0).show();
                    return;
                }
                if (!enteredPartNumber.contains("OTHER")) {
                    // For a catalog part the name, qty and price are blanked, so text left in the
                    // hidden section is not sent. buildPartJson then writes only part_number.
                    partName = (qty = (price = ""));
                }
                // An empty warranty value keeps in_warranty out of a newly added part.
                JobDetailFragment.this.buildPartJson(enteredPartNumber, partName, qty, price, "");
                if (AppUtils.isNetworkAvailable()) {
                    new UpdateJobCardTask(JobDetailFragment.this.serviceId).execute(new Void[0]);
                }
                else {
                    AppUtils.showToast(JobDetailFragment.this.context, JobDetailFragment.this.context.getString(R.string.internet_check));
                }
                JobDetailFragment.this.dialog.dismiss();
            }
        });
        this.dialog = builder.create();
        this.dialog.setCancelable(false);
        this.dialog.show();
    }
    
    // Redraws the whole screen from openJobCard in this order: header fields, parts list, labour
    // and misc charges, cart, ordered items, then share-button visibility. It runs after a
    // status-1 fetch, update or remove. Because it overwrites form fields and spinner positions,
    // unsaved edits are replaced by the server's values.
    void showJobCardDetails() {
        this.jobCardDetail = this.openJobCard.getJobcard_detail();
        this.jobParts = this.openJobCard.getJob_parts();
        this.cartDetail = this.openJobCard.getCart_detail();
        // Only "1", compared without case, counts as verified. An empty or missing flag leaves
        // otpVerified false.
        this.otpVerified = ("1".equalsIgnoreCase(this.openJobCard.getOtp_verified()) && !"".equalsIgnoreCase(this.openJobCard.getOtp_verified()) && this.openJobCard.getOtp_verified() != null);
        if (this.jobCardDetail != null) {
            if (!"".equalsIgnoreCase(this.jobCardDetail.getJob_card_date()) && this.jobCardDetail.getJob_card_date() != null) {
                this.jobCardDateEditText.setText(this.jobCardDetail.getJob_card_date() + "");
            }
            if (!"".equalsIgnoreCase(this.jobCardDetail.getService_request_type_str()) && this.jobCardDetail.getService_request_type_str() != null) {
                this.jobTypeEditText.setText(this.jobCardDetail.getService_request_type_str() + "");
            }
            if (!"".equalsIgnoreCase(this.jobCardDetail.getService_no()) && this.jobCardDetail.getService_no() != null) {
                this.serviceNumberEditText.setText(this.jobCardDetail.getService_no() + "");
            }
            if (!"".equalsIgnoreCase(this.jobCardDetail.getCoupon_number()) && this.jobCardDetail.getCoupon_number() != null) {
                this.couponNumberEditText.setText(this.jobCardDetail.getCoupon_number() + "");
            }
            // A reading of "", "0" or "0.00" is treated as not entered and leaves the meter
            // spinner where it is. Any other value selects position 2 and fills the field, for
            // example "1520".
            if (!"".equalsIgnoreCase(this.jobCardDetail.getMeter_reading()) && this.jobCardDetail.getMeter_reading() != null && !"0".equalsIgnoreCase(this.jobCardDetail.getMeter_reading()) && !"0.00".equalsIgnoreCase(this.jobCardDetail.getMeter_reading())) {
                this.meterWorkingSpinner.setSelection(2);
                this.meterEditText.setText(this.jobCardDetail.getMeter_reading() + "");
            }
            if (!"".equalsIgnoreCase(this.jobCardDetail.getLast_meter_reading()) && this.jobCardDetail.getLast_meter_reading() != null) {
                this.lastMeterEditText.setText(this.jobCardDetail.getLast_meter_reading() + "");
            }
            if (!"".equalsIgnoreCase(this.jobCardDetail.getFuel_level()) && this.jobCardDetail.getFuel_level() != null) {
                // The fuel level string is used directly as a spinner position, so "3" selects
                // position 3. This is the reverse of UpdateJobCardTask sending the position as
                // fuel_level.
                this.fuelLevelSpinner.setSelection(Integer.parseInt(this.jobCardDetail.getFuel_level()));
            }
        }
        // The old list is emptied first. If the response has no parts, size stays 0 and the
        // part list is shown empty.
        this.jobPartItems.clear();
        // When the response has no job_parts, jobPartItems stays as the cleared list and
        // jobPartOthers keeps its previous value.
        if (this.jobParts != null) {
            this.jobPartItems = this.jobParts.getItem();
            this.jobPartOthers = this.jobParts.getOthers();
        }
        final int size = this.jobPartItems.size();
        // The editable count is recomputed only when there are parts. For example, items with
        // is_editable "1", "0", "1" give 2, so the next free-form part becomes OTHER3.
        if (size > 0) {
            this.editablePartCount = 0;
            for (int i = 0; i < size; ++i) {
                if ("1".equalsIgnoreCase(this.jobPartItems.get(i).getIs_editable())) {
                    ++this.editablePartCount;
                }
            }
            this.partAdapter = new PartItemAdapter(this.jobPartItems, this.context);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
            this.partListRecycler.setLayoutManager(layoutManager);
            this.partListRecycler.setAdapter(this.partAdapter);
        }
        else {
            // With no parts, an adapter over the empty list replaces the old rows. No new layout
            // manager is set here.
            this.partListRecycler.setAdapter(new PartItemAdapter(this.jobPartItems, this.context));
        }
        if (this.jobPartOthers != null) {
            // The server strings are shown as they are, prefixed with the rupee sign. No
            // arithmetic is done on them here.
            this.labourCharge = this.jobPartOthers.getLabour_charge();
            this.totalAmountTextView.setText("₹ " + this.jobPartOthers.getTotal());
            this.labourChargeTextView.setText("₹ " + this.labourCharge);
            this.labourCharge2TextView.setText("₹ " + this.jobPartOthers.getMisc_charge());
            this.grandTotalTextView.setText("₹ " + this.jobPartOthers.getGrand_total());
            // The amount is matched as exact text: "500" or "500.00" selects position 2, and "0"
            // or "0.00" selects position 0. Any other text selects "Others", including "500.0" or
            // "450". A null labour charge also selects "Others", because concatenation turns it
            // into "null".
            switch (this.labourCharge + "") {
                case "300":
                case "300.00": {
                    this.labourChargeInternalSpinner.setSelection(1);
                    break;
                }
                case "500":
                case "500.00": {
                    this.labourChargeInternalSpinner.setSelection(2);
                    break;
                }
                case "700":
                case "700.00": {
                    this.labourChargeInternalSpinner.setSelection(3);
                    break;
                }
                case "1000":
                case "1000.00": {
                    this.labourChargeInternalSpinner.setSelection(4);
                    break;
                }
                case "":
                case "null":
                default: {
                    this.labourChargeInternalSpinner.setSelection(5);
                    break;
                }
                case "0":
                case "0.00": {
                    this.labourChargeInternalSpinner.setSelection(0);
                    break;
                }
            }
            String miscCharge = "";
            try {
                // misc_charge goes through Double, so "250" is shown as "250.0". If it is not
                // numeric, the exception skips the whole type lookup and miscCharge stays "", which
                // leaves the external charge field untouched.
                miscCharge = String.valueOf(Double.parseDouble(this.jobPartOthers.getMisc_charge()));
                final String misc_charge_type = this.jobPartOthers.getMisc_charge_type();
                if (misc_charge_type != null) {
                    // The misc type "0" or "0.00" selects "Select..". Other types are matched by
                    // key below.
                    switch (misc_charge_type) {
                        case "0":
                        case "0.00": {
                            this.labourChargeExternalSpinner.setSelection(0);
                            break;
                        }
                        default: {
                            // An unmatched misc_charge_type leaves matchedPosition at -1, and the external
                            // spinner keeps its current position.
                            int matchedPosition = -1;
                            for (int j = 0; j < this.externalChargeOptions.size(); ++j) {
                                if (this.externalChargeOptions.get(j).getKey().toString().equalsIgnoreCase(misc_charge_type)) {
                                    matchedPosition = j;
                                    break;
                                }
                            }
                            if (matchedPosition >= 0) {
                                this.labourChargeExternalSpinner.setSelection(matchedPosition);
                            }
                            break;
                        }
                    }
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                Log.e(JobDetailFragment.logTag, "Parse Exception");
            }
            // "", "null" and null leave the internal field as it is. Any other value is written in
            // full, even when the spinner listener later fills the field with a category key.
            if (!"".equalsIgnoreCase(this.jobPartOthers.getLabour_charge()) && !"null".equalsIgnoreCase(this.jobPartOthers.getLabour_charge()) && this.jobPartOthers.getLabour_charge() != null) {
                this.internalLabourChargeEditText.setText(this.jobPartOthers.getLabour_charge() + "");
            }
            if (!"".equalsIgnoreCase(this.jobPartOthers.getLabour_charge_comment()) && !"null".equalsIgnoreCase(this.jobPartOthers.getLabour_charge_comment()) && this.jobPartOthers.getLabour_charge_comment() != null) {
                this.internalLabourCommentEditText.setText(this.jobPartOthers.getLabour_charge_comment() + "");
            }
            if (!"".equalsIgnoreCase(miscCharge) && !"null".equalsIgnoreCase(miscCharge) && miscCharge != null) {
                this.externalLabourChargeEditText.setText(miscCharge);
            }
            if (!"".equalsIgnoreCase(this.jobPartOthers.getMisc_charge_comment()) && !"null".equalsIgnoreCase(this.jobPartOthers.getMisc_charge_comment()) && this.jobPartOthers.getMisc_charge_comment() != null) {
                this.externalLabourCommentEditText.setText(this.jobPartOthers.getMisc_charge_comment() + "");
            }
        }
        // Without cart_detail the cart id becomes "", so the place-order button reports that no
        // cart exists. cartPriceDetail is read only when items are present.
        this.cartItems.clear();
        if (this.cartDetail != null) {
            this.cartId = this.cartDetail.getCart_id();
            this.cartItems = this.cartDetail.getCart_items();
            this.cartPriceDetail = this.cartDetail.getPrice_detail();
        }
        else {
            this.cartId = "";
        }
        // The cart heading, summary card and totals appear only when the cart has at least one
        // item. The totals come from the cart's price_detail.
        if (this.cartItems.size() > 0) {
            this.cartAdapter = new CartItemAdapter(this.cartItems, this.context);
            final LinearLayoutManager cartLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
            this.autoOrderRecycler.setLayoutManager(cartLayoutManager);
            this.autoOrderRecycler.setAdapter(this.cartAdapter);
            this.cartSubTotalTextView.setText(this.context.getString(R.string.sub_total) + " ₹ " + this.cartPriceDetail.getSub_total());
            this.cartGrandTotalTextView.setText(this.context.getString(R.string.grand_total) + " ₹ " + this.cartPriceDetail.getTotal());
            this.autoCartItemHeading.setVisibility(0);
            this.cartItemsSummaryCardView.setVisibility(0);
        }
        else {
            this.autoCartItemHeading.setVisibility(8);
            this.cartItemsSummaryCardView.setVisibility(8);
        }
        // The ordered-items card is visible only when this list is non-empty. The heading inside
        // the card opens the full list.
        this.orderedItems = this.openJobCard.getOrdered_items();
        if (this.orderedItems.size() > 0) {
            this.orderedItemsSummaryCardView.setVisibility(0);
        }
        else {
            this.orderedItemsSummaryCardView.setVisibility(8);
        }
        // A grand total that is missing or not numeric stays at 0.0, so on its own it cannot make
        // the share button appear.
        Double grandTotal = 0.0;
        if (this.jobPartOthers != null) {
            try {
                grandTotal = Double.parseDouble(this.jobPartOthers.getGrand_total() + "");
            }
            catch (Exception ex3) {}
        }
        // Example: not verified, no parts and grand_total "150.00" shows the button. A verified
        // card hides it whatever the totals.
        if (!this.otpVerified && (size > 0 || grandTotal > 0.0)) {
            this.shareHappyCodeButton.setVisibility(0);
            return;
        }
        this.shareHappyCodeButton.setVisibility(8);
    }
    
    static {
        logTag = "JobDetailFragment";
    }

    // Binds one row per job part. The delete, edit and warranty taps of a row act on the item at
    // the position captured when the row was bound, through the outer fragment's tasks and dialog.
    final class PartItemAdapter extends RecyclerView.Adapter<PartItemAdapter.PartItemViewHolder> {
        Context context;

        List<JobPartItemModel> items;

        public PartItemAdapter(final List<JobPartItemModel> items, final Context context) {
            this.items = Collections.emptyList();
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public PartItemViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new PartItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.open_jobcard_total_items, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final PartItemViewHolder partItemViewHolder, final int position) {
            // Picasso loads the image with the same drawable as placeholder and on error. Values
            // "", "null" and null fall through to the static placeholder.
            if (!"".equalsIgnoreCase(this.items.get(position).getPart_image()) && !"null".equalsIgnoreCase(this.items.get(position).getPart_image()) && this.items.get(position).getPart_image() != null) {
                Picasso.get().load(this.items.get(position).getPart_image()).placeholder(R.drawable.placeholder_escort).error(R.drawable.placeholder_escort).into(partItemViewHolder.partImageView, null);
            }
            else {
                // A recycled row drops the image of the part it showed before.
                Picasso.get().cancelRequest(partItemViewHolder.partImageView);
                partItemViewHolder.partImageView.setImageResource(R.drawable.placeholder_escort);
            }
            partItemViewHolder.serialNumberTextView.setText(this.items.get(position).getPart_number());
            partItemViewHolder.partNameTextView.setText(this.items.get(position).getPart_name());
            partItemViewHolder.quantityTextView.setText(this.context.getString(R.string.qty) + " " + this.items.get(position).getQty());
            partItemViewHolder.priceTextView.setText(this.context.getString(R.string.amt) + " ₹ " + this.items.get(position).getPrice());
            partItemViewHolder.totalTextView.setText(this.context.getString(R.string.total) + " ₹ " + this.items.get(position).getSub_total());
            // The warranty row is shown only for "1" or "0". Any other value, such as "" or null,
            // hides it, so a recycled row does not keep the previous part's state.
            if ("1".equalsIgnoreCase(this.items.get(position).getIn_warranty()) || "0".equalsIgnoreCase(this.items.get(position).getIn_warranty())) {
                partItemViewHolder.warrantyLayout.setVisibility(0);
                TextView textView;
                String warrantyText;
                if ("1".equalsIgnoreCase(this.items.get(position).getIn_warranty())) {
                    textView = partItemViewHolder.warrantyStatusTextView;
                    warrantyText = this.context.getResources().getString(R.string.in_warranty);
                }
                else {
                    textView = partItemViewHolder.warrantyStatusTextView;
                    warrantyText = this.context.getResources().getString(R.string.out_warranty);
                }
                textView.setText(warrantyText);
            }
            else {
                partItemViewHolder.warrantyLayout.setVisibility(8);
            }
            // Sends the row's part_id to RemovePartTask. The removal shows on screen only after
            // the server's status-1 response triggers a redraw.
            partItemViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new RemovePartTask(JobDetailFragment.this.serviceId, items.get(position).getPart_id()).execute();
                }
            });
            // The edit icon and the warranty text open the same dialog with this row's values. The
            // name can be edited only when is_editable is "1".
            partItemViewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final JobPartItemModel item = items.get(position);
                    showEditPartDialog(item.getPart_number(), item.getPart_name(), item.getQty(), item.getPrice(), item.getIn_warranty(), "1".equalsIgnoreCase(item.getIs_editable()));
                }
            });
            partItemViewHolder.warrantyStatusTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final JobPartItemModel item = items.get(position);
                    showEditPartDialog(item.getPart_number(), item.getPart_name(), item.getQty(), item.getPrice(), item.getIn_warranty(), "1".equalsIgnoreCase(item.getIs_editable()));
                }
            });
        }

        /**
         * Holds the views of one open_jobcard_total_items row, looked up once when the row is
         * inflated.
         */
        public final class PartItemViewHolder extends RecyclerView.ViewHolder
        {
            ImageView editIcon;
            ImageView deleteIcon;
            TextView warrantyStatusTextView;
            ImageView partImageView;
            TextView partNameTextView;
            TextView priceTextView;
            TextView quantityTextView;
            TextView serialNumberTextView;
            LinearLayout warrantyLayout;
            TextView totalTextView;

            public PartItemViewHolder(final View view) {
                super(view);
                this.partImageView = (ImageView)view.findViewById(R.id.sparePartImageView);
                this.serialNumberTextView = (TextView)view.findViewById(R.id.partSerialNumberTextView);
                this.partNameTextView = (TextView)view.findViewById(R.id.partNameTextView);
                this.quantityTextView = (TextView)view.findViewById(R.id.partQuantityTextView);
                this.priceTextView = (TextView)view.findViewById(R.id.partPriceTextView);
                this.totalTextView = (TextView)view.findViewById(R.id.partTotalTextView);
                this.warrantyLayout = (LinearLayout)view.findViewById(R.id.warrantyStatusLayout);
                this.warrantyStatusTextView = (TextView)view.findViewById(R.id.warrantyStatusTextView);
                this.editIcon = (ImageView)view.findViewById(R.id.editIcon);
                this.deleteIcon = (ImageView)view.findViewById(R.id.deleteIcon);
            }
        }
    }

    // Loads the open job card for one service request with a GET, then either redraws the screen
    // or reports the failure. PlaceOrderTask also starts it to refresh the cart after an order.
    private final class FetchJobCardTask extends AsyncTask
    {
        private String jobCardId;
        
        public FetchJobCardTask(final String jobCardId) {
            this.jobCardId = jobCardId;
        }
        
        private ApiResponse fetchJobCard() {
            // The path holds the preferred language and the job card id, for example id "0" when
            // the fragment had no arguments.
            final String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/job-card/open/" + this.jobCardId;
            // The stored token is used with every double-quote character removed. The same token
            // handling is repeated in each task.
            final String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");
            AppUtils.logSeparator();
            AppUtils.logSeparator();
            final ApiResponse apiResponse = new ApiResponse();
            HttpURLConnection httpURLConnection = null;
            try {
                // AppUtils.openConnection receives the method, URL, token, content type and body,
                // which is null for this GET. Only a 200 status reads the normal input stream; any
                // other code reads the error stream.
                httpURLConnection = (HttpURLConnection) AppUtils.openConnection("GET", url, token, "application/json; charset=UTF-8", null);
                apiResponse.httpStatusCode = httpURLConnection.getResponseCode();
                apiResponse.responseData = AppUtils.readStream(httpURLConnection.getResponseCode() == 200 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream());
            }
            catch (SocketTimeoutException | ConnectTimeoutException ex2) {
                // A timeout is reported as 504 with the localized timeout text. Any other
                // IOException becomes 400 carrying the exception message. The connection is
                // disconnected in finally in every case.
                ex2.printStackTrace();
                apiResponse.httpStatusCode = 504;
                apiResponse.responseData = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                apiResponse.httpStatusCode = 400;
                apiResponse.responseData = String.valueOf(ex.getMessage());
            }
            finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }

        @Override
        protected void onPreExecute() {
            JobDetailFragment.this.loadingIndicator.show();
        }

        @Override
        protected void onPostExecute(final Object o) {
            // The result reaches here as Object because the task class is a raw AsyncTask, so it
            // is cast back to ApiResponse.
            final ApiResponse apiResponse = (ApiResponse)o;
            super.onPostExecute(apiResponse);
            // The loader is hidden before the context check, so it closes even when the fragment
            // has already detached.
            JobDetailFragment.this.loadingIndicator.hide();
            // The screen was left before the answer came: there is nothing to show it on.
            if (JobDetailFragment.this.context == null) {
                return;
            }
            if (apiResponse != null) {
                try {
                    // The body is tokenized once to tell a JSON object from a JSON array. 504 and
                    // 401 are handled before the shape is checked, with their bodies unread.
                    final Object nextValue = apiResponse.httpStatusCode == 504 || apiResponse.httpStatusCode == 401 ? null : new JSONTokener(apiResponse.responseData).nextValue();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    if (apiResponse.httpStatusCode.intValue() == 504) {
                        Snackbar.make(JobDetailFragment.this.drawerLayout, JobDetailFragment.this.getString(R.string.connection_timeout), -1).show();
                        Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.connection_timeout), 1).show();
                        return;
                    }
                    if (apiResponse.httpStatusCode.intValue() == 401) {
                        AppUtils.handleUnauthorized(JobDetailFragment.this.drawerLayout, "customertoken", JobDetailFragment.this.context);
                        return;
                    }
                    // A JSON object body is treated as a server message and shown as both Snackbar
                    // and toast. If it has no "message" key, getString throws JSONException, and
                    // control ends at the bad-request toast at the bottom.
                    if (nextValue instanceof JSONObject) {
                        final String string = new JSONObject(apiResponse.responseData).getString("message");
                        Snackbar.make(JobDetailFragment.this.drawerLayout, string, -1).show();
                        Toast.makeText(JobDetailFragment.this.context, string, 1).show();
                        AppUtils.logSeparator();
                        return;
                    }
                    // Only the first array element is read, and it is mapped onto
                    // OpenJobCardMainModel. A non-empty error goes to a Snackbar. Status 1 redraws
                    // the screen, and any other status shows the message as a toast.
                    if (nextValue instanceof JSONArray) {
                        final JSONObject object = new JSONArray(apiResponse.responseData).getJSONObject(0);
                        JobDetailFragment.this.openJobCard = JsonParser.fromJson(object.toString(), OpenJobCardMainModel.class);
                        final String message = JobDetailFragment.this.openJobCard.getMessage();
                        final String error = JobDetailFragment.this.openJobCard.getError();
                        final int status = JobDetailFragment.this.openJobCard.getStatus();
                        Log.d("responseMessage", message);
                        if (!"".equalsIgnoreCase(error) && error != null) {
                            Snackbar.make(JobDetailFragment.this.drawerLayout, error, -1).show();
                        }
                        if (status == 1) {
                            JobDetailFragment.this.showJobCardDetails();
                            return;
                        }
                        AppUtils.showToast(JobDetailFragment.this.context.getApplicationContext(), message);
                        return;
                    }
                    // A body that parses to neither an object nor an array, such as a bare string
                    // or number, ends here.
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
                    return;
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if (apiResponse != null) {
                throw new RuntimeException(JobDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            // Reached only after a JSONException was caught above.
            Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
        }

        @Override
        protected Object doInBackground(final Object[] array) {
            return this.fetchJobCard();
        }
    }

    // Posts the job card header together with either one part from partJson or the labour and misc
    // charges. updatePrice selects between the two modes and defaults to part mode.
    final class UpdateJobCardTask extends AsyncTask
    {
        private String serviceRequestId;
        private Boolean updatePrice;
        
        /**
         * This is the part mode used by both part dialogs. It expects buildPartJson to have been
         * called just before.
         */
        public UpdateJobCardTask(final String serviceRequestId) {
            this.updatePrice = false;
            this.serviceRequestId = serviceRequestId;
        }
        
        public UpdateJobCardTask(final String serviceRequestId, final Boolean updatePrice) {
            this.updatePrice = false;
            this.serviceRequestId = serviceRequestId;
            this.updatePrice = updatePrice;
        }
        
        /**
         * The request body is
         * {"data":{"sr_id":id,"jobcard":{"meter_reading","fuel_level"},"parts_data":{...}}}. The
         * meter reading and fuel level go with both modes, even while the meter field is hidden.
         */
        private ApiResponse sendUpdateJobCard() {
            final String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/open-jobcard/update";
            final String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");
            AppUtils.logSeparator();
            AppUtils.logSeparator();
            final ApiResponse apiResponse = new ApiResponse();
            final JSONObject jsonObject = new JSONObject();
            final JSONObject jsonObject2 = new JSONObject();
            final JSONObject jsonObject3 = new JSONObject();
            final JSONObject jsonObject4 = new JSONObject();
            final JSONArray jsonArray = new JSONArray();
            HttpURLConnection uRLConnection = null;
            try {
                // The text is sent as typed and trimmed. A hidden meter field still contributes
                // whatever text it holds.
                jsonObject3.put("meter_reading", JobDetailFragment.this.meterEditText.getText().toString().trim() + "");
                jsonObject3.put("fuel_level", JobDetailFragment.this.fuelLevelSpinner.getSelectedItemPosition() + "");
                // In part mode, parts_data holds only "parts", an array with the single partJson.
                if (!this.updatePrice) {
                    jsonArray.put(JobDetailFragment.this.partJson);
                    jsonObject4.put("parts", jsonArray);
                }
                else {
                    String miscKey;
                    String miscValue;
                    // With the external spinner at 0 the body gets an empty misc_charge and no
                    // misc_charge_comment key. Otherwise it gets the amount and the comment.
                    // Example: Dent/Paint with 1200 sends misc_charge "1200", the comment, and
                    // misc_charge_type "Dent/Paint".
                    if (JobDetailFragment.this.labourChargeExternalSpinner.getSelectedItemPosition() == 0) {
                        miscKey = "misc_charge";
                        miscValue = "";
                    }
                    else {
                        jsonObject4.put("misc_charge", JobDetailFragment.this.externalLabourChargeEditText.getText().toString().trim());
                        miscKey = "misc_charge_comment";
                        miscValue = JobDetailFragment.this.externalLabourCommentEditText.getText().toString().trim();
                    }
                    jsonObject4.put(miscKey, miscValue);
                    jsonObject4.put("labour_charge", JobDetailFragment.this.internalLabourChargeEditText.getText().toString().trim());
                    jsonObject4.put("labour_charge_comment", JobDetailFragment.this.internalLabourCommentEditText.getText().toString().trim());
                    // misc_charge_type is always the key of the selected option, so "Select.."
                    // sends "0".
                    jsonObject4.put("misc_charge_type", JobDetailFragment.this.externalChargeOptions.get(JobDetailFragment.this.labourChargeExternalSpinner.getSelectedItemPosition()).getKey() + "");
                }
                // This endpoint names the id sr_id, while the remove task uses srid and the code
                // tasks use srId. Each key must match its own endpoint.
                jsonObject2.put("sr_id", this.serviceRequestId);
                jsonObject2.put("jobcard", jsonObject3);
                jsonObject2.put("parts_data", jsonObject4);
                jsonObject.put("data", jsonObject2);
                AppUtils.logSeparator();
                uRLConnection = (HttpURLConnection) AppUtils.openConnection("POST", url, token, "application/json; charset=UTF-8", AppUtils.createRequestBody(jsonObject));
                apiResponse.httpStatusCode = uRLConnection.getResponseCode();
                apiResponse.responseData = AppUtils.readStream(uRLConnection.getResponseCode() == 200 ? uRLConnection.getInputStream() : uRLConnection.getErrorStream());
            }
            catch (SocketTimeoutException | ConnectTimeoutException ex2) {
                ex2.printStackTrace();
                apiResponse.httpStatusCode = 504;
                apiResponse.responseData = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            }
            catch (IOException | JSONException ex3) {
                ex3.printStackTrace();
                apiResponse.httpStatusCode = 400;
                apiResponse.responseData = String.valueOf(ex3.getMessage());
            }
            finally {
                if (uRLConnection != null) {
                    uRLConnection.disconnect();
                }
            }
            return apiResponse;
        }
        
        @Override
        protected void onPreExecute() {
            JobDetailFragment.this.loadingIndicator.show();
        }
        
        @Override
        protected Object doInBackground(final Object[] array) {
            return this.sendUpdateJobCard();
        }
        
        /**
         * Unlike the fetch task, this shows the server message as a toast for every status. Only
         * status 1 redraws the screen.
         */
        @Override
        protected void onPostExecute(final Object o) {
            final ApiResponse apiResponse = (ApiResponse)o;
            super.onPostExecute(apiResponse);
            JobDetailFragment.this.loadingIndicator.hide();
            // The screen was left before the answer came: there is nothing to show it on.
            if (JobDetailFragment.this.context == null) {
                return;
            }
            if (apiResponse != null) {
                try {
                    final Object nextValue = apiResponse.httpStatusCode == 504 || apiResponse.httpStatusCode == 401 ? null : new JSONTokener(apiResponse.responseData).nextValue();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    if (apiResponse.httpStatusCode.intValue() == 504) {
                        Snackbar.make(JobDetailFragment.this.drawerLayout, JobDetailFragment.this.getString(R.string.connection_timeout), -1).show();
                        Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.connection_timeout), 1).show();
                        return;
                    }
                    if (apiResponse.httpStatusCode.intValue() == 401) {
                        AppUtils.handleUnauthorized(JobDetailFragment.this.drawerLayout, "customertoken", JobDetailFragment.this.context);
                        return;
                    }
                    if (nextValue instanceof JSONObject) {
                        final String string = new JSONObject(apiResponse.responseData).getString("message");
                        Snackbar.make(JobDetailFragment.this.drawerLayout, string, -1).show();
                        Toast.makeText(JobDetailFragment.this.context, string, 1).show();
                        AppUtils.logSeparator();
                        return;
                    }
                    if (nextValue instanceof JSONArray) {
                        final JSONObject object = new JSONArray(apiResponse.responseData).getJSONObject(0);
                        JobDetailFragment.this.openJobCard = JsonParser.fromJson(object.toString(), OpenJobCardMainModel.class);
                        final String message = JobDetailFragment.this.openJobCard.getMessage();
                        final String error = JobDetailFragment.this.openJobCard.getError();
                        final int status = JobDetailFragment.this.openJobCard.getStatus();
                        if (!"".equalsIgnoreCase(error) && error != null) {
                            Snackbar.make(JobDetailFragment.this.drawerLayout, error, -1).show();
                        }
                        // The message is shown before the status is checked, so the user sees it
                        // whether or not the update was applied.
                        AppUtils.showToast(JobDetailFragment.this.context.getApplicationContext(), message);
                        if (status == 1) {
                            JobDetailFragment.this.showJobCardDetails();
                        }
                        return;
                    }
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
                    return;
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if (apiResponse != null) {
                throw new RuntimeException(JobDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
        }
    }

    // Removes one job part by id, then redraws the card from the array the server returns.
    final class RemovePartTask extends AsyncTask
    {
        private String jobPartId;
        private String serviceRequestId;
        
        public RemovePartTask(final String serviceRequestId, final String jobPartId) {
            this.serviceRequestId = serviceRequestId;
            this.jobPartId = jobPartId;
        }
        
        private ApiResponse sendRemovePart() {
            final String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/service-remove-job-part";
            final String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");
            AppUtils.logSeparator();
            AppUtils.logSeparator();
            final ApiResponse apiResponse = new ApiResponse();
            final JSONObject jsonObject = new JSONObject();
            HttpURLConnection uRLConnection = null;
            try {
                // The body is {"srid": service id, "job_part_id": part id}.
                jsonObject.put("srid", this.serviceRequestId);
                jsonObject.put("job_part_id", this.jobPartId);
                AppUtils.logSeparator();
                uRLConnection = (HttpURLConnection) AppUtils.openConnection("POST", url, token, "application/json; charset=UTF-8", AppUtils.createRequestBody(jsonObject));
                apiResponse.httpStatusCode = uRLConnection.getResponseCode();
                apiResponse.responseData = AppUtils.readStream(uRLConnection.getResponseCode() == 200 ? uRLConnection.getInputStream() : uRLConnection.getErrorStream());
            }
            catch (SocketTimeoutException | ConnectTimeoutException ex2) {
                ex2.printStackTrace();
                apiResponse.httpStatusCode = 504;
                apiResponse.responseData = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            }
            catch (IOException | JSONException ex3) {
                ex3.printStackTrace();
                apiResponse.httpStatusCode = 400;
                apiResponse.responseData = String.valueOf(ex3.getMessage());
            }
            finally {
                if (uRLConnection != null) {
                    uRLConnection.disconnect();
                }
            }
            return apiResponse;
        }
        
        @Override
        protected void onPreExecute() {
            JobDetailFragment.this.loadingIndicator.show();
        }
        
        @Override
        protected Object doInBackground(final Object[] array) {
            return this.sendRemovePart();
        }
        
        @Override
        protected void onPostExecute(final Object o) {
            final ApiResponse apiResponse = (ApiResponse)o;
            super.onPostExecute(apiResponse);
            JobDetailFragment.this.loadingIndicator.hide();
            // The screen was left before the answer came: there is nothing to show it on.
            if (JobDetailFragment.this.context == null) {
                return;
            }
            if (apiResponse != null) {
                try {
                    final Object nextValue = apiResponse.httpStatusCode == 504 || apiResponse.httpStatusCode == 401 ? null : new JSONTokener(apiResponse.responseData).nextValue();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    if (apiResponse.httpStatusCode.intValue() == 504) {
                        Snackbar.make(JobDetailFragment.this.drawerLayout, JobDetailFragment.this.getString(R.string.connection_timeout), -1).show();
                        Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.connection_timeout), 1).show();
                        return;
                    }
                    if (apiResponse.httpStatusCode.intValue() == 401) {
                        AppUtils.handleUnauthorized(JobDetailFragment.this.drawerLayout, "customertoken", JobDetailFragment.this.context);
                        return;
                    }
                    if (nextValue instanceof JSONObject) {
                        final String string = new JSONObject(apiResponse.responseData).getString("message");
                        Snackbar.make(JobDetailFragment.this.drawerLayout, string, -1).show();
                        Toast.makeText(JobDetailFragment.this.context, string, 1).show();
                        AppUtils.logSeparator();
                        return;
                    }
                    if (nextValue instanceof JSONArray) {
                        final JSONObject object = new JSONArray(apiResponse.responseData).getJSONObject(0);
                        JobDetailFragment.this.openJobCard = JsonParser.fromJson(object.toString(), OpenJobCardMainModel.class);
                        final String message = JobDetailFragment.this.openJobCard.getMessage();
                        final String error = JobDetailFragment.this.openJobCard.getError();
                        final int status = JobDetailFragment.this.openJobCard.getStatus();
                        if (!"".equalsIgnoreCase(error) && error != null) {
                            Snackbar.make(JobDetailFragment.this.drawerLayout, error, -1).show();
                        }
                        // The result is handled the same way as in UpdateJobCardTask: error to
                        // Snackbar, message as toast, redraw on status 1.
                        AppUtils.showToast(JobDetailFragment.this.context.getApplicationContext(), message);
                        if (status == 1) {
                            JobDetailFragment.this.showJobCardDetails();
                        }
                        return;
                    }
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
                    return;
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if (apiResponse != null) {
                throw new RuntimeException(JobDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
        }
    }

    // Places the order for the current cart, then fetches the job card again so cart and ordered
    // items are redrawn.
    private final class PlaceOrderTask extends AsyncTask
    {
        private String cartId;
        
        public PlaceOrderTask(final String cartId) {
            this.cartId = cartId;
        }
        
        private ApiResponse sendPlaceOrder() {
            final String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/spare-parts/auto-cart-place-order";
            final String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");
            AppUtils.logSeparator();
            AppUtils.logSeparator();
            final ApiResponse apiResponse = new ApiResponse();
            final JSONObject jsonObject = new JSONObject();
            HttpURLConnection uRLConnection = null;
            try {
                // Only the cart id is sent. The service id does not go into this request.
                jsonObject.put("cartId", this.cartId);
                AppUtils.logSeparator();
                uRLConnection = (HttpURLConnection) AppUtils.openConnection("POST", url, token, "application/json; charset=UTF-8", AppUtils.createRequestBody(jsonObject));
                apiResponse.httpStatusCode = uRLConnection.getResponseCode();
                apiResponse.responseData = AppUtils.readStream(uRLConnection.getResponseCode() == 200 ? uRLConnection.getInputStream() : uRLConnection.getErrorStream());
            }
            catch (SocketTimeoutException | ConnectTimeoutException ex2) {
                ex2.printStackTrace();
                apiResponse.httpStatusCode = 504;
                apiResponse.responseData = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            }
            catch (IOException | JSONException ex3) {
                ex3.printStackTrace();
                apiResponse.httpStatusCode = 400;
                apiResponse.responseData = String.valueOf(ex3.getMessage());
            }
            finally {
                if (uRLConnection != null) {
                    uRLConnection.disconnect();
                }
            }
            return apiResponse;
        }
        
        @Override
        protected void onPreExecute() {
            JobDetailFragment.this.loadingIndicator.show();
        }
        
        @Override
        protected Object doInBackground(final Object[] array) {
            return this.sendPlaceOrder();
        }
        
        @Override
        protected void onPostExecute(final Object o) {
            final ApiResponse apiResponse = (ApiResponse)o;
            super.onPostExecute(apiResponse);
            JobDetailFragment.this.loadingIndicator.hide();
            // The screen was left before the answer came: there is nothing to show it on.
            if (JobDetailFragment.this.context == null) {
                return;
            }
            if (apiResponse != null) {
                try {
                    final Object nextValue = apiResponse.httpStatusCode == 504 || apiResponse.httpStatusCode == 401 ? null : new JSONTokener(apiResponse.responseData).nextValue();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    if (apiResponse.httpStatusCode.intValue() == 504) {
                        Snackbar.make(JobDetailFragment.this.drawerLayout, JobDetailFragment.this.getString(R.string.connection_timeout), -1).show();
                        Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.connection_timeout), 1).show();
                        return;
                    }
                    if (apiResponse.httpStatusCode.intValue() == 401) {
                        AppUtils.handleUnauthorized(JobDetailFragment.this.drawerLayout, "customertoken", JobDetailFragment.this.context);
                        return;
                    }
                    if (nextValue instanceof JSONObject) {
                        final String string = new JSONObject(apiResponse.responseData).getString("message");
                        Snackbar.make(JobDetailFragment.this.drawerLayout, string, -1).show();
                        Toast.makeText(JobDetailFragment.this.context, string, 1).show();
                        AppUtils.logSeparator();
                        return;
                    }
                    if (nextValue instanceof JSONArray) {
                        final JSONObject resultJson = new JSONArray(apiResponse.responseData).getJSONObject(0);
                        // optString and optInt do not throw on a missing key; they give "" and 0,
                        // so a response without a status takes the failure branch.
                        final String message = resultJson.optString("message");
                        final int status = resultJson.optInt("status");
                        AppUtils.showToast(JobDetailFragment.this.context.getApplicationContext(), message);
                        Snackbar.make(JobDetailFragment.this.drawerLayout, message, 0).show();
                        // Status 1 hides the cart heading, card and list. Any other status shows
                        // them. The follow-up fetch then resets the heading and card according to
                        // the new cart contents.
                        if (status == 1) {
                            JobDetailFragment.this.cartItemsSummaryCardView.setVisibility(8);
                            JobDetailFragment.this.autoOrderRecycler.setVisibility(8);
                            JobDetailFragment.this.autoCartItemHeading.setVisibility(8);
                        }
                        else {
                            JobDetailFragment.this.cartItemsSummaryCardView.setVisibility(0);
                            JobDetailFragment.this.autoOrderRecycler.setVisibility(0);
                            JobDetailFragment.this.autoCartItemHeading.setVisibility(0);
                        }
                        // The fetch runs on both success and failure, so the screen reflects the
                        // server's state after the attempt.
                        new FetchJobCardTask(JobDetailFragment.this.serviceId).execute(new Void[0]);
                        return;
                    }
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
                    return;
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if (apiResponse != null) {
                throw new RuntimeException(JobDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
        }
    }

    // Asks the server to send the confirmation code for this service request. On success the OTP
    // entry row appears and the share button turns into a resend button.
    private final class ShareHappyCodeTask extends AsyncTask
    {
        private String serviceRequestId;
        
        public ShareHappyCodeTask(final String serviceRequestId) {
            this.serviceRequestId = serviceRequestId;
        }
        
        private ApiResponse sendShareHappyCode() {
            final String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/jobcard/share-happy-code";
            final String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");
            AppUtils.logSeparator();
            AppUtils.logSeparator();
            final ApiResponse apiResponse = new ApiResponse();
            final JSONObject jsonObject = new JSONObject();
            HttpURLConnection uRLConnection = null;
            try {
                // The body is only {"srId": id}. The charges on screen are not part of it.
                jsonObject.put("srId", this.serviceRequestId);
                AppUtils.logSeparator();
                uRLConnection = (HttpURLConnection) AppUtils.openConnection("POST", url, token, "application/json; charset=UTF-8", AppUtils.createRequestBody(jsonObject));
                apiResponse.httpStatusCode = uRLConnection.getResponseCode();
                apiResponse.responseData = AppUtils.readStream(uRLConnection.getResponseCode() == 200 ? uRLConnection.getInputStream() : uRLConnection.getErrorStream());
            }
            catch (SocketTimeoutException | ConnectTimeoutException ex2) {
                ex2.printStackTrace();
                apiResponse.httpStatusCode = 504;
                apiResponse.responseData = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            }
            catch (IOException | JSONException ex3) {
                ex3.printStackTrace();
                apiResponse.httpStatusCode = 400;
                apiResponse.responseData = String.valueOf(ex3.getMessage());
            }
            finally {
                if (uRLConnection != null) {
                    uRLConnection.disconnect();
                }
            }
            return apiResponse;
        }
        
        @Override
        protected void onPreExecute() {
            JobDetailFragment.this.loadingIndicator.show();
        }
        
        @Override
        protected Object doInBackground(final Object[] array) {
            return this.sendShareHappyCode();
        }
        
        @Override
        protected void onPostExecute(final Object o) {
            final ApiResponse apiResponse = (ApiResponse)o;
            super.onPostExecute(apiResponse);
            JobDetailFragment.this.loadingIndicator.hide();
            // The screen was left before the answer came: there is nothing to show it on.
            if (JobDetailFragment.this.context == null) {
                return;
            }
            if (apiResponse != null) {
                try {
                    final Object nextValue = apiResponse.httpStatusCode == 504 || apiResponse.httpStatusCode == 401 ? null : new JSONTokener(apiResponse.responseData).nextValue();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    if (apiResponse.httpStatusCode.intValue() == 504) {
                        Snackbar.make(JobDetailFragment.this.drawerLayout, JobDetailFragment.this.getString(R.string.connection_timeout), -1).show();
                        Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.connection_timeout), 1).show();
                        return;
                    }
                    if (apiResponse.httpStatusCode.intValue() == 401) {
                        AppUtils.handleUnauthorized(JobDetailFragment.this.drawerLayout, "customertoken", JobDetailFragment.this.context);
                        return;
                    }
                    if (nextValue instanceof JSONObject) {
                        final String string = new JSONObject(apiResponse.responseData).getString("message");
                        Snackbar.make(JobDetailFragment.this.drawerLayout, string, -1).show();
                        Toast.makeText(JobDetailFragment.this.context, string, 1).show();
                        AppUtils.logSeparator();
                        return;
                    }
                    if (nextValue instanceof JSONArray) {
                        final JSONObject resultJson = new JSONArray(apiResponse.responseData).getJSONObject(0);
                        final String message = resultJson.optString("message");
                        final int status = resultJson.optInt("status");
                        AppUtils.showToast(JobDetailFragment.this.context.getApplicationContext(), message);
                        Snackbar.make(JobDetailFragment.this.drawerLayout, message, 0).show();
                        // Any other status leaves the OTP row and the button text unchanged.
                        if (status == 1) {
                            JobDetailFragment.this.verifyOtpLayout.setVisibility(0);
                            JobDetailFragment.this.shareHappyCodeButton.setText(JobDetailFragment.this.context.getString(R.string.resend_otp));
                        }
                        return;
                    }
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
                    return;
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if (apiResponse != null) {
                throw new RuntimeException(JobDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
        }
    }

    // Checks the entered 4-character code for this service request. On success it unlocks the next
    // button.
    private final class VerifyOtpTask extends AsyncTask
    {
        private String otpCode;
        private String serviceRequestId;
        
        public VerifyOtpTask(final String serviceRequestId, final String otpCode) {
            this.serviceRequestId = serviceRequestId;
            this.otpCode = otpCode;
        }
        
        private ApiResponse sendVerifyOtp() {
            final String url = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/jobcard/verify-happy-code";
            final String token = AppUtils.getPreference("customertoken").replaceAll("\"", "");
            AppUtils.logSeparator();
            AppUtils.logSeparator();
            final ApiResponse apiResponse = new ApiResponse();
            final JSONObject jsonObject = new JSONObject();
            HttpURLConnection uRLConnection = null;
            try {
                jsonObject.put("srId", this.serviceRequestId);
                // The code is sent as the trimmed string that onClick validated.
                jsonObject.put("otp", this.otpCode);
                AppUtils.logSeparator();
                uRLConnection = (HttpURLConnection) AppUtils.openConnection("POST", url, token, "application/json; charset=UTF-8", AppUtils.createRequestBody(jsonObject));
                apiResponse.httpStatusCode = uRLConnection.getResponseCode();
                apiResponse.responseData = AppUtils.readStream(uRLConnection.getResponseCode() == 200 ? uRLConnection.getInputStream() : uRLConnection.getErrorStream());
            }
            catch (SocketTimeoutException | ConnectTimeoutException ex2) {
                ex2.printStackTrace();
                apiResponse.httpStatusCode = 504;
                apiResponse.responseData = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            }
            catch (IOException | JSONException ex3) {
                ex3.printStackTrace();
                apiResponse.httpStatusCode = 400;
                apiResponse.responseData = String.valueOf(ex3.getMessage());
            }
            finally {
                if (uRLConnection != null) {
                    uRLConnection.disconnect();
                }
            }
            return apiResponse;
        }
        
        @Override
        protected void onPreExecute() {
            JobDetailFragment.this.loadingIndicator.show();
        }
        
        @Override
        protected Object doInBackground(final Object[] array) {
            return this.sendVerifyOtp();
        }
        
        @Override
        protected void onPostExecute(final Object o) {
            final ApiResponse apiResponse = (ApiResponse)o;
            super.onPostExecute(apiResponse);
            JobDetailFragment.this.loadingIndicator.hide();
            // The screen was left before the answer came: there is nothing to show it on.
            if (JobDetailFragment.this.context == null) {
                return;
            }
            if (apiResponse != null) {
                try {
                    final Object nextValue = apiResponse.httpStatusCode == 504 || apiResponse.httpStatusCode == 401 ? null : new JSONTokener(apiResponse.responseData).nextValue();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    AppUtils.logSeparator();
                    if (apiResponse.httpStatusCode.intValue() == 504) {
                        Snackbar.make(JobDetailFragment.this.drawerLayout, JobDetailFragment.this.getString(R.string.connection_timeout), -1).show();
                        Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.connection_timeout), 1).show();
                        return;
                    }
                    if (apiResponse.httpStatusCode.intValue() == 401) {
                        AppUtils.handleUnauthorized(JobDetailFragment.this.drawerLayout, "customertoken", JobDetailFragment.this.context);
                        return;
                    }
                    if (nextValue instanceof JSONObject) {
                        final String string = new JSONObject(apiResponse.responseData).getString("message");
                        Snackbar.make(JobDetailFragment.this.drawerLayout, string, -1).show();
                        Toast.makeText(JobDetailFragment.this.context, string, 1).show();
                        AppUtils.logSeparator();
                        return;
                    }
                    if (nextValue instanceof JSONArray) {
                        final JSONObject resultJson = new JSONArray(apiResponse.responseData).getJSONObject(0);
                        final String message = resultJson.optString("message");
                        final int status = resultJson.optInt("status");
                        AppUtils.showToast(JobDetailFragment.this.context.getApplicationContext(), message);
                        Snackbar.make(JobDetailFragment.this.drawerLayout, message, 0).show();
                        // Success hides the OTP row and the share button and clears the entry. The
                        // true value of otpVerified holds only until the next redraw reads the
                        // server's otp_verified again.
                        if (status == 1) {
                            JobDetailFragment.this.verifyOtpLayout.setVisibility(8);
                            JobDetailFragment.this.shareHappyCodeButton.setVisibility(8);
                            // Setting this flag is what lets the next button start the
                            // close-job-card task.
                            JobDetailFragment.this.otpVerified = true;
                            JobDetailFragment.this.otpEditText.setText("");
                        }
                        return;
                    }
                    Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
                    return;
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else if (apiResponse != null) {
                throw new RuntimeException(JobDetailFragment.this.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(JobDetailFragment.this.context, JobDetailFragment.this.context.getResources().getString(R.string.bad_request_error), 1).show();
        }
    }
}
