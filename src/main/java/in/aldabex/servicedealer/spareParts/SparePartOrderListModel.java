/*
 * Holds an order-cart reply: the status and message, the cart id, its lines as
 * SparePartsCartItemModel, the delivery address and the amounts as a SparePartCartModel. The class
 * only reads its fields. cart_items is initialised to an empty list, while address and
 * price_detail start null, so callers must check those two before use.
 */
package in.aldabex.servicedealer.spareParts;

import java.util.ArrayList;

/**
 * The order cart: its items, the delivery address and the amounts.
 */
public class SparePartOrderListModel {
    private int status;
    private String message;
    private String cart_id;
    private ArrayList<SparePartsCartItemModel> cart_items = new ArrayList<>();
    private SparePartDeliveryAddressModel address;
    private SparePartCartModel price_detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCart_id() {
        return cart_id;
    }

    public ArrayList<SparePartsCartItemModel> getCart_items() {
        return cart_items;
    }

    public SparePartDeliveryAddressModel getAddress() {
        return address;
    }

    public SparePartCartModel getPrice_detail() {
        return price_detail;
    }
}
