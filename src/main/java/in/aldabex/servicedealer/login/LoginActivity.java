package in.aldabex.servicedealer.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.ConfigLoadTask;

public class LoginActivity extends AppCompatActivity {
    private LoginHolder presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        presenter = new LoginHolder();
        new ConfigLoadTask(this).execute();

        // link the fragment and its holder both ways; a recreated activity keeps the fragment (and
        // the screens over it) that the system restored, and links that one
        LoginFragment frag = savedInstanceState == null ? new LoginFragment()
                : (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
        // The holder is created first so the fragment can receive it; the fragment and the holder
        // then each keep a reference to the other.
        frag.holder = presenter;
        presenter.loginView = frag;
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, frag, LoginFragment.class.getName())
                    .commit();
    }
}
