/*
 * Decides whether the first-login credential screen must be shown by querying the current user's
 * profile row through the content resolver. If the first-time credential update is done and no
 * password update is pending, it forwards the intent extras, openTo included, to
 * FirstTimeUXActivity and finishes. Otherwise it inflates the credential layout. A required
 * password update first marks the intent with passwordChangeRequired. Back key-up logs the user
 * out rather than leaving the screen.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;

import roboguice.util.Ln;

/**
 * Lets the user update their credentials during first login. If that is already done and
 * no password update is required, the user is sent on to FirstTimeUXActivity instead.
 */
public class FirstTimeCredentialUpdaterActivity extends DelphiActivity {
    @Inject
    DelphiRequestHelper requestHelper;
    /**
     * Screen key carried through the whole first-login chain so the final activity can open the
     * requested screen.
     */
    public String openTo;

    /**
     * Wraps a single screen key in a Bundle so callers that only have a string reach the same
     * Bundle-based launcher.
     */
    public static void startActivity(Context context, String openToScreen) {
        Bundle bundle = new Bundle();
        bundle.putString("com.jalvono.delphi.obu.intent.extra.openToScreen", openToScreen);
        startActivity(context, bundle);
    }

    public static void startActivity(Context context, Bundle bundle) {
        Intent firstLoginIntent = new Intent(context, FirstTimeCredentialUpdaterActivity.class);
        firstLoginIntent.putExtras(bundle);
        context.startActivity(firstLoginIntent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openTo = getIntent().getStringExtra("com.jalvono.delphi.obu.intent.extra.openToScreen");

        // A completed first-time update still shows this screen when a password change is pending;
        // only when both checks pass is the screen skipped.
        if (isFirstTimeCredentialUpdateCompleted()) {
            //check if password update required
            if (isPasswordUpdateRequired()) {
                // Set before the layout is inflated so the extra is already on the intent when
                // FirstTimeCredentialUpdaterFragment reads it in onCreate to hide the username
                // field.
                getIntent().putExtra("passwordChangeRequired", true);
                setContentView(R.layout.login_first_time_credential_updater);
            } else {
                // The whole extras bundle is passed on so openTo reaches FirstTimeUXActivity.
                // finish keeps this screen off the back stack.
                Bundle bundle = getIntent().getExtras();
                startNextActivity(this, bundle);
                finish();
            }
        } else {
            setContentView(R.layout.login_first_time_credential_updater);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "First Time Credential Updater Screen";
    }

    /**
     * Looks up the profile row by authenticated user id. The cursor is closed in finally even if
     * the check throws.
     */
    private boolean isFirstTimeCredentialUpdateCompleted() {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(DelphiObuContent.UserProfileInfoContent.CONTENT_URI, DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION, "userId = ?", new String[]{getAuthenticatedUserId()}, null);
        boolean isFirstTimeCredentialUpdateCompleted;
        try {
            isFirstTimeCredentialUpdateCompleted = DelphiObuContent.UserProfileInfoContent.isFirstTimeCredentialUpdateCompleted(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Ln.d("first time credential update completed: %s", isFirstTimeCredentialUpdateCompleted);
        return isFirstTimeCredentialUpdateCompleted;
    }

    /**
     * Runs a separate query on the same profile row; it is reached only after the first-time check
     * returned true.
     */
    private boolean isPasswordUpdateRequired() {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(DelphiObuContent.UserProfileInfoContent.CONTENT_URI, DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION,
                "userId = ?", new String[]{getAuthenticatedUserId()}, null);
        boolean isPasswordUpdateRequired;
        try {
            isPasswordUpdateRequired = DelphiObuContent.UserProfileInfoContent.isPasswordUpdateRequired(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Ln.d("password update required: %s", isPasswordUpdateRequired);
        return isPasswordUpdateRequired;
    }

    /**
     * Single next-step entry point, used here and by the fragment after a successful credential
     * request.
     */
    public static void startNextActivity(Context context, Bundle bundle) {
        FirstTimeUXActivity.startActivity(context, bundle);
    }

    /**
     * Back logs out and reports the event handled. Any other key returns false without further
     * handling here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                requestHelper.logout();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
