/*
 * Shows a tractor installation certificate for one service request and sends it to the server in
 * up to three HTTP steps. The arguments supply a job card, which fills read-only text fields, four
 * photo slots and 22 checklist switches. The user adds camera photos, which become base64 JPEG
 * strings. The save button posts the form as progress. The proceed-next button first demands four
 * photos and every switch on, then either requests an OTP, verifies it and submits, or submits at
 * once when the job card marks the OTP as verified. A completed submit locks the form and replaces
 * this screen with a ServiceRequestFragment.
 */
package in.aldabex.servicedealer.certificateScreens;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the click listener itself, so one onClick handles both buttons and all four photo
 * slots by view id. Its three inner tasks are non-static, so their callbacks read and write the
 * fragment's fields directly.
 */
public class TractorInstallationCertificateFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Checklist switches. onViewCreated sets them from job card strings: "1" checks, "0" unchecks,
     * and anything else keeps the layout default. The submit sends them as booleans option_1 to
     * option_22. Validation and locking reach the same views again through optionViewIds.
     */
    private Switch optionSwitch1, optionSwitch2, optionSwitch3, optionSwitch4, optionSwitch5, optionSwitch6, optionSwitch7, optionSwitch8, optionSwitch9, optionSwitch10, optionSwitch11, optionSwitch12, optionSwitch13, optionSwitch14, optionSwitch15, optionSwitch16, optionSwitch17, optionSwitch18, optionSwitch19, optionSwitch20, optionSwitch21, optionSwitch22;
    /**
     * Photo slots, in the order image_first, image_second, signed_do, rto_receipt. Each shows
     * either a server URL loaded by Picasso or a fresh camera thumbnail.
     */
    private ImageView installationImage1, installationImage2, installationImage3, installationImage4;
    private Button proceedButton, proceedNextButton;
    /**
     * Set in onAttach, which runs before onCreateView, so view setup can already use it for
     * drawables and toasts.
     */
    private Context context;
    private View rootView;
    /**
     * Display-only fields: onCreateView disables all thirteen, and nothing reads their text back
     * into a request.
     */
    private EditText customerName, tractorModel, tractorNo, engineNo, chassisNo, fipNo, tyreMakeNo, alternatorMakeNo, frontLeft, frontRight, batteryMakeNo, rearLeft, rearRight;
    /**
     * Remembers which of the four photo slots the next camera result belongs to. It is set when
     * a slot is tapped, before any permission request, so a capture resumed after the grant keeps
     * its slot. The result handler routes values 1 to 4 to
     * image_first, image_second, signed_do and rto_receipt, and drops the photo for any other
     * value.
     */
    private int pendingImageSlot = 0;

    /**
     * Serves as the code for both the permission request and the camera activity. The two results
     * still arrive in different callbacks, so sharing the value does not mix them up.
     */
    private final int REQUEST_CODE_CAMERA = 101;

    /**
     * A flag turns true when its slot has an image from either source, and proceed-next requires
     * all four. A slot filled only from the job card URL sets its flag but leaves its encoded
     * string empty. For example, a stored image_first with no new capture passes validation, while
     * the submit leaves the image_first key out.
     */
    private boolean image1Set = false, image2Set = false, image3Set = false, image4Set = false;
    /**
     * Stays "0" when there are no arguments. When arguments exist but lack the serviceId key, it
     * becomes an empty string instead.
     */
    String serviceId = "0";
    /**
     * Read from the arguments and sent as lat and long in every submit; both are 0.0 when absent.
     */
    private double latitude = 0.0, longitude = 0.0;
    DrawerLayout drawerLayout;
    /**
     * jobNumber is the job card id and must be non-empty for the buttons to stay active. otp keeps
     * the last code typed in the OTP dialog. otpVerified comes from the job card; a value of empty
     * or "0" sends proceed-next through the OTP step.
     */
    private String jobNumber = "", otp = "", otpVerified = "";
    /**
     * Base64 JPEG text of the photos captured in this session, one per slot. An empty string means
     * no new capture and keeps that key out of the submit body.
     */
    private String imageFirstEncoded = "", imageSecondEncoded = "", signedDoEncoded = "", rtoReceiptEncoded = "";
    /**
     * Shared by all three tasks. Each task shows it in onPreExecute and hides it first thing in
     * onPostExecute, before the detached-context check, so the dialog closes even when the
     * fragment is gone.
     */
    LoadingDialog loadingDialog;
    private static final String LOG_TAG = "TractorInstallationCertificateFragment";
    /**
     * Whenever arguments exist, this default instance is replaced by the job_card_data parcelable.
     * If that key is missing, the field becomes null and onViewCreated skips all population.
     */
    private InstallationJobCardDetailModel jobCard = new InstallationJobCardDetailModel();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why data travels through the arguments bundle.
     */
    public TractorInstallationCertificateFragment() {
    }

    /**
     * The expected keys are serviceId, latitude, longitude and job_card_data. onCreateView reads
     * them back from the arguments, so they survive recreation along with the fragment.
     */
    public static TractorInstallationCertificateFragment newInstance(Bundle bundle) {
        TractorInstallationCertificateFragment fragment = new TractorInstallationCertificateFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout, reads the arguments and binds views. Click listeners and job
        // card values are applied in onViewCreated, after this method returns.
        rootView = inflater.inflate(R.layout.fragment_tractor_installation_certificate, container, false);

        Bundle bundle=getArguments();

        if (bundle != null) {
            // A missing key gives an empty string here, not the "0" of the no-arguments branch,
            // and that value is still sent as srid.
            serviceId = bundle.getString("serviceId", "");
            latitude = bundle.getDouble("latitude",0.0);
            longitude = bundle.getDouble("longitude",0.0);
            jobCard = bundle.getParcelable("job_card_data");
        } else {
            serviceId = "0";
            latitude = 0.0;
            longitude = 0.0;
        }

        // Looked up in the hosting activity, not in this layout. It anchors the response Snackbars
        // and is passed to the unauthorized handler. A host without this id leaves it null.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(getActivity());
        customerName = rootView.findViewById(R.id.customerName);
        tractorModel = rootView.findViewById(R.id.tractorModelEditText);
        tractorNo = rootView.findViewById(R.id.tractorNoEditText);
        engineNo = rootView.findViewById(R.id.engineNoEditText);
        chassisNo = rootView.findViewById(R.id.chasisNoEditText);
        fipNo = rootView.findViewById(R.id.fipNoEditText);
        tyreMakeNo = rootView.findViewById(R.id.tyreMakeNoEditText);
        alternatorMakeNo = rootView.findViewById(R.id.alternateMakeNoEditText);
        frontLeft = rootView.findViewById(R.id.frontLEditText);
        frontRight = rootView.findViewById(R.id.frontREditText);
        batteryMakeNo = rootView.findViewById(R.id.batteryMakeNoEditText);
        rearLeft = rootView.findViewById(R.id.rearLEditText);
        rearRight = rootView.findViewById(R.id.rearREditText);

        optionSwitch1 = rootView.findViewById(R.id.optionValue1);
        optionSwitch2 = rootView.findViewById(R.id.optionValue2);
        optionSwitch3 = rootView.findViewById(R.id.optionValue3);
        optionSwitch4 = rootView.findViewById(R.id.optionValue4);
        optionSwitch5 = rootView.findViewById(R.id.optionValue5);
        optionSwitch6 = rootView.findViewById(R.id.optionValue6);
        optionSwitch7 = rootView.findViewById(R.id.optionValue7);
        optionSwitch8 = rootView.findViewById(R.id.optionValue8);
        optionSwitch9 = rootView.findViewById(R.id.optionValue9);
        optionSwitch10 = rootView.findViewById(R.id.optionValue10);
        optionSwitch11 = rootView.findViewById(R.id.optionValue11);
        optionSwitch12 = rootView.findViewById(R.id.optionValue12);
        optionSwitch13 = rootView.findViewById(R.id.optionValue13);
        optionSwitch14 = rootView.findViewById(R.id.optionValue14);
        optionSwitch15 = rootView.findViewById(R.id.optionValue15);
        optionSwitch16 = rootView.findViewById(R.id.optionValue16);
        optionSwitch17 = rootView.findViewById(R.id.optionValue17);
        optionSwitch18 = rootView.findViewById(R.id.optionValue18);
        optionSwitch19 = rootView.findViewById(R.id.optionValue19);
        optionSwitch20 = rootView.findViewById(R.id.optionValue20);
        optionSwitch21 = rootView.findViewById(R.id.optionValue21);
        optionSwitch22 = rootView.findViewById(R.id.optionValue22);


        installationImage1 = rootView.findViewById(R.id.image1);
        installationImage2 = rootView.findViewById(R.id.image2);
        installationImage3 = rootView.findViewById(R.id.image3);
        installationImage4 = rootView.findViewById(R.id.image4);

        proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedNextButton = rootView.findViewById(R.id.proceednNextButton);

        customerName.setEnabled(false);
        tractorModel.setEnabled(false);
        tractorNo.setEnabled(false);
        engineNo.setEnabled(false);
        chassisNo.setEnabled(false);
        fipNo.setEnabled(false);
        tyreMakeNo.setEnabled(false);
        alternatorMakeNo.setEnabled(false);
        frontLeft.setEnabled(false);
        frontRight.setEnabled(false);
        batteryMakeNo.setEnabled(false);
        rearLeft.setEnabled(false);
        rearRight.setEnabled(false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * Runs after onCreateView, so every view field is bound. It wires the clicks first, then
     * overwrites views from the job card, and finally withdraws the button listeners again when
     * there is no job number.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        proceedButton.setOnClickListener(this);
        proceedNextButton.setOnClickListener(this);
        installationImage1.setOnClickListener(this);
        installationImage2.setOnClickListener(this);
        installationImage3.setOnClickListener(this);
        installationImage4.setOnClickListener(this);

        // A null job card skips everything below and leaves jobNumber empty, so the check after
        // this block disables both buttons.
        if(jobCard != null){
            // Sent as job_no in every submit. A null id is caught by the empty-or-null check after
            // this block.
            jobNumber = jobCard.getId();
            String customerNameTxt = jobCard.getCustomer_name(),
                    tractorModelTxt = jobCard.getModel(),
                    tractorNoTxt = jobCard.getSerial_number(),
                    engineNoTxt = jobCard.getEngine_number(),
                    chasisNoTxt = jobCard.getChassis_number(),
                    fipNoTxt = jobCard.getFip_no(),
                    tyreMakeTxt = jobCard.getTyre_make_n_no(),
                    alternateMakeTxt = jobCard.getAlternator_make_and_no(),
                    frontLTxt = jobCard.getFront_l(),
                    frontRTxt = jobCard.getFront_r(),
                    batteryMakeTxt = jobCard.getBattery_make_and_no(),
                    rearLTxt = jobCard.getRear_l(),
                    rearRTxt = jobCard.getRear_r();

            // Stored now and read by proceed-next. Nothing in this class changes it afterwards,
            // not even a successful verification.
            otpVerified = jobCard.getOtp_verified();

            customerName.setText(customerNameTxt);

            tractorModel.setText(tractorModelTxt);

            tractorNo.setText(tractorNoTxt);

            engineNo.setText(engineNoTxt);

            chassisNo.setText(chasisNoTxt);

            // A null value or the literal text "null" leaves the field blank instead of showing
            // that word.
            if(fipNoTxt != null && !"null".equals(fipNoTxt))
                fipNo.setText(fipNoTxt);

            if(tyreMakeTxt != null && !"null".equals(tyreMakeTxt))
                tyreMakeNo.setText(tyreMakeTxt);

            if(alternateMakeTxt != null && !"null".equals(alternateMakeTxt))
                alternatorMakeNo.setText(alternateMakeTxt);

            if(frontLTxt != null && !"null".equals(frontLTxt))
                frontLeft.setText(frontLTxt);

            if(frontRTxt != null && !"null".equals(frontRTxt))
                frontRight.setText(frontRTxt);

            if(batteryMakeTxt != null && !"null".equals(batteryMakeTxt))
                batteryMakeNo.setText(batteryMakeTxt);

            if(rearLTxt != null && !"null".equals(rearLTxt))
                rearLeft.setText(rearLTxt);

            if(rearRTxt != null && !"null".equals(rearRTxt))
                rearRight.setText(rearRTxt);


                    /*ImageFirst */
            if (!"".equalsIgnoreCase(jobCard.getImage_first()) && !"null".equalsIgnoreCase(jobCard.getImage_first()) && jobCard.getImage_first() != null) {
                // Caching is turned off both in memory and on the network, so the current server
                // image is fetched each time. The camera icon shows while loading and the
                // placeholder on failure. The guard above also handles null: equalsIgnoreCase with
                // a null argument returns false, so null passes the first two tests and is stopped
                // by the last. Slots two to four below follow the same pattern.
                Picasso.get().load(jobCard.getImage_first()).placeholder(AppCompatResources.getDrawable(context, R.drawable.camera_icon)).error(AppCompatResources.getDrawable(context, R.drawable.placeholder)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(installationImage1, null);
                // Set as soon as the load is started, not when it finishes, so a URL that fails to
                // load still counts as a photo for proceed-next.
                image1Set = true;
            }


                    /*ImageSecond */
            if (!"".equalsIgnoreCase(jobCard.getImage_second()) && !"null".equalsIgnoreCase(jobCard.getImage_second()) && jobCard.getImage_second() != null) {
                Picasso.get().load(jobCard.getImage_second()).placeholder(AppCompatResources.getDrawable(context, R.drawable.camera_icon)).error(AppCompatResources.getDrawable(context, R.drawable.placeholder)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(installationImage2, null);
                image2Set = true;
            }

            /*SignedDoImage */
            if (!"".equalsIgnoreCase(jobCard.getSigned_do()) && !"null".equalsIgnoreCase(jobCard.getSigned_do()) && jobCard.getSigned_do() != null) {
                Picasso.get().load(jobCard.getSigned_do()).placeholder(AppCompatResources.getDrawable(context, R.drawable.camera_icon)).error(AppCompatResources.getDrawable(context, R.drawable.placeholder)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(installationImage3, null);
                image3Set = true;
            }

                    /*RtoReceiptImage */
            if (!"".equalsIgnoreCase(jobCard.getRto_receipt()) && !"null".equalsIgnoreCase(jobCard.getRto_receipt()) && jobCard.getRto_receipt() != null) {
                Picasso.get().load(jobCard.getRto_receipt()).placeholder(AppCompatResources.getDrawable(context, R.drawable.camera_icon)).error(AppCompatResources.getDrawable(context, R.drawable.placeholder)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(installationImage4, null);
                image4Set = true;
            }

            //option 1
            if ("0".equals(jobCard.getOption_1()))
                optionSwitch1.setChecked(false);
            else if ("1".equals(jobCard.getOption_1()))
                optionSwitch1.setChecked(true);

            //option 2
            if ("0".equals(jobCard.getOption_2()))
                optionSwitch2.setChecked(false);
            else if ("1".equals(jobCard.getOption_2()))
                optionSwitch2.setChecked(true);

            //option 3
            if ("0".equals(jobCard.getOption_3()))
                optionSwitch3.setChecked(false);
            else if ("1".equals(jobCard.getOption_3()))
                optionSwitch3.setChecked(true);

            //option 4
            if ("0".equals(jobCard.getOption_4()))
                optionSwitch4.setChecked(false);
            else if ("1".equals(jobCard.getOption_4()))
                optionSwitch4.setChecked(true);

            //option 5
            if ("0".equals(jobCard.getOption_5()))
                optionSwitch5.setChecked(false);
            else if ("1".equals(jobCard.getOption_5()))
                optionSwitch5.setChecked(true);

            //option 6
            if ("0".equals(jobCard.getOption_6()))
                optionSwitch6.setChecked(false);
            else if ("1".equals(jobCard.getOption_6()))
                optionSwitch6.setChecked(true);

            //option 7
            if ("0".equals(jobCard.getOption_7()))
                optionSwitch7.setChecked(false);
            else if ("1".equals(jobCard.getOption_7()))
                optionSwitch7.setChecked(true);

            //option 8
            if ("0".equals(jobCard.getOption_8()))
                optionSwitch8.setChecked(false);
            else if ("1".equals(jobCard.getOption_8()))
                optionSwitch8.setChecked(true);

            //option 9
            if ("0".equals(jobCard.getOption_9()))
                optionSwitch9.setChecked(false);
            else if ("1".equals(jobCard.getOption_9()))
                optionSwitch9.setChecked(true);

            //option 10
            if ("0".equals(jobCard.getOption_10()))
                optionSwitch10.setChecked(false);
            else if ("1".equals(jobCard.getOption_10()))
                optionSwitch10.setChecked(true);

            //option 11
            if ("0".equals(jobCard.getOption_11()))
                optionSwitch11.setChecked(false);
            else if ("1".equals(jobCard.getOption_11()))
                optionSwitch11.setChecked(true);

            //option 12
            if ("0".equals(jobCard.getOption_12()))
                optionSwitch12.setChecked(false);
            else if ("1".equals(jobCard.getOption_12()))
                optionSwitch12.setChecked(true);

            //option 13
            if ("0".equals(jobCard.getOption_13()))
                optionSwitch13.setChecked(false);
            else if ("1".equals(jobCard.getOption_13()))
                optionSwitch13.setChecked(true);

            //option 14
            if ("0".equals(jobCard.getOption_14()))
                optionSwitch14.setChecked(false);
            else if ("1".equals(jobCard.getOption_14()))
                optionSwitch14.setChecked(true);

            //option 15
            if ("0".equals(jobCard.getOption_15()))
                optionSwitch15.setChecked(false);
            else if ("1".equals(jobCard.getOption_15()))
                optionSwitch15.setChecked(true);

            //option 16
            if ("0".equals(jobCard.getOption_16()))
                optionSwitch16.setChecked(false);
            else if ("1".equals(jobCard.getOption_16()))
                optionSwitch16.setChecked(true);

            //option 17
            if ("0".equals(jobCard.getOption_17()))
                optionSwitch17.setChecked(false);
            else if ("1".equals(jobCard.getOption_17()))
                optionSwitch17.setChecked(true);

            //option 18
            if ("0".equals(jobCard.getOption_18()))
                optionSwitch18.setChecked(false);
            else if ("1".equals(jobCard.getOption_18()))
                optionSwitch18.setChecked(true);

            //option 19
            if ("0".equals(jobCard.getOption_19()))
                optionSwitch19.setChecked(false);
            else if ("1".equals(jobCard.getOption_19()))
                optionSwitch19.setChecked(true);

            //option 20
            if ("0".equals(jobCard.getOption_20()))
                optionSwitch20.setChecked(false);
            else if ("1".equals(jobCard.getOption_20()))
                optionSwitch20.setChecked(true);

            //option 21
            if ("0".equals(jobCard.getOption_21()))
                optionSwitch21.setChecked(false);
            else if ("1".equals(jobCard.getOption_21()))
                optionSwitch21.setChecked(true);

            //option 22
            if ("0".equals(jobCard.getOption_22()))
                optionSwitch22.setChecked(false);
            else if ("1".equals(jobCard.getOption_22()))
                optionSwitch22.setChecked(true);

            // The complete submit sends editable_sd as 0. A job card carrying "0" gets the locked
            // state: both buttons hidden, and photos and switches no longer react to taps. Any
            // other value, including null, leaves the form editable.
            if("0".equals(jobCard.getEditable_sd()))
                disableEditing();
        }

        // The empty-string test comes first and is still safe on null, because equals with a null
        // argument returns false. Only the two buttons are greyed and detached here; the photo
        // slots stay tappable.
        if ("".equals(jobNumber) || jobNumber == null) {
            AppUtils.showMessage(context, context.getString(R.string.unable_to_get_job_number));
            proceedButton.setBackground(context.getResources().getDrawable(R.drawable.button_bg_rounded_rectangle_disable));
            // Removing the listener is what actually stops the taps; the grey background alone
            // changes only the look.
            proceedButton.setOnClickListener(null);
            proceedNextButton.setBackground(context.getResources().getDrawable(R.drawable.button_bg_rounded_rectangle_disable));
            proceedNextButton.setOnClickListener(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // context is cleared here. The task callbacks read this field and stop when it is null.
        context= null;
    }

    /**
     * Widget click handler(s)
     *
     * @param view Instance of View which emmits event
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Saves progress by posting the form with complete set to false, so editable_sd is not
            // sent and the form stays open. Unlike proceed-next, it checks no photos or switches.
            case R.id.proceedButton:
                if (AppUtils.isNetworkAvailable()) {
                    new SubmitInstallationTask(serviceId, false).execute();
                } else {
                    AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
                }
                break;

            // Validates in three stages, each stopping at its first failure with one toast: the
            // four photo flags, then all switches, then network and OTP state.
            case R.id.proceednNextButton:
                boolean returnValue;

                // The first two slots share one message and the last two share another. For
                // example, flags true, true, false, true give the installation_do_n_rto_label
                // toast, while false in either of the first two gives installation_proof_label.
                if (image1Set) {
                    if (image2Set) {
                        if (image3Set) {
                            if (image4Set) {
                                returnValue = true;
                            } else {
                                returnValue = false;
                                Toast.makeText(context, R.string.installation_do_n_rto_label, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            returnValue = false;
                            Toast.makeText(context, R.string.installation_do_n_rto_label, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        returnValue = false;
                        Toast.makeText(context, R.string.installation_proof_label, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    returnValue = false;
                    Toast.makeText(context, R.string.installation_proof_label, Toast.LENGTH_SHORT).show();
                }

                if(returnValue){
                    // Looks the switches up by id instead of using the fields, but both reach the
                    // same views. The loop breaks on the first unchecked switch, so a form with
                    // switches 3 and 9 off shows a single toast.
                    for (int id : optionViewIds){
                        Switch optionSwitch = rootView.findViewById(id);

                        if(!optionSwitch.isChecked()){
                            returnValue = false;
                            Toast.makeText(context, R.string.confirm_all_prerequisite_points, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }

                if(returnValue) {
                    if (AppUtils.isNetworkAvailable()) {
                        // Only empty or "0", in any case, triggers the OTP path. A null
                        // otpVerified fails both tests, because equalsIgnoreCase returns false for
                        // null, so it goes straight to the complete submit, just as "1" does.
                        if ("".equalsIgnoreCase(otpVerified) || "0".equalsIgnoreCase(otpVerified))
                            new SendInstallationOtpTask(serviceId).execute();
                        else
                            new SubmitInstallationTask(serviceId, true).execute();
                    } else {
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
                    }
                }
                break;

            case R.id.image1:
                // Slots two to four below repeat this flow, each with its own number.
                pendingImageSlot = 1;
                // Only the camera permission is checked before capture. Storage is requested
                // alongside it but never tested.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    captureImage(1);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Toast.makeText(getActivity(), context.getString(R.string.permission_camera_required), Toast.LENGTH_LONG).show();
                    }

                    // Both permissions are asked for; the camera alone decides. The rationale
                    // toast appears only when the platform reports that one should be shown. The
                    // capture itself is retried from the permission result.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
                }
                break;

            case R.id.image2:
                pendingImageSlot = 2;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    captureImage(2);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Toast.makeText(getActivity(), context.getString(R.string.permission_camera_required), Toast.LENGTH_LONG).show();
                    }

                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
                }
                break;

            case R.id.image3:
                pendingImageSlot = 3;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    captureImage(3);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Toast.makeText(getActivity(), context.getString(R.string.permission_camera_required), Toast.LENGTH_LONG).show();
                    }

                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
                }
                break;

            case R.id.image4:
                pendingImageSlot = 4;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    captureImage(4);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Toast.makeText(getActivity(), context.getString(R.string.permission_camera_required), Toast.LENGTH_LONG).show();
                    }

                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
                }
                break;
        }
    }

    /**
     * Two conditions must hold before capture: the device has a camera, and some installed
     * activity can handle the capture intent. Each failure has its own message.
     */
    private void captureImage(int imageSlot) {
        // AppUtils decides whether the device has a camera, and only then is the standard image
        // capture intent built.
        if (AppUtils.isCameraAvailable(getActivity())) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // resolveActivity returns null when no installed app handles the capture action.
            // Starting the intent in that case would throw, so a toast is shown instead.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Repeats the assignment from onClick. On the permission path the argument is that
                // same field, so the value does not change.
                pendingImageSlot = imageSlot;
                // The intent carries no output location, so the camera app returns only a small
                // thumbnail inside the result extras, which onActivityResult reads.
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Toast.makeText(context, context.getString(R.string.image_save_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.log();
        // A cancelled capture, or any other code, leaves the slot's previous image, flag and
        // encoded text untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            Bundle bundle = data.getExtras();
            // The thumbnail sits under the "data" extra because the intent carried no output
            // location.
            Bitmap bitmap = (Bitmap) bundle.get("data");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 30 out of 100 trades detail for a shorter base64 string in the JSON body.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

            byte[] imageBytes = baos.toByteArray();

            // The DEFAULT flag wraps the output with newline characters, which travel inside the
            // JSON string value.
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // A second capture in the same slot replaces the earlier string and bitmap, and the
            // flag simply stays true.
            if (pendingImageSlot == 1) {
                imageFirstEncoded = encodedImage;
                installationImage1.setImageBitmap(bitmap);
                image1Set = true;
                new StringBuilder().append("encodeUrlPicture1:").append(imageFirstEncoded);
                AppUtils.log();
            } else if (pendingImageSlot == 2) {
                imageSecondEncoded = encodedImage;
                installationImage2.setImageBitmap(bitmap);
                image2Set = true;
                new StringBuilder().append("encodeUrlPicture2:").append(imageSecondEncoded);
                AppUtils.log();
            }  else if (pendingImageSlot == 3) {
                signedDoEncoded = encodedImage;
                installationImage3.setImageBitmap(bitmap);
                image3Set = true;
                new StringBuilder().append("encodeUrlPicture3:").append(signedDoEncoded);
                AppUtils.log();
            } else if (pendingImageSlot == 4) {
                rtoReceiptEncoded = encodedImage;
                installationImage4.setImageBitmap(bitmap);
                image4Set = true;
                new StringBuilder().append("encodeUrlPicture4:").append(rtoReceiptEncoded);
                AppUtils.log();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.log();

        // Only the first result is read. It belongs to CAMERA because CAMERA is the first entry of
        // the array requested in onClick. An empty array, as when the request is interrupted,
        // falls through to the message.
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Capture resumes when the camera permission was granted (the storage one is refused
            // on newer systems and a thumbnail does not need it). Otherwise the same "camera
            // required" message is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reuses the slot saved when the photo was tapped, since the grant arrives in a
                // separate callback with no slot of its own.
                captureImage(pendingImageSlot);
            } else {
                Toast.makeText(getActivity(), context.getString(R.string.permission_camera_required), Toast.LENGTH_LONG).show();
            }
        } else {
            // Request codes other than the camera one go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the server to send an installation OTP for the service request and, on a success
     * status, opens a dialog for typing it. With raw AsyncTask types the result travels as Object
     * and is cast back to ApiResponse in onPostExecute.
     */
    private final class SendInstallationOtpTask extends AsyncTask {
        private String serviceId;

        public SendInstallationOtpTask(String serviceId) {
            this.serviceId = serviceId;
        }

        private ApiResponse sendOtpRequest() {
            // The stored language preference becomes a path segment of the endpoint; the same
            // scheme builds the URLs of all three tasks.
            String completeUrl = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/send-installation-otp";
            String userToken = AppUtils.getToken("customertoken");
            AppUtils.log();
            AppUtils.log();

            ApiResponse apiResponse = new ApiResponse();

            JSONObject requestJson = new JSONObject();

            HttpURLConnection conn = null;

            try {
                requestJson.put("srid", serviceId);

                new StringBuilder().append("RequestJson: ").append(requestJson.toString());
                AppUtils.log();

                // The request body holds only srid. The status code is read first. Only 200 reads
                // the normal input stream; every other code reads the error stream.
                conn = (HttpURLConnection) AppUtils.openConnection("POST", completeUrl, userToken, "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));
                apiResponse.statusCode = conn.getResponseCode();
                apiResponse.body = AppUtils.readStream(conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = 504;
                apiResponse.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.statusCode = 400;
                apiResponse.body = String.valueOf(e.getMessage());
            } finally {
                // Disconnect runs on success and failure alike. conn stays null when
                // openConnection itself threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // The returned object is never null: checked failures are encoded as status codes
            // instead of being thrown.
            return apiResponse;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendOtpRequest();
        }

        @Override
        protected void onPostExecute(Object response) {
            ApiResponse apiResponse = (ApiResponse) response;
            super.onPostExecute(apiResponse);

            loadingDialog.hideProgress();
            if (context == null) {
                return;
            }

            if (apiResponse != null) {
                try {
                    // For 401 and 504 the body is not parsed. Otherwise JSONTokener reads only the
                    // first value to learn the shape: an object carries just a message, an array
                    // carries message and status in its first element, and anything else gets the
                    // bad request toast.
                    Object json = apiResponse.statusCode == 401 || apiResponse.statusCode == 504 ? null : new JSONTokener(apiResponse.body).nextValue();
                    apiResponse.statusCode.toString();
                    AppUtils.log();
                    apiResponse.body.toString();
                    AppUtils.log();
                    String.valueOf(json);
                    AppUtils.log();
                    if (apiResponse.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == 401) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    } else {
                        if (json instanceof JSONObject) {
                            // getString throws when message is missing, and the catch below turns
                            // that into the bad request toast. The message appears both as a
                            // Snackbar on the drawer and as a toast.
                            JSONObject myResponse = new JSONObject(apiResponse.body);
                            String msg = myResponse.getString("message");
                            Snackbar.make(drawerLayout, msg, Snackbar.LENGTH_SHORT).show();
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            AppUtils.log();
                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(apiResponse.body);
                            // Only the first element is read; an empty array throws here and
                            // reaches the same catch. optInt gives 0 when status is absent, so
                            // only an explicit 1 opens the OTP dialog.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String mensaje = jsonObject.optString("message");
                            int status = jsonObject.optInt("status");

                            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();

                            if (status == 1) {
                                LayoutInflater li = LayoutInflater.from(getActivity());
                                View promptsView = li.inflate(R.layout.tractor_installation_popup, null);
                                final EditText otpEditText = promptsView.findViewById(R.id.otp);

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setTitle(getResources().getString(R.string.enter_otp));
                                alertDialogBuilder.setView(promptsView);
                                alertDialogBuilder.create();
                                // AlertDialog dismisses itself when a button is pressed, so a
                                // rejected code also closes the dialog. The user must press
                                // proceed-next again, which requests a new OTP.
                                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        otp = otpEditText.getText().toString().trim();
                                        // The trimmed code must have exactly four characters; "
                                        // 123 " trims to three and gets invalid_otp. Whether the
                                        // characters are digits is not checked here.
                                        if (!"".equalsIgnoreCase(otp) && otp.length() == 4) {
                                            if (AppUtils.isNetworkAvailable()) {
                                                // The qualified name reaches the fragment's
                                                // serviceId, which this task's own field of the same
                                                // name would otherwise shadow.
                                                new VerifyInstallationOtpTask(TractorInstallationCertificateFragment.this.serviceId, otp).execute();
                                            } else {
                                                AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
                                            }
                                        } else {
                                            AppUtils.showMessage(getActivity(), getResources().getString(R.string.invalid_otp));
                                        }
                                    }
                                });
                                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                                    // Cancelling only closes the dialog: nothing is sent, and otp
                                    // keeps its previous value.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                                alertDialogBuilder.show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }else {
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is up before the
            // request starts.
            loadingDialog.showProgress();
        }
    }

    /**
     * Posts the typed OTP for verification and, when the server reports status 1, chains straight
     * into the complete submit. Its response handling mirrors the send task's.
     */
    final class VerifyInstallationOtpTask extends AsyncTask {
        private String serviceId;
        private String otp;

        public VerifyInstallationOtpTask(String serviceId, String otp) {
            this.serviceId = serviceId;
            this.otp = otp;
        }

        private ApiResponse sendVerifyOtpRequest() {
            String completeUrl = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/verify-installation-otp";
            String userToken = AppUtils.getToken("customertoken");
            AppUtils.log();
            AppUtils.log();

            ApiResponse apiResponse = new ApiResponse();

            JSONObject requestJson = new JSONObject();

            HttpURLConnection conn = null;

            try {
                requestJson.put("srid", serviceId);
                // The code comes from the fragment's otp field, which the dialog set just before
                // creating this task, so it matches the value passed to the constructor.
                requestJson.put("otp", TractorInstallationCertificateFragment.this.otp);

                new StringBuilder().append("RequestJson: ").append(requestJson.toString());
                AppUtils.log();

                conn = (HttpURLConnection) AppUtils.openConnection("POST", completeUrl, userToken, "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));
                apiResponse.statusCode = conn.getResponseCode();
                apiResponse.body = AppUtils.readStream(conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = 504;
                apiResponse.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.statusCode = 400;
                apiResponse.body = String.valueOf(e.getMessage());
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return apiResponse;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendVerifyOtpRequest();
        }

        @Override
        protected void onPostExecute(Object response) {
            ApiResponse apiResponse = (ApiResponse) response;
            super.onPostExecute(apiResponse);

            loadingDialog.hideProgress();
            if (context == null) {
                return;
            }

            if (apiResponse != null) {
                try {
                    Object json = apiResponse.statusCode == 401 || apiResponse.statusCode == 504 ? null : new JSONTokener(apiResponse.body).nextValue();
                    apiResponse.statusCode.toString();
                    AppUtils.log();
                    apiResponse.body.toString();
                    AppUtils.log();
                    String.valueOf(json);
                    AppUtils.log();
                    if (apiResponse.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == 401) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    } else {
                        if (json instanceof JSONObject) {
                            JSONObject myResponse = new JSONObject(apiResponse.body);
                            String msg = myResponse.getString("message");
                            Snackbar.make(drawerLayout, msg, Snackbar.LENGTH_SHORT).show();
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            AppUtils.log();
                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(apiResponse.body);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String mensaje = jsonObject.optString("message");
                            int status = jsonObject.optInt("status");

                            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();

                            if (status == 1) {
                                // Only here does the OTP path reach a complete submit. A status
                                // other than 1 just shows the server message, and neither outcome
                                // changes otpVerified.
                                new SubmitInstallationTask(serviceId, true).execute();
                            }

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }else {
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.showProgress();
        }
    }

    /**
     * Posts the whole form. The complete flag separates a progress save from the final submit: it
     * adds editable_sd 0 to the body and, on success, locks the form and leaves the screen.
     */
    private final class SubmitInstallationTask extends AsyncTask {
        private String serviceId;
        private Boolean complete;

        public SubmitInstallationTask(String serviceId, Boolean complete) {
            this.serviceId = serviceId;
            this.complete = complete;
        }

        /**
         * The fields sit in an object nested under service_request_installation, unlike the flat
         * bodies of the OTP tasks. Switch states and encoded photos are read when the task runs,
         * so they reflect the form at that moment.
         */
        private ApiResponse sendInstallationRequest() {
            String completeUrl = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/service-request-installation";
            String userToken = AppUtils.getToken("customertoken");
            AppUtils.log();
            AppUtils.log();

            ApiResponse apiResponse = new ApiResponse();

            JSONObject requestJson = new JSONObject();
            JSONObject dataJson = new JSONObject();

            HttpURLConnection conn = null;

            try {
                dataJson.put("srid", serviceId);
                dataJson.put("job_no", jobNumber);

                // Each image key is added only when that slot was captured in this session, so
                // photos already shown from server URLs are not sent again.
                if (!"".equalsIgnoreCase(imageFirstEncoded) && !"null".equalsIgnoreCase(imageFirstEncoded) && imageFirstEncoded != null) {
                    dataJson.put("image_first", imageFirstEncoded);
                }

                if (!"".equalsIgnoreCase(imageSecondEncoded) && !"null".equalsIgnoreCase(imageSecondEncoded) && imageSecondEncoded != null) {
                    dataJson.put("image_second", imageSecondEncoded);
                }

                if (!"".equalsIgnoreCase(signedDoEncoded) && !"null".equalsIgnoreCase(signedDoEncoded) && signedDoEncoded != null) {
                    dataJson.put("signed_do", signedDoEncoded);
                }

                if (!"".equalsIgnoreCase(rtoReceiptEncoded) && !"null".equalsIgnoreCase(rtoReceiptEncoded) && rtoReceiptEncoded != null) {
                    dataJson.put("rto_receipt", rtoReceiptEncoded);
                }

                // Only the final submit sends editable_sd, as 0; onViewCreated locks the form
                // whenever a job card carries "0" for this key.
                if(complete)
                    dataJson.put("editable_sd", 0);

                dataJson.put("lat", latitude);
                dataJson.put("long", longitude);

                // Sent as JSON booleans true or false, while the job card delivers the same
                // options as the strings "0" and "1".
                dataJson.put("option_1", optionSwitch1.isChecked());
                dataJson.put("option_2", optionSwitch2.isChecked());
                dataJson.put("option_3", optionSwitch3.isChecked());
                dataJson.put("option_4", optionSwitch4.isChecked());
                dataJson.put("option_5", optionSwitch5.isChecked());
                dataJson.put("option_6", optionSwitch6.isChecked());
                dataJson.put("option_7", optionSwitch7.isChecked());
                dataJson.put("option_8", optionSwitch8.isChecked());
                dataJson.put("option_9", optionSwitch9.isChecked());
                dataJson.put("option_10", optionSwitch10.isChecked());
                dataJson.put("option_11", optionSwitch11.isChecked());
                dataJson.put("option_12", optionSwitch12.isChecked());
                dataJson.put("option_13", optionSwitch13.isChecked());
                dataJson.put("option_14", optionSwitch14.isChecked());
                dataJson.put("option_15", optionSwitch15.isChecked());
                dataJson.put("option_16", optionSwitch16.isChecked());
                dataJson.put("option_17", optionSwitch17.isChecked());
                dataJson.put("option_18", optionSwitch18.isChecked());
                dataJson.put("option_19", optionSwitch19.isChecked());
                dataJson.put("option_20", optionSwitch20.isChecked());
                dataJson.put("option_21", optionSwitch21.isChecked());
                dataJson.put("option_22", optionSwitch22.isChecked());

                requestJson.put("service_request_installation", dataJson);

                new StringBuilder().append("RequestJson: ").append(requestJson.toString());
                AppUtils.log();

                conn = (HttpURLConnection) AppUtils.openConnection("POST", completeUrl, userToken, "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));
                apiResponse.statusCode = conn.getResponseCode();
                apiResponse.body = AppUtils.readStream(conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                apiResponse.statusCode = 504;
                apiResponse.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.statusCode = 400;
                apiResponse.body = String.valueOf(e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return apiResponse;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendInstallationRequest();
        }

        @Override
        protected void onPostExecute(Object response) {
            ApiResponse apiResponse = (ApiResponse) response;
            super.onPostExecute(apiResponse);

            loadingDialog.hideProgress();
            if (context == null) {
                return;
            }

            if (apiResponse != null) {
                try {
                    // Same response shapes as the OTP tasks; only the array form with status 1 can
                    // trigger the completion step below.
                    Object json = apiResponse.statusCode == 401 || apiResponse.statusCode == 504 ? null : new JSONTokener(apiResponse.body).nextValue();
                    apiResponse.statusCode.toString();
                    AppUtils.log();
                    apiResponse.body.toString();
                    AppUtils.log();
                    String.valueOf(json);
                    AppUtils.log();
                    if (apiResponse.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == 401) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    } else {
                        if (json instanceof JSONObject) {
                            JSONObject myResponse = new JSONObject(apiResponse.body);
                            String msg = myResponse.getString("message");
                            Snackbar.make(drawerLayout, msg, Snackbar.LENGTH_SHORT).show();
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            AppUtils.log();
                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(apiResponse.body);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String mensaje = jsonObject.optString("message");
                            int status = jsonObject.optInt("status");

                            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();

                            // A progress save stops after the toast, whatever the status. For the
                            // final submit the form is locked first, so it cannot be edited while
                            // the transactions wait. popBackStack is asynchronous, so the pop and
                            // the added ServiceRequestFragment apply later, in that order, with
                            // the new fragment pushed on the back stack under its class name.
                            if (status == 1 && complete) {
                                disableEditing();
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new ServiceRequestFragment()).addToBackStack(ServiceRequestFragment.class.getName()).commit();
                            }

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }else {
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.showProgress();
        }
    }

    /**
     * Locks the form. It is called from onViewCreated for a job card with editable_sd "0" and
     * after a successful complete submit. Text fields need no handling, since onCreateView already
     * disables them, and buttons greyed by the job number check are simply hidden.
     */
    public void disableEditing(){
        proceedButton.setVisibility(View.GONE);
        proceedNextButton.setVisibility(View.GONE);
        installationImage1.setOnClickListener(null);
        installationImage2.setOnClickListener(null);
        installationImage3.setOnClickListener(null);
        installationImage4.setOnClickListener(null);

        for (int id : optionViewIds){
            Switch optionSwitch = rootView.findViewById(id);

            // Only taps are blocked. setChecked from code still works, and the values already
            // shown from the job card stay as they are.
            optionSwitch.setClickable(false);
        }
    }

    /**
     * Ids of the 22 switches in option order. The array is initialised with the fragment instance,
     * so it is ready before any view lookup. It must stay in step with the optionSwitch fields,
     * because validation and locking depend on it.
     */
    private int[] optionViewIds = new int[]{
            R.id.optionValue1,
            R.id.optionValue2,
            R.id.optionValue3,
            R.id.optionValue4,
            R.id.optionValue5,
            R.id.optionValue6,
            R.id.optionValue7,
            R.id.optionValue8,
            R.id.optionValue9,
            R.id.optionValue10,
            R.id.optionValue11,
            R.id.optionValue12,
            R.id.optionValue13,
            R.id.optionValue14,
            R.id.optionValue15,
            R.id.optionValue16,
            R.id.optionValue17,
            R.id.optionValue18,
            R.id.optionValue19,
            R.id.optionValue20,
            R.id.optionValue21,
            R.id.optionValue22
    };
}
