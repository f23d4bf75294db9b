/*
 * Shows the forgot-username page from forgot_username.vtl and handles its JavaScript call to email
 * the username. The page passes a JSON object with "emailAddress". A blank address shows a toast;
 * otherwise a progress dialog appears and a forgot-username request starts, with its id stored. On
 * success a long toast confirms the email, with {url} replaced by the injected support value, and
 * the activity finishes. On failure a readable server message is shown as a short toast and the
 * screen stays open. Any other failure opens an unknown-error alert that finishes the activity on
 * dismissal. The request listener is added on resume and removed on pause.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiActivityHelper;
import com.jalvono.delphi.obu.ui.login.contactsupport.ContactSupportDispatcher;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

/**
 * Fragment that allows User to enter their email address and then submit a request to send their username there.
 */
public class ForgotUsernameFragment extends AbstractVelocityWebviewFragment<ForgotUsernameFragment> {

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private DelphiActivityHelper activityHelper;

    @Inject
    private ContactSupportDispatcher contactSupportDispatcher;

    @Inject
    private AppConfigurationManager appConfigurationManager;

    /**
     * Substituted for the {url} token in the success toast text.
     */
    @Inject
    @Named("support.value")
    private String contactSupportValue;

    /**
     * Id of the last forgot-username request; callbacks carrying other ids are ignored.
     */
    private int forgotUsernameRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Generates the template straight away; getVelocityObjectMap supplies no values for this
        // page.
        super.generateVelocityTemplate();
    }

    @Override
    public String getLogTag() {
        return ForgotUsernameFragment.class.getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Shows the progress dialog again if the stored request is still running, and hides it
        // otherwise.
        showProgressDialog(requestHelper.isRequestInProgress(this.forgotUsernameRequestId));
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle data) {
        if (requestId == this.forgotUsernameRequestId) {
            showProgressDialog(false);
            // Every "{url}" occurrence in the resource string is replaced with contactSupportValue
            // before the toast is shown.
            showToast(getString(R.string.obu__dialog_login_forgotUsername_usernameEmailSent)
                    .replace("{url}", contactSupportValue), Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle data) {
        // Results for other request ids are ignored.
        if (requestId == this.forgotUsernameRequestId) {

            showProgressDialog(false);

            // Three cases lead to the same unknown-error alert: null data, no readable
            // ServerError, or empty formatted messages.
            if (data == null) {
                showUnknownErrorOccurred();
            } else {
                ServerError serverError = RequestHelperUtil.getServerError(data);

                if (serverError == null) {
                    showUnknownErrorOccurred();
                } else {
                    String errorMessage = serverError.getErrorMessagesFormatted();

                    if (TextUtils.isEmpty(errorMessage)) {
                        showUnknownErrorOccurred();
                    } else {
                        // Only a toast here; the activity stays open so the user can correct the
                        // address and submit again.
                        showToast(errorMessage, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    @Override
    protected String getTemplateFilename() {
        return "forgot_username.vtl";
    }

    @Override

    protected String getStylesheetFilename() {
        return "login_page.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        // Populate with data to be referenced in the velocity template.
        // nothing to populate at the moment. add name value pairs as needed for the template file
        return null;
    }

    @Override
    public BaseJSInterface<ForgotUsernameFragment> getJSInterface() {
        return new ForgotUsernameJSInterface(this);
    }

    private class ForgotUsernameJSInterface extends BaseJSInterface<ForgotUsernameFragment> {

        public ForgotUsernameJSInterface(ForgotUsernameFragment parent) {
            super(parent);
        }

        @JavascriptInterface
        public void forgotUsername(String jsonValues) {
            try {
                JSONObject jsonObject = new JSONObject(jsonValues);
                final String emailAddress = jsonObject.getString("emailAddress");

                if (TextUtils.isEmpty(emailAddress)) {
                    ForgotUsernameFragment.this.showToast(R.string.obu__error_e00200, Toast.LENGTH_SHORT);
                } else {
                    ForgotUsernameFragment.this.showProgressDialog(true);
                    // The stored id is what the result callbacks compare against.
                    forgotUsernameRequestId = requestHelper.forgotUsername(emailAddress);
                }
            } catch (JSONException e) {
                Ln.e("failed to extract value from json");
                Ln.d(e);
            }
        }

        /**
         * Support page handling is delegated to the contact support dispatcher.
         */
        @JavascriptInterface
        public void loadSupportPage() {
            contactSupportDispatcher.dispatch();
        }
    }

    /**
     * Shows an Alert Dialog with unknown error occurred message
     */
    private void showUnknownErrorOccurred() {
        // Both cancelling and pressing OK finish the host activity, so this alert always ends the
        // screen.
        super.showDialog(AlertDialogFragment.builder(getContext()).title(R.string.obu__common_error).message(R.string.obu__dialog_common_unknownErrorOccurred).cancellable(true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }).positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).build(), "ALERT_DIALOG");
    }

    /**
     * Shows progress dialog for login page
     *
     * @param show - true to show progress dialog, false to hide dialog
     */
    private void showProgressDialog(boolean show) {
        // Non-cancellable, with the forgot-username post-action text as its message.
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_login_forgotUsername_postAction);
    }

    /**
     * Finishes current activity.
     */
    private void finish() {
        getActivity().finish();
    }
}
