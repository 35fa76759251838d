/*
 * Holds a category's id and name; the class has getters only and never assigns either field.
 */
package in.aldabex.servicedealer.spareParts;

/**
 * A part category of the stock list's filter sheet.
 */
public class SparePartCategoryModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
