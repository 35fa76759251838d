/*
 * Reuses the request screen's whole fetch-and-show flow through inheritance; only the way the
 * arguments are passed in differs.
 */
package in.aldabex.servicedealer.certificateScreens;

import android.os.Bundle;

/**
 * A done installation card: the same certificate, which the card's editable_sd "0" shows read-only.
 */
public class CertificateDetailFragment extends CertificateRequestFragment {

    /**
     * The bundle becomes the arguments as given; onCreateView reads serviceId, latitude and
     * longitude from it, falling back to "0" and 0.0.
     */
    public static CertificateDetailFragment newInstance(Bundle bundle) {
        CertificateDetailFragment fragment = new CertificateDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
