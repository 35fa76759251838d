/*
 * Holds a tehsil's id, name and pin code as text. id and name have setters, but post_code has only
 * a getter, so it is filled by writing the field directly, as a deserializer does.
 */
package in.aldabex.servicedealer.common.models;

/**
 * A tehsil of the m-get-tehsils list; post_code is empty where its villages carry the pin codes.
 */
public class TehsilModel {
    private String id;
    private String name;
    private String post_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPost_code() {
        return post_code;
    }
}
