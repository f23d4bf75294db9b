/*
 * Shows the forgot-password page from forgot_password.vtl and handles its JavaScript call to
 * request a temporary password. The page passes a JSON object with a "username". A blank name
 * shows a toast; otherwise a progress dialog appears and a forgot-password request starts, with
 * its id stored. On success a long toast confirms the send, with {url} replaced by the injected
 * support value, and the host activity finishes. On failure an alert dialog shows the server's
 * formatted error messages or a generic error. Dismissing that dialog or pressing OK both finish
 * the activity. The request listener is added on resume and removed on pause.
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
 * Forgot password fragment implementation
 */
public class ForgotPasswordFragment extends AbstractVelocityWebviewFragment<ForgotPasswordFragment> {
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
     * Id of the last forgot-password request; callbacks carrying any other id are ignored.
     */
    private int forgotPasswordRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeHtmlData();
    }

    /**
     * Only generates the template: getVelocityObjectMap supplies no values for this page.
     */
    protected void initializeHtmlData() {
        super.generateVelocityTemplate();
    }

    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Shows the progress dialog again if the stored request is still running when the fragment
        // resumes, and hides it otherwise.
        showProgressDialog(requestHelper.isRequestInProgress(this.forgotPasswordRequestId));
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle data) {
        if (requestId == this.forgotPasswordRequestId) {
            showProgressDialog(false);
            // Every "{url}" occurrence in the resource string is replaced with
            // contactSupportValue.
            showToast(getString(R.string.obu__dialog_login_forgotPassword_temporaryPasswordSent).replace("{url}", contactSupportValue), Toast.LENGTH_LONG);

            finish();
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle data) {

        if (requestId == this.forgotPasswordRequestId) {
            showProgressDialog(false);

            // errorMessage stays empty in three cases: data is null, no ServerError can be read,
            // or the formatted messages are empty. All three fall back to the generic
            // unknown-error text.
            String errorMessage = "";

            if (data != null) {
                ServerError serverError = RequestHelperUtil.getServerError(data);

                if (serverError != null) {
                    errorMessage = serverError.getErrorMessagesFormatted();
                }
            }

            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getString(R.string.obu__dialog_common_unknownErrorOccurred);
            }

            // Both the cancel path and the OK button finish the activity, so a failure always
            // leaves this screen once the dialog is dismissed.
            super.showDialog(AlertDialogFragment.builder(getContext()).title(R.string.obu__common_error).message(errorMessage).cancellable(true, new DialogInterface.OnCancelListener() {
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
    }

    @Override
    public String getLogTag() {
        return ForgotPasswordFragment.class.getSimpleName();
    }

    @Override
    protected String getTemplateFilename() {
        return "forgot_password.vtl";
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
    protected BaseJSInterface<ForgotPasswordFragment> getJSInterface() {
        return new ForgotPasswordJSInterface(this);
    }

    private class ForgotPasswordJSInterface extends BaseJSInterface<ForgotPasswordFragment> {

        public ForgotPasswordJSInterface(ForgotPasswordFragment parent) {
            super(parent);
        }


        /**
         * Expects a JSON object with a "username" string. If the JSON is malformed or the key is
         * missing, a JSONException is thrown, logged and swallowed, and the user gets no feedback.
         * For example, {"username":""} shows error e00014, while {"username":"abc"} starts the
         * request.
         */
        @JavascriptInterface
        public void forgotPassword(String jsonValues) {
            try {
                JSONObject jsonObject = new JSONObject(jsonValues);
                final String username = jsonObject.getString("username");

                if (TextUtils.isEmpty(username)) {
                    ForgotPasswordFragment.this.showToast(R.string.obu__error_e00014, Toast.LENGTH_SHORT);
                } else {
                    ForgotPasswordFragment.this.showProgressDialog(true);
                    // Storing the returned id is what lets onRequestSuccessful and onRequestFailed
                    // recognise this request.
                    forgotPasswordRequestId = requestHelper.forgotPassword(username);
                }
            } catch (JSONException e) {
                Ln.e("failed to extract value from json");
                Ln.d(e);
            }
        }

        /**
         * Support page handling is delegated entirely to the contact support dispatcher.
         */
        @JavascriptInterface
        public void loadSupportPage() {
            contactSupportDispatcher.dispatch();
        }
    }


    /**
     * Finishes current activity.
     */
    private void finish() {
        getActivity().finish();
    }

    /**
     * @param show - true to show progress dialog, false to hide dialog
     */
    private void showProgressDialog(boolean show) {
        // Non-cancellable, with the forgot-password post-action text as its message.
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_login_forgotPassword_postAction);
    }

}
