package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.DelphiActivity;

/**
 * Activity that lets the user enter their username and request a temporary password.
 */
public class ForgotPasswordActivity extends DelphiActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forgot_password);
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Screen name used for analytics; renaming it splits this screen's reports across two
        // names.
        return "Forgot Password Screen";
    }

}
