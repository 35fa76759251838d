/*
 * Shows a paged list of spare part stock, lets the user narrow it by category or part number, adds
 * tapped parts to a cart, and opens the cart or a sell screen. Each load runs an AsyncTask that
 * fetches one page on a background thread. Back on the main thread, it parses the first element of
 * a JSON array into a SparePartStockListModel, appends its parts to the list for the current mode
 * and refreshes the cart summary card. isCategoryFilter and isSearchFilter choose which request
 * the scroll listener and pull to refresh repeat, and totalPages from the last response caps
 * paging. The filter controls live in a layout added to the activity's bottom sheet, and fabState
 * makes addFab ignore taps while its menu animates.
 */
package in.aldabex.servicedealer.spareParts;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.EndlessScrollListener;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.models.ApiResponse;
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
 * This fragment is the click listener for its own buttons and for all four adapters it builds.
 * Each adapter callback lands in one of the methods below, which index the list that adapter was
 * built over.
 */
public class SparePartStockListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        CategoryAdapter.CategoryClickListener, SearchResultsAdapter.PartClickListener, FilteredAdapter.FilteredClickListener, StockAdapter.StockClickListener {

    private static final String TAG = "SparePartStockListFragment";
    /**
     * Taken from the activity and used as the Snackbar anchor. It is also passed to
     * AppUtils.handleUnauthorized on a 401 reply.
     */
    DrawerLayout drawerLayout;

    //Cart Data
    private CardView floatingCartCardView;
    /**
     * The cart summary from the last response that carried one. AddToCartTask updates it in place,
     * and a list response without a summary leaves it null and hides the card.
     */
    private SparePartCartModel cartModel;
    /**
     * Picks the label text: a count of 1 uses item_in_cart, more than 1 uses items_in_cart, and 0
     * or less hides the cart card.
     */
    private int cartCount;
    /**
     * Shown as "₹ " followed by the value. An empty value, or "null" in any letter case, leaves
     * the previous price text on screen.
     */
    private String cartTotal = "";
    public TextView totalItemsTextView, totalPriceTextView, viewCartTextView, iconNextTextView;

    private final int codeSuccess = 100, codeFailure = 200;

    //etc
    private Context context;
    /**
     * Also serves as the handler that posts the delayed FAB animation steps, so it must exist
     * before any FAB tap is handled.
     */
    private View rootView;

    //Stock Items
    private RecyclerView stockListRecyclerView;
    /**
     * Built from the first stock page over stockItems; later pages only notify it. stockItems is
     * cleared and added to but never reassigned, so this adapter keeps seeing the same list
     * object.
     */
    private StockAdapter stockListAdapter;
    /**
     * Shown in place of the list when a response has no parts, a status other than 1, or no parsed
     * model at all.
     */
    private ConstraintLayout noItemFoundLayout;
    /**
     * Its own spinner is stopped at once on refresh, and the LoadingDialog shows progress instead.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same instance is passed to the EndlessScrollListener, which reads scroll positions from
     * it.
     */
    LinearLayoutManager layoutManager;

    //Filter Items
    private RecyclerView categoryRecyclerView;
    /**
     * This field and the two below come from filterView, the layout placed in the activity's
     * bottom sheet, not from rootView.
     */
    private MultiAutoCompleteTextView searchEditText;
    private ImageView searchIconImageView;
    private TextView cancelFilterTextView;

    //List Results
    ArrayList<SparePartsListModel> stockItems = new ArrayList<>();
    /**
     * Category results. They are shown through filteredResultsAdapter and indexed by
     * addFilteredPartToCart. Like the other two lists, this one is cleared but never reassigned.
     */
    ArrayList<SparePartsListModel> filteredItems = new ArrayList<>();
    /**
     * Part-number search results. They are shown through searchResultsAdapter and indexed by
     * onFilteredItemClick.
     */
    ArrayList<SparePartsListModel> searchItems = new ArrayList<>();

    //etc
    ArrayList<SparePartCategoryModel> categories = new ArrayList<>();
    /**
     * The last parsed response of each request kind. Each task overwrites only its own field.
     */
    private SparePartStockListModel stockListModel, filteredStockListModel, searchStockListModel;
    /**
     * Every list response sets totalPages, whatever its mode. It is reset to 0 before the model is
     * checked, so a response that yields no model stops further paging.
     */
    private int totalPages = 0, totalCount;
    /**
     * Every list request asks for pages of this size, and doInBackground also uses "10" when the
     * size is empty.
     */
    private final String defaultPageSize = "10";
    /**
     * Remembered so that onLoadMore and onRefresh can repeat the active category or search request
     * with another page number.
     */
    private String selectedCategoryId = "", searchQuery = "";
    /**
     * At most one flag is true, since each place that sets one also sets the other false; both
     * false means the plain stock list. onLoadMore and onRefresh test the category flag first.
     */
    private boolean isCategoryFilter = false, isSearchFilter = false;
    private EndlessScrollListener scrollListener;
    /**
     * A FilteredAdapter over searchItems, built by SearchPartNumberTask on a first page.
     */
    private FilteredAdapter searchResultsAdapter;
    /**
     * A SearchResultsAdapter over filteredItems, built by FilterByCategoryTask on a first page.
     */
    private SearchResultsAdapter filteredResultsAdapter;

    //Animation
    FloatingActionButton addFab, sellProductFab, filterFab;
    /**
     * The labels beside the two sub actions. They animate only their alpha, while the buttons also
     * scale.
     */
    CardView sellProductFabTextLayout, filterFabTextLayout;
    /**
     * The layer behind the open menu. Opening makes it visible, with a circular reveal on Lollipop
     * and later, and closing through addFab, filterFab or the sell action sets it GONE.
     */
    private FrameLayout fabButtonBackground;

