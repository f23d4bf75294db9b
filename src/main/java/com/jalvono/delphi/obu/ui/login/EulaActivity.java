package com.jalvono.delphi.obu.ui.login;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;

/**
 * Shows the End User Licensing Agreement. It displays an EULA fragment to the
 * user. If EULA is already accepted, it routes the user to the first time credential updater screen.
 */
public class EulaActivity extends DelphiActivity {

    @Inject
    DelphiRequestHelper requestHelper;
    @Inject
    DelphiConfigurationManager delphiConfigurationManager;
    public String openTo;

    /**
     * The extra key must match the one that FirstTimeCredentialUpdaterActivity and
     * FirstTimeUXActivity read, or the chosen screen is lost on the way.
     */
    public static void startActivity(Context context, String openToScreen) {
        Intent eulaIntent = new Intent(context, EulaActivity.class);
        eulaIntent.putExtra("com.jalvono.delphi.obu.intent.extra.openToScreen", openToScreen);
        context.startActivity(eulaIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Public so EulaFragment can read it when the user accepts and pass it on to the next
        // step.
        openTo = getIntent().getStringExtra("com.jalvono.delphi.obu.intent.extra.openToScreen");
        // If the EULA is already accepted, all extras (including openToScreen) go to the
        // credential step. This activity finishes so Back cannot return to it.
        if (isEulaAccepted()) {
            Bundle bundle = getIntent().getExtras();
            FirstTimeCredentialUpdaterActivity.startActivity(this, bundle);
            finish();
        } else if (delphiConfigurationManager.isUseBrandedEulaSupported()) {
            // Branded EULA is shown inline when the configuration supports it
            addFragment(InlineEulaFragment.class.getName(), savedInstanceState);
        } else {
            addFragment(EulaFragment.class.getName(), savedInstanceState);
        }
    }

    /**
     * Adds the EULA fragment dynamically to the layout and hides the action bar.
     *
     * @param className class name of the fragment to show
     * @param savedInstanceState unused
     */
    public void addFragment(String className, Bundle savedInstanceState) {
        // This runs from every onCreate, including recreation. Using replace rather than add keeps
        // a single EULA fragment in the container. The fragment gets the activity's intent extras
        // as its arguments.
        getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.obu__fragment_content,
            Fragment.instantiate(getApplicationContext(), className,
                                 getIntent().getExtras())).commitAllowingStateLoss();
        getSupportActionBar().hide();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "EULA Screen";
    }

    /**
     * The cursor is closed in finally even if the check throws. A null cursor is passed to
     * isEulaAccepted as is.
     */
    private boolean isEulaAccepted() {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(DelphiObuContent.UserProfileInfoContent.CONTENT_URI, DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION, "userId = ?", new String[]{getAuthenticatedUserId()}, null);
        try {
            return DelphiObuContent.UserProfileInfoContent.isEulaAccepted(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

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
