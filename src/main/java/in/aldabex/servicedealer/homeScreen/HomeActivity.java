/*
 * Hosts the main screen: a toolbar, a navigation drawer with an expandable menu, a bottom sheet,
 * and a fragment container that shows the chosen screens. onCreate builds the menu from
 * string-array resources and wires the toolbar, drawer and profile header. It then shows the home
 * fragment and passes any notification extras to a navigator. Group and child clicks in the drawer
 * push fragments onto the back stack, while the home and logout entries restart the activity or
 * run a background logout request whose JSON reply decides whether the session is cleared. Static
 * fields let the profile header and notification badge be updated without an instance, and a
 * broadcast sent on exit removes the download receivers.
 */
package in.aldabex.servicedealer.homeScreen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.catalogue.CatalogueDownloadReceiver;
import in.aldabex.servicedealer.catalogue.CatalogueFragment;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.common.helpers.FirebaseTokenUpdateTask;
import in.aldabex.servicedealer.common.models.ApiResponse;
import in.aldabex.servicedealer.dashboard.DashboardFragment;
import in.aldabex.servicedealer.enquiry.EnquiryListFragment;
import in.aldabex.servicedealer.events.EventDetailsFragment;
import in.aldabex.servicedealer.events.EventListFragment;
import in.aldabex.servicedealer.invoice.InvoiceFragment;
import in.aldabex.servicedealer.jobCard.JobCardListFragment;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.notification.NotificationFragment;
import in.aldabex.servicedealer.notification.NotificationNavigator;
import in.aldabex.servicedealer.other.OtherFragment;
import in.aldabex.servicedealer.profile.ViewEditProfileActivity;
import in.aldabex.servicedealer.purchaseBill.PurchaseBillFragment2;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.spareParts.SparePartStockListFragment;
import in.aldabex.servicedealer.training.TrainingDownloadFragment;
import in.aldabex.servicedealer.training.TrainingFragment;
import in.aldabex.servicedealer.warrantyclaim.WarrantyClaimHistoryFragment;
import in.aldabex.servicedealer.warrantyclaim.WarrantyClaimNewFragment;
import in.aldabex.servicedealer.warrantyclaim.WarrantyClaimStatusFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself in onCreate as both the group and the child click listener of the drawer list,
 * so the two callbacks below decide what each menu entry does.
 */
