/*
 * name has no setter; it stays null unless something writes the field directly.
 */
package in.aldabex.servicedealer.common.models;

/**
 * A named choice for a spinner (IdNameAdapter shows its name).
 */
public class IdNameModel {
    private String name;

    public String getName() {
        return name;
    }
}
