/*
 * Signs the user in and, once session and user data are ready, hands off to EulaActivity. onCreate
 * first resets stored state when the saved app version name changes, then applies intent extras,
 * then either moves on at once if the persisted session is valid or shows the login layout.
 * login() checks the input and sends a login request. When it succeeds, four user-data requests
 * are sent together and completion flags wait until all four have succeeded before follow-up
 * requests are sent and the next screen opens. Failures are routed by request id: login failures
 * by HTTP status, the others only when none of the tracked requests is still running.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.data.rest.ServerErrorUtil;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.domain.interactor.login.LoginProcessor;
import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.LoginTenantConfiguration;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.ui.ProgressIndicatorManager;
import com.jalvono.delphi.obu.ui.settings.pincode.PincodeManager;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ThemeUtil;

import java.net.HttpURLConnection;

import roboguice.util.Ln;

public class LoginActivity extends DelphiActivity implements ProgressIndicatorManager {

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private AppConfigurationManager appConfigurationManager;

    @Inject
    private LoginTenantConfiguration tenantConfiguration;

    private String openTo;

    @Inject
    private SessionPersistance sessionPersistance;

    @Inject
    private PincodeManager pincodeManager;

    @Inject
    private UserConfigurationManager userConfigurationManager;

    @Inject
    CloudUrlManager cloudUrlManager;


    /**
     * Each request id ties a result callback to its request; all except
     * ecoDriveCategoryTypesRequestId are saved in onSaveInstanceState and restored in onCreate.
     */
    private int loginRequestId;

    private int userInfoRequestId;

    private int userProfileRequestId;

    private int userConfigRequestId;

    private int ecoDriveCategoryTypesRequestId;

    private int getDefaultDealerRequestId;

    /**
     * Each flag is set once its request succeeds; the next screen opens only when all four are
     * true.
     */
    private boolean userInfoRequestComplete;

    private boolean userProfileRequestComplete;

    private boolean userConfigRequestComplete;

    private boolean getDefaultDealerRequestComplete;


    public static void startActivity(Context context, Bundle params) {
        Intent intent = createBaseIntent(context);
        // Caller extras such as the open-to-screen value are copied onto the login intent.
        intent.putExtras(params);
        context.startActivity(intent);
    }

    public static void startActivityClearingSession(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("clearSession", Boolean.TRUE);
        context.startActivity(intent);
    }

    public static void startActivityForExpiredSession(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("sessionExpired", Boolean.TRUE);
        context.startActivity(intent);
    }

    private static Intent createBaseIntent(final Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK makes the login screen the only activity left in its
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the intent and session checks so a version change has already cleared the
        // session when isValid is read.
        handleAppVersionChanged();
        handleIntent(getIntent());
        if (savedInstanceState != null) {
            loginRequestId = savedInstanceState.getInt("loginRequestId", -1);
            userInfoRequestId = savedInstanceState.getInt("userInfoRequestId", -1);
            userProfileRequestId = savedInstanceState.getInt("userProfileRequestId", -1);
            userConfigRequestId = savedInstanceState.getInt("userConfigRequestId", -1);
            // The key must match the one written in onSaveInstanceState character for character,
            // or the default -1 is returned.
            getDefaultDealerRequestId = savedInstanceState.getInt("getDefaultDealerRequestId;", -1);
            // On recreation the persisted session is cleared before the isValid check below.
            sessionPersistance.clear();
        }
        // A valid session skips the login layout: the user's theme font is applied and the next
        // screen starts at once.
        if (sessionPersistance.isValid()) {
            ThemeUtil.setDefaultFont(userConfigurationManager.getUserTheme());
            startNextActivity();
        } else {
            setContentView(R.layout.login_login_activity);
        }
    }

    private void handleAppVersionChanged() {
        // When the stored version name differs from the hard-coded one, the cloud base URL and
        // session are cleared and the new name is stored, so this runs once per change.
        if (!appConfigurationManager.getAppVersionName()
                .equals("4.13.0(16)")) {
            cloudUrlManager.clearCloudBaseUrl();
            sessionPersistance.clear();
            appConfigurationManager.setAppVersionName("4.13.0(16)");
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Login Screen";
    }

    private void handleIntent(Intent intent) {

        // Set by startActivityForExpiredSession; only shows a long toast.
        boolean sessionExpired = intent.getBooleanExtra("sessionExpired", false);
        if (sessionExpired) {
            showToast(getString(R.string.obu__page_login_sessionExpired), Toast.LENGTH_LONG);
        }

        boolean clearSession = intent.getBooleanExtra("clearSession", false);
        if (clearSession) {
            // clear session persistence here
            sessionPersistance.clear();
        }

        // Either extra resets the theme to the default.
        if (clearSession || sessionExpired) {
            userConfigurationManager.resetThemeToDefault();
        }

        // openTo is null when the extra is absent and is passed unchanged to EulaActivity.
        openTo = intent.getStringExtra("com.jalvono.delphi.obu.intent.extra.openToScreen");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("loginRequestId", loginRequestId);
        outState.putInt("userInfoRequestId", userInfoRequestId);
        outState.putInt("userProfileRequestId", userProfileRequestId);
        outState.putInt("userConfigRequestId", userConfigRequestId);
        outState.putInt("getDefaultDealerRequestId;", getDefaultDealerRequestId);

    }

    @Override
    protected void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The session is cleared on every restart; the layout is set only if onCreate took the
        // valid-session path and never set it.
        sessionPersistance.clear();
        if (!isContentViewSet()) {
            setContentView(R.layout.login_login_activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the dialog again if the login request is still running, for example after
        // recreation.
        showProgressDialog(requestHelper.isRequestInProgress(loginRequestId));

        requestHelper.addOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void showProgressIndicator() {
        showProgressDialog(true);
    }

    @Override
    public void onRequestSuccessful(final int requestId, final int resultCode, final Bundle payload) {
        // Login success fans out four requests for the user id held by session persistence; each
        // later success sets its own flag.
        if (requestId == loginRequestId) {
            final String id = String.valueOf(sessionPersistance.getUserId());
            userInfoRequestId = requestHelper.getUserInfo(id);
            userProfileRequestId = requestHelper.getUserProfileInfo(id);
            userConfigRequestId = requestHelper.getUserConfiguration(id);
            getDefaultDealerRequestId = requestHelper.getDefaultDealer(id);
        } else if (requestId == userInfoRequestId) {
            userInfoRequestComplete = true;
        } else if (requestId == userProfileRequestId) {
            userProfileRequestComplete = true;
        } else if (requestId == userConfigRequestId) {
            userConfigRequestComplete = true;
        } else if (requestId == getDefaultDealerRequestId) {
            getDefaultDealerRequestComplete = true;
        }

        // Checked after every success, so whichever of the four finishes last triggers the code
        // below; for example, if the config result arrives last, the other three flags are already
        // true.
        if (userInfoRequestComplete && userProfileRequestComplete && userConfigRequestComplete && getDefaultDealerRequestComplete) {
            ThemeUtil.setDefaultFont(userConfigurationManager.getUserTheme());

            // The eco-drive id is kept so a failure of that request can be matched in
            // onRequestFailed; the vehicle locations result is not tracked here.
            if (delphiConfigurationManager.isEcoDriveSupported()) {
                ecoDriveCategoryTypesRequestId = requestHelper.getEcoDriveCategoryTypes();
            }
            // Long.parseLong throws NumberFormatException if the authenticated user id is not
            // numeric.
            requestHelper.getVehicleLocations(Long.parseLong(getAuthenticatedUserId()));

            pincodeManager.onSuccessfulLogin();

            startNextActivity();
            showProgressDialog(false);
        }
    }

    @Override
    public void onRequestFailed(final int requestId, final int resultCode, final Bundle payload) {
        // Any id that matches none of these is ignored.
        if (requestId == loginRequestId) {
            onRequestFailedForLogin(payload);
        } else if (requestId == userInfoRequestId
                || requestId == userProfileRequestId
                || requestId == userConfigRequestId
                || requestId == ecoDriveCategoryTypesRequestId
                || requestId == getDefaultDealerRequestId) {
            // show dialog only if everything is finished
            if (!requestHelper.isRequestInProgress(userInfoRequestId)
                    && !requestHelper.isRequestInProgress(userProfileRequestId)
                    && !requestHelper.isRequestInProgress(userConfigRequestId)
                    && !requestHelper.isRequestInProgress(ecoDriveCategoryTypesRequestId)
                    && !requestHelper.isRequestInProgress(getDefaultDealerRequestId)) {
                showProgressDialog(false);
                showDefaultError();
            }
        }
    }

    private void onRequestFailedForLogin(final Bundle payload) {
        showProgressDialog(false);
        // getInt returns 0 when the code is missing, which falls through to the default branch.
        int statusCode = payload.getInt("com.jalvono.android.extras.code");
        switch (statusCode) {
            // 400 and 403 are both reported as a wrong user name or password.
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_FORBIDDEN:
                showErrorMessageDialog(R.string.obu__error_invalidUserNameOrPassword);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                ServerError error = RequestHelperUtil.getServerError(payload);
                // Only the single-sign-on bad-credentials code produces a message in this branch;
                // any other 500 just dismisses the progress dialog.
                if (error != null && error.contains(LoginProcessor.SINGLE_SIGN_ON_BAD_CREDENTIALS_ERROR_CODE)) {
                    String localizedErrorMsg = ServerErrorUtil.extractLocalizedErrorMsg(getApplicationContext(), LoginProcessor.SINGLE_SIGN_ON_BAD_CREDENTIALS_ERROR_CODE);
                    showErrorMessageDialog(localizedErrorMsg);
                }
                break;
            }
            default:
                showDefaultError();
                break;
        }
    }

    private void showDefaultError() {
        // Offline failures show a no-connectivity toast instead of the dialog.
        if (isOnline()) {
            showErrorMessageDialog(R.string.obu__page_login_unexpectedLoginProblem);
        } else {
            showNoConnectivityToast();
        }
    }

    private void showProgressDialog(final boolean show) {
        super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_login_loginProgress);
    }

    public void login(final String userName, final String password) {
        // The user name is checked first, so with both fields empty only the invalid-username
        // dialog appears.
        if (TextUtils.isEmpty(userName)) {
            showErrorMessageDialog(R.string.obu__dialog_login_invalidUsername);
        } else if (TextUtils.isEmpty(password)) {
            showErrorMessageDialog(R.string.obu__dialog_login_invalidPassword);
        } else {
            // The credential carries the configured tenant along with the user name and password.
            Credential credential = new Credential(userName, password, tenantConfiguration.getTenant());
            // Only the user name is logged, not the password.
            Ln.d("login(%s)", userName);
            // The id is stored so onRequestSuccessful and onRequestFailed can recognise the login
            // result.
            loginRequestId = requestHelper.login(credential);
            showProgressDialog(true);
        }
    }

    private void startNextActivity() {
        // Finishing after the start removes the login screen so back navigation does not return to
        // it.
        EulaActivity.startActivity(this, openTo);
        finish();
    }

    /**
     * Same dialog as the resource-id overload below but with a literal message; both can be
     * dismissed by the user.
     */
    public void showErrorMessageDialog(String message) {
        super.showDialog(AlertDialogFragment.builder(this)
                .title(R.string.obu__common_error)
                .message(message)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build(), "ALERT_DIALOG");
    }

    public void showErrorMessageDialog(int messageId) {
        super.showDialog(AlertDialogFragment.builder(this)
                .title(R.string.obu__common_error)
                .message(messageId)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build(), "ALERT_DIALOG");
    }
}
