/*
 * Dismisses the fragment's current add-part dialog when its cancel button is tapped, discarding
 * any typed part number.
 */
package in.aldabex.servicedealer.spareParts;

import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {

    final SpareProductSellFragment fragment;

    CloseDialogClickListener(final SpareProductSellFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        this.fragment.dialog.dismiss();
    }
}
