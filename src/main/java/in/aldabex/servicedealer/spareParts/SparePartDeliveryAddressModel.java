/*
 * Holds the delivery name and address as two strings, with getters only; nothing in the class
 * assigns them.
 */
package in.aldabex.servicedealer.spareParts;

/**
 * The dealer's name and address an order is delivered to.
 */
public class SparePartDeliveryAddressModel {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
