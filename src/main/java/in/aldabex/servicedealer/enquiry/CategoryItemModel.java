/*
 * name has no setter; it stays null unless something writes the field directly.
 */
package in.aldabex.servicedealer.enquiry;

/**
 * A category for a spinner (CategoryItemAdapter shows its name).
 */
public class CategoryItemModel {
    private String name;

    public String getName() {
        return name;
    }
}
