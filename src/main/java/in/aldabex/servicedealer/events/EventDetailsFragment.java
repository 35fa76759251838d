/*
 * Shows one event fetched from a REST endpoint, opens its attachments, and lets the user attach
 * pictures and submit comments for its to-do items. onViewCreated starts LoadEventTask, which GETs
 * the event with the stored customer token, fills the header views, keeps the attachment paths and
 * builds or refreshes the to-do list through setupTodoList. The adapter's callbacks remove a
 * picked attachment, open the image selector (whose result comes back through onActivityResult to
 * updateAttachmentsForTodo), or start SubmitEventTask, which POSTs one to-do item and reloads the
 * event when the server reports status 1. The context field is set in onAttach and cleared in
 * onDetach, and both tasks check it before touching the UI. Opening an attachment may need storage
 * permission; a grant continues in onRequestPermissionsResult through the static downloadPath.
 */
package in.aldabex.servicedealer.events;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.JsonParser;
import in.aldabex.servicedealer.common.helpers.PermissionHelper;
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
 * Event details view fragment: shows an event, its attachments and its to-do items.
 * */
public class EventDetailsFragment extends Fragment {
    private View rootView;

    private TextView eventNameView;
    private TextView startDateView, toLabelView, endDateView, descriptionView, attachmentCountView, fixToDoView;
    private ImageView attachmentIconView;
    private RecyclerView todoRecyclerView;
    /**
     * Set in onAttach and nulled in onDetach; both tasks' onPostExecute treat null as the screen
     * being gone and skip all UI work.
     */
    Context context;
    private TodoAdapter todoAdapter;
    private LoadingDialog loadingView;
    private DrawerLayout drawerLayout;
    /**
     * Attachment paths from the last successful load, indexed the same as the "File n" entries of
     * the download dialog; null until a load succeeds.
     */
    String[] attachments;

    /**
     * Read from the arguments in onCreateView: stays "" when there are no arguments and becomes
     * "0" when the key is absent; used in the load URL and in the submission body.
     */
    String eventId = "";
    /**
     * Id of the to-do item whose image selector was last opened; 0 means none yet, and
     * updateAttachmentsForTodo then ignores selector results. Set by onAttachRequested and never
     * reset.
     */
    int todoItemId = 0;
    /**
     * Replaced wholesale, either by the selector's result list or by a fresh list built in
     * onAttachRequested.
     */
    private ArrayList<String> attachmentsSelected = new ArrayList<>();
    ArrayList<Todo_items> todoItems;
    private int eventStatus = 1;

