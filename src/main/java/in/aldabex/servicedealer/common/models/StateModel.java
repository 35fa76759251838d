/*
 * Holds a state's id, name and code, all as text. code can be set, while only id and name have
 * getters.
 */
package in.aldabex.servicedealer.common.models;

/**
 * A state of the m-get-states list.
 */
public class StateModel {
    private String id;
    private String name;
    private String code;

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

    public void setCode(String code) {
        this.code = code;
    }
}
