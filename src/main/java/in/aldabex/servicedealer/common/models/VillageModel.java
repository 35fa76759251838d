/*
 * A mutable holder of a village's id, name and pin code, all as text. Keeping post_code as a
 * String preserves leading zeros and an empty value. Every field is null until it is set.
 */
package in.aldabex.servicedealer.common.models;

/**
 * A village of the m-get-villages list.
 */
public class VillageModel {
    private String id;
    private String village_name;
    private String post_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVillage_name() {
        return village_name;
    }

    public void setVillage_name(String village_name) {
        this.village_name = village_name;
    }

    public String getPost_code() {
        return post_code;
    }

    public void setPost_code(String post_code) {
        this.post_code = post_code;
    }
}
