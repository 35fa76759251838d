/*
 * A mutable pair built with the setters. KeyValueSpinnerAdapter shows getValue, and the key stays
 * hidden until the screen reads the selected item.
 */
package in.aldabex.servicedealer.common.models;

/**
 * One spinner option: the key the screen sends or compares, and the text it shows.
 */
public class KeyValueModel {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
