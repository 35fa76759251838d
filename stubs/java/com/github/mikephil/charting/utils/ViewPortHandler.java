/* Stand-in for MPAndroidChart (not served by any registry): the members this app calls, nothing more. */
package com.github.mikephil.charting.utils;

/** Named by IValueFormatter's signature only; this stand-in has no zoom or scroll to track. */
public class ViewPortHandler {
}
