/*
 * Holds one part of a list reply, with every value kept as a string. That includes qty, price and
 * warranty, so a caller must parse them before comparing or adding them. stock_status_str is kept
 * apart from qty, so the two can disagree. The class has getters only and never assigns a field.
 */
package in.aldabex.servicedealer.spareParts;

/**
 * One part of a stock, category or part-number list reply.
 */
public class SparePartsListModel {
    private String part_id;
    private String part_number;
    private String part_name;
    private String qty;
    private String stock_status_str;
    private String image;
    private String price;
    private String warranty;

    public String getPart_id() {
        return part_id;
    }

    public String getPart_number() {
        return part_number;
    }

    public String getPart_name() {
        return part_name;
    }

    public String getQty() {
        return qty;
    }

    public String getStock_status_str() {
        return stock_status_str;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getWarranty() {
        return warranty;
    }
}
