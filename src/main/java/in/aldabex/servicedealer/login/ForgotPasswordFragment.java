/*
 * Inflates fragment_forgot_password and returns it, binding no data, arguments or listeners in
 * code.
 */
package in.aldabex.servicedealer.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.aldabex.servicedealer.R;

/**
 * The forgot-password screen that the sign-in opens: its title only.
 */
public class ForgotPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }
}
