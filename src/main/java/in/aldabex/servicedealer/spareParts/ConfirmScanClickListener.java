/*
 * Handles the confirm button of the scan result dialog: a non-empty scanned code is stored on the
 * fragment and sent to the server cart through AddPartTask, while an empty code does nothing.
 */
package in.aldabex.servicedealer.spareParts;

import android.content.DialogInterface;

final class ConfirmScanClickListener implements DialogInterface.OnClickListener {

    final SpareProductSellFragment fragment;
    final String code;

    ConfirmScanClickListener(final SpareProductSellFragment fragment, final String code) {
        this.fragment = fragment;
        this.code = code;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        if (!"".equals(this.code)) {
            this.fragment.scannedCode = this.code;
            this.fragment.new AddPartTask(this.fragment.scannedCode).execute();
        }
    }
}
