/*
 * Holds one page of a parts list reply, together with the page count, the total, the categories
 * offered for filtering and the cart summary. Parts come as SparePartsListModel and categories as
 * SparePartCategoryModel. Both lists are initialised empty and cart_detail starts null. Nothing in
 * the class assigns a field, so every value comes from outside it.
 */
package in.aldabex.servicedealer.spareParts;

import java.util.ArrayList;

/**
 * One page of a stock, category or part-number list, with the categories and the cart summary.
 */
public class SparePartStockListModel {
    private int status;
    private String message;
    private int pages;
    private int total;
    private ArrayList<SparePartsListModel> parts = new ArrayList<>();
    private ArrayList<SparePartCategoryModel> categories = new ArrayList<>();
    private SparePartCartModel cart_detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<SparePartsListModel> getParts() {
        return parts;
    }

    public ArrayList<SparePartCategoryModel> getCategories() {
        return categories;
    }

    public SparePartCartModel getCart_detail() {
        return cart_detail;
    }
}
