/*
 * Shows a paged list of events for one request type, filled by background fetches from a REST
 * endpoint, with a filter in a bottom sheet for picking the type. onCreateView wires the views,
 * puts the filter layout into the activity's bottom sheet and starts a fetch of page 1. The
 * endless scroll listener asks for later pages while the page number does not exceed totalPages.
 * Each EventsFetchTask runs the HTTP GET off the main thread, then on the main thread branches on
 * status code and JSON shape, and adds the results to the shared events list. Picking a type in
 * the sheet sets requestTypeId and calls onRefresh, which clears the list and the scroll state and
 * fetches page 1 again.
 */
package in.aldabex.servicedealer.events;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.EndlessScrollListener;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.helpers.RecyclerItemClickListener;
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

public class EventListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Context context;
    private FrameLayout bottomSheetContainer;
    private View rootView;
    private BottomSheetBehavior bottomSheetBehavior;
    DrawerLayout drawerLayout;
    private FloatingActionButton filterFab;
    /**
     * Shared by every fetch task: shown in onPreExecute and hidden in onPostExecute.
     */
    LoadingDialog loadingDialog;
    private AppBarLayout appBarLayout;
    private TextView noItemTextView;
    private RecyclerView eventsRecyclerView;
    LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    EndlessScrollListener scrollListener;
    /**
     * Both are set from each parsed page response. totalPages is reset to 0 before each parse, so
     * a response whose page object fails to parse stops onLoadMore from asking for more pages.
     */
    int totalPages, totalRecords;
    /**
     * Sent as the page size on every request; fetchEvents also falls back to "10" when it is given
     * an empty size.
     */
    private final String pageSize = "10";
    private View filterView;
    TextView cancelFilterView;
    EventsAdapter eventAdapter;
    /**
     * Backing list shared with EventsAdapter. Fetch results are appended here, onRefresh clears
     * it, and item clicks index into it by adapter position, so it must match what the adapter
     * shows.
     */
    ArrayList<Event> events = new ArrayList<>();
    /**
     * Current filter, sent as the first path segment of each request. It starts at "1" and is
     * replaced by the id of the type picked in the filter sheet.
     */
    String requestTypeId = "1";
    private RecyclerView requestTypeRecyclerView;

    private static String TAG = "f";

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Kept for strings, toasts and adapters; onPostExecute returns early while it is null.
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_list, container, false);
        // Taken from the activity, not this fragment's view. It anchors the Snackbar and is passed
        // to clearPreference on a 401.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(getActivity());

        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        //This is the filter FAB button
        filterFab = rootView.findViewById(R.id.filterFloatingActionButton);

        // The View with the BottomSheetBehavior
        bottomSheetContainer = getActivity().findViewById(R.id.bottomSheet);
        noItemTextView = rootView.findViewById(R.id.noItemFoundTextView);
        eventsRecyclerView = rootView.findViewById(R.id.enquiryRecyclerView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeDownRefresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        filterView = LayoutInflater.from(getActivity()).inflate(R.layout.job_screen_filter, null);
        cancelFilterView = filterView.findViewById(R.id.cancelEventFilter);
        requestTypeRecyclerView = filterView.findViewById(R.id.requestTypeRecyclerList);
        cancelFilterView = filterView.findViewById(R.id.cancelEventFilter);
        // Whatever the shared sheet held before is removed, so only this fragment's filter layout
        // is inside it.
        bottomSheetContainer.removeAllViews();
        bottomSheetContainer.addView(filterView);
        // BottomSheetBehavior.from throws if the container's layout params carry no
        // BottomSheetBehavior, so the activity layout must declare one on this view.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
        filterFab.setOnClickListener(this);
        cancelFilterView.setOnClickListener(this);
        // Keeps the app bar in step with the sheet: hidden when expanded and shown again when
        // collapsed, including a collapse by a drag or by the cancel view. The other states are
        // only logged.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onStateChanged(View bottomSheet, int state) {
                String stateString;
                switch (state) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        stateString = "BottomSheetBehavior.STATE_DRAGGING";
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        stateString = "BottomSheetBehavior.STATE_SETTLING";
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        appBarLayout.setVisibility(View.GONE);
                        stateString = "BottomSheetBehavior.STATE_EXPANDED";
                        break;
                    // Returns early, so the shared log line below is skipped for this state.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        return;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        appBarLayout.setVisibility(View.VISIBLE);
                        stateString = "BottomSheetBehavior.STATE_COLLAPSED";
                        break;
                    default:
                        return;
                }
                Log.e("BottomSheetCallback", stateString);
            }

            @Override
            public final void onSlide(View bottomSheet, float slideOffset) {
                Log.e("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });


        eventsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The details screen is added on top of this one and put on the back stack, so
                // Back returns to this list with its loaded pages still in place.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, EventDetailsFragment.newInstance(events.get(position).eventId)).addToBackStack(EventDetailsFragment.class.getName()).commit();
            }
        }));
        layoutManager = new LinearLayoutManager(getActivity());
        eventsRecyclerView.setLayoutManager(layoutManager);
        // Set up here but only attached to the list after the first successful non-append fetch.
        // With totalPages 3, calls for pages 2 and 3 each start an appending fetch, and a call for
        // page 4 does nothing.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                AppUtils.logDebug();
                if (page <= totalPages) {
                    //Allow to load data page wise when it scrolled to end of list.
                    new EventsFetchTask(requestTypeId, String.valueOf(page), pageSize, true).execute();
                }
            }
        };

        // First load of page 1 with append false, so a non-empty result builds the adapter.
        if (AppUtils.isNetworkAvailable())
            new EventsFetchTask(requestTypeId, "1", pageSize, false).execute();
        else
            AppUtils.showMessage(getActivity(), context.getString(R.string.internet_check));
        return rootView;
    }

    /**
     * Clears the list (telling the adapter) and the scroll state before fetching page 1 again, so
     * items from an earlier filter do not mix with new ones. A filter pick also runs this. The
     * swipe spinner stops at once, and the loading dialog shows progress instead.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        events.clear();
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
        scrollListener.resetState();
        if (AppUtils.isNetworkAvailable())
            new EventsFetchTask(requestTypeId, "1", pageSize, false).execute();
        else
            AppUtils.showMessage(context, context.getResources().getString(R.string.internet_check));
    }


    @Override
    public void onClick(View v) {
        // The FAB toggles the sheet: collapsed becomes expanded with the app bar hidden, and any
        // other state collapses it with the app bar shown. The cancel view only collapses it; the
        // callback then shows the app bar.
        if (v == filterFab)
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                appBarLayout.setVisibility(View.GONE);

            } else {
                appBarLayout.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        else if (v == cancelFilterView)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Fetches one page. The type, page, size and append flag are copied into the task, so a later
     * change to the fragment's requestTypeId does not alter a fetch already started. When append
     * is true, results are added to the shown list; when false, the list is started fresh.
     */
    final class EventsFetchTask extends AsyncTask<Void, Void, ApiResponse> {
        private String requestTypeId;
        private String page;
        private String pageSize;
        private Boolean append;

        public EventsFetchTask(String requestTypeId, String page, String pageSize, Boolean append) {
            this.requestTypeId = requestTypeId;
            this.page = page;
            this.pageSize = pageSize;
            this.append = append;
        }

        @Override
        protected final void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected final ApiResponse doInBackground(Void... voids) {
            // Runs on a background thread. fetchEvents catches IOException, so I/O failures come
            // back as status codes and not as exceptions.
            return fetchEvents();
        }

        @Override
        protected final void onPostExecute(ApiResponse apiResponse) {
            super.onPostExecute(apiResponse);
            loadingDialog.hide();
            if (context == null) {
                // The screen is gone: nothing to show.
                return;
            }
            if (apiResponse != null) {
                try {
                    // The body is peeked to pick a branch. An object carries a server message; an
                    // array holds the page response in its first element. A 504 or 401 body is
                    // not peeked, as it need not be JSON.
                    Object jsonDataObj = apiResponse.statusCode == 401 || apiResponse.statusCode == 504 ? null : new JSONTokener(apiResponse.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    // The 504 and 401 cases are tested before the body shape, because their bodies
                    // were never parsed.
                    if (apiResponse.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (apiResponse.statusCode == 401) {
                        // On 401 the stored customer token preference is cleared through the
                        // shared helper.
                        AppUtils.clearPreference(drawerLayout, "customertoken", context);
                    } else if (jsonDataObj instanceof JSONObject) {
                        // An object body is read for its message field. getString throws
                        // JSONException if the field is missing, which lands in the catch and ends
                        // with the bad request toast.
                        JSONObject jsonObject = new JSONObject(apiResponse.body);
                        String message = jsonObject.getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if (jsonDataObj instanceof JSONArray) {
                        // Only the first element of the array is used. An empty array makes
                        // getJSONObject(0) throw JSONException, which is handled the same way.
                        JSONObject jsonObject = new JSONArray(apiResponse.body).getJSONObject(0);
                        final EventsPageResponse pageResponse = JsonParser.fromJson(jsonObject.toString(), EventsPageResponse.class);
                        totalPages = 0;
                        if (pageResponse != null) {
                            ArrayList<Event> eventList = pageResponse.events;
                            int status = pageResponse.status;
                            String message = pageResponse.message;
                            totalPages = pageResponse.pages;
                            totalRecords = pageResponse.total;
                            if (pageResponse.eventStatuses != null && !pageResponse.eventStatuses.isEmpty()) {
                                // The filter list is rebuilt from every page response that carries
                                // statuses. The current id is passed so the adapter can mark the
                                // active type.
                                RequestTypeAdapter dataAdapter = new RequestTypeAdapter(context, pageResponse.eventStatuses, requestTypeId, new RequestTypeAdapter.RequestTypeClickListener() {
                                    @Override
                                    public void onItemSelected(int position) {
                                        // EventListFragment.this is needed because the task has
                                        // its own requestTypeId field. The refresh then fetches
                                        // page 1 with the new type, and the cancel click collapses
                                        // the sheet.
                                        EventListFragment.this.requestTypeId = "" + pageResponse.eventStatuses.get(position).getId();
                                        onRefresh();
                                        cancelFilterView.performClick();
                                    }
                                });
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                requestTypeRecyclerView.setLayoutManager(layoutManager);
                                requestTypeRecyclerView.setAdapter(dataAdapter);
                            }
                            // Only status 1 with at least one event counts as data. Anything else
                            // shows the server's message, and the empty view on a first page.
                            if ((status == 1) && eventList.size() > 0) {
                                // Later pages only append to the list the adapter already holds
                                // and notify it. A first page builds a new adapter over the same
                                // list and attaches the scroll listener.
                                events.addAll(eventList);
                                if (append) {
                                    eventAdapter.notifyDataSetChanged();
                                } else {
                                    eventAdapter = new EventsAdapter(context,events);
                                    eventsRecyclerView.setVisibility(View.VISIBLE);
                                    noItemTextView.setVisibility(View.GONE);
                                    eventsRecyclerView.setAdapter(eventAdapter);
                                    eventsRecyclerView.addOnScrollListener(scrollListener);
                                }
                            } else {
                                // A later page that brings nothing leaves the events already shown.
                                if (!append) {
                                    noItemTextView.setVisibility(View.VISIBLE);
                                    eventsRecyclerView.setVisibility(View.GONE);
                                }
                                AppUtils.showMessage(getActivity(), message);
                            }
                        } else {
                            // The array held an element, but it did not parse into a page
                            // response: the empty view and a generic error are shown.
                            noItemTextView.setVisibility(View.VISIBLE);
                            eventsRecyclerView.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Reached for a body that is valid JSON but neither an object nor an
                        // array, such as a bare string.
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Every branch above ends here, so the toast at the bottom is only reached
                    // after a JSONException or a null response.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (apiResponse != null) {
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }

        /**
         * Empty arguments fall back to type "0", page "1" and size "10". The path is built as
         * /V1/events/self/{type}/{page}/{size}, under a language segment read from preferences,
         * and the stored token is passed to openConnection.
         */
        private ApiResponse fetchEvents() {
            String endPoint;
            if ("".equals(requestTypeId))
                requestTypeId = "0";
            if ("".equals(page))
                page = "1";
            if ("".equals(pageSize))
                pageSize = "10";
            endPoint = "/V1/events/self/" + requestTypeId + "/" + page + "/" + pageSize;
            String baseURL = "https://www.dealer-portal.example/rest/" + AppUtils.getPreference("prefer_language") + endPoint;
            String token = AppUtils.getStoredValue("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();

            HttpURLConnection httpURLConnection = null;
            ApiResponse apiResponse = new ApiResponse();

            try {
                httpURLConnection = (HttpURLConnection) AppUtils.openConnection("GET", baseURL, token, "application/json; charset=UTF-8", null);
                apiResponse.statusCode = httpURLConnection.getResponseCode();
                // Only 200 reads the normal stream. Any other code reads the error stream, so
                // server messages for failures reach onPostExecute.
                if (httpURLConnection.getResponseCode() == 200)
                    apiResponse.body = AppUtils.readStream(httpURLConnection.getInputStream());
                else
                    apiResponse.body = AppUtils.readStream(httpURLConnection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                // A timeout is reported as 504, which onPostExecute turns into the timeout toast
                // without parsing the body.
                apiResponse.statusCode = 504;
                apiResponse.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                apiResponse.statusCode = 400;
                // Other I/O failures become 400 with the exception text. String.valueOf turns a
                // null message into the text "null".
                apiResponse.body = String.valueOf(ioException.getMessage());
            } finally {
                if (httpURLConnection != null) {
                    // Runs after the body has been read or after an exception, so the connection
                    // is released on every path.
                    httpURLConnection.disconnect();
                }
            }
            return apiResponse;
        }


    }
}
