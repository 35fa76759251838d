/*
 * Shows the user's notifications in a paged list with pull-to-refresh, and lets a single item be
 * marked read or cleared on the server. Two AsyncTasks do the network work. NotificationListTask
 * GETs one page and adds its items to the shared notifications list. NotificationActionTask POSTs
 * a mark-read or clear request for one item and then updates the adapter. onViewCreated loads page
 * 1, the endless scroll listener loads later pages up to the last reported page count, and
 * onRefresh empties the list and starts over. Both tasks show the shared loading dialog while they
 * run and skip all UI work once onDetach has nulled context.
 */
package in.aldabex.servicedealer.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.EndlessScrollListener;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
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
 * Acts as its own refresh listener and as the adapter's action listener, so item taps and item
 * actions come back here as positions into notifications.
 */
public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NotificationAdapter.OnNotificationActionListener {
    private static final String TAG = "d";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DrawerLayout drawerLayout;
    private LoadingDialog loadingDialog;
    private Context context;
    private View rootView;
    private TextView emptyTextView;
    NotificationAdapter adapter;
    /**
     * pages holds the page count from the last parsed list response and is the upper bound that
     * onLoadMore checks before requesting another page.
     */
    int pages, total;
    LinearLayoutManager layoutManager;

    private EndlessScrollListener scrollListener;
    /**
     * Sent as the page-size path segment of every list request; fetchList falls back to "10" only
     * when it is given an empty string.
     */
    private final String pageSize = "10";
    /**
     * Passed as the from-id path segment of list requests; fetchList also uses "-1" when it is
     * given an empty string.
     */
    String lastId = "-1";
    /**
     * Shared by both tasks and the adapter: list loads add to it, clear actions remove from it and
     * onRefresh empties it, so every position passed to onItemAction or onItemClick indexes into
     * this list.
     */
    ArrayList<NotificationModel> notifications = new ArrayList();

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        // Taken from the host activity rather than this layout because both tasks use it as the
        // anchor for Snackbars and for unauthorized handling.
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingDialog = new LoadingDialog(getActivity());

        recyclerView = rootView.findViewById(R.id.notificationRecyclerView);
        emptyTextView = rootView.findViewById(R.id.noItemFoundTextView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeDownRefresh);

        // context is already set because onAttach runs before onCreateView; this manager is
        // attached to the RecyclerView in onViewCreated and also drives the endless scroll
        // listener.
        layoutManager = new LinearLayoutManager(context);


        return rootView;
    }

    @Override
    public void onItemAction(int position, String type) {
        // Builds the id string by concatenating it with an empty string; type picks the endpoint
        // in the task, where READE in any case means mark read and every other value means clear.
        new NotificationActionTask("" + notifications.get(position).getId(), type, position).execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDetach; both tasks test it for null to learn whether the screen still
        // exists.
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Fades the HomeActivity count label to fully transparent over 2000 ms when this screen
        // opens; passing a null listener drops any listener set by an earlier animation on that
        // view.
        HomeActivity.notificationCountText.animate().alpha(0.0f).setDuration(2000).setListener(null);
        recyclerView.setLayoutManager(layoutManager);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                AppUtils.logDebug();
                // A page number beyond the last reported count, such as 4 when pages is 3, starts
                // no request.
                if (page <= pages) {
                    //Identifies total number of pages and updates the page number for loading.
                    new NotificationListTask(lastId, String.valueOf(page), pageSize, true).execute();
                }
            }
        };
        if (AppUtils.isInternetAvailable()) {
            // The list belongs to the fragment and outlives its view, so it is cleared before page
            // 1 loads again to keep items from appearing twice.
            notifications.clear();
            new NotificationListTask(lastId, "1", pageSize, false).execute();
        } else {
            AppUtils.showMessage(context, context.getString(R.string.internet_check));
        }
    }

    /**
     * Raw AsyncTask, so doInBackground returns Object and onPostExecute casts the result back to
     * ApiResponse.
     */
    private class NotificationListTask extends AsyncTask {
        private String fromId, page, pageSize;
        private Boolean loadMore;

        public NotificationListTask(String fromId, String page, String pageSize, Boolean loadMore) {
            this.fromId = fromId;
            this.page = page;
            this.pageSize = pageSize;
            this.loadMore = loadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        /**
         * Runs on the background thread. Any empty argument falls back to from id -1, page 1 or
         * size 10, and the URL is then built from the language preference and these three path
         * segments. The status is recorded whatever it is; the body comes from the input stream
         * for 200 and from the error stream otherwise. A timeout becomes a 504 carrying the
         * timeout text, any other I/O failure becomes a 400 carrying the exception message, and
         * the connection is disconnected in every case.
         */
        private ApiResponse fetchList() {
            HttpURLConnection connection = null;
            ApiResponse response = new ApiResponse();
            if ("".equals(fromId))
                fromId = "-1";
            if ("".equals(page))
                page = "1";
            if ("".equals(pageSize))
                pageSize = "10";
            // With the default values the path ends in /notification/list/-1/1/10.
            String url = "https://www.portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/notification/list/" + fromId + "/" + page + "/" + pageSize;
            String token = AppUtils.getStoredValue("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();
            try {
                connection = (HttpURLConnection) AppUtils.openConnection("GET", url, token, "application/json; charset=UTF-8", null);
                response.statusCode = connection.getResponseCode();
                response.body = AppUtils.readStream((connection.getResponseCode() == 200) ? connection.getInputStream() : connection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                response.statusCode = 504;
                response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                response.statusCode = 400;
                // String.valueOf turns a null message into the text null, which matches neither
                // JSON shape and so ends in the bad-request toast.
                response.body = String.valueOf(e.getMessage());
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return response;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchList();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ApiResponse response = (ApiResponse) o;
            // Dismissed before the context check so the dialog closes even when the screen has
            // gone.
            loadingDialog.dismiss();
            if (context == null) {
                // The screen is gone: nothing to show.
                return;
            }
            if (response != null) {
                try {
                    // Tokenizing first tells the two body shapes apart. A JSON object carries only
                    // an error "message", and a JSON array wraps the real result in its first
                    // element. The 504 and 401 checks run first, with their bodies unparsed.
                    Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (response.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (response.statusCode == 401) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    } else if (json instanceof JSONObject) {
                        // The body is parsed again as an object; a missing message key throws
                        // JSONException, which the catch below turns into the bad-request toast.
                        String message = new JSONObject(response.body).getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(response.body);
                        // An empty array makes getJSONObject(0) throw JSONException, which is
                        // handled by the same catch.
                        JSONObject object = jsonArray.getJSONObject(0);
                        NotificationListModel model = JsonParser.fromJson(object.toString(), NotificationListModel.class);
                        // Reset before the model is read, so a null model leaves pages at 0 and
                        // onLoadMore requests nothing more.
                        pages = 0;
                        if (model != null) {
                            ArrayList<NotificationModel> items = model.getList();
                            int status = model.getStatus();
                            String message = model.getMessage();
                            // initializing pages
                            pages = model.getPages();
                            total = model.getTotal();
                            // Only status 1 with at least one item counts as data; any other
                            // status, or an empty page, goes to the message branch.
                            if (status == 1 && items.size() > 0) {
                                notifications.addAll(items);
                                if (loadMore) {
                                    // Relies on the adapter that an earlier first-page load built
                                    // over the same list.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // The first page with data builds the adapter over the shared
                                    // list and only now attaches the scroll listener, so no later
                                    // page is requested before a first page has loaded.
                                    adapter = new NotificationAdapter(context, notifications, NotificationFragment.this);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyTextView.setVisibility(View.GONE);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.addOnScrollListener(scrollListener);
                                }
                            } else {
                                // A later page that brings nothing leaves the items already shown.
                                if (!loadMore) {
                                    emptyTextView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                                AppUtils.showMessage(context, message);
                            }
                        } else {
                            // A null model hides the list behind the empty-state text and shows
                            // the generic bad-request error.
                            emptyTextView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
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
                if (response != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The tasks' onPostExecute checks for this null to skip all UI work after detach.
        context = null;
    }

    @Override
    public void onItemClick(int position) {
        // An unread item, meaning is_read is "0" in any case, is set to "1" locally before the
        // READE task is started, so tapping it again sends no second request. Navigation runs at
        // once and does not wait for the task to finish.
        String targetType = notifications.get(position).getData().getType();
        String targetId = notifications.get(position).getData().getType_id();
        String isRead = notifications.get(position).getIs_read();
        String notificationId = notifications.get(position).getId();
        String title = notifications.get(position).getTitle();
        if ("0".equalsIgnoreCase(isRead)) {
            notifications.get(position).setIs_read("1");
            new NotificationActionTask("" + notifications.get(position).getId(), "READE", position).execute();
        }
        NotificationNavigator.openTarget(context, targetType, notificationId, targetId, title);
    }


    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; while loading, the loading dialog shows progress
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        notifications.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Called while the list is empty so the scroll listener starts counting again along with
        // the page-1 request below.
        scrollListener.resetState();
        if (AppUtils.isInternetAvailable()) {
            new NotificationListTask(lastId, "1", pageSize, false).execute();
        } else {
            AppUtils.showMessage(context, context.getResources().getString(R.string.internet_check));
        }
    }

    /**
     * Stores the item position at creation time; a successful clear removes that position from the
     * shared list.
     */
    private class NotificationActionTask extends AsyncTask {
        private String notificationId, action;
        private int position;

        public NotificationActionTask(String notificationId, String action, int position) {
            this.notificationId = notificationId;
            this.action = action;
            this.position = position;
        }

        /**
         * Picks the mark-read endpoint for READE in any case and the clear endpoint for every
         * other action, then POSTs a JSON body holding notification_id. Status and body handling
         * follow fetchList, except that a JSONException while building the body is also reported
         * as a 400.
         */
        private ApiResponse sendRequest() {
            HttpURLConnection connection = null;
            String url;
            if (action.equalsIgnoreCase("READE"))
                url = "https://www.portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/notification/mark-read";
            else
                url = "https://www.portal.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/notification/clear";
            String token = AppUtils.getStoredValue("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse response = new ApiResponse();
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("notification_id", this.notificationId);
                AppUtils.logDebug();
                connection = (HttpURLConnection) AppUtils.openConnection("POST", url, token, "application/json; charset=UTF-8", AppUtils.toRequestBody(requestJson));
                response.statusCode = connection.getResponseCode();
                response.body = AppUtils.readStream((connection.getResponseCode() == 200) ? connection.getInputStream() : connection.getErrorStream());
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                response.statusCode = 504;
                response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                response.statusCode = 400;
                response.body = String.valueOf(e.getMessage());
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ApiResponse response = (ApiResponse) o;
            loadingDialog.dismiss();
            if (context == null) {
                // The screen is gone: nothing to show.
                return;
            }
            if (response != null) {
                try {
                    Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    if (response.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (response.statusCode == 401) {
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", context);
                    } else if (json instanceof JSONObject) {
                        String message = new JSONObject(response.body).getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(response.body);
                        JSONObject object = jsonArray.getJSONObject(0);
                        // The defaults make a missing status count as failure and a missing
                        // message produce an empty toast, so neither field can throw here.
                        int status = object.optInt("status", 0);
                        String message = object.optString("message", "");
                        if (status == 1) {
                            if (action.equalsIgnoreCase("READE")) {
                                // Mark-read removes nothing from the list; onItemClick has already
                                // set is_read, so a full notify redraws the row with its new
                                // state.
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            } else {
                                if (adapter != null) {
                                    // Removes the position captured when the task was created;
                                    // notifyItemRangeChanged then rebinds the rows from that
                                    // position onward so their positions stay current.
                                    notifications.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(position, adapter.notifications.size());
                                }
                            }
                        } else {
                            // Any status other than 1 leaves the list unchanged and shows the
                            // server's message.
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                }
            } else {
                if (response != null) {
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
                Toast.makeText(context, context.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
