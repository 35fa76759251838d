/*
 * Loads the user's spare-parts cart from a REST service and shows its items, delivery address and
 * price breakdown, and lets the user delete items, change quantities and place the order. Each
 * network call is a nested AsyncTask. It builds a URL from the language preference, sends the
 * stored token, and returns an ApiResponse whose code and body drive onPostExecute on the UI
 * thread. The cart load fills the shared fields cartId, cartItems and priceDetail, which the
 * CartAdapter callbacks and the place-order button read, so those actions depend on a finished
 * load. Deleting, and a quantity update with a status other than 1, end by starting a fresh cart
 * load.
 */
package in.aldabex.servicedealer.spareParts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.profile.ViewEditProfileActivity;
import in.aldabex.servicedealer.purchaseBill.PurchaseBillFragment;
import in.aldabex.servicedealer.widget.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as both the click listener for its own buttons and the row-action listener handed to every
 * CartAdapter it creates, so all user actions funnel into onClick or onItemAction.
 */
public class SparePartOrderDetailFragment extends Fragment implements
        View.OnClickListener, CartAdapter.CartActionListener {
    private static final String TAG = "SparePartOrderDetailFragment";
    private View rootView;
    /**
     * Captured in onAttach and used by every task for strings and toasts. The place-order path
     * also casts it to Activity, so it is expected to be the hosting activity.
     */
    private Context context;
    DrawerLayout drawerLayout;
    LoadingDialog progressDialog;
    /**
     * Holds the most recent cart parsed by ViewCartTask; UpdateCartItemQtyTask parses into its own
     * local variable and leaves this field alone.
     */
    SparePartOrderListModel orderResponse;
    private RecyclerView itemsRecyclerView;
    private CartAdapter cartAdapter;
    /**
     * Same list object that the current CartAdapter displays, so adapter positions index straight
     * into it. Each cart load replaces it with the list from the response, which may be null.
     */
    ArrayList<SparePartsCartItemModel> cartItems = new ArrayList<>();
    TextView nameText,addressText,editProfileLink;
    TextView subTotalText,cgstText,sgstText,grandTotalText;
    /**
     * Overwritten by both the cart load and a successful quantity update; the four price TextViews
     * always mirror whichever response arrived last.
     */
    SparePartCartModel priceDetail = new SparePartCartModel();
    Button placeOrderButton;
    /**
     * Empty until a cart load with status 1 sets it. PlaceOrderTask reads this field when it runs,
     * and the row actions copy it into their tasks at tap time, so a request sent before any load
     * carries an empty id.
     */
    String cartId = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(
                R.layout.fragment_spare_parts_order_detail, container, false);
        // Looked up in the host activity rather than this layout. Every task uses it as the
        // Snackbar anchor and passes it to handleUnauthorized, so the activity must contain a view
        // with this id.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        progressDialog = new LoadingDialog(getActivity());

        //get ui component reference
        itemsRecyclerView = rootView.findViewById(R.id.sparePartsOrderListRecyclerView);
        nameText = rootView.findViewById(R.id.nameHeading);
        addressText = rootView.findViewById(R.id.addressTextView);
        editProfileLink = rootView.findViewById(R.id.editButton);
        subTotalText = rootView.findViewById(R.id.subTotalValue);
        cgstText = rootView.findViewById(R.id.cGSTValue);
        sgstText = rootView.findViewById(R.id.sGSTValue);
        grandTotalText = rootView.findViewById(R.id.grandTotalValue);
        placeOrderButton = rootView.findViewById(R.id.placeOrderbutton);
        // Both listeners point at this fragment; onClick tells them apart by comparing the clicked
        // view with these two fields.
        editProfileLink.setOnClickListener(this);
        placeOrderButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onItemAction(int position, View view) {
        switch (view.getId()) {
            case R.id.deleteItem:
                if(cartItems.size() > 0){
                    // Starts the delete request with the cart id and the row's item id; on success
                    // that task reloads the whole cart rather than removing the row locally.
                    new RemoveCartItemTask(cartId,cartItems.get(position).getCart_item_id()).execute();
                }
                break;
            case R.id.btn_update:
                if(cartItems.size() > 0){
                    // Sends whatever qty value the row's model object holds at the moment of the
                    // tap, so a quantity change must already be stored in that object before the
                    // update button fires.
                    new UpdateCartItemQtyTask(cartId,cartItems.get(position).getCart_item_id(),cartItems.get(position).getQty()).execute();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, so the tasks started later can rely on it.
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The load starts here rather than in onCreateView because its onPostExecute writes into
        // the views looked up there, which exist by this point.
        if (AppUtils.isNetworkAvailable()) {
            new ViewCartTask().execute();
        } else {
            AppUtils.showMessage(getActivity(), context.getString(R.string.internet_check));
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns an ApiResponse typed as Object, and onPostExecute
     * casts it back.
     */
    private final class ViewCartTask extends  AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            return getViewCart();
        }

        /**
         * GETs the cart with no request body. Every exit path returns the same ApiResponse, filled
         * either from the HTTP reply or from the caught exception.
         */
        private ApiResponse getViewCart() {
            String url = "https://www.dealer-portal.example/rest/"
                    + AppUtils.getPreference("prefer_language")
                    + "/V1/spare-parts/view-cart";

            // The token comes from readPreference here, while the other three tasks call
            // getPreference with the same key.
            String authorizationToken = AppUtils.readPreference("customertoken");

            AppUtils.logDebug();
            AppUtils.logDebug();
            HttpURLConnection urlConnection = null;
            ApiResponse apiResponse = new ApiResponse();

            try {
                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("GET", url, authorizationToken,
                                "application/json; charset=UTF-8", null);
                // getResponseCode blocks until the server answers. A non-200 reply takes its body
                // from the error stream, so onPostExecute parses the server's error JSON the same
                // way as a success body.
                int statusCode = urlConnection.getResponseCode();

                apiResponse.responseCode = statusCode;

                InputStream inputStream;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                apiResponse.responseBody = AppUtils.readStream(inputStream);
                return apiResponse;
            } catch (SocketTimeoutException | ConnectTimeoutException e){
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.responseBody = context.getResources().getString(R.string.connection_timeout);
                return apiResponse;
            } catch (IOException e) {
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.responseBody = String.valueOf(e.getMessage());
                return apiResponse;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts; onPostExecute hides the loader
            // again as its first step, whatever the outcome.
            progressDialog.showLoader();
        }

        @Override
        protected void onPostExecute(Object o) {
           String result = null;
            super.onPostExecute(o);
            progressDialog.hideLoader();

            ApiResponse apiResponse = null;
            // getViewCart returns an ApiResponse on every path, so this cast guard only protects
            // against a null result.
            if(o != null){
                apiResponse = (ApiResponse) o;
            }
            if (apiResponse != null) {
                try {
                    // The tokenizer runs before the other status checks (a 504 or 401 body is not
                    // parsed), so a body it cannot parse throws here, skips every branch below and
                    // ends in the generic bad-request toast at the end of this method.
                    Object json = apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.responseBody).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    // Checked before 401 and returns straight away, so a timeout shows only its
                    // own toast and skips the bad-request toast at the end.
                    if (apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A 401 hands the token preference key to the shared handler and then reaches
                    // the return below, so no extra toast appears.
                    if (apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken",context);
                    } else if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(apiResponse.responseBody);
                        result = obj.getString("message");
                        Snackbar.make(drawerLayout, result, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if(json instanceof  JSONArray){
                        JSONArray obj = new JSONArray(apiResponse.responseBody);
                        JSONObject jsonObject = obj.getJSONObject(0);
                        orderResponse = JsonParser.fromJson(jsonObject.toString(),SparePartOrderListModel.class);
                        if (orderResponse != null) {
                            // Only status 1 updates the screen; any other status just shows the
                            // server message and leaves the old contents in place.
                            if (orderResponse.getStatus() == 1) {
                                cartId = orderResponse.getCart_id();
                                if (cartItems != null) {
                                    // Empties the old list, which the old adapter still holds,
                                    // before the field is pointed at the list from this response.
                                    cartItems.clear();
                                }
                                cartItems = orderResponse.getCart_items();
                                if (cartItems != null) {
                                    // A new adapter is built on every load, so rows always reflect
                                    // the latest list and report their actions back to this
                                    // fragment.
                                    cartAdapter = new CartAdapter(context, cartItems,SparePartOrderDetailFragment.this);
                                    if(cartItems.size() > 0){
                                        itemsRecyclerView.setVisibility(View.VISIBLE);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                        itemsRecyclerView.setLayoutManager(layoutManager);
                                        itemsRecyclerView.setAdapter(cartAdapter);
                                        // Sets the cache size to the row count, so the
                                        // RecyclerView can keep every row's view instead of
                                        // recycling it.
                                        itemsRecyclerView.setItemViewCacheSize(cartItems.size());
                                    }else{
                                        itemsRecyclerView.setVisibility(View.GONE);
                                    }
                                }else{
                                    itemsRecyclerView.setVisibility(View.GONE);
                                }

                                SparePartDeliveryAddressModel addressModel = orderResponse.getAddress();
                                if(addressModel != null){
                                    // Each of these checks treats null, empty and the literal text
                                    // "null" as no value and keeps the previous text. Putting the
                                    // null test last still works because equalsIgnoreCase returns
                                    // false for a null argument.
                                    if (!"".equalsIgnoreCase(addressModel.getName())
                                            && !"null".equalsIgnoreCase(addressModel.getName())
                                            && addressModel.getName() != null) {
                                        nameText.setText(addressModel.getName());
                                    }
                                    if (!"".equalsIgnoreCase(addressModel.getAddress())
                                            && !"null".equalsIgnoreCase(addressModel.getAddress())
                                            && addressModel.getAddress() != null) {
                                        addressText.setText(addressModel.getAddress());
                                    }
                                }

                                priceDetail = orderResponse.getPrice_detail();

                                if(priceDetail != null){
                                    if (!"".equalsIgnoreCase(priceDetail.getSub_total())
                                            && !"null".equalsIgnoreCase(priceDetail.getSub_total())
                                            && priceDetail.getSub_total() != null) {
                                        // Prefixes the rupee sign and two spaces: a sub_total of
                                        // "1200.00" shows as "₹  1200.00".
                                        subTotalText.setText("\u20b9  "+priceDetail.getSub_total());
                                    }
                                    if (!"".equalsIgnoreCase(priceDetail.getCgst())
                                            && !"null".equalsIgnoreCase(priceDetail.getCgst())
                                            && priceDetail.getCgst() != null) {
                                        cgstText.setText("\u20b9  "+priceDetail.getCgst());
                                    }
                                    if (!"".equalsIgnoreCase(priceDetail.getSgst())
                                            && !"null".equalsIgnoreCase(priceDetail.getSgst())
                                            && priceDetail.getSgst() != null) {
                                        sgstText.setText("\u20b9  "+priceDetail.getSgst());
                                    }
                                    if (!"".equalsIgnoreCase(priceDetail.getTotal())
                                            && !"null".equalsIgnoreCase(priceDetail.getTotal())
                                            && priceDetail.getTotal() != null) {
                                        grandTotalText.setText("\u20b9  "+priceDetail.getTotal());

                                        // The grand total decides whether ordering is offered. A
                                        // parse failure leaves 0.0, so "0.00" and unparsable text
                                        // both hide the button, while "1500" shows it. When the
                                        // total is empty or null this block is skipped and the
                                        // button keeps its previous visibility.
                                        Double totalAmount = 0.0;
                                        try {
                                            totalAmount = Double.parseDouble(priceDetail.getTotal());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if(totalAmount.compareTo(0.0) == 0){
                                            placeOrderButton.setVisibility(View.GONE);
                                        }else {
                                            placeOrderButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            } else {
                                // The empty-string prefix turns a null message into the text
                                // "null" instead of failing.
                                Toast.makeText(context, ""+orderResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Handled outcomes return here. Only a JSONException falls through to the
                    // bad-request toast after the catch.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The order request reads cartId when it runs, so it places whatever cart the last
        // successful load reported.
        if(v == placeOrderButton){
            if (AppUtils.isNetworkAvailable()) {
               new PlaceOrderTask().execute();
            } else {
                AppUtils.showMessage(getActivity(), context.getString(R.string.internet_check));
            }
        }else if (v == editProfileLink){
            // Opens the profile editor for the address shown above; nothing here reloads the cart
            // when the user returns.
            startActivity(new Intent(getActivity(), ViewEditProfileActivity.class));
        }
    }

    /**
     * Its own cartId field shadows the fragment's, so the id captured at tap time is sent even if
     * a reload changes the fragment field meanwhile.
     */
    private final class RemoveCartItemTask extends AsyncTask{
        private String cartId,itemId;
        public RemoveCartItemTask(String cartId, String itemId) {
            this.cartId = cartId;
            this.itemId = itemId;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return postRemoveCartItemTask();
        }

        /**
         * POSTs a JSON body of cartId and itemId. JSONObject.put can throw JSONException, which
         * the second catch handles like an I/O error.
         */
        private ApiResponse postRemoveCartItemTask() {
            String url = "https://www.dealer-portal.example/rest/"
                    + AppUtils.getPreference("prefer_language")
                    + "/V1/spare-parts/remove-cart-item";

            String authorizationToken = AppUtils.getPreference("customertoken");

            AppUtils.logDebug();
            AppUtils.logDebug();

            HttpURLConnection urlConnection = null;
            ApiResponse apiResponse = new ApiResponse();

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("cartId", cartId);
                jsonObject.put("itemId", itemId);
                AppUtils.logDebug();

                String outbuf = AppUtils.toRequestBody(jsonObject);

                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("POST", url, authorizationToken,
                                "application/json; charset=UTF-8", outbuf);

                int statusCode = urlConnection.getResponseCode();

                apiResponse.responseCode = statusCode;
                InputStream inputStream;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                apiResponse.responseBody = AppUtils.readStream(inputStream);
                return apiResponse;
            } catch (SocketTimeoutException | ConnectTimeoutException e){
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.responseBody = context.getResources().getString(R.string.connection_timeout);
                return apiResponse;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.responseBody = String.valueOf(e.getMessage());
                return apiResponse;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
 @Override
        protected void onPreExecute() {
            // Shows the shared loader; the follow-up ViewCartTask shows and hides it again during
            // the reload.
            progressDialog.showLoader();
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = null;
            super.onPostExecute(o);
            progressDialog.hideLoader();

            ApiResponse apiResponse = null;
            if(o != null){
                apiResponse = (ApiResponse) o;
            }
            if (apiResponse != null) {
                try {
                    // Same status-first handling as the cart load: 401 and 504 bodies are never
                    // tokenized.
                    Object json = apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.responseBody).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    if (apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken",context);
                    } else if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(apiResponse.responseBody);
                        result = obj.getString("message");
                        Snackbar.make(drawerLayout, result, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if(json instanceof  JSONArray){
                        JSONArray obj = new JSONArray(apiResponse.responseBody);
                        JSONObject jsonObject = obj.getJSONObject(0);
                        String msg = jsonObject.optString("message","");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        new ViewCartTask().execute();
                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Quantity is kept as a String and goes into the JSON body as a string value, for example
     * "quantity":"3".
     */
    private final class UpdateCartItemQtyTask extends AsyncTask{
        private String cartId,itemId,quantity;
        public UpdateCartItemQtyTask(String cartId, String itemId, String qty) {
            this.cartId = cartId;
            this.itemId = itemId;
            this.quantity = qty;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return postUpdateCartItemQtyTask();
        }

        /**
         * POSTs cartId, itemId and quantity; error mapping matches the other tasks, with a timeout
         * becoming 504 and any other failure 400.
         */
        private ApiResponse postUpdateCartItemQtyTask() {
            String url = "https://www.dealer-portal.example/rest/"
                    + AppUtils.getPreference("prefer_language")
                    + "/V1/spare-parts/update-item-qty";

            String authorizationToken = AppUtils.getPreference("customertoken");

            AppUtils.logDebug();
            AppUtils.logDebug();

            HttpURLConnection urlConnection = null;
            ApiResponse apiResponse = new ApiResponse();

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("cartId", cartId);
                jsonObject.put("itemId", itemId);
                jsonObject.put("quantity", quantity);
                AppUtils.logDebug();

                String outbuf = AppUtils.toRequestBody(jsonObject);

                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("POST", url, authorizationToken,
                                "application/json; charset=UTF-8", outbuf);

                int statusCode = urlConnection.getResponseCode();

                apiResponse.responseCode = statusCode;
                InputStream inputStream;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                apiResponse.responseBody = AppUtils.readStream(inputStream);
                return apiResponse;
            } catch (SocketTimeoutException | ConnectTimeoutException e){
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.responseBody = context.getResources().getString(R.string.connection_timeout);
                return apiResponse;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.responseBody = String.valueOf(e.getMessage());
                return apiResponse;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.showLoader();
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = null;
            super.onPostExecute(o);
            progressDialog.hideLoader();

            ApiResponse apiResponse = null;
            if(o != null){
                apiResponse = (ApiResponse) o;
            }
            if (apiResponse != null) {
                try {
                    Object json = apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.responseBody).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    if (apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken",context);
                    } else if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(apiResponse.responseBody);
                        result = obj.getString("message");
                        Snackbar.make(drawerLayout, result, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if(json instanceof  JSONArray){
                        JSONArray obj = new JSONArray(apiResponse.responseBody);
                        JSONObject jsonObject = obj.getJSONObject(0);
                        // Parsed into a local variable that shadows the field, so the cart held in
                        // the field stays as the last load left it.
                        SparePartOrderListModel orderResponse = JsonParser.fromJson(jsonObject.toString(),SparePartOrderListModel.class);
                        if (orderResponse != null) {
                            // The server message is shown before the status is checked, so it
                            // appears on success and failure alike. A null parse result shows
                            // nothing and returns without a toast.
                            AppUtils.showMessage(context.getApplicationContext(), "" + orderResponse.getMessage());
                            // On success only the four totals and the order button are refreshed;
                            // the item rows are left as they are.
                            if (orderResponse.getStatus() == 1) {
                                priceDetail = orderResponse.getPrice_detail();
                                if(priceDetail != null){
                                    if (!"".equalsIgnoreCase(priceDetail.getSub_total())
                                            && !"null".equalsIgnoreCase(priceDetail.getSub_total())
                                            && priceDetail.getSub_total() != null) {
                                        subTotalText.setText("\u20b9  "+priceDetail.getSub_total());
                                    }
                                    if (!"".equalsIgnoreCase(priceDetail.getCgst())
                                            && !"null".equalsIgnoreCase(priceDetail.getCgst())
                                            && priceDetail.getCgst() != null) {
                                        cgstText.setText("\u20b9  "+priceDetail.getCgst());
                                    }
                                    if (!"".equalsIgnoreCase(priceDetail.getSgst())
                                            && !"null".equalsIgnoreCase(priceDetail.getSgst())
                                            && priceDetail.getSgst() != null) {
                                        sgstText.setText("\u20b9  "+priceDetail.getSgst());
                                    }
                                    if (!"".equalsIgnoreCase(priceDetail.getTotal())
                                            && !"null".equalsIgnoreCase(priceDetail.getTotal())
                                            && priceDetail.getTotal() != null) {
                                        grandTotalText.setText("\u20b9  "+priceDetail.getTotal());
                                        Double totalAmount = 0.0;
                                        try {
                                            totalAmount = Double.parseDouble(priceDetail.getTotal());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Same rule as the cart load: a zero or unparsable total
                                        // hides the order button, and any other value shows it.
                                        if(totalAmount.compareTo(0.0) == 0){
                                            placeOrderButton.setVisibility(View.GONE);
                                        }else {
                                            placeOrderButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                // Any status other than 1 reloads the whole cart from the server,
                                // which replaces the rows and totals with its current state.
                                new ViewCartTask().execute();
                            }
                        }
                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Has no constructor fields; it reads the fragment's cartId when the background work runs.
     */
    private final class PlaceOrderTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            return postPlaceOrderTask();
        }

        /**
         * POSTs a body holding only cartId. The order contents come from whatever cart the server
         * holds under that id.
         */
        private ApiResponse postPlaceOrderTask() {
            String url = "https://www.dealer-portal.example/rest/"
                    + AppUtils.getPreference("prefer_language")
                    + "/V1/spare-parts/place-order";

            String authorizationToken = AppUtils.getPreference("customertoken");

            AppUtils.logDebug();
            AppUtils.logDebug();

            HttpURLConnection urlConnection = null;
            ApiResponse apiResponse = new ApiResponse();

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("cartId", cartId);
                AppUtils.logDebug();

                String outbuf = AppUtils.toRequestBody(jsonObject);

                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("POST", url, authorizationToken,
                                "application/json; charset=UTF-8", outbuf);

                int statusCode = urlConnection.getResponseCode();

                apiResponse.responseCode = statusCode;
                InputStream inputStream;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                apiResponse.responseBody = AppUtils.readStream(inputStream);
                return apiResponse;
            } catch (SocketTimeoutException | ConnectTimeoutException e){
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                apiResponse.responseBody = context.getResources().getString(R.string.connection_timeout);
                return apiResponse;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                apiResponse.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                apiResponse.responseBody = String.valueOf(e.getMessage());
                return apiResponse;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.showLoader();
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = null;
            super.onPostExecute(o);
            progressDialog.hideLoader();

            ApiResponse apiResponse = null;
            if(o != null){
                apiResponse = (ApiResponse) o;
            }
            if (apiResponse != null) {
                try {
                    Object json = apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(apiResponse.responseBody).nextValue();

                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    if (apiResponse.responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (apiResponse.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken",context);
                    } else if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(apiResponse.responseBody);
                        result = obj.getString("message");
                        Snackbar.make(drawerLayout, result, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if(json instanceof  JSONArray){
                        JSONArray obj = new JSONArray(apiResponse.responseBody);
                        JSONObject jsonObject = obj.getJSONObject(0);
                        String msg = jsonObject.optString("message","");
                        // A missing status reads as 0. The message toast below is shown for every
                        // array reply, but navigation happens only for status 1.
                        int status = jsonObject.optInt("status", 0);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        if(status == 1){
                            String poId = jsonObject.optString("po_id","");
                            String poIdStr = jsonObject.optString("po_id_str","");

                            // An order id that is empty or the text "null" means there is no bill
                            // to show, so the app returns to HomeActivity instead.
                            if ("".equalsIgnoreCase(poId)
                                    || "null".equalsIgnoreCase(poId)
                                    || poId == null) {

                                // Started from the application object, which is not an activity,
                                // so FLAG_ACTIVITY_NEW_TASK is required. The host activity is then
                                // finished and the method returns before the fragment transaction
                                // below.
                                Intent i = new Intent(context, HomeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                EscortDealerApplication.getInstance().startActivity(i);
                                ((Activity) context).finish();

                                return;
                            }

                            // Both operations are queued on the fragment manager in this order:
                            // the top back-stack entry is popped first, then the purchase bill for
                            // poId and poIdStr is added to R.id.container under its own back-stack
                            // name.
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.container, PurchaseBillFragment.newInstance(poId,poIdStr)).addToBackStack(PurchaseBillFragment.class.getName()).commit();
                        }
                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(context.getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }
}
