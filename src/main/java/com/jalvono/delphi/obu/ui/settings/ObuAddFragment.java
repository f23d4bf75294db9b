/*
 * Renders the add-module page from the vdd_add_template.vtl Velocity template and turns a
 * submission from that page into an add request for an Obu. The page's JavaScript calls
 * ObuAddJSInterface.addNewVdd, which passes the parsed Obu to addNewVdd here; that call stores the
 * request id and shows a blocking progress dialog. The request helper reports back through
 * onRequestSuccessful or onRequestFailed, which act only on the stored id: success closes the
 * activity, and failure shows a dialog. The result listener is attached only between onResume and
 * onPause, and the id survives recreation through the saved-state bundle.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuAddProcessor;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;

import java.util.HashMap;
import java.util.Map;

public class ObuAddFragment extends AbstractVelocityWebviewFragment<ObuAddFragment> {

    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    private UserConfigurationManager userConfigurationManager;

    private String userId;
    /**
     * Id returned by requestHelper.addVdd; the callbacks compare against it so that results of
     * other requests are ignored. It is 0 until a request is made, or -1 when restored from a
     * bundle that lacks the key.
     */
    private int requestId_addVdd;
    /**
     * Values read by the template; filled once in onCreate, before the page is generated.
     */
    private Map<String, Object> velocityObjectMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the id lets onResume and the callbacks still recognise a request that was
            // started before the fragment was recreated.
            requestId_addVdd = savedInstanceState.getInt("REQUEST_ID_ADD_VDD", -1);
        }
        // The cast requires the host to be a DelphiMenuActivity; any other host throws
        // ClassCastException.
        userId = ((DelphiMenuActivity)getActivity()).getAuthenticatedUserId();
        if (userId == null) {
            throw new IllegalStateException("Please provide a valid userId");
        }
        // Runs after the userId check, so the page is never built for a missing user.
        initializeHtmlData();
    }

    private void initializeHtmlData() {
        velocityObjectMap = new HashMap<String, Object>();
        final String obuIdentifier = userConfigurationManager.getObuIdentifier();
        velocityObjectMap.put("commonEsn", obuIdentifier);
        // The label's {obuIdentifier} placeholder takes the configured identifier; for example,
        // "Enter {obuIdentifier}" with identifier X becomes "Enter X". A null identifier makes
        // String.replace throw.
        String enterEsnLabel = getString(R.string.obu__page_settings_accountSettings_vehicleDiagnosticManagement_addModule_enterEsnLabel).replace("{obuIdentifier}", obuIdentifier);
        velocityObjectMap.put("enterEsnLabel", enterEsnLabel);
        // Generated only after both keys are in the map, because the template reads them.
        generateVelocityTemplate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same key.
        outState.putInt("REQUEST_ID_ADD_VDD", requestId_addVdd);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Detaching here and reattaching in onResume means callbacks arrive only while the
        // fragment is resumed.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // The request may have finished while the listener was detached, so the dialog's state is
        // taken from the helper: it is shown if the request is still running and hidden otherwise.
        final boolean inProgress = requestHelper.isRequestInProgress(requestId_addVdd);
        showProgressDialog(inProgress);
    }

    /**
     * Returns the tag used for logging purposes.
     *
     * @return the tag used for logging purposes
     */
    @Override
    public String getLogTag() {
        return ObuAddFragment.class.getSimpleName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTemplateFilename() {
        return "vdd_add_template.vtl";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    /**
     * Every subclass must return its associated javascript interface.
     */
    @Override
    public BaseJSInterface<ObuAddFragment> getJSInterface() {
        return new ObuAddJSInterface(this);
    }

    @Override
    public void onRequestSuccessful(int requestId, int taskId, Bundle b) {
        if (requestId == requestId_addVdd) {
            showProgressDialog(false);
            // getActivity() is null once the fragment is detached, so finishing is skipped then.
            if (this.getActivity() != null) {
                this.getActivity().finish();
            }
        }
    }

    @Override
    public void onRequestFailed(int requestId, int taskId, Bundle bundle) {
        if (requestId == requestId_addVdd) {
            showProgressDialog(false);
            final String statusMsg = RequestHelperUtil.getStatusMsg(bundle);
            // A non-empty status message from the server is shown as it is; otherwise a generic
            // message is built from the tenant service title and the module-added action text.
            if (!TextUtils.isEmpty(statusMsg)) {
                showOkMessageDialog(getString(R.string.obu__common_addModule), RequestHelperUtil.getStatusMsg(bundle));
                ServerError serverError = RequestHelperUtil.getServerError(bundle);
                if (serverError != null) {
                    // The page is told through a JSON object with vddAlreadyProvisioned set to
                    // true. This happens only when there is a status message and the server error
                    // carries that code.
                    if (serverError.contains(ObuAddProcessor.VDD_ALREADY_PROVISIONED_ERROR_CODE)) {
                        pushDataToWebView("{ \"vddAlreadyProvisioned\": true }");
                    }
                }
            }
            else {
                String message = AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__error_mobileServiceErrorDescriptionWithFormat);
                message += " " + getString(R.string.obu__dialog_settings_accountSettings_vehicleDiagnosticManagement_addModule_moduleAddedAction);
                showOkMessageDialog(getString(R.string.obu__common_addModule), message);
            }
        }
    }

    /**
     * One-button dialog that can also be dismissed by cancelling; it is shown under the tag
     * "ALERT_DIALOG".
     */
    private void showOkMessageDialog(String title, String message) {
        super.showDialog(
                AlertDialogFragment.builder(getContext())
                        .title(title)
                        .message(message)
                        .positive(R.string.obu__common_ok, null)
                        .cancellable(true, null)
                        .build(), "ALERT_DIALOG");
    }

    /**
     * Show progress dialog.
     *
     * @param show whether to show the progress dialog or not
     */
    private void showProgressDialog(boolean show) {
        // Non-cancellable, so it stays up until a callback or onResume hides it.
        super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__dialog_setting_accountSettings_vehicleDiagnosticManagement_addingModule);
    }

    public void addNewVdd(Obu obu) {
        // The id is stored before the dialog is shown, so a result arriving immediately afterwards
        // still matches.
        requestId_addVdd = requestHelper.addVdd(userId, obu);
        showProgressDialog(true);
    }
}
