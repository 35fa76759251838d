/* Stand-in for MPAndroidChart (not served by any registry): the members this app calls, nothing more. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