public class HomeActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Set to this activity in onCreate; the static loadProfile and the logout task read it, so
     * both rely on onCreate having run first.
     */
    public static Context appContext; // Context variable for HomeActivity.java
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ImageView logoImage;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private FrameLayout bottomSheetFrame;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Static so the static loadProfile can reach it; it is assigned from the drawer header in
     * onCreate.
     */
    private static CircleImageView profileImage;     // imageView for Profile Image in HomeActivity
    private static TextView profileNameText;  // textview to store Profile Name
    private MenuItem notificationMenuItem;
    /**
     * Public and static so the badge count can be set without an instance; it is found on the
     * toolbar in onCreate.
     */
    public static TextView notificationCountText;   // to Show Notification Count
    private ConstraintLayout profileLayout;
    ExpandableMenuAdapter menuAdapter;
    ExpandableListView expandableListView;
    /**
     * Group entries in drawer order; a group's index here is the groupPosition that the click
     * callbacks receive.
     */
    List<HomeMenuItem> menuGroups = new ArrayList<>();
    /**
     * Maps each group to its child list, or to null for groups without children; onChildClick
     * checks for that null.
     */
    HashMap<HomeMenuItem, List<HomeMenuItem>> menuChildren = new HashMap<>();
    private String notificationType = "";     // To get extras in notification Intent
    private String notificationTypeId = "";   // ID for particular notification Type

    /**
     * Created once in onCreate and reused: each logout click sets the message and buttons again,
     * replacing the ones from the previous click.
     */
    AlertDialog.Builder logoutDialogBuilder; // variable for builder


    // Method to load image for Profile Icon
    public static void loadProfile() {
        // A null or empty stored path shows the bundled camera icon; otherwise the path is
        // appended to the server's media base path.
        String image = AppUtils.getPreference("profile_picture");
        if (image == null || image.isEmpty()) {
            Picasso.get()
                    .load(R.drawable.camera_icon)
                    .error(AppCompatResources.getDrawable(appContext, R.drawable.camera_icon))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(profileImage, null);
        } else {
            image = "https://www.service-portal.example/pub/media/customer" + image;
            // Both cache policies are off, so a new picture stored under the same path is fetched
            // fresh on each call instead of coming from the cache.
            Picasso.get()
                    .load(image)
                    .placeholder(AppCompatResources.getDrawable(appContext, R.drawable.camera_icon))
                    .error(AppCompatResources.getDrawable(appContext, R.drawable.camera_icon))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(profileImage, null);
        }
        // Joins first and last name with one space, e.g. first name A and last name B give "A B".
        String profileName = AppUtils.getPreference("firstname") + " " + AppUtils.getPreference("lastname");
        profileNameText.setText(profileName);
    }


    // method to load side menu
    private void loadMenu() {
        try {
            // Group i takes fragArray[i] and fragStringArray[i], so those arrays must keep the
            // same order as the group names resource and be at least as long.
            String[] menuNamesArray = getResources().getStringArray(R.array.menu_parent_group_name);
            String[] menuChildrenArray = getResources().getStringArray(R.array.menu_child_name);
            // A null slot marks a group without a screen of its own; onGroupClick then checks its
            // name for home or logout. For groups, these instances only act as a non-null flag,
            // because a new fragment is built from the class name on each click.
            Fragment[] fragArray = {null, new DashboardFragment(), new ServiceRequestFragment(),
                    new JobCardListFragment(), new SparePartStockListFragment(), new EnquiryListFragment(), new CatalogueFragment(),
                    new TrainingFragment(), new EventListFragment(), new InvoiceFragment(), new PurchaseBillFragment2(), null, new OtherFragment(), null};

            String[] fragStringArray = {null, DashboardFragment.class.getName(), ServiceRequestFragment.class.getName(),
                    JobCardListFragment.class.getName(), SparePartStockListFragment.class.getName(), EnquiryListFragment.class.getName(),
                    CatalogueFragment.class.getName(), TrainingFragment.class.getName(), EventListFragment.class.getName(),
                    InvoiceFragment.class.getName(), PurchaseBillFragment2.class.getName(), null, OtherFragment.class.getName(), null};

            // fragments for menu items
            Fragment[] childFragArray = {new WarrantyClaimNewFragment(), new WarrantyClaimStatusFragment(), new WarrantyClaimHistoryFragment()};

            // Child j takes childFragArray[j] and childFragStringArray[j], so the child names
            // resource must not hold more than these three entries.
            String[] childFragStringArray = {WarrantyClaimNewFragment.class.getName(), WarrantyClaimStatusFragment.class.getName(),
                    WarrantyClaimHistoryFragment.class.getName()};

            // If a names array is longer than its fragment arrays, indexing throws; the catch
            // below logs it, and the menu keeps only what was added before the failure.
            for (int i = 0; i < menuNamesArray.length; i++) {
                HomeMenuItem menuItem;
                // Only the group whose name matches the claims string, ignoring case, gets
                // children and no fragment; every other group is built with the fragment and class
                // name at its index.
                if (menuNamesArray[i].equalsIgnoreCase(getResources().getString(R.string.menu_claims))) {
                    menuItem = new HomeMenuItem(menuNamesArray[i], true, true, null, null);
                } else {
                    menuItem = new HomeMenuItem(menuNamesArray[i], true, false, fragArray[i], fragStringArray[i]);
                }
                menuGroups.add(menuItem);

                // Childless groups are still put in the map with a null value, so every group has
                // a key.
                if (!menuItem.hasChildren) {
                    menuChildren.put(menuItem, null);
                } else {
                    // One non-group entry is built per child name and paired with the claim
                    // fragment and class name at the same index.
                    List<HomeMenuItem> children = new ArrayList<>();
                    for (int j = 0; j < menuChildrenArray.length; j++) {
                        children.add(new HomeMenuItem(menuChildrenArray[j], false, false, childFragArray[j], childFragStringArray[j]));
                    }
                    menuChildren.put(menuItem, children);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // on back press
    @Override
    public void onBackPressed() {
        // Back handling is checked in a fixed order: expanded bottom sheet, then open drawer, then
        // the fragment back stack; the exit prompt appears only when none of these apply.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // if bottomsheet is expanded, collapse it on back press.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // if drawerLayout is open, close it on back press.
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // If fragments are in the back stack, go back through them.
            super.onBackPressed();
        } else {
            // if home screen...ask for confirmation before exiting the app
            AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so only the two buttons dismiss it.
            exitDialogBuilder.setCancelable(false);
            exitDialogBuilder.setMessage(getResources().getString(R.string.exit_confirmation_message));
            exitDialogBuilder.setPositiveButton(getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When Exiting app, unregister all Download Receivers.
                    Intent intent = new Intent();
                    // Uses the same action as downloadFilter, so the receiver registered in
                    // onResume removes the training and catalogue download receivers before the
                    // activity finishes.
                    intent.setAction("servicedealer.unregister.downloadreceivers");
                    sendBroadcast(intent);
                    // Now Exit
                    Intent intentLogout = new Intent();
                    intentLogout.setAction("com.package.ACTION_LOGOUT");
                    sendBroadcast(intentLogout);
                    finish();
                }
            });
            exitDialogBuilder.setNegativeButton(getString(R.string.no_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            exitDialogBuilder.create().show();
        }
    }


    // Expandable Menu Item
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Groups without children map to null, so a child click is handled only for a group that
        // has a list.
        if (menuChildren.get(menuGroups.get(groupPosition)) != null) {
            // Unlike group clicks, the child's stored fragment instance itself goes into the
            // container. It replaces what is shown and adds a back stack entry named after its
            // class.
            HomeMenuItem item = menuChildren.get(menuGroups.get(groupPosition)).get(childPosition);
            if (item.fragment != null) {
                // Go To next frag and open
                getSupportFragmentManager().beginTransaction().replace(R.id.container, item.fragment).addToBackStack(item.fragment.getClass().getName()).commit();
                // With the drawer open and the bottom sheet not expanded, this takes the drawer
                // branch of onBackPressed, closing the drawer after the new screen is committed.
                onBackPressed();
            }
        }
        // Returning false leaves the list's own click handling in place.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        logoutDialogBuilder = new AlertDialog.Builder(this);  // initialize
        // Must be set before loadProfile below and before any LogoutTask runs, since both read it.
        appContext = this; // initializing Context variable
        if (AppUtils.isNetworkAvailable()) {
            // The firebase token is sent only when a network is available, it is not yet marked as
            // updated, and the stored customer token is a non-empty 32-character string.
            Boolean isFirebaseTokenUpdated = AppUtils.getBooleanPreference("is_firebase_token_updated");
            String accessToken = AppUtils.getTokenPreference("customertoken");

            if (!isFirebaseTokenUpdated && accessToken != null && "".equals(accessToken) == false && accessToken.length() == 32) {
                String firebaseToken = AppUtils.getPreference("firebaseAccessToken");
                // Skips an empty token or the literal text "null"; equalsIgnoreCase on a literal
                // returns false for a null argument, so checking for null last does not throw.
                if ("".equalsIgnoreCase(firebaseToken) == false && "null".equalsIgnoreCase(firebaseToken) == false && firebaseToken != null) {
                    new FirebaseTokenUpdateTask(HomeActivity.this, firebaseToken).execute();
                }
            }
        }
        toolbar = findViewById(R.id.toolbar); // initialize Toolbar
        // The menu must be inflated before getMenu().getItem(0) further down reads its first item.
        toolbar.inflateMenu(R.menu.menu_home);
        // Intialize all Views
        logoImage = findViewById(R.id.aldabexLogo);
        drawerLayout = findViewById(R.id.drawerLayout);
        bottomSheetFrame = findViewById(R.id.bottomSheet);
        // onBackPressed reads this behavior, so it must exist before any back press.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetFrame);
        expandableListView = findViewById(R.id.expandableListView);

        // Setting Drawer Layout Configurations
        loadMenu();
        // loadMenu has already filled menuGroups and menuChildren; the adapter is given that same
        // list and map.
        menuAdapter = new ExpandableMenuAdapter(this, menuGroups, menuChildren);
        expandableListView.setAdapter(menuAdapter);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
        // Notification action view on the Toolbar

        notificationMenuItem = toolbar.getMenu().getItem(0);
        MenuItemCompat.getActionView(notificationMenuItem);
        // The first toolbar item's action view is used as a clickable layout; its click opens the
        // notification screen, the same as the toolbar item does.
        profileLayout = (ConstraintLayout) MenuItemCompat.getActionView(notificationMenuItem);
        notificationCountText = toolbar.findViewById(R.id.notificationCount);

        // Now set entire Navigation Drawer
        navigationView = findViewById(R.id.navigationView); // initialize navigation View

        // profile views in the navigation header
        profileImage = navigationView.getHeaderView(0).findViewById(R.id.navigation_profile_icon);
        // Both header views are looked up before loadProfile, which writes into them.
        profileNameText = navigationView.getHeaderView(0).findViewById(R.id.navigation_profile_text);
        // Setting Icon for Profile Image, IF image is there display it from server OR set default
        loadProfile();

        // If user clicks on Profile Icon, to go to profile screen
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to Profile screen
                Intent profileIntent = new Intent(HomeActivity.this, ViewEditProfileActivity.class);
                startActivity(profileIntent);
                // The drawer is closed after the profile screen starts, so it is shut when the
                // user returns.
                drawerLayout.closeDrawers();
            }
        });

        // Drawer toggle that also closes the Keyboard
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus returns null when no view has focus; the resulting exception
                    // is caught, so the drawer still opens, but syncState is skipped for that
                    // open.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    syncState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                syncState();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the drawer icon with the drawer state once at start.
        drawerToggle.syncState();

        // Handle Toolbar Menu here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any other item id is ignored but still reported as handled, because true is
                // returned.
                switch (item.getItemId()) {
                    case R.id.ic_user:
                        Intent profileIntent = new Intent(HomeActivity.this, ViewEditProfileActivity.class);
                        startActivity(profileIntent);
                        break;
                    case R.id.ic_notification:
                        // The notification screen is added on top of the current one rather than
                        // replacing it, so back returns to the screen below.
                        getSupportFragmentManager().beginTransaction().add(R.id.container, new NotificationFragment()).addToBackStack(NotificationFragment.class.getName()).commit();
                        break;
                }
                return true;
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new NotificationFragment()).addToBackStack(NotificationFragment.class.getName()).commit();
            }
        });

        // Logo on the Toolbar goes back to the home fragment
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack is asynchronous, so the top entry is removed when the manager next
                // runs its queue, and a new home fragment is added on top as a fresh back stack
                // entry.
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).addToBackStack(HomeFragment.class.getName()).commit();
            }
        });

        // The base home screen is placed without a back stack entry, so when nothing has been
        // pushed, back reaches the exit prompt.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();


        Bundle bundle = getIntent().getExtras(); // Getting extras from intent
        // Extras come from a notification tap. Missing keys default to empty strings, and only
        // type and id are passed to the navigator; its other two arguments are empty strings.
        if (bundle != null) {
            //  if bundle is not null, get data from it.
            notificationType = bundle.getString("type", "");
            notificationTypeId = bundle.getString("type_id", "");
            new StringBuilder("firebaseMessage Type: ").append(notificationType);
            AppUtils.debugLog();
            new StringBuilder("firebaseMessage TypeId: ").append(notificationTypeId);
            AppUtils.debugLog();
            NotificationNavigator.openTarget(this, notificationType, "", notificationTypeId, "");
        }
    }

    // open Fragments from Drawer as per menu items & their clicks
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // Only childless groups are handled here; for the claims group nothing happens, and
        // returning false lets the list expand or collapse it.
        if (menuGroups.get(groupPosition).isGroup && !menuGroups.get(groupPosition).hasChildren) {
            if (menuGroups.get(groupPosition).fragment != null) {
                // Go To next frag and open
                String fragmentClass = menuGroups.get(groupPosition).fragmentClass;
                Fragment fragment = null;
                try {
                    // A fresh fragment is built from the stored class name with an empty argument
                    // bundle on each click. If that fails, the error is logged and nothing is
                    // added, but the drawer is still closed.
                    fragment = Fragment.instantiate(HomeActivity.this, fragmentClass, new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fragment != null) {
                    // Added on top of the current screen with a back stack entry named after its
                    // class, so back returns to the previous screen.
                    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(fragment.getClass().getName()).commit();
                }
                onBackPressed();
            } else {
                // If Logout is Clicked, then logout
                // If Home is clicked then Go to Homepage & close Drawer
                String menuText = menuGroups.get(groupPosition).menuName;
                // Groups without a fragment are told apart by name, compared with the home and
                // logout strings ignoring case; any other such group does nothing.
                if (menuText.equalsIgnoreCase(getResources().getString(R.string.menu_home))) {
                    // restart activity
                    onBackPressed();
                    // Home starts a new instance from the application context, which needs the
                    // new-task flag, and finishes this one, so the current fragment back stack is
                    // dropped.
                    Intent intent = new Intent(EscortDealerApplication.getAppContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    EscortDealerApplication.getAppContext().startActivity(intent);
                    finish();
                } else if (menuText.equalsIgnoreCase(getResources().getString(R.string.menu_logout))) {
                    // logout button is clicked...show logout confirm message
                    onBackPressed();
                    logoutDialogBuilder.setMessage(getResources().getString(R.string.logout_confirm_message)).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The logout request is started only when a network is
                                            // available; otherwise a toast is shown and no request
                                            // is made.
                                            if (AppUtils.isNetworkAvailable()) {
                                                new LogoutTask().execute();
                                                dialog.cancel();
                                            } else {
                                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.internet_check), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.no_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = logoutDialogBuilder.create();
                    alert.setTitle(getResources().getString(R.string.app_name));
                    alert.show();
                }
            }
        }
        return false;
    }

    // For Logout Task
    private final class LogoutTask extends AsyncTask<Void, Void, ApiResponse> {

        private LogoutTask() {
        }

        private ApiResponse requestLogout() {
            // variable declaration
            HttpURLConnection urlConnection = null;
            // The path is built from the device's ANDROID_ID plus a fixed last segment, and the
            // saved customer token is sent as the auth token.
            String urlText = "https://www.service-portal.example/rest/V1/etc/profile-logout/" + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID) + "/1";
            String authToken = AppUtils.getTokenPreference("customertoken");
            AppUtils.debugLog();
            AppUtils.debugLog();
            ApiResponse response = new ApiResponse();

            // API Call
            try {
                urlConnection = (HttpURLConnection) AppUtils.openConnection("GET", urlText, authToken, "application/json; charset=UTF-8", null);
                // The status code is kept in every case. The body comes from the input stream for
                // 200 and from the error stream otherwise, so an error reply's text still reaches
                // onPostExecute.
                response.code = urlConnection.getResponseCode();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    response.body = AppUtils.readStream(urlConnection.getInputStream());
                } else {
                    response.body = AppUtils.readStream(urlConnection.getErrorStream());
                }
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                e.printStackTrace();
                response.code = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                response.body = appContext.getResources().getString(R.string.connection_timeout);
            } catch (IOException e) {
                e.printStackTrace();
                // Any other I/O failure becomes a 400 whose body is the exception message; if that
                // text is not a JSON array or object, onPostExecute shows the bad request toast.
                response.code = HttpURLConnection.HTTP_BAD_REQUEST;
                response.body = e.getMessage();
            } finally {
                if (urlConnection != null) {
                    // Disconnect runs in finally, so the connection is released on success and on
                    // failure.
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected ApiResponse doInBackground(final Void... values) {
            return requestLogout();
        }

        // Handle response for Logout here
        @Override
        protected void onPostExecute(final ApiResponse response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Parsed once to decide between object and array handling; a 504 or 401 body is
                    // not parsed, as those codes are checked before the parsed type is used.
                    final Object jsonValue = response.code == HttpURLConnection.HTTP_UNAUTHORIZED || response.code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ? null : new JSONTokener(response.body).nextValue();
                    // debug logging
                    response.code.toString();
                    AppUtils.debugLog();
                    response.body.toString();
                    AppUtils.debugLog();
                    String.valueOf(jsonValue);
                    AppUtils.debugLog();

                    // A 504 comes either from the server or from the timeout catch in
                    // requestLogout; both show the same timeout toast.
                    if (response.code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                        Toast.makeText(appContext, appContext.getResources().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                    } else if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // A 401 goes to the shared handler, along with the drawer as the view and
                        // the name of the token preference.
                        AppUtils.handleUnauthorized(drawerLayout, "customertoken", appContext);
                    } else if (jsonValue instanceof JSONObject) {
                        // An object body is shown as an error: its message field appears as both a
                        // snackbar and a toast. A missing message throws JSONException, which
                        // leads to the bad request toast below.
                        String responseMessage = new JSONObject(response.body).getString("message");
                        // show error message here

                        Snackbar.make(drawerLayout, responseMessage, Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(appContext, responseMessage, Toast.LENGTH_LONG).show();

                        AppUtils.debugLog();
                    } else if (jsonValue instanceof JSONArray) {
                        // Only the first array element is read. Example:
                        // [{"status":1,"message":"m"}] shows the success message, clears the
                        // session, starts the OTP screen in a cleared task, finishes, then toasts
                        // m; with status 0, only the toast appears.
                        final JSONObject json = new JSONArray(response.body).getJSONObject(0);
                        if (json.has("status") && json.getInt("status") == 1) {
                            AppUtils.showMessage(HomeActivity.this, getResources().getString(R.string.logout_success_message));
                            AppUtils.clearSession();
                            // Go to Request OTP activity
                            Intent requestOtpIntent = new Intent(HomeActivity.this, RequestOtpActivity.class);
                            requestOtpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(requestOtpIntent);
                            finish();   // finish the current activity
                        }
                        if (json.has("message")) {
                            // show server message here
                            Toast.makeText(appContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other parsed value, such as a bare string from a plain-text body,
                        // gets the bad request toast.
                        Toast.makeText(appContext, appContext.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
                    }
                    // Returning here keeps the final toast below for the failure paths only.
                    return;
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Reached for a null response or after a JSON parse error.
            Toast.makeText(appContext, appContext.getResources().getString(R.string.bad_request_error), Toast.LENGTH_LONG).show();
        }
    }

    // Forward permission results to the Training download and event detail fragments
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results arrive at the activity first, so they are forwarded by hand, and only to
        // training download and event detail fragments. The fragment list may be null.
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments != null) {
            for (Fragment fragment : allFragments) {
                if (fragment instanceof TrainingDownloadFragment || fragment instanceof EventDetailsFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }

    }


    // register the receiver that unregisters the download receivers
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered on every resume so the exit broadcast finds it; any registration error is
            // logged and the resume continues.
            registerReceiver(downloadReceiver, downloadFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Its action matches the broadcast sent from the exit prompt in onBackPressed.
     */
    IntentFilter downloadFilter = new IntentFilter("servicedealer.unregister.downloadreceivers");
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // Runs on the exit broadcast. It removes whichever of the training and catalogue download
        // receivers are set, then itself, so it handles that broadcast at most once per
        // registration.
        @Override
        public void onReceive(Context context, Intent intent) {
            // UNREGISTER tranining download receiver
            if (TrainingDownloadFragment.downloadReceiver != null) {
                context.unregisterReceiver(TrainingDownloadFragment.downloadReceiver);
            }
            //UNREGISTER CATALOGUE DOWNLOAD RECEIVER
            if (CatalogueDownloadReceiver.receiver != null) {
                context.unregisterReceiver(CatalogueDownloadReceiver.receiver);
            }
            // then unregister this receiver itself
            context.unregisterReceiver(this);
        }
    };

}
