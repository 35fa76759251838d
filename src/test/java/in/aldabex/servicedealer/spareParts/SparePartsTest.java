/*
 * Robolectric tests drive the home activity's spare-parts screens by clicking them, with the app
 * talking to the HTTP test server that TestSupport.server() runs. Helpers open the stock list from
 * the drawer, the cart from its floating card and the counter sale from the FAB menu, and settle()
 * follows every click so that replies and UI updates have landed before anything is asserted.
 * Lists are read two ways: row() scrolls so the list lays out a real holder, while shown() binds a
 * fresh holder for every position. proxy() can rewrite server replies by redirecting the app
 * through a system property, and stop() must restore that property afterwards.
 */
package in.aldabex.servicedealer.spareParts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.TestSupport;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.homeScreen.HomeActivity;
import in.aldabex.servicedealer.login.RequestOtpActivity;
import in.aldabex.servicedealer.profile.ViewEditProfileActivity;
import in.aldabex.servicedealer.purchaseBill.PurchaseBillFragment;

import static in.aldabex.servicedealer.TestSupport.settle;
import static in.aldabex.servicedealer.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spare parts (issue 7): the stock list, the order cart and the counter sale, from the drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SparePartsTest {
    /**
     * The activity every helper and test works in; setUp replaces it before each test, so screens
     * and toasts from one test do not carry into the next.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // A fresh home activity for each test; the stock list and sale screens are then opened on
        // top of it through the helpers.
        home = TestSupport.home();
    }

    /** Drawer → Spare Stock, as the dealer does. */
    private SparePartStockListFragment openStock() {
        // Drawer entry 4 opens the stock list, and the cast fails at once if the drawer opened
        // some other screen.
        return (SparePartStockListFragment) TestSupport.openFromDrawer(home, 4);
    }

    private View view(Fragment f, int id) {
        // Only valid once the fragment's view exists, i.e. after it has been opened and settled.
        return f.getView().findViewById(id);
    }

    private String text(View parent, int id) {
        // Casts to TextView, so the id must name a TextView or one of its subclasses such as
        // EditText or Button.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private RecyclerView rows(Fragment f, int id) {
        return (RecyclerView) view(f, id);
    }

    private RecyclerView categories() {
        // The category list lives in the activity's bottom sheet, not in the fragment's view, so
        // it is looked up from the home activity.
        return home.findViewById(R.id.bottomSheet).findViewById(R.id.stockCategoryRecyclerView);
    }

    private View filterSheet() {
        // The category list's direct parent is the sheet layout that also holds the search field,
        // search icon and cancel button used below.
        return (View) categories().getParent();
    }

    private int sheetState() {
        // Reads the sheet's current BottomSheetBehavior state so that tests can compare it with
        // STATE_EXPANDED or STATE_COLLAPSED.
        return BottomSheetBehavior.from(home.findViewById(R.id.bottomSheet)).getState();
    }

    /** The row at a position, laid out by its list. */
    private View row(RecyclerView list, int position) {
        // Scrolling first makes the list lay out the wanted position; without it, rows off screen
        // have no holder and the lookup below returns null.
        list.scrollToPosition(position);
        settle();
        // The returned view is the list's own bound row, so clicks on it reach the real adapter
        // callbacks, unlike the detached holders built by shown().
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A text of every row, each bound as the list binds it. */
    private List<String> shown(RecyclerView list, int textId) {
        // A list with no adapter yields an empty list rather than failing.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, so every item is read no matter
            // how many rows the list has laid out or where it is scrolled; these holders are never
            // attached, so clicks on them would not be meaningful.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView, textId));
        }
        return texts;
    }

    /**
     * Every click is followed by settle() so that the work it starts, such as server calls and
     * fragment changes, is finished before the caller asserts.
     */
    private void click(View v) {
        v.performClick();
        settle();
    }

    /**
     * Sets the filter sheet's search text, then taps the search icon; the search runs on the tap,
     * not on typing.
     */
    private void search(String partNumber) {
        ((EditText) filterSheet().findViewById(R.id.searchEditText)).setText(partNumber);
        // The icon is looked up again through filterSheet() rather than kept, so the helper works
        // whichever list the sheet currently shows.
        click(filterSheet().findViewById(R.id.searchIconImageView));
    }

    private SparePartOrderDetailFragment openCart(SparePartStockListFragment stock) {
        // The cart card is only shown when the cart has items, so callers add a part before
        // calling this; top(home) then yields the cart fragment or the cast fails.
        click(view(stock, R.id.floatingCartCardView));
        return (SparePartOrderDetailFragment) top(home);
    }

    private SpareProductSellFragment openSale() {
        // Opens a new stock list each time, so a sale opened after other screens still starts from
        // the stock list's FAB menu.
        SparePartStockListFragment stock = openStock();
        // The sell button sits behind the add FAB's menu; this clicks it directly without opening
        // the menu first.
        click(view(stock, R.id.sellProductFloatingActionButton));
        return (SpareProductSellFragment) top(home);
    }

    /**
     * setSelection only posts the change, so settle() is needed before the spinner's listener has
     * loaded the next level (district, tehsil or village).
     */
    private void pick(Fragment f, int spinnerId, int position) {
        ((Spinner) view(f, spinnerId)).setSelection(position);
        settle();
    }

    private void typePart(SpareProductSellFragment sale, String partNumber) {
        // The add-part text opens a dialog; the most recent dialog shown is taken to be that
        // dialog.
        click(view(sale, R.id.addPartTextView));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.partNumberEditText)).setText(partNumber);
        // Submitting is what sends the typed number; the caller checks the outcome through toasts,
        // the dialog's error or the sale's item list.
        click(dialog.findViewById(R.id.submitButton));
    }

    /** The width of a row's picture: bound to the part at {@code with} once its picture has come, then to the one at {@code without}. */
    private int recycledPictureWidth(RecyclerView list, int with, int without, int imageId) throws InterruptedException {
        // Holder type 0 is assumed to be the view type of every row in these lists.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // Binding to the part with a picture starts an asynchronous image load into this holder's
        // ImageView.
        adapter.bindViewHolder(row, with);
        // Picasso fetches the stand-in's 64 x 64 picture on threads of its own
        for (int i = 0; i < 50 && width(row.itemView.findViewById(imageId)) != 64; i++) {
            Thread.sleep(100);
            settle();
        }
        assertEquals(64, width(row.itemView.findViewById(imageId)));
        // The same holder is rebound to a part without a picture: a 64 returned here means the old
        // bitmap stayed, while the 48-pixel placeholder means the row was reset.
        adapter.bindViewHolder(row, without);
        settle();
        return width(row.itemView.findViewById(imageId));
    }

    private static int width(ImageView view) {
        // Throws if the ImageView holds no drawable or a drawable that is not a BitmapDrawable, so
        // it can only be used on rows whose image has been set.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** Points the app at a proxy of the stand-in that passes on each request and each reply, the reply's text changed by {@code change}. */
    private static HttpServer proxy(UnaryOperator<String> change) throws Exception {
        // The real server's address; every request the proxy receives is replayed against it with
        // the same path and query.
        String target = TestSupport.server().baseUrl();
        // Port 0 lets the operating system choose a free port, which is read back below for the
        // app's base URL.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            HttpURLConnection c = (HttpURLConnection) new URL(target + exchange.getRequestURI()).openConnection();
            c.setRequestMethod(exchange.getRequestMethod());
            // Only these two request headers are copied over: the token and the body's type. Any
            // other header the app sends is not passed on.
            for (String header : new String[]{"Authorization", "Content-Type"}) {
                if (exchange.getRequestHeaders().containsKey(header)) {
                    c.setRequestProperty(header, exchange.getRequestHeaders().getFirst(header));
                }
            }
            byte[] request = exchange.getRequestBody().readAllBytes();
            // A body is only written when the app sent one, so requests without a body are passed
            // on without opening an output stream.
            if (request.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(request);
            }
            int status = c.getResponseCode();
            // HttpURLConnection throws from getInputStream for 4xx and 5xx statuses, so the error
            // stream is read for those, and the server's status and body still reach the app.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                // The reply is decoded as UTF-8, passed through change, and re-encoded, so the
                // length sent below is that of the rewritten text, not of the original reply.
                byte[] reply = change.apply(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        proxy.start();
        // From here on the app sends its requests to the proxy; the property stays set until
        // stop() puts the real server's URL back.
        System.setProperty(AppUtils.API_SETTING, "http://127.0.0.1:" + proxy.getAddress().getPort());
        return proxy;
    }

    private static void stop(HttpServer proxy) {
        // The URL is restored before the proxy stops, so no later request is sent to a closed
        // port; tests call this in finally so a failed assertion still restores it.
        System.setProperty(AppUtils.API_SETTING, TestSupport.server().baseUrl());
        proxy.stop(0);
    }

    @Test
    public void stockListShowsPartsCategoriesAndNoCartCard() {
        SparePartStockListFragment stock = openStock();
        RecyclerView list = rows(stock, R.id.stockListRecyclerView);
        // The unfiltered stock list is expected to use StockAdapter; searches and categories swap
        // in other adapters, as the tests below check.
        assertTrue(list.getAdapter() instanceof StockAdapter);
        assertEquals(Arrays.asList("EN1001", "EN1002", "EN1003"), shown(list, R.id.itemNumberTextView).subList(0, 3));
        View first = row(list, 0);
        assertEquals("Oil filter", text(first, R.id.itemNameTextView));
        // The first row reads from the laid-out row, while position 4 is read through shown(),
        // which needs no scrolling.
        assertEquals("Qty 25", text(first, R.id.itemQuantityTextView));
        assertEquals("In stock", text(first, R.id.stockStatusTextView));
        assertEquals("Out of stock", shown(list, R.id.stockStatusTextView).get(4));
        assertEquals(Arrays.asList("Engine", "Transmission", "Hydraulics", "Electrical"),
                shown(categories(), R.id.categoryNameTextView));
        // A new list opens with an empty cart, so the floating cart card starts hidden.
        assertEquals(View.GONE, view(stock, R.id.floatingCartCardView).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPageOfTheActiveListAndRefreshStartsOver() {
        SparePartStockListFragment stock = openStock();
        RecyclerView list = rows(stock, R.id.stockListRecyclerView);
        // Each pass scrolls to the current last item and past it, so the list should request one
        // more page; after three passes the test expects 13 parts in total.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.scrollBy(0, 500);
            settle();
        }
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("EL4003", shown(list, R.id.itemNumberTextView).get(12));

        // A search for "0" switches the list to the filtered adapter, and the same scrolling must
        // then page the filtered results rather than the stock list.
        search("0");
        assertTrue(list.getAdapter() instanceof FilteredAdapter);
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.scrollBy(0, 500);
            settle();
        }
        assertEquals(13, list.getAdapter().getItemCount());

        // Refresh reloads from the first page while keeping the active search, so the filtered
        // adapter stays and its first part is EN1001 again.
        stock.onRefresh();
        settle();
        assertTrue(list.getAdapter() instanceof FilteredAdapter);
        assertEquals("EN1001", shown(list, R.id.filteredSparePartSerialNumber).get(0));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void categoryFilterShowsThatCategoryAndItsOwnCartSummary() {
        SparePartStockListFragment stock = openStock();
        // One part is added and then deleted on the cart screen, so the cart is empty again before
        // the category is chosen; popBackStack returns to the stock list.
        click(row(rows(stock, R.id.stockListRecyclerView), 0).findViewById(R.id.addToCartLayout));
        SparePartOrderDetailFragment cart = openCart(stock);
        click(row(rows(cart, R.id.sparePartsOrderListRecyclerView), 0).findViewById(R.id.deleteItem));
        home.getSupportFragmentManager().popBackStack();
        settle();

        // Category position 1 is Transmission in the order checked by the first test, and choosing
        // it collapses the filter sheet.
        click(row(categories(), 1));
        RecyclerView list = rows(stock, R.id.stockListRecyclerView);
        assertTrue(list.getAdapter() instanceof SearchResultsAdapter);
        assertEquals(Arrays.asList("TR2001", "TR2002", "TR2003"), shown(list, R.id.filteredSparePartSerialNumber));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        // The cart was emptied on the cart screen: the category reply's summary counts, not the stock list's.
        assertEquals(View.GONE, view(stock, R.id.floatingCartCardView).getVisibility());
    }

    @Test
    public void searchByPartNumberAndTheEmptySearch() {
        SparePartStockListFragment stock = openStock();
        // An empty search is refused on the device: a toast, plus an error on the search field.
        search("");
        assertEquals(home.getString(R.string.missing_data), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.required_text),
                ((EditText) filterSheet().findViewById(R.id.searchEditText)).getError().toString());

        // Lower-case "hy" is expected to find the upper-case HY parts. List prices show one space
        // after the rupee sign, while the cart totals further down show two.
        search("hy");
        RecyclerView list = rows(stock, R.id.stockListRecyclerView);
        assertTrue(list.getAdapter() instanceof FilteredAdapter);
        assertEquals(Arrays.asList("HY3001", "HY3002"), shown(list, R.id.filteredSparePartSerialNumber));
        assertEquals("\u20B9 560.00", shown(list, R.id.filteredSparePartPrice).get(0));

        // A search with no match shows the no-item view together with a toast that names the
        // searched text.
        search("ZZ");
        assertEquals(View.VISIBLE, view(stock, R.id.noItemFound).getVisibility());
        assertEquals("No part number matches ZZ.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingFromEachListUpdatesTheCartCard() {
        SparePartStockListFragment stock = openStock();
        RecyclerView list = rows(stock, R.id.stockListRecyclerView);
        click(row(list, 0).findViewById(R.id.addToCartLayout));
        assertEquals("Oil filter added to the cart.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(stock, R.id.floatingCartCardView).getVisibility());
        assertEquals("1 item in cart", text(stock.getView(), R.id.totalItemsTextView));
        // 350 for the oil filter plus 9% CGST and 9% SGST (31.50 each) gives 413.00, so the card
        // shows the taxed total, not the part price.
        assertEquals("\u20B9 413.00", text(stock.getView(), R.id.totalPriceTextView));

        // Category position 3 is Electrical; the part is then added from the category results, and
        // after the search from the filtered results, so each adapter's add button is covered.
        click(row(categories(), 3));
        click(row(list, 0).findViewById(R.id.addToCartLayout));
        search("TR2002");
        click(row(list, 0).findViewById(R.id.addToCartLayout));
        // 350 + 980 + 3100 = 4430, with 9% CGST and 9% SGST: 5227.40
        assertEquals("3 items in cart", text(stock.getView(), R.id.totalItemsTextView));
        assertEquals("\u20B9 5227.40", text(stock.getView(), R.id.totalPriceTextView));
    }

    @Test
    public void fabMenuAndFilterSheetOpenAndClose() {
        SparePartStockListFragment stock = openStock();
        // Opening the list toggles the filter sheet open; the filter button closes and opens it.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        assertEquals(View.GONE, home.findViewById(R.id.appBarLayout).getVisibility());
        click(view(stock, R.id.filterFloatingActionButton));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.appBarLayout).getVisibility());
        click(view(stock, R.id.filterFloatingActionButton));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        click(filterSheet().findViewById(R.id.cancelEventFilter));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());

        // The add FAB toggles the menu: when open it shows the background scrim and fades in the
        // sell button; when closed it hides the scrim and fades out the filter button. The
        // fragment's fabState fields are read directly, since the test shares its package.
        click(view(stock, R.id.addFloatingActionButton));
        assertEquals(View.VISIBLE, view(stock, R.id.fabButtonBackground).getVisibility());
        assertEquals(1f, view(stock, R.id.sellProductFloatingActionButton).getAlpha(), 0.01f);
        assertEquals(stock.stateOpen, stock.fabState);
        click(view(stock, R.id.addFloatingActionButton));
        assertEquals(View.GONE, view(stock, R.id.fabButtonBackground).getVisibility());
        assertEquals(0f, view(stock, R.id.filterFloatingActionButton).getAlpha(), 0.01f);
        assertEquals(stock.stateClosed, stock.fabState);
    }

    @Test
    public void screensOverTheHomeAndTheStockListCoverThem() {
        SparePartStockListFragment stock = openStock();
        // coversTheScreenBeneath comes from TestSupport and is checked for the stock list, the
        // cart (which needs an item before its card can be opened) and the sale screen.
        assertTrue(TestSupport.coversTheScreenBeneath(stock));
        click(row(rows(stock, R.id.stockListRecyclerView), 0).findViewById(R.id.addToCartLayout));
        assertTrue(TestSupport.coversTheScreenBeneath(openCart(stock)));
        assertTrue(TestSupport.coversTheScreenBeneath(openSale()));
    }

    @Test
    public void cartShowsItemsAddressAndTaxes() {
        SparePartStockListFragment stock = openStock();
        RecyclerView list = rows(stock, R.id.stockListRecyclerView);
        click(row(list, 0).findViewById(R.id.addToCartLayout));
        click(row(list, 1).findViewById(R.id.addToCartLayout));
        SparePartOrderDetailFragment cart = openCart(stock);
        RecyclerView items = rows(cart, R.id.sparePartsOrderListRecyclerView);
        // The cart lists the two parts in the order they were added.
        assertEquals(Arrays.asList("EN1001", "EN1002"), shown(items, R.id.orederSpareSerialNumber));
        assertEquals("Ravi Sharma", text(cart.getView(), R.id.nameHeading));
        assertEquals("Plot 12, Sector 24, Faridabad, Haryana 121005", text(cart.getView(), R.id.addressTextView));
        // The cart's subtotal 350 + 420 = 770.00 gives 69.30 for each 9% tax and a grand total of
        // 770.00 + 69.30 + 69.30 = 908.60.
        assertEquals("\u20B9  770.00", text(cart.getView(), R.id.subTotalValue));
        assertEquals("\u20B9  69.30", text(cart.getView(), R.id.cGSTValue));
        assertEquals("\u20B9  69.30", text(cart.getView(), R.id.sGSTValue));
        assertEquals("\u20B9  908.60", text(cart.getView(), R.id.grandTotalValue));
        assertEquals(View.VISIBLE, view(cart, R.id.placeOrderbutton).getVisibility());
    }

    @Test
    public void changingAQuantityUpdatesTotalsAndRemovingEmptiesTheCart() {
        SparePartStockListFragment stock = openStock();
        click(row(rows(stock, R.id.stockListRecyclerView), 0).findViewById(R.id.addToCartLayout));
        SparePartOrderDetailFragment cart = openCart(stock);
        RecyclerView items = rows(cart, R.id.sparePartsOrderListRecyclerView);
        View line = row(items, 0);
        // At quantity 1 the decrease button is disabled, and the quantity text does not take
        // focus, so quantities change only through the buttons.
        assertFalse(line.findViewById(R.id.decreaseQuantity).isEnabled());
        assertFalse(line.findViewById(R.id.numberOfQuantityTextView).requestFocus());
        // The row is fetched again after each click because the list may rebind it; keeping the
        // old view could read stale text.
        click(line.findViewById(R.id.increaseQuantity));
        click(row(items, 0).findViewById(R.id.increaseQuantity));
        assertEquals("3", text(row(items, 0), R.id.numberOfQuantityTextView));
        assertTrue(row(items, 0).findViewById(R.id.decreaseQuantity).isEnabled());
        // The new quantity only reaches the totals after btn_update: 3 × 350 = 1050, plus 18% tax,
        // gives 1239.00.
        click(row(items, 0).findViewById(R.id.btn_update));
        assertEquals("Quantity updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("\u20B9  1239.00", text(cart.getView(), R.id.grandTotalValue));

        // Removing the only line hides the list, zeroes the totals and hides the place-order
        // button.
        click(row(items, 0).findViewById(R.id.deleteItem));
        assertEquals(View.GONE, items.getVisibility());
        assertEquals("\u20B9  0.00", text(cart.getView(), R.id.grandTotalValue));
        assertEquals(View.GONE, view(cart, R.id.placeOrderbutton).getVisibility());
    }

    @Test
    public void editAddressOpensTheProfile() {
        SparePartStockListFragment stock = openStock();
        click(row(rows(stock, R.id.stockListRecyclerView), 0).findViewById(R.id.addToCartLayout));
        SparePartOrderDetailFragment cart = openCart(stock);
        // Earlier starts are cleared, so the next started activity is the one the edit button
        // opened.
        shadowOf(home).clearNextStartedActivities();
        click(view(cart, R.id.editButton));
        assertEquals(ViewEditProfileActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placingTheOrderShowsItsPurchaseBillAndEmptiesTheCart() {
        SparePartStockListFragment stock = openStock();
        // The part at position 5 is used for the order; placing it opens the purchase bill with
        // the order's numeric id and its display id as arguments.
        click(row(rows(stock, R.id.stockListRecyclerView), 5).findViewById(R.id.addToCartLayout));
        SparePartOrderDetailFragment cart = openCart(stock);
        click(view(cart, R.id.placeOrderbutton));
        assertEquals("Order PO-7001 placed.", ShadowToast.getTextOfLatestToast());
        Fragment bill = top(home);
        assertTrue(bill instanceof PurchaseBillFragment);
        assertEquals("7001", bill.getArguments().getString("po_id"));
        assertEquals("PO-7001", bill.getArguments().getString("po_id_str"));

        // A newly opened stock list shows no cart card, so placing the order also emptied the cart
        // on the server.
        assertEquals(View.GONE, view(openStock(), R.id.floatingCartCardView).getVisibility());
    }

    @Test
    public void counterSaleFillsThePinCodeFromTheTehsilOrTheVillage() {
        SpareProductSellFragment sale = openSale();
        assertEquals(View.VISIBLE, view(sale, R.id.noItemTextView).getVisibility());
        // Each spinner is expected to hold 3 entries; choosing a state loads the districts, and
        // choosing a district loads the tehsils.
        assertEquals(3, ((Spinner) view(sale, R.id.stateSpinner)).getAdapter().getCount());
        pick(sale, R.id.stateSpinner, 1);
        assertEquals(3, ((Spinner) view(sale, R.id.districtSpinner)).getAdapter().getCount());
        pick(sale, R.id.districtSpinner, 1);
        pick(sale, R.id.tehsilSpinner, 1);
        // Under district 1 a tehsil carries its own pin code and the village spinner stays hidden.
        assertEquals("121004", ((EditText) view(sale, R.id.pincodeEditText)).getText().toString());
        assertEquals(View.GONE, view(sale, R.id.villageSpinner).getVisibility());

        pick(sale, R.id.districtSpinner, 2);
        // Under district 2 the village spinner appears, and the pin code comes from the chosen
        // village instead of the tehsil.
        assertEquals(View.VISIBLE, view(sale, R.id.villageSpinner).getVisibility());
        pick(sale, R.id.tehsilSpinner, 1);
        Spinner villages = (Spinner) view(sale, R.id.villageSpinner);
        assertEquals(3, villages.getAdapter().getCount());
        pick(sale, R.id.villageSpinner, 2);
        assertEquals("132039", ((EditText) view(sale, R.id.pincodeEditText)).getText().toString());
    }

    @Test
    public void scannedPartIsConfirmedAndAddedOrScannedAgain() {
        SpareProductSellFragment sale = openSale();
        shadowOf(home).clearNextStartedActivities();
        // Tapping scan starts the barcode CaptureActivity for a result, which the test then
        // answers by hand through receiveResult.
        click(view(sale, R.id.scanCodeTextView));
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A cancelled scan only shows a toast and adds nothing.
        shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, new Intent());
        settle();
        assertEquals(home.getString(R.string.scan_cancel), ShadowToast.getTextOfLatestToast());

        click(view(sale, R.id.scanCodeTextView));
        scan = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "EL4001"));
        settle();
        // A successful scan asks for confirmation in an AlertDialog showing the scanned number;
        // the positive button adds the part. 980 plus 18% tax gives 1156.40.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.scan_result_is) + " EL4001",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        RecyclerView items = rows(sale, R.id.orderItemListRecyclerView);
        assertEquals(Arrays.asList("EL4001"), shown(items, R.id.orederSpareSerialNumber));
        assertEquals("\u20B9  1156.40", text(sale.getView(), R.id.grandTotalValue));

        click(view(sale, R.id.scanCodeTextView));
        scan = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "EL4002"));
        settle();
        // The negative button rejects the scanned part and starts the scanner again, so the item
        // count stays at 1.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, items.getAdapter().getItemCount());
    }

    @Test
    public void typedPartNumberIsAddedAndAnEmptyOrUnknownOneRefused() {
        SpareProductSellFragment sale = openSale();
        // A number of spaces counts as empty: the dialog stays open with an error on its field and
        // its heading section hidden.
        typePart(sale, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.part_number_required),
                ((EditText) dialog.findViewById(R.id.partNumberEditText)).getError().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.headingSection).getVisibility());
        click(dialog.findViewById(R.id.cancelButton));
        assertFalse(dialog.isShowing());

        // An unknown number is refused with a toast; lower-case "tr2003" is accepted and listed as
        // TR2003, which also shows the proceed button.
        typePart(sale, "XX9");
        assertEquals("Part number XX9 not found.", ShadowToast.getTextOfLatestToast());
        typePart(sale, "tr2003");
        assertEquals(Arrays.asList("TR2003"), shown(rows(sale, R.id.orderItemListRecyclerView), R.id.orederSpareSerialNumber));
        assertEquals(View.VISIBLE, view(sale, R.id.buttonProceed).getVisibility());
    }

    @Test
    public void saleLineQuantityStaysWithinTheStockAndALineCanBeRemoved() {
        SpareProductSellFragment sale = openSale();
        typePart(sale, "HY3002");
        RecyclerView items = rows(sale, R.id.orderItemListRecyclerView);
        // 2 × 1875 = 3750, plus 18% tax, gives 4425.00 once the update is sent.
        click(row(items, 0).findViewById(R.id.increaseQuantity));
        click(row(items, 0).findViewById(R.id.btn_update));
        assertEquals("2", text(row(items, 0), R.id.numberOfQuantityTextView));
        assertEquals("\u20B9  4425.00", text(sale.getView(), R.id.grandTotalValue));
        // Only 2 lift arms are in stock.
        click(row(items, 0).findViewById(R.id.increaseQuantity));
        // A third lift arm is refused on update, and adding the part again by number is refused as
        // well, both because of the stock limit.
        click(row(items, 0).findViewById(R.id.btn_update));
        assertEquals("The quantity must be between 1 and 2.", ShadowToast.getTextOfLatestToast());
        typePart(sale, "HY3002");
        assertEquals("Only 2 of HY3002 in stock.", ShadowToast.getTextOfLatestToast());

        // Removing the last line brings back the no-item view and hides the proceed button.
        click(row(items, 0).findViewById(R.id.deleteItem));
        assertEquals(View.VISIBLE, view(sale, R.id.noItemTextView).getVisibility());
        assertEquals(View.GONE, view(sale, R.id.buttonProceed).getVisibility());
    }

    @Test
    public void placingTheSaleNeedsItemsAndATenDigitMobile() {
        SpareProductSellFragment sale = openSale();
        // Proceeding with no items shows a toast before the mobile number is checked.
        click(view(sale, R.id.buttonProceed));
        assertEquals(home.getString(R.string.no_items_in_cart), ShadowToast.getTextOfLatestToast());

        typePart(sale, "EN1004");
        TextInputLayout mobile = (TextInputLayout) view(sale, R.id.mobileNumberContainer);
        click(view(sale, R.id.buttonProceed));
        // An empty mobile and a five-digit mobile each set a different error on the
        // TextInputLayout, not on the EditText.
        assertEquals(home.getString(R.string.mobile_number), mobile.getError().toString());
        ((EditText) view(sale, R.id.mobileNumberEditText)).setText("98765");
        click(view(sale, R.id.buttonProceed));
        assertEquals(home.getString(R.string.mobile_must_ten_digit), mobile.getError().toString());

        ((EditText) view(sale, R.id.mobileNumberEditText)).setText("9812345678");
        shadowOf(home).clearNextStartedActivities();
        // With ten digits the sale goes through: 1250 plus 18% tax gives 1475.00. HomeActivity is
        // then started through the application and the current home is finishing.
        click(view(sale, R.id.buttonProceed));
        assertEquals("Sale of \u20B9 1475.00 placed.", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity()
                        .getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void changingTheStateDropsTheDistrictTehsilAndVillageChosenBefore() {
        SpareProductSellFragment sale = openSale();
        typePart(sale, "EN1001");
        // District 2 is chosen because it shows villages, so a tehsil and a village are both set
        // before the state changes.
        pick(sale, R.id.stateSpinner, 1);
        pick(sale, R.id.districtSpinner, 2);
        pick(sale, R.id.tehsilSpinner, 1);
        pick(sale, R.id.villageSpinner, 1);
        pick(sale, R.id.stateSpinner, 2);
        ((EditText) view(sale, R.id.mobileNumberEditText)).setText("9812345678");
        click(view(sale, R.id.buttonProceed));
        // The stand-in refuses a tehsil or village outside the chosen state.
        assertEquals("Sale of \u20B9 413.00 placed.", ShadowToast.getTextOfLatestToast());
    }

    /** Issue 24: a row that showed a part's picture and is bound to a part without one shows the placeholder, in each list. */
    @Test
    public void aRecycledRowOfAPartWithoutAPictureShowsThePlaceholder() throws Exception {
        SparePartStockListFragment stock = openStock();
        RecyclerView list = rows(stock, R.id.stockListRecyclerView);
        // EN1001 has a picture, EN1003 none: the 48 x 48 placeholder
        assertEquals(48, recycledPictureWidth(list, 0, 2, R.id.stockListSparePartImageView));
        search("EN");
        assertEquals(48, recycledPictureWidth(list, 0, 2, R.id.filteredSparePartImage));
        click(row(list, 0).findViewById(R.id.addToCartLayout));
        click(row(list, 2).findViewById(R.id.addToCartLayout));
        RecyclerView items = rows(openCart(stock), R.id.sparePartsOrderListRecyclerView);
        assertEquals(48, recycledPictureWidth(items, 0, 1, R.id.orderSparePartImageView));
    }

    /** Issue 24: a list reply with no cart summary (the cart is empty), then a part added: the add's summary shows. */
    @Test
    public void partAddedAfterAListWithNoCartSummaryShowsTheCartCard() throws Exception {
        // The first cart_detail object with a count of 0 is cut from replies, so lists of an empty
        // cart come without a summary and only the add's reply can show the card.
        HttpServer proxy = proxy(reply -> reply.replaceFirst(",\"cart_detail\":\\{\"cart_id\":\"\\d+\",\"count\":0,[^}]*}", ""));
        // try/finally keeps the property restored and the proxy stopped even when an assertion
        // fails.
        try {
            SparePartStockListFragment stock = openStock();
            click(row(rows(stock, R.id.stockListRecyclerView), 0).findViewById(R.id.addToCartLayout));
            assertEquals(View.VISIBLE, view(stock, R.id.floatingCartCardView).getVisibility());
            assertEquals("1 item in cart", text(stock.getView(), R.id.totalItemsTextView));
        } finally {
            stop(proxy);
        }
    }

    /** Issue 24: a sale cart reply whose empty item list comes as null, then a part added. */
    @Test
    public void partAddedAfterASaleCartReplyWithANullItemList() throws Exception {
        // Every empty cart_items array in replies becomes null, so the sale screen has to treat a
        // null list as empty, both when showing it and when the first part is added.
        HttpServer proxy = proxy(reply -> reply.replace("\"cart_items\":[]", "\"cart_items\":null"));
        try {
            SpareProductSellFragment sale = openSale();
            assertEquals(View.VISIBLE, view(sale, R.id.noItemTextView).getVisibility());
            typePart(sale, "EN1001");
            assertEquals(Arrays.asList("EN1001"),
                    shown(rows(sale, R.id.orderItemListRecyclerView), R.id.orederSpareSerialNumber));
        } finally {
            stop(proxy);
        }
    }

    @Test
    public void anExpiredSessionReturnsToTheSignIn() {
        // The server is told to sign out the stored token before the list opens, so the list's
        // first request is refused.
        TestSupport.server().signOut(AppUtils.getToken("customertoken"));
        shadowOf(home.getApplication()).clearNextStartedActivities();
        openStock();
        // A refused session starts RequestOtpActivity through the application and clears the
        // stored customer token.
        assertEquals(RequestOtpActivity.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppUtils.getToken("customertoken"));
    }
}