    PermissionHelper permissionHelper;
    /**
     * Static so that the path chosen in the dialog is still at hand when the permission result
     * arrives in onRequestPermissionsResult; it is shared by every instance of this fragment.
     */
    static String downloadPath;
    /**
     * Stores the id under "eventId", the key that onCreateView reads back.
     */
    public static EventDetailsFragment newInstance(String eventId) {
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        EventDetailsFragment fragment = new EventDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views and listeners are set up here; the network load starts later, in
        // onViewCreated. drawerLayout belongs to the hosting activity and serves as the Snackbar
        // anchor and as an argument to clearPreference.
        rootView = inflater.inflate(R.layout.fragment_event_details_new, container, false);
        drawerLayout = getActivity().findViewById(R.id.drawerLayout);
        loadingView = new LoadingDialog(getActivity());
        eventNameView = rootView.findViewById(R.id.tvEventName);
        startDateView = rootView.findViewById(R.id.tvStartDate);
        toLabelView = rootView.findViewById(R.id.tvLabelTo);
        endDateView = rootView.findViewById(R.id.tvEndDate);
        descriptionView = rootView.findViewById(R.id.tvEventDesc);
        attachmentIconView = rootView.findViewById(R.id.attachmentIconImageView);
        fixToDoView = rootView.findViewById(R.id.tvFixToDo);
        todoRecyclerView = rootView.findViewById(R.id.recyclerViewToDo);
        attachmentCountView = rootView.findViewById(R.id.tvAttachmentCount);
        // The count label doubles as a button: it lists the attachments as numbered entries and
        // opens the one tapped.
        attachmentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the event has loaded, or after a failed load, there is nothing to list.
                if (attachments == null) {
                    return;
                }
                // Labels are positions, not file names: three attachments give "File 1", "File 2",
                // "File 3", and tapping entry i opens attachments[i].
                String[] items = new String[attachments.length];
                for (int i = 0; i < attachments.length; i++) {
                    items[i] = "File " + (i + 1);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(context.getResources().getString(R.string.event_download_message));
                DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Kept in the static field before any permission request, because a
                        // granted request resumes in onRequestPermissionsResult and opens this
                        // same path.
                        downloadPath = attachments[i];
                // Without available external storage only a toast is shown and no permission is
                // requested.
                if (AppUtils.isExternalStorageAvailable()) {
                    // Check Version of Android - 6.0 +
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 storage access is a runtime permission: if it is not yet
                        // granted the file is not opened here, and onRequestPermissionsResult
                        // opens downloadPath once a STORAGE_REQUEST_CODE result comes back
                        // granted.
                        if (permissionHelper.isPermissionGranted()) {
                            // We have the permission
                            AppUtils.openFile(downloadPath);
                        } else {
                            // We do not have the permission..
                            permissionHelper.requestPermission();

                        }
                    } else {
                        // Below API 23 permissions are granted at install time, so the file is
                        // opened directly.
                        AppUtils.openFile(downloadPath);
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.media_storage_not_found), Toast.LENGTH_SHORT).show();
                }
                    }
                };
                builder.setItems(items, onDialogClickListener);
                builder.show();
            }
        });
        // onAttach runs before onCreateView, so context is already set when the helper is built.
        permissionHelper = new PermissionHelper(context);
        Bundle args = this.getArguments();
        if (args != null) {
            eventId = args.getString("eventId", "0");
        }
        return rootView;
    }

    /**
     * Request code 1 is the code onAttachRequested uses to start the image selector;
     * "selector_results" carries the paths the user finally chose. Any other result is only passed
     * on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * Handling attachments
         * */
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //The array list has the image paths of the selected images
            attachmentsSelected = data.getStringArrayListExtra("selector_results");
            assert attachmentsSelected != null;
            updateAttachmentsForTodo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void updateAttachmentsForTodo() {
        if (todoItemId == 0) {
            return;
        }
        for (int i = 0; i < todoItems.size(); i++) {
            if (todoItems.get(i).getTodo_item_id() == todoItemId) {
                Todo_items todoItem = todoItems.get(i);
                todoItem.setAttachmentSelected(attachmentsSelected);
                todoItems.set(i, todoItem);
            }
        }

        //refresh todo list to display attachment result.
        setupTodoList();
    }

    /**
     * Only the storage request code is handled. An empty grantResults array, as when the request
     * is interrupted, is treated the same as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionHelper.STORAGE_REQUEST_CODE:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // FINALLY WE GOT THE PERMISSION
                    AppUtils.logDebug();
                    AppUtils.openFile(downloadPath);
                } else {
                    // Permission denied
                    if (getActivity() == null) {
                        return;
                    }

                    permissionHelper.handlePermissionDenied(this, getView());
                }
                break;

        }
    }

    /**
     * The stored context outlives the view and is what the tasks and dialogs use for resources and
     * toasts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Loading is started each time the view is created. Without a network only a message appears,
     * and the views stay empty with attachments still null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (AppUtils.isNetworkAvailable()) {
            new LoadEventTask(eventId).execute();
        } else {
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.internet_check));
        }
    }

    /**
     * The first call builds the adapter with its action callbacks and configures the RecyclerView;
     * later calls, after a reload or an attachment change, only notify the existing adapter that
     * the data changed.
     */
    final void setupTodoList() {
        if (todoAdapter == null) {
            todoAdapter = new TodoAdapter(context, eventStatus, todoItems, new TodoAdapter.TodoActionListener() {
                @Override
                public void onAttachmentRemoved(final int index, final String attachment) {
                    // Asks for confirmation; on "yes" the path is removed from the picked
                    // attachments of the item at index and the list is redrawn, while "cancel"
                    // leaves everything as it was.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    dialogBuilder.setTitle(context.getResources().getString(R.string.delete_text));
                    dialogBuilder.setMessage(context.getResources().getString(R.string.delete_confirmation));
                dialogBuilder.setPositiveButton(context.getResources()
                        .getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Todo_items todoItem = todoItems.get(index);
                        ArrayList<String> attachmentSelected = todoItem.getAttachmentSelected();
                        todoItem.setAttachmentSelected(attachmentSelected);
                        // ArrayList.remove(Object) drops only the first equal path, so if the same
                        // path was picked twice one copy remains.
                        attachmentSelected.remove(attachment);
                        todoItems.set(index, todoItem);
                        setupTodoList();
                    }
                });
            dialogBuilder.setNegativeButton(context.getResources().getString(R.string.text_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
            }
            @Override
            public void onAttachRequested(TodoSubmission submission) {
                    // The new list is seeded with the item's current attachments so that the
                    // selector opens with them already selected, up to the three-image limit
                    // passed below.
                    attachmentsSelected = new ArrayList<>();
                    if (attachmentsSelected != null && submission.attachments != null && !submission.attachments.isEmpty()) {
                        for (String attachment : submission.attachments) {
                            attachmentsSelected.add(attachment);
                        }
                    }
                    todoItemId = Integer.parseInt(submission.todoId);
                    Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                    intent.putExtra("selector_max_image_number", 3);
                    intent.putExtra("selector_min_image_size", 100000);
                    intent.putExtra("selector_show_camera", true);
                    intent.putStringArrayListExtra("selector_initial_selected_list", attachmentsSelected);
                    // Started from the fragment, not the activity, so that the result is delivered
                    // to this fragment's onActivityResult with request code 1.
                    EventDetailsFragment.this.startActivityForResult(intent, 1);
            }

            @Override
            public void onSubmitRequested(TodoSubmission submission) {
                // The submission is sent in the background; on success SubmitEventTask reloads the
                // event, which refreshes this list.
                new SubmitEventTask().execute(submission);
            }
            });
            // The list is vertical and not reversed; nested scrolling is turned off on the
            // RecyclerView.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            todoRecyclerView.setLayoutManager(mLayoutManager);
            todoRecyclerView.setItemAnimator(new DefaultItemAnimator());
            todoRecyclerView.setNestedScrollingEnabled(false);
            todoRecyclerView.setAdapter(todoAdapter);
        } else {
            todoAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, tasks that finish late see a null context and return without touching the
        // UI.
        this.context = null;
    }

    /**
     * Method to Load a Events from a given id
     */
    private final class LoadEventTask extends AsyncTask<Void, Void, ApiResponse> {
        /**
         * Copied at construction, so a reload uses the id it was started with; it hides the outer
         * eventId field inside this class.
         */
        private String eventId;

        public LoadEventTask(String eventId) {
            this.eventId = eventId;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request and hidden first thing in onPostExecute, even when the
            // screen has gone.
            loadingView.show();
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return loadEvent();
        }

        /**
         * Builds the event URL from the stored language preference and the event id and sends the
         * stored customer token. Failures become synthetic responses: a timeout gives 504 with the
         * localized timeout text, and any other IOException gives 400 with the exception message.
         */
        private ApiResponse loadEvent() {
            ApiResponse response = new ApiResponse();
            String urlString = "https://www.company.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/events/self/" + eventId;
            String customerToken = AppUtils.getStoredValue("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) AppUtils.openConnection("GET", urlString, customerToken,
                            "application/json; charset=UTF-8",null);
                    // The body is read from the input stream only for 200; for any other status it
                    // is read from the error stream, so server error bodies still reach
                    // onPostExecute for parsing.
                    response.statusCode = urlConnection.getResponseCode();
                    InputStream is;
                    if(urlConnection.getResponseCode() == 200) {
                        is = urlConnection.getInputStream();
                    } else {
                        is = urlConnection.getErrorStream();
                    }
                    response.body = AppUtils.readStream(is);
            } catch (SocketTimeoutException | ConnectTimeoutException st) {
                st.printStackTrace();
                // onPostExecute recognises this 504 and shows the timeout message without trying
                // to parse the body.
                response.statusCode = 504;
                response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                // String.valueOf turns a null message into the text "null", which parses as a JSON
                // null, matches neither JSON branch and so ends in the bad-request toast; any
                // other text that is not JSON fails to parse and reaches the same toast.
                response.statusCode = 400;
                response.body = String.valueOf(e.getMessage());
            } finally {
                    if (urlConnection != null) {
                        // Runs on every path, including the two error mappings.
                        urlConnection.disconnect();
                    }
                }
            return response;
        }

        /**
         * Order of checks: hide the loader, stop if detached, read the body's shape, then handle
         * 504, 401, a JSON object (an error message) and a JSON array (the event); anything else
         * ends in the bad-request toast at the bottom.
         */
        protected void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            loadingView.hide();
            if (context == null) {
                // The screen is gone: nothing to show.
                return;
            }
            try {
                if (response != null) {
                    // The body's shape is read, except for a 504 or 401, before the status checks.
                    // A JSONException here skips every branch and falls through to the generic
                    // bad-request toast.
                    Object json = response.statusCode == 401 || response.statusCode == 504 ? null : new JSONTokener(response.body).nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                //Connection TimeOut exception
                if(response.statusCode == 504) {
                    // A timeout is reported twice, as a Snackbar over the drawer layout and as a
                    // long toast.
                    Snackbar.make(drawerLayout, getString(R.string.connection_timeout), Snackbar.LENGTH_SHORT).show();
                    Toast.makeText(context, context.getResources().getString(R.string.connection_timeout),
                            Toast.LENGTH_LONG).show();
                    return;
                } else if(response.statusCode == 401) {
                    // An unauthorised response clears the stored "customertoken" through
                    // AppUtils.clearPreference; no toast is shown here.
                    AppUtils.clearPreference(drawerLayout,"customertoken", context);
                    return;
                }

                if (json instanceof JSONObject) {
                        // The body is parsed again as an object; if it has no "message" key,
                        // getString throws a JSONException and the generic bad-request toast is
                        // shown instead.
                        JSONObject resultObj = new JSONObject(response.body);
                        String message = resultObj.getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message,
                                Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                        return;
                    } else if (json instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(response.body);
                        // Only the first array element is read; an empty array throws a
                        // JSONException and ends in the bad-request toast.
                        JSONObject resultObj = jsonArray.getJSONObject(0);
                        /**
                         * Get status of req event details api call
                         * and loading event details accodingly
                         * */
                        EventsResponse eventsResponse = JsonParser.fromJson(resultObj.toString(), EventsResponse.class);
                        String message = eventsResponse.message;
                        int status = eventsResponse.status;
                        // A status of 1 means the event was found; any other status shows the
                        // server's message as a short toast.
                        if (status == 1) {
                            // Only the first event of the response is shown.
                            Events events = eventsResponse.events[0];
                            // Updated on each load but passed on only if the adapter does not
                            // exist yet.
                            eventStatus = events.getEvent_status();
                            if (todoItems == null) {
                                todoItems = new ArrayList<>();
                            } else {
                                todoItems.clear();
                            }
                            todoItems.addAll(events.getTodo_items());
                            // With no to-do items the adapter is not built (one already built is told
                            // that its list is now empty), and the fix-to-do header is hidden.
                            if (todoItems != null && !todoItems.isEmpty()) {
                                fixToDoView.setVisibility(View.VISIBLE);
                                setupTodoList();
                            } else {
                                fixToDoView.setVisibility(View.GONE);
                                if (todoAdapter != null) {
                                    todoAdapter.notifyDataSetChanged();
                                }
                            }
                            if (events != null) {
                                // The name, description, "to" label and attachment icon are
                                // refreshed on every successful load.
                                eventNameView.setText(events.getEvent_name());
                                descriptionView.setText(events.getShort_description());
                                toLabelView.setVisibility(View.VISIBLE);
                                attachmentIconView.setVisibility(View.VISIBLE);
                                // A start date is shown only when it is present and is neither
                                // empty nor the literal text "null" in any case; otherwise the
                                // view keeps its previous text. The stored 24-hour form is
                                // reformatted into day, short month name, year and 12-hour time
                                // with an AM/PM marker.
                                if (!"".equalsIgnoreCase(events.getStart_date()) && !"null".equalsIgnoreCase(events.getStart_date()) && events.getStart_date() != null) {
                                    String startDate = AppUtils.formatDate(events.getStart_date(), "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");
                                    startDateView.setText(startDate);
                                }

                                if (!"".equalsIgnoreCase(events.getEnd_date()) && !"null".equalsIgnoreCase(events.getEnd_date()) && events.getEnd_date() != null) {
                                    String endDate = AppUtils.formatDate(events.getEnd_date(), "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");
                                    endDateView.setText(endDate);
                                }

                                // Kept for the download dialog. The plural string is used only
                                // above one, so 0 and 1 attachments both take the singular text,
                                // while 3 gives "3 " followed by the plural text.
                                attachments = events.getAttachments();
                                String attachmentTxt = "";
                                if (attachments.length > 1)
                                    attachmentTxt = attachments.length + " " + context.getResources().getString(R.string.attachments_available);
                                else
                                    attachmentTxt = attachments.length + " " + context.getResources().getString(R.string.attachment_available);


                                attachmentCountView.setText(attachmentTxt);
                            } else {
                                toLabelView.setVisibility(View.GONE);
                                attachmentIconView.setVisibility(View.GONE);
                            }
                            // Returning here skips the generic bad-request toast at the end of the
                            // method.
                            return;
                        } else {
                            // A status other than 1 shows the server's message as a short toast.
                            Toast.makeText(context, message,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if(response != null){
                    throw new RuntimeException(getResources().getString(R.string.throw_exception));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Reached only after a JSONException or when there was no response at all.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to Submit a Event with attachements
     */
    private final class SubmitEventTask extends AsyncTask<TodoSubmission, Void, ApiResponse> {

        @Override
        protected void onPreExecute() {
            // Paired with the hide call at the start of onPostExecute.
            loadingView.show();
        }

        @Override
        protected ApiResponse doInBackground(TodoSubmission... params) {
            return submitEvent(params);
        }

        private ApiResponse submitEvent(TodoSubmission... submissions) {
            String urlString = "https://www.company.example/rest/" + AppUtils.getPreference("prefer_language") + "/V1/events/submissions";
            String customerToken = AppUtils.getStoredValue("customertoken");
            AppUtils.logDebug();
            AppUtils.logDebug();
            ApiResponse response = new ApiResponse();
            InputStream is = null;
            HttpURLConnection urlConnection = null;
            try {
                // Only the first submission is sent; the adapter callback always starts this task
                // with exactly one.
                TodoSubmission submission = submissions[0];
                JSONObject requestJson = new JSONObject();
                JSONObject data = new JSONObject();
                // SubmitEventTask has no eventId of its own, so this reads the fragment's current
                // field.
                data.put("event_id", eventId);

                JSONArray todoItemsArr = new JSONArray();
                JSONObject todo_item = new JSONObject();
                todo_item.put("todo_item_id", submission.todoId);
                todo_item.put("todo_item_comment", submission.comment);
                if (submission.attachments != null && !submission.attachments.isEmpty()) {
                    JSONArray attachments = new JSONArray();
                    for (String file : submission.attachments) {
                        // Null and empty paths are skipped, so the encoded array can be shorter
                        // than the list or even empty; each remaining image goes through
                        // AppUtils.compressImage and is then Base64-encoded.
                        if (file != null) {
                            if (file != null && file.length()>0) {
                                String encoded = AppUtils.encodeBase64(AppUtils.compressImage(file, 500, 500));
                                attachments.put(encoded);
                            }
                        }
                    }
                    todo_item.put("todo_item_attachments", attachments);
                }

                todoItemsArr.put(todo_item);
                data.put("todo_items", todoItemsArr);
                requestJson.put("data", data);
                AppUtils.logDebug();
                urlConnection = (HttpURLConnection) AppUtils.openConnection("POST", urlString, customerToken,
                        "application/json; charset=UTF-8",AppUtils.toRequestBody(requestJson));
                response.statusCode = urlConnection.getResponseCode();
                // As in loadEvent, a non-200 body is read from the error stream so that it can
                // still be parsed.
                if(urlConnection.getResponseCode() == 200) {
                    is = urlConnection.getInputStream();
                } else {
                    is = urlConnection.getErrorStream();
                }
                response.body = AppUtils.readStream(is);
            } catch (SocketTimeoutException | ConnectTimeoutException st) {
                st.printStackTrace();
                // Recognised in onPostExecute as a timeout; the body is then not parsed.
                response.statusCode = 504;
                response.body = EscortDealerApplication.getAppContext().getResources().getString(R.string.connection_timeout);
            } catch (JSONException | IOException ex) {
                ex.printStackTrace();
                // Covers both a JSON build failure and a network error, as a 400 whose body is the
                // exception message.
                response.statusCode = 400;
                response.body = String.valueOf(ex.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        /**
         * Handles a response like LoadEventTask does, except that a timeout shows only a toast and
         * an array answer carries just a status and a message.
         */
        protected void onPostExecute(ApiResponse response) {
            super.onPostExecute(response);
            loadingView.hide();
            if (context == null) {
                // The screen is gone: nothing to show.
                return;
            }
            if (response != null) {
                try {
                    JSONTokener jsonST = new JSONTokener(response.body);
                    // For 401 and 504 the body is plain text or irrelevant, so it is not parsed.
                    final Object nextValue = response.statusCode == 401 || response.statusCode == 504 ? null : jsonST.nextValue();
                    AppUtils.logDebug();
                    AppUtils.logDebug();
                    AppUtils.logDebug();

                    if(response.statusCode == 504) {
                        Toast.makeText(context, context.getResources().getString(R.string.connection_timeout),
                                Toast.LENGTH_LONG).show();
                        return;
                    } else if(response.statusCode == 401) {
                        // An unauthorised answer clears the stored customer token, exactly as the
                        // load does.
                        AppUtils.clearPreference(drawerLayout,"customertoken", context);
                        return;
                    }

                    if (nextValue instanceof JSONObject) {
                        // A JSON object carries the server's error message; a missing "message"
                        // key throws and leads to the generic toast.
                        JSONObject resultObj = new JSONObject(response.body);
                        String message = resultObj.getString("message");
                        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(context, message,
                                Toast.LENGTH_LONG).show();
                        AppUtils.logDebug();
                        return;
                    } else if (nextValue instanceof JSONArray) {
                        JSONArray jsonArray = new JSONArray(response.body);
                        JSONObject resultObj = jsonArray.getJSONObject(0);
                        // optInt and optString fall back to 0 and "" when the keys are missing, so
                        // an array element without a status is never treated as a success.
                        int status = resultObj.optInt("status");
                        String msg = resultObj.optString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // After a successful submission the event is loaded again so the list and
                        // the header show the server's current state.
                        if (1 == status) {
                            /**
                             * Submission successful.
                             * Get updated event details
                             * */
                            new LoadEventTask(eventId).execute();
                        }
                        return;
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else if(response != null){
                throw new RuntimeException(getResources().getString(R.string.throw_exception));
            }
            // Reached only after a JSONException or when there was no response at all.
            Toast.makeText(context, context.getResources().getString(R.string.bad_request_error),
                    Toast.LENGTH_LONG).show();
        }

    }
}
