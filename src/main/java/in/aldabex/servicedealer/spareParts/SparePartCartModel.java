/*
 * Holds a cart's summary: id, item count and the sub total, tax and total amounts. The count is an
 * int and every amount is text as received, so nothing here adds them up. cart_id and igst have
 * setters but no getters.
 */
package in.aldabex.servicedealer.spareParts;

/**
 * A cart's summary: its id, item count and amounts (cart_detail, price_detail).
 */
public class SparePartCartModel {
    private String cart_id;
    /**
     * An int, unlike the amounts, so a cart that was never filled reports 0 items.
     */
    private int count;
    private String sub_total;
    private String cgst;
    private String sgst;
    private String igst;
    private String total;

    public int getCount() {
        return count;
    }

    public String getSub_total() {
        return sub_total;
    }

    public String getCgst() {
        return cgst;
    }

    public String getSgst() {
        return sgst;
    }

    public String getTotal() {
        return total;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSub_total(String sub_total) {
        this.sub_total = sub_total;
    }

    public void setCgst(String cgst) {
        this.cgst = cgst;
    }

    public void setSgst(String sgst) {
        this.sgst = sgst;
    }

    public void setIgst(String igst) {
        this.igst = igst;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
