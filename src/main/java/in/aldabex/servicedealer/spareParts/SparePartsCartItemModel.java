/*
 * Holds one cart line with all of its values as strings, the price and quantity included. A caller
 * must parse those strings before doing any arithmetic. Only qty has a setter, so a screen can
 * change a line's quantity in place while the rest stays as received.
 */
package in.aldabex.servicedealer.spareParts;

/**
 * One line of the order cart or of the counter-sale cart.
 */
public class SparePartsCartItemModel {
    private String cart_item_id;
    private String image;
    private String part_number;
    private String part_name;
    private String price;
    private String qty;

    public String getCart_item_id() {
        return cart_item_id;
    }

    public String getImage() {
        return image;
    }

    public String getPart_number() {
        return part_number;
    }

    public String getPart_name() {
        return part_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    /**
     * Stores the text as given, with no parsing, range check or null check.
     */
    public void setQty(String qty) {
        this.qty = qty;
    }
}
