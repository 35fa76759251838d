/*
 * Wraps a support fragment so that zxing's IntentIntegrator starts the scanner on its behalf. The
 * scan result then comes back to that fragment's onActivityResult rather than to the activity's.
 */
package in.aldabex.servicedealer.scanbarcode;

import android.support.v4.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts zxing's scanner for a fragment, so that the result comes back to that fragment's
 * onActivityResult (IntentIntegrator.parseActivityResult reads it there).
 */
public class BarcodeScanner {

    private final Fragment fragment;

    public BarcodeScanner(Fragment fragment) {
        this.fragment = fragment;
    }

    public static BarcodeScanner forFragment(Fragment fragment) {
        return new BarcodeScanner(fragment);
    }

    public void initiateScan() {
        // forSupportFragment is what routes the result to the fragment.
        IntentIntegrator.forSupportFragment(fragment).initiateScan();
    }
}
