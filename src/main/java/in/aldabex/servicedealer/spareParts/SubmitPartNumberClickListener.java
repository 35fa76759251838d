/*
 * Handles the submit button of the add-part dialog: a non-empty trimmed part number is sent to the
 * server cart through AddPartTask and the dialog closes, while an empty one keeps the dialog open
 * and reports the missing number.
 */
package in.aldabex.servicedealer.spareParts;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;

final class SubmitPartNumberClickListener implements View.OnClickListener {

    final SpareProductSellFragment fragment;

    SubmitPartNumberClickListener(final SpareProductSellFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        final String partNumber = this.fragment.partNumberEdit.getText().toString().trim();
        // Trimming first means a field holding only spaces counts as empty.
        if (!"".equalsIgnoreCase(partNumber) && partNumber != null) {
            if (AppUtils.isNetworkAvailable()) {
                this.fragment.new AddPartTask(partNumber).execute();
            } else {
                AppUtils.showMessage(this.fragment.context, this.fragment.context.getString(R.string.internet_check));
            }
            // The dialog closes even when the network is unavailable and nothing was sent, so the
            // number has to be typed again.
            this.fragment.dialog.dismiss();
        } else {
            this.fragment.partNumberEdit.requestFocus();
            this.fragment.partNumberEdit.setError(this.fragment.context.getString(R.string.part_number_required));
            Toast.makeText(this.fragment.context, this.fragment.context.getString(R.string.part_number_required), Toast.LENGTH_SHORT).show();
            Snackbar.make(this.fragment.drawerLayout, this.fragment.context.getResources().getString(R.string.part_number_required), Snackbar.LENGTH_SHORT).show();
        }
    }
}