    //Animation stuff
    int fabState;
    /**
     * With stateClosed, an addFab tap opens the sub actions. With stateOpen, the sub actions
     * are showing and a tap collapses them. With stateAnimating, addFab taps match neither branch
     * and are ignored until an animator listener sets the next state.
     */
    int stateOpen = 0;
    int stateClosed = 1;
    /**
     * Private, unlike the other two states, because only this class sets it; the animator
     * listeners write stateOpen and stateClosed.
     */
    private int stateAnimating = 2;

    //View for Bottom Sheet
    private FrameLayout bottomSheetFrame;
    /**
     * Inflated without a parent and then added to the activity's bottomSheet frame.
     */
    private View filterView;
    /**
     * Its current state decides what a filterFab tap does.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Hidden while the sheet is expanded and shown when it collapses, set both from the sheet
     * callback and from the filter button.
     */
    private AppBarLayout appBarLayout;

    /**
     * Each task shows this in onPreExecute and hides it first thing in onPostExecute.
     */
    LoadingDialog progressHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_spare_parts_stock_list, container, false);

        // appBarLayout, drawerLayout and bottomSheet are looked up in the activity, so the host
        // activity's layout must contain those ids or later calls on them fail.
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        progressHelper = new LoadingDialog(getActivity());

        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        noItemFoundLayout = rootView.findViewById(R.id.noItemFound);

        swipeRefreshLayout = rootView.findViewById(R.id.stockList_pullToRefresh);
        // Pull to refresh calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);

        floatingCartCardView = rootView.findViewById(R.id.floatingCartCardView);
        totalItemsTextView = rootView.findViewById(R.id.totalItemsTextView);
        totalPriceTextView = rootView.findViewById(R.id.totalPriceTextView);
        viewCartTextView = rootView.findViewById(R.id.viewCartTextView);
        iconNextTextView = rootView.findViewById(R.id.iconNextTextView);

        stockListRecyclerView = rootView.findViewById(R.id.stockListRecyclerView);

        addFab = rootView.findViewById(R.id.addFloatingActionButton);
        sellProductFab = rootView.findViewById(R.id.sellProductFloatingActionButton);
        filterFab = rootView.findViewById(R.id.filterFloatingActionButton);
        sellProductFabTextLayout = rootView.findViewById(R.id.sellProductFabTextLayout);
        filterFabTextLayout = rootView.findViewById(R.id.filterFabTextLayout);
        fabButtonBackground = rootView.findViewById(R.id.fabButtonBackground);

        // The filter layout is placed in the activity's bottomSheet frame, not in rootView.
        // Its controls are therefore looked up on filterView.
        filterView = LayoutInflater.from(getActivity()).inflate(R.layout.spare_parts_stock_list_filter, null);

        cancelFilterTextView = filterView.findViewById(R.id.cancelEventFilter);
        categoryRecyclerView = filterView.findViewById(R.id.stockCategoryRecyclerView);
        searchEditText = filterView.findViewById(R.id.searchEditText);
        searchIconImageView = filterView.findViewById(R.id.searchIconImageView);

        bottomSheetFrame = getActivity().findViewById(R.id.bottomSheet);
        bottomSheetFrame.addView(filterView);
        // The behavior belongs to the activity's frame, and setBottomSheetCallback replaces any
        // callback set on it before.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetFrame);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only two states change the UI: expanded hides the app bar and collapsed shows it
                // again. Hidden, dragging and settling only log.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        appBarLayout.setVisibility(View.GONE);
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        appBarLayout.setVisibility(View.VISIBLE);
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING");
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Log.e("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });

        // The sub actions and their labels start at zero alpha and scale, so the open animation
        // grows them from nothing. fabState starts as stateClosed, which makes the first addFab
        // tap open them.
        hideFabInstantly(sellProductFab);
        hideFabInstantly(filterFab);
        sellProductFabTextLayout.setAlpha(0.0f);
        filterFabTextLayout.setAlpha(0.0f);
        fabState = stateClosed;


        // The list gets its layout manager before the scroll listener is built on it.
        layoutManager = new LinearLayoutManager(getActivity());
        stockListRecyclerView.setLayoutManager(layoutManager);
        // Created once, then attached to the list each time a first page builds an adapter.
        // resetState is called whenever a category load or refresh starts again from page 1.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                AppUtils.logDebug();

                // Example: after a response reporting 3 pages, callbacks for pages 2 and 3 send
                // requests, and one for page 4 does nothing. When the last parse gave no model,
                // totalPages is 0 and no page loads.
                if (page <= totalPages) {
                    // The page goes to the request of the current mode with append set to true, so
                    // its results join the list already shown.
                    if (isCategoryFilter) {
                        new FilterByCategoryTask(selectedCategoryId, String.valueOf(
                                page), defaultPageSize, true).execute();

                    } else if (isSearchFilter) {
                        new SearchPartNumberTask(searchQuery, String.valueOf(
                                page), defaultPageSize, true).execute();

                    } else {
                        new StockListTask(String.valueOf(page), defaultPageSize, true).execute();
                    }
                }
            }
        };

        // All six views route to onClick, which switches on the view id.
        addFab.setOnClickListener(this);
        filterFab.setOnClickListener(this);
        sellProductFab.setOnClickListener(this);
        cancelFilterTextView.setOnClickListener(this);
        searchIconImageView.setOnClickListener(this);
        floatingCartCardView.setOnClickListener(this);

        // Both filters are cleared, so later pages and refreshes load unfiltered stock. Offline,
        // only a toast is shown, and the list stays empty until a refresh. This reads context, so
        // onAttach must have stored it already.
        if (AppUtils.isNetworkAvailable()) {
            isCategoryFilter = false;
            isSearchFilter = false;
            // Page 1 with append false builds the stock adapter and fills the category list in the
            // sheet.
            new StockListTask("1", defaultPageSize, false).execute();

        } else {
            AppUtils.showToast(getActivity(), context.getString(R.string.internet_check));
        }

        // Acts as a filterFab tap. If the sheet is collapsed, it expands, the app bar hides and
        // collapseFabMenu runs, leaving fabState at stateAnimating for about 300 ms; in any other
        // state the sheet is collapsed.
        filterFab.performClick();

        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Reverses the open animation in two steps. At 50 ms the filter action shrinks and addFab
     * rotates back, and at 100 ms the sell action follows. fabState stays stateAnimating until the
     * sell label's 200 ms fade ends, about 300 ms after the call. FabOpenAnimatorListener then
     * sets stateClosed.
     */
    private void collapseFabMenu() {
        // Set before anything is posted, so addFab taps made during the two delayed steps are
        // ignored.
        fabState = stateAnimating;
        // Both steps are posted on rootView, so they run on the main thread after their delays
        // rather than inside the calling click.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_backward);
                addFab.startAnimation(rotation);

                // Shrinking to zero alpha and scale returns the filter action to the same hidden
                // look hideFabInstantly gives it at start.
                filterFab.animate().alpha(0f).scaleX(0f).scaleY(0f)
                        .setDuration(100).setInterpolator(new LinearOutSlowInInterpolator());

                filterFabTextLayout.animate().alpha(0.0f).setDuration(200).setInterpolator(new LinearOutSlowInInterpolator());
            }
        }, 50);

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                sellProductFab.animate().alpha(0f).scaleX(0f).scaleY(0f)
                        .setDuration(100).setInterpolator(new LinearOutSlowInInterpolator());

                // Only this animation gets the listener because it ends last: the filter label's
                // fade runs from 50 to 250 ms, and this one from 100 to 300 ms.
                sellProductFabTextLayout.animate().alpha(0.0f).setDuration(200).setInterpolator(new LinearOutSlowInInterpolator())
                        .setListener(new FabOpenAnimatorListener(SparePartStockListFragment.this));
            }
        }, 100);

    }

    /**
     * Hides a button by alpha and scale only, leaving its visibility unchanged, so animating those
     * values back to 1 shows it again.
     */
    private static void hideFabInstantly(FloatingActionButton button) {
        button.setAlpha(0.0f);
        button.setScaleX(0.0f);
        button.setScaleY(0.0f);
    }

    @Override
    public void addFilteredPartToCart(int position) {
        new AddToCartTask(filteredItems.get(position).getPart_id() + "").execute();
    }

    @Override
    public void onItemClick(int position) {
        new AddToCartTask(stockItems.get(position).getPart_id() + "").execute();
    }

    @Override
    public void onFilteredItemClick(int position) {
        new AddToCartTask(searchItems.get(position).getPart_id() + "").execute();
    }

    @Override
    public void onCategorySelected(int position) {
        // Collapsing the sheet also shows the app bar again through the sheet callback.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        isCategoryFilter = true;
        isSearchFilter = false;

        // Only filteredItems is cleared; stockItems and searchItems keep their entries until a
        // refresh.
        swipeRefreshLayout.setRefreshing(false);
        filteredItems.clear();
        // Restarts paging so the new category's pages are counted from the start.
        scrollListener.resetState();
        // position indexes categories, which the last stock response replaced.
        selectedCategoryId = categories.get(position).getId();
        new FilterByCategoryTask(selectedCategoryId, "1",
                defaultPageSize, false).execute();
    }

    @Override
    public void onRefresh() {
        // The pull spinner stops at once, and the LoadingDialog shows while the task runs.
        swipeRefreshLayout.setRefreshing(false);
        scrollListener.resetState();
        // All three lists are cleared before the network check, so offline they stay empty and
        // only a toast appears.
        stockItems.clear();
        filteredItems.clear();
        searchItems.clear();
        // Re-do API Call
        if (AppUtils.isNetworkAvailable()) {

            if (isCategoryFilter) {
                new FilterByCategoryTask(selectedCategoryId, "1",
                        defaultPageSize, false).execute();

            } else if (isSearchFilter) {
                new SearchPartNumberTask(searchQuery, "1",
                        defaultPageSize, false).execute();

            } else {
                new StockListTask("1", defaultPageSize, false).execute();
            }

        } else {
            AppUtils.showToast(getActivity(), context.getString(R.string.internet_check));
        }
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        int id = v.getId();
        switch (id) {
            // The cart card adds the order detail screen over this fragment in R.id.container and
            // puts it on the back stack, so Back returns here.
            case R.id.floatingCartCardView:
                fragment = new SparePartOrderDetailFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment)
                        .addToBackStack(SparePartOrderDetailFragment.class.getName()).commit();
                break;

            case R.id.addFloatingActionButton:

                // Only stateOpen and stateClosed act here; during stateAnimating a tap matches
                // neither branch.
                if (fabState == stateOpen) {
                    fabButtonBackground.setVisibility(View.GONE);
                    collapseFabMenu();
                } else if (fabState == stateClosed) {
                    fabButtonBackground.setVisibility(View.VISIBLE);

                    // The circular reveal needs API 21. On earlier versions the background only
                    // becomes visible.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Example: for a background with left 0, top 0, width 1080 and height
                        // 1920, cx is 540 and cy is 960. The reveal then starts at (1080, 1920),
                        // its bottom-right corner, and finalRadius, the diagonal of about 2203,
                        // reaches the opposite corner.
                        int cx = (fabButtonBackground.getLeft() + fabButtonBackground.getRight()) / 2;
                        int cy = (fabButtonBackground.getTop() + fabButtonBackground.getBottom()) / 2;

                        float finalRadius = (float) Math.sqrt(Math.pow(fabButtonBackground.getWidth(), 2) +
                                Math.pow(fabButtonBackground.getHeight(), 2));
                        Animator anim = ViewAnimationUtils.createCircularReveal(fabButtonBackground,
                                cx * 2, cy * 2, 0, finalRadius);
                        // The duration comes from the animation_duration integer resource.
                        anim.setDuration(getResources().getInteger(
                                R.integer.animation_duration));
                        anim.start();
                    }

                    // Opening runs in two steps, at 50 ms and 100 ms. The listener set in
                    // FilterFabShowRunnable ends stateAnimating by setting stateOpen.
                    fabState = stateAnimating;
                    rootView.postDelayed(new FabOpenRunnable(this), 50);
                    rootView.postDelayed(new FilterFabShowRunnable(this), 100);
                }

                break;

            case R.id.filterFloatingActionButton:
                // When the sheet's state is STATE_COLLAPSED, it is expanded and the FAB menu closed.
                // For any other value, the sheet is collapsed.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    appBarLayout.setVisibility(View.GONE);
                    // collapseFabMenu runs even when the menu was already closed, taking fabState
                    // through stateAnimating to stateClosed.
                    collapseFabMenu();
                    fabButtonBackground.setVisibility(View.GONE);

                } else {
                    appBarLayout.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

            case R.id.searchIconImageView:
                // Stored before it is checked, so the remembered query changes even when the new
                // text is empty.
                searchQuery = searchEditText.getText().toString();
                // An empty query shows a toast and a field error and sends no request.
                if ("".equalsIgnoreCase(searchQuery) || searchQuery == null) {
                    AppUtils.showToast(getActivity(), context.getString(R.string.missing_data));
                    searchEditText.setError(context.getString(R.string.required_text));
                } else {
                    // With a query, the sheet closes and the field error clears even when offline;
                    // only the request itself needs the network.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    searchEditText.setError(null);
                    if (AppUtils.isNetworkAvailable()) {

                        isCategoryFilter = false;
                        isSearchFilter = true;

                        // Only searchItems is cleared before page 1 of the search is requested
                        // with append false.
                        searchItems.clear();
                        new SearchPartNumberTask(searchQuery, "1",
                                defaultPageSize, false).execute();
                    } else {
                        AppUtils.showToast(getActivity(), context.getString(R.string.internet_check));
                    }
                }
                break;

            case R.id.cancelEventFilter:
                // Cancel only collapses the sheet; the active mode and the lists stay as they are.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.sellProductFloatingActionButton:
                // The sell action closes the menu and hides its background, then adds
                // SpareProductSellFragment over this fragment on the back stack.
                collapseFabMenu();
                fabButtonBackground.setVisibility(View.GONE);
                fragment = new SpareProductSellFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment)
                        .addToBackStack(SpareProductSellFragment.class.getName()).commit();
                break;
        }

    }



    /**
     * Loads one page of the unfiltered stock list. It is the only task that also replaces the
     * category list shown in the filter sheet.
     */
    private class StockListTask extends AsyncTask {
        private String pageNumber, pageSize;
        /**
         * False for page 1, which builds a new StockAdapter and attaches the scroll listener. True
         * for later pages, which only notify the existing adapter, so a page 1 must have built it
         * first.
         */
        private Boolean appendResults;

        public StockListTask(String pageNumber, String pageSize, Boolean appendResults) {
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
            this.appendResults = appendResults;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request starts.
            progressHelper.showProgress();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // An empty page number or size falls back to "1" and "10".
            if ("".equals(pageNumber)) {
                pageNumber = "1";
            }

            if ("".equals(pageSize)) {
                pageSize = "10";
            }

            // The path holds the language preference, then the stock endpoint, -1, the page and
            // the size, so page 2 of 10 ends in /stock/-1/2/10.
            String urlAddress = "https://api.sparepartsshop.example/rest/" + AppUtils.getPreference("prefer_language") +
                    "/V1/spare-parts/stock/-1/" + pageNumber + "/" + pageSize;

            // The customer token is read from preferences and passed to AppUtils.openConnection
            // with the JSON content type and no body.
            String customerToken = AppUtils.readPreference("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();


            ApiResponse responseObject = new ApiResponse();
            HttpURLConnection urlConnection = null;

            try {
                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("GET", urlAddress, customerToken,
                                "application/json; charset=UTF-8", null);

                InputStream responseStream = null;
                responseObject.statusCode = urlConnection.getResponseCode();

                // A 200 reply is read from the input stream and any other code from the error
                // stream, so error bodies still reach onPostExecute.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseStream = urlConnection.getInputStream();
                } else {
                    responseStream = urlConnection.getErrorStream();
                }

                responseObject.message = AppUtils.readStream(responseStream);

            } catch (SocketTimeoutException | ConnectTimeoutException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                responseObject.message = context.getResources().getString(R.string.connection_timeout);

            } catch (IOException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                responseObject.message = String.valueOf(ex.getMessage());

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return responseObject;
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            progressHelper.hideProgress();

            ApiResponse resultObject = (ApiResponse) responseObject;

            if (resultObject != null) {
                try {

                    // Bodies of 401 and 504 replies are not parsed, because the 504 body here is
                    // the timeout text and not JSON. Any other body must parse, or the catch shows
                    // bad_request_error.
                    Object json = resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(resultObject.message).nextValue();
                    resultObject.statusCode.toString();
                    AppUtils.logDebug();
                    resultObject.message.toString();
                    AppUtils.logDebug();
                    String.valueOf(json);
                    AppUtils.logDebug();

                    // Checks run in this order: timeout, unauthorized, a JSON object as a server
                    // message, a JSON array as data, and anything else as a generic error.
                    if (resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();

                    } else if (resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);

                    } else if (json instanceof JSONObject) {
                        // A top-level object carries a message shown both as a Snackbar on
                        // drawerLayout and as a toast. Without a message key, getString throws and
                        // the catch shows the generic error.
                        JSONObject jsonObject = new JSONObject(resultObject.message);
                        String toastMessage = jsonObject.getString("message");

                        Snackbar
                                .make(drawerLayout, toastMessage, Snackbar.LENGTH_SHORT)
                                .show();
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        // Only the first array element is used. An empty array makes
                        // getJSONObject(0) throw, which ends in the generic error toast.
                        JSONArray jsonArray = new JSONArray(resultObject.message);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);


                        stockListModel = JsonParser
                                .fromJson(jsonObject.toString(), SparePartStockListModel.class);

                        // Reset before the model is checked, so a null model leaves paging off.
                        totalPages = 0;

                        if (stockListModel != null) {
                            ArrayList<SparePartsListModel> results = stockListModel.getParts();
                            totalPages = stockListModel.getPages();
                            totalCount = stockListModel.getTotal();
                            String message = stockListModel.getMessage();

                            // Parts are shown only when status is 1 and the page holds at least
                            // one part. Otherwise the empty layout and the server's message
                            // appear.
                            if (stockListModel.getStatus() == 1 && results.size() > 0) {
                                stockItems.addAll(results);
                                // A later page adds to the list the adapter already holds. Page 1
                                // builds the adapter over stockItems and adds the scroll listener.
                                if (appendResults) {
                                    stockListAdapter.notifyDataSetChanged();
                                } else {
                                    stockListAdapter =
                                            new StockAdapter(context, stockItems, SparePartStockListFragment.this);
                                    stockListRecyclerView.setVisibility(View.VISIBLE);
                                    noItemFoundLayout.setVisibility(View.GONE);
                                    stockListRecyclerView.setAdapter(stockListAdapter);
                                    stockListRecyclerView.addOnScrollListener(scrollListener);
                                }
                            } else {
                                noItemFoundLayout.setVisibility(View.VISIBLE);
                                stockListRecyclerView.setVisibility(View.GONE);
                                AppUtils.showToast(getActivity(), message);
                            }

                            //Get Categories List From FIRST API CALL
                            categories = stockListModel.getCategories();

                            //Create CategoryRecyclerView
                            CategoryAdapter categoryAdapter = new CategoryAdapter(context, categories,
                                    SparePartStockListFragment.this);

                            // The adapter is built even for an empty list, but only a non-empty
                            // list gets a layout manager and is attached.
                            if (categories.isEmpty()) {
                                categoryRecyclerView.setVisibility(View.GONE);
                            } else {
                                categoryRecyclerView.setVisibility(View.VISIBLE);
                                LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity());
                                categoryRecyclerView.setLayoutManager(categoryLayoutManager);
                                categoryRecyclerView.setAdapter(categoryAdapter);
                            }

                            // The cart card follows this response's cart_detail. A missing
                            // summary, or a count of 0 or less, hides the card and removes its
                            // click listener.
                            cartModel = stockListModel.getCart_detail();
                            if (cartModel != null) {
                                cartCount = cartModel.getCount();
                                cartTotal = cartModel.getTotal();
                                if (cartCount > 0) {
                                    // Example: a count of 3 shows "3 " followed by items_in_cart,
                                    // and a count of 1 shows "1 " followed by item_in_cart.
                                    String itemsMessage = cartCount > 1 ? context.getString(R.string.items_in_cart) :
                                            context.getString(R.string.item_in_cart);
                                    totalItemsTextView.setText(cartCount + " " + itemsMessage);
                                    // An empty total, or "null" in any letter case, keeps the
                                    // previous price text. A null total does too, since
                                    // equalsIgnoreCase returns false for null and the last check
                                    // then fails.
                                    if (!"".equalsIgnoreCase(cartTotal) && !"null".equalsIgnoreCase(cartTotal)
                                            && cartTotal != null) {
                                        totalPriceTextView.setText("₹ " + cartTotal);
                                    }

                                    floatingCartCardView.setVisibility(View.VISIBLE);
                                    floatingCartCardView.setOnClickListener(SparePartStockListFragment.this);
                                } else {
                                    floatingCartCardView.setVisibility(View.GONE);
                                    floatingCartCardView.setOnClickListener(null);
                                }
                            } else {
                                floatingCartCardView.setVisibility(View.GONE);
                                floatingCartCardView.setOnClickListener(null);
                            }

                        } else {
                            // When JsonParser gives no model, the empty layout and the generic
                            // error are shown.
                            noItemFoundLayout.setVisibility(View.VISIBLE);
                            stockListRecyclerView.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Any other parsed value, such as a bare string or JSON null, gets the
                        // generic error.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (resultObject != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
                // A null result shows the generic error toast.
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Follows the same flow as StockListTask for one page of a category. It fills filteredItems
     * through a SearchResultsAdapter and leaves the category list untouched.
     */
    private class FilterByCategoryTask extends AsyncTask {
        private String categoryId, pageNumber, pageSize;

        /**
         * True for pages requested by onLoadMore, false for page 1 from onCategorySelected or
         * onRefresh.
         */
        private Boolean appendResults;

        public FilterByCategoryTask(String categoryId, String pageNumber, String pageSize,
                                    Boolean appendResults) {

            this.categoryId = categoryId;
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
            this.appendResults = appendResults;
        }

        @Override
        protected void onPreExecute() {
            progressHelper.showProgress();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // An empty category id becomes "-1", the same value the stock list request sends in
            // that position.
            if ("".equals(categoryId)) {
                categoryId = "-1";
            }

            if ("".equals(pageNumber)) {
                pageNumber = "1";
            }

            if ("".equals(pageSize)) {
                pageSize = "10";
            }

            // Example: category "7" on page 2 ends in /filter-by-category/7/2/10.
            String urlAddress = "https://api.sparepartsshop.example/rest/" + AppUtils.getPreference("prefer_language") +
                    "/V1/spare-parts/filter-by-category/" + categoryId + "/" + pageNumber + "/" + pageSize;

            String customerToken = AppUtils.readPreference("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();


            ApiResponse responseObject = new ApiResponse();
            HttpURLConnection urlConnection = null;

            try {
                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("GET", urlAddress, customerToken,
                                "application/json; charset=UTF-8", null);

                InputStream responseStream = null;
                responseObject.statusCode = urlConnection.getResponseCode();

                // As in the stock task, a non-200 reply is read from the error stream.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseStream = urlConnection.getInputStream();
                } else {
                    responseStream = urlConnection.getErrorStream();
                }

                responseObject.message = AppUtils.readStream(responseStream);

            } catch (SocketTimeoutException | ConnectTimeoutException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                responseObject.message = context.getResources().getString(R.string.connection_timeout);

            } catch (IOException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                responseObject.message = String.valueOf(ex.getMessage());

            } finally {
                // The connection is released on every path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return responseObject;
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            progressHelper.hideProgress();

            ApiResponse resultObject = (ApiResponse) responseObject;

            if (resultObject != null) {
                try {

                    // The dispatch is the same as in the stock task. A category response updates
                    // totalPages and the cart card, but categories keep the values the last stock
                    // response set.
                    Object json = resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(resultObject.message).nextValue();
                    resultObject.statusCode.toString();
                    AppUtils.logDebug();
                    resultObject.message.toString();
                    AppUtils.logDebug();
                    String.valueOf(json);
                    AppUtils.logDebug();

                    if (resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();

                    } else if (resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);

                    } else if (json instanceof JSONObject) {
                        // A JSON object reply is a server message, shown as a Snackbar and a
                        // toast, and the list is left as it was.
                        JSONObject jsonObject = new JSONObject(resultObject.message);
                        String toastMessage = jsonObject.getString("message");

                        Snackbar
                                .make(drawerLayout, toastMessage, Snackbar.LENGTH_SHORT)
                                .show();
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(resultObject.message);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);


                        // Kept separate from stockListModel, so a category load does not overwrite
                        // the last stock model.
                        filteredStockListModel = JsonParser
                                .fromJson(jsonObject.toString(), SparePartStockListModel.class);

                        totalPages = 0;

                        if (filteredStockListModel != null) {
                            ArrayList<SparePartsListModel> results = filteredStockListModel.getParts();
                            totalPages = filteredStockListModel.getPages();
                            totalCount = filteredStockListModel.getTotal();
                            String message = filteredStockListModel.getMessage();

                            if (filteredStockListModel.getStatus() == 1 && results.size() > 0) {
                                // Results go to filteredItems, and clicks on them call
                                // addFilteredPartToCart with a position in this list.
                                filteredItems.addAll(results);
                                // An appended page needs a page 1 from this task first, since only
                                // that builds filteredResultsAdapter.
                                if (appendResults) {
                                    filteredResultsAdapter.notifyDataSetChanged();
                                } else {
                                    filteredResultsAdapter =
                                            new SearchResultsAdapter(context, filteredItems, SparePartStockListFragment.this);
                                    stockListRecyclerView.setVisibility(View.VISIBLE);
                                    noItemFoundLayout.setVisibility(View.GONE);
                                    // Setting this adapter replaces the stock adapter on the same
                                    // RecyclerView, while stockItems keeps its entries.
                                    stockListRecyclerView.setAdapter(filteredResultsAdapter);
                                    stockListRecyclerView.addOnScrollListener(scrollListener);
                                }
                            } else {
                                noItemFoundLayout.setVisibility(View.VISIBLE);
                                stockListRecyclerView.setVisibility(View.GONE);
                                AppUtils.showToast(getActivity(), message);
                            }

                            // The cart card is updated from this response in the same way as in
                            // the stock task.
                            cartModel = filteredStockListModel.getCart_detail();
                            if (cartModel != null) {
                                cartCount = cartModel.getCount();
                                cartTotal = cartModel.getTotal();
                                if (cartCount > 0) {
                                    String itemsMessage = cartCount > 1 ? context.getString(R.string.items_in_cart) :
                                            context.getString(R.string.item_in_cart);
                                    totalItemsTextView.setText(cartCount + " " + itemsMessage);
                                    if (!"".equalsIgnoreCase(cartTotal) && !"null".equalsIgnoreCase(cartTotal)
                                            && cartTotal != null) {
                                        totalPriceTextView.setText("₹ " + cartTotal);
                                    }

                                    floatingCartCardView.setVisibility(View.VISIBLE);
                                    floatingCartCardView.setOnClickListener(SparePartStockListFragment.this);
                                } else {
                                    floatingCartCardView.setVisibility(View.GONE);
                                    floatingCartCardView.setOnClickListener(null);
                                }
                            } else {
                                floatingCartCardView.setVisibility(View.GONE);
                                floatingCartCardView.setOnClickListener(null);
                            }

                        } else {
                            // When no model can be built, the list is hidden and the generic error
                            // is shown.
                            noItemFoundLayout.setVisibility(View.VISIBLE);
                            stockListRecyclerView.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (resultObject != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Follows the same flow for one page of a part-number search. It fills searchItems through a
     * FilteredAdapter, whose clicks reach onFilteredItemClick.
     */
    private class SearchPartNumberTask extends AsyncTask {
        private String partNumber, pageNumber, pageSize;

        /**
         * True for pages requested by onLoadMore, false for page 1 from the search button or
         * onRefresh.
         */
        private Boolean appendResults;

        public SearchPartNumberTask(String partNumber, String pageNumber, String pageSize,
                                    Boolean appendResults) {

            this.partNumber = partNumber;
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
            this.appendResults = appendResults;
        }

        @Override
        protected void onPreExecute() {
            progressHelper.showProgress();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // An empty part number stays empty; unlike the category id, it has no fallback value.
            if ("".equals(partNumber)) {
                partNumber = "";
            }

            if ("".equals(pageNumber)) {
                pageNumber = "1";
            }

            if ("".equals(pageSize)) {
                pageSize = "10";
            }

            // The query becomes one path segment, so "AB12" on page 1 ends in
            // /search-partnumber/AB12/1/10.
            String urlAddress = "https://api.sparepartsshop.example/rest/" + AppUtils.getPreference("prefer_language") +
                    "/V1/spare-parts/search-partnumber/" + partNumber + "/" + pageNumber + "/" + pageSize;

            String customerToken = AppUtils.readPreference("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();


            ApiResponse responseObject = new ApiResponse();
            HttpURLConnection urlConnection = null;

            try {
                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("GET", urlAddress, customerToken,
                                "application/json; charset=UTF-8", null);

                InputStream responseStream = null;
                responseObject.statusCode = urlConnection.getResponseCode();

                // A 200 reply is read from the input stream and other codes from the error stream.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseStream = urlConnection.getInputStream();
                } else {
                    responseStream = urlConnection.getErrorStream();
                }

                responseObject.message = AppUtils.readStream(responseStream);

            } catch (SocketTimeoutException | ConnectTimeoutException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                responseObject.message = context.getResources().getString(R.string.connection_timeout);

            } catch (IOException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                responseObject.message = String.valueOf(ex.getMessage());

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return responseObject;
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            progressHelper.hideProgress();

            ApiResponse resultObject = (ApiResponse) responseObject;

            if (resultObject != null) {
                try {

                    // The dispatch is the same as in the other list tasks: 401 and 504 bodies are
                    // not parsed, and any other body must be JSON.
                    Object json = resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(resultObject.message).nextValue();
                    resultObject.statusCode.toString();
                    AppUtils.logDebug();
                    resultObject.message.toString();
                    AppUtils.logDebug();
                    String.valueOf(json);
                    AppUtils.logDebug();

                    if (resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();

                    } else if (resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);

                    } else if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(resultObject.message);
                        String toastMessage = jsonObject.getString("message");

                        Snackbar
                                .make(drawerLayout, toastMessage, Snackbar.LENGTH_SHORT)
                                .show();
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(resultObject.message);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);


                        // Kept separate from the other two models, so a search does not overwrite
                        // them.
                        searchStockListModel = JsonParser
                                .fromJson(jsonObject.toString(), SparePartStockListModel.class);

                        totalPages = 0;

                        if (searchStockListModel != null) {
                            ArrayList<SparePartsListModel> results = searchStockListModel.getParts();
                            totalPages = searchStockListModel.getPages();
                            totalCount = searchStockListModel.getTotal();
                            String message = searchStockListModel.getMessage();

                            if (searchStockListModel.getStatus() == 1 && results.size() > 0) {
                                // Results go to searchItems, which only the search button and
                                // onRefresh clear.
                                searchItems.addAll(results);
                                // An appended page needs a page 1 from this task first, since only
                                // that builds searchResultsAdapter.
                                if (appendResults) {
                                    searchResultsAdapter.notifyDataSetChanged();
                                } else {
                                    searchResultsAdapter =
                                            new FilteredAdapter(context, searchItems, SparePartStockListFragment.this);
                                    stockListRecyclerView.setVisibility(View.VISIBLE);
                                    noItemFoundLayout.setVisibility(View.GONE);
                                    // This adapter replaces whichever adapter the list showed
                                    // before; the other lists keep their entries.
                                    stockListRecyclerView.setAdapter(searchResultsAdapter);
                                    stockListRecyclerView.addOnScrollListener(scrollListener);
                                }
                            } else {
                                noItemFoundLayout.setVisibility(View.VISIBLE);
                                stockListRecyclerView.setVisibility(View.GONE);
                                AppUtils.showToast(getActivity(), message);
                            }

                            // The cart card is updated from this response in the same way as in
                            // the stock task.
                            cartModel = searchStockListModel.getCart_detail();
                            if (cartModel != null) {
                                cartCount = cartModel.getCount();
                                cartTotal = cartModel.getTotal();
                                if (cartCount > 0) {
                                    String itemsMessage = cartCount > 1 ? context.getString(R.string.items_in_cart) :
                                            context.getString(R.string.item_in_cart);
                                    totalItemsTextView.setText(cartCount + " " + itemsMessage);
                                    if (!"".equalsIgnoreCase(cartTotal) && !"null".equalsIgnoreCase(cartTotal)
                                            && cartTotal != null) {
                                        totalPriceTextView.setText("₹ " + cartTotal);
                                    }

                                    floatingCartCardView.setVisibility(View.VISIBLE);
                                    floatingCartCardView.setOnClickListener(SparePartStockListFragment.this);
                                } else {
                                    floatingCartCardView.setVisibility(View.GONE);
                                    floatingCartCardView.setOnClickListener(null);
                                }
                            } else {
                                floatingCartCardView.setVisibility(View.GONE);
                                floatingCartCardView.setOnClickListener(null);
                            }

                        } else {
                            noItemFoundLayout.setVisibility(View.VISIBLE);
                            stockListRecyclerView.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (resultObject != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts one part id to the add-to-cart endpoint and updates the cart card from the reply. It
     * does not change any of the part lists.
     */
    private class AddToCartTask extends AsyncTask {
        /**
         * The part id as text, taken from getPart_id() of the tapped row.
         */
        private String partId;

        public AddToCartTask(String partId) {
            this.partId = partId;
        }

        @Override
        protected void onPreExecute() {
            progressHelper.showProgress();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The path has no page or id; the part is sent in the JSON body.
            String urlAddress = "https://api.sparepartsshop.example/rest/" + AppUtils.getPreference("prefer_language") +
                    "/V1/spare-parts/add-to-cart";

            String customerToken = AppUtils.getPreference("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();


            ApiResponse responseObject = new ApiResponse();
            // The body is {"partId": partId}. put declares JSONException, which the 400 catch
            // below also handles.
            JSONObject orderMap = new JSONObject();
            HttpURLConnection urlConnection = null;

            try {
                orderMap.put("partId", partId);
                AppUtils.logDebug();
                // This is a POST, unlike the list requests, with the body built by
                // AppUtils.toRequestBody.
                urlConnection = (HttpURLConnection) AppUtils
                        .openConnection("POST", urlAddress, customerToken,
                                "application/json; charset=UTF-8", AppUtils.toRequestBody(orderMap));

                InputStream responseStream = null;
                responseObject.statusCode = urlConnection.getResponseCode();

                // A 200 reply is read from the input stream and other codes from the error stream.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    responseStream = urlConnection.getInputStream();
                } else {
                    responseStream = urlConnection.getErrorStream();
                }

                responseObject.message = AppUtils.readStream(responseStream);

            } catch (SocketTimeoutException | ConnectTimeoutException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                responseObject.message = context.getResources().getString(R.string.connection_timeout);

            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
                responseObject.statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                responseObject.message = String.valueOf(ex.getMessage());

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return responseObject;
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            super.onPostExecute(responseObject);
            progressHelper.hideProgress();

            ApiResponse resultObject = (ApiResponse) responseObject;

            if (resultObject != null) {
                try {

                    // 401 and 504 bodies are not parsed; any other body must be JSON or the catch
                    // shows the generic error.
                    Object json = resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                            || resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null
                            : new JSONTokener(resultObject.message).nextValue();
                    resultObject.statusCode.toString();
                    AppUtils.logDebug();
                    resultObject.message.toString();
                    AppUtils.logDebug();
                    String.valueOf(json);
                    AppUtils.logDebug();

                    if (resultObject.statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();

                    } else if (resultObject.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);

                    } else if (json instanceof JSONObject) {
                        // A JSON object reply is a server message, shown as a Snackbar and a
                        // toast, and the cart card stays as it was.
                        JSONObject jsonObject = new JSONObject(resultObject.message);
                        String toastMessage = jsonObject.getString("message");

                        Snackbar
                                .make(drawerLayout, toastMessage, Snackbar.LENGTH_SHORT)
                                .show();
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();

                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(resultObject.message);
                        // Only the first array element is read, and its fields use opt getters,
                        // which give null, "" or 0 instead of throwing when a key is missing.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        JSONObject cartDetail = jsonObject.optJSONObject("cart_detail");
                        String message = jsonObject.optString("message");
                        int status = jsonObject.optInt("status");

                        // The message is shown through the application context, even when it is
                        // empty.
                        AppUtils.showToast(context.getApplicationContext(), message);

                        if (cartDetail != null) {
                            // Updates, in place, the cart model taken from the last list response,
                            // or a new one when that response had no cart summary.
                            if (cartModel == null) {
                                cartModel = new SparePartCartModel();
                            }
                            // A field missing from cart_detail falls back to "" or a count of 0,
                            // so a reply without a count hides the card.
                            cartModel.setCart_id(cartDetail.optString("cart_id", ""));
                            cartModel.setCount(cartDetail.optInt("count", 0));
                            cartModel.setSub_total(cartDetail.optString("sub_total", ""));
                            cartModel.setCgst(cartDetail.optString("cgst", ""));
                            cartModel.setSgst(cartDetail.optString("sgst", ""));
                            cartModel.setIgst(cartDetail.optString("igst", ""));
                            cartModel.setTotal(cartDetail.optString("total", ""));
                        } else {
                            // A reply without cart_detail clears the model, which hides the card
                            // below.
                            cartModel = null;
                        }


                        // Example: cart_detail with count 2 and total "450" shows "2 " followed by
                        // items_in_cart and "₹ 450", and makes the card open the order screen.
                        if (cartModel != null) {
                            cartCount = cartModel.getCount();
                            cartTotal = cartModel.getTotal();
                            if (cartCount > 0) {
                                String itemsMessage = cartCount > 1 ? context.getString(R.string.items_in_cart) :
                                        context.getString(R.string.item_in_cart);
                                totalItemsTextView.setText(cartCount + " " + itemsMessage);
                                if (!"".equalsIgnoreCase(cartTotal) && !"null".equalsIgnoreCase(cartTotal)
                                        && cartTotal != null) {
                                    totalPriceTextView.setText("₹ " + cartTotal);
                                }

                                floatingCartCardView.setVisibility(View.VISIBLE);
                                floatingCartCardView.setOnClickListener(SparePartStockListFragment.this);
                            } else {
                                floatingCartCardView.setVisibility(View.GONE);
                                floatingCartCardView.setOnClickListener(null);
                            }
                        } else {
                            floatingCartCardView.setVisibility(View.GONE);
                            floatingCartCardView.setOnClickListener(null);
                        }


                    } else {
                        // Any reply that is neither an object nor an array gets the generic error.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    // A JSON failure while reading the reply, such as an empty array, shows the
                    // generic error.
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (resultObject != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
                // A null result shows the generic error toast.
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
