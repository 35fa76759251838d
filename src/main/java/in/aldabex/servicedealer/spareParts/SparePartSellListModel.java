/*
 * Holds a counter-sale cart reply: the status and message, its lines and the amounts in a
 * SparePartCartModel. It has no cart id or address, unlike the order cart. cart_items starts as an
 * empty list and cart_detail starts null.
 */
package in.aldabex.servicedealer.spareParts;

import java.util.ArrayList;

/**
 * The counter-sale cart: its items and the amounts.
 */
public class SparePartSellListModel {
    private int status;
    private String message;
    private ArrayList<SparePartsCartItemModel> cart_items = new ArrayList<>();
    private SparePartCartModel cart_detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<SparePartsCartItemModel> getCart_items() {
        return cart_items;
    }

    public SparePartCartModel getCart_detail() {
        return cart_detail;
    }
}
