/*
 * Handles the re-scan button of the scan result dialog by closing it and starting a new barcode
 * scan for the fragment, whose result comes back through the fragment's onActivityResult.
 */
package in.aldabex.servicedealer.spareParts;

import android.content.DialogInterface;

import in.aldabex.servicedealer.scanbarcode.BarcodeScanner;

final class ReScanClickListener implements DialogInterface.OnClickListener {

    final SpareProductSellFragment fragment;

    ReScanClickListener(final SpareProductSellFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        new BarcodeScanner(this.fragment);
        BarcodeScanner.forFragment(this.fragment).initiateScan();
    }
}
