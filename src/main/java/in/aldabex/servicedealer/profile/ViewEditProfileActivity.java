/*
 * Shows the profile layout and nothing else: onCreate sets the content view and wires no views and
 * loads no data.
 */
package in.aldabex.servicedealer.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.aldabex.servicedealer.R;

/**
 * The profile screen that the home screen's toolbar and drawer header open: its title only.
 */
public class ViewEditProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_edit_profile);
    }
}
