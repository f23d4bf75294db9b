package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.DelphiActivity;

/**
 * Activity that allows User to enter their email address and then submit a request to send their username there.
 */
public class ForgotUsernameActivity extends DelphiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forgot_username);
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Screen name used for analytics; renaming it splits this screen's reports across two
        // names.
        return "Forgot Username Screen";
    }
}
