/*
 * Holds one home menu entry: its label, group and children flags, and the fragment instance or
 * class name to open. @SerializedName gives each field its Gson key.
 */
package in.aldabex.servicedealer.homeScreen;

import android.support.v4.app.Fragment;

import com.google.gson.annotations.SerializedName;

public final class HomeMenuItem{

    @SerializedName("menuName")
    public String menuName;

    @SerializedName("fragment")
    Fragment fragment;

    @SerializedName("fragmentClass")
    public String fragmentClass;

    @SerializedName("isGroup")
    public boolean isGroup;

    @SerializedName("hasChildren")
    public boolean hasChildren;

    /**
     * The arguments come in a different order from the fields: name, group flag, children flag,
     * fragment, class name.
     */
    public HomeMenuItem(String menuName, boolean isGroup, boolean hasChildren, Fragment fragment,String fragmentClass) {
        this.menuName = menuName;
        this.fragment = fragment;
        this.fragmentClass = fragmentClass;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;

    }
}
