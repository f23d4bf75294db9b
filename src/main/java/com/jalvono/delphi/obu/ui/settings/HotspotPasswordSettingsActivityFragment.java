/*
 * Shows a web-view form for the hotspot password and sends the entered settings to the device
 * named by the obuId argument. The page's script calls HotspotPasswordSettingsJSInterface, which
 * asks the user to confirm and then calls setObuHotspotConfig. That method stores the request id
 * and shows a blocking progress dialog. onRequestSuccessful and onRequestFailed act only on a
 * result whose id matches the stored one. The result listener is registered in onResume and
 * removed in onPause, and the id is kept across recreation in the saved-state bundle.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;

import java.util.HashMap;
import java.util.Map;

public class HotspotPasswordSettingsActivityFragment extends AbstractVelocityWebviewFragment<HotspotPasswordSettingsActivityFragment> {

    private String userId;
    private Map<String, Object> velocityObjectMap;
    private String selectedObuId;
    /**
     * Static, so one id is shared by every instance of this class in the process; it becomes -1 on
     * restore when the saved bundle lacks the key.
     */
    private static int requestId_updateHotspotPassword;

    @Inject
    private DelphiRequestHelper requestHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the id lets onResume and the result callbacks recognise a request that started
        // before the fragment was recreated.
        if (savedInstanceState != null) {
            requestId_updateHotspotPassword = savedInstanceState.getInt("REQUEST_ID_SAVE_PASSWORD", -1);
        }

        // The hosting activity must be HotspotPasswordSettingsActivity, or this cast throws.
        this.userId = ((HotspotPasswordSettingsActivity) getActivity()).getAuthenticatedUserId();
        if (this.userId == null) {
            throw new IllegalStateException("Please provide a valid userId");
        }

        // With no arguments at all, selectedObuId stays null; only a bundle that lacks obuId
        // throws.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedObuId = bundle.getString("obuId");
            if (selectedObuId == null) {
                throw new IllegalStateException("Please provide a valid obuId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REQUEST_ID_SAVE_PASSWORD", requestId_updateHotspotPassword);
    }

    /**
     * Results that arrive while paused are not delivered here; onResume checks the stored id again
     * instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    /**
     * Re-registers for results and shows the progress dialog again if the tracked request is still
     * running, for example after a rotation during a save.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        this.showProgressDialog(requestHelper.isRequestInProgress(requestId_updateHotspotPassword));
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    @Override
    protected String getTemplateFilename() {
        return "hotspot_password_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    /**
     * The map is filled before generateVelocityTemplate, so getVelocityObjectMap returns the mask
     * and error text at that point rather than null.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        velocityObjectMap = new HashMap<String, Object>();

        velocityObjectMap.put("textFieldMask", getString(R.string.obu__password_text_mask));
        velocityObjectMap.put("passwordInvalidCharsMsg", getString(R.string.obu__dialog_common_passwordInvalidCharsMsg));

        super.generateVelocityTemplate();
        super.reloadWebViewContent();
    }

    @Override
    public String getLogTag() {
        return HotspotPasswordSettingsActivityFragment.class.getSimpleName();
    }

    @Override
    public BaseJSInterface<HotspotPasswordSettingsActivityFragment> getJSInterface() {
        return new HotspotPasswordSettingsJSInterface(this);
    }

    /**
     * Starts the save with protocol 2 and two zero arguments, where the SSID screen sends protocol
     * 3 and no password. The returned id replaces any earlier one, so results for an older request
     * are ignored from then on.
     */
    public void setObuHotspotConfig(boolean enabled, Boolean alwaysOn, String ssid, String password, String hotspotConfirmPassword) {
        final int protocol = 2;
        requestId_updateHotspotPassword = requestHelper.setObuHotspotConfig(userId, selectedObuId, enabled, alwaysOn, ssid, password, hotspotConfirmPassword, 0, 0, protocol);
        this.showProgressDialog(true);
    }

    /**
     * Only the tracked request closes the dialog. When resultCode is not -1, the activity finishes
     * with RESULT_OK (-1) so its caller sees the change.
     */
    @Override
    public void onRequestSuccessful(final int requestId, int resultCode, Bundle payload) {
        if (requestId == requestId_updateHotspotPassword) {
            this.showProgressDialog(false);
            if (resultCode != -1) {
                getActivity().setResult(-1);
                getActivity().finish();
            }
        }
    }

    /**
     * A resultCode of -2 only dismisses the dialog; any other failure code also shows a toast.
     */
    @Override
    public void onRequestFailed(final int requestId, int resultCode, Bundle payload) {
        if (requestId == requestId_updateHotspotPassword) {
            this.showProgressDialog(false);
            if (resultCode != -2) {
                handleFailedRequest(payload);
            }
        }
    }

    /**
     * Falls back to the generic unknown-error string when the payload carries no status message.
     */
    private void handleFailedRequest(Bundle payload) {
        String msg = RequestHelperUtil.getStatusMsg(payload);
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.obu__dialog_common_unknownErrorOccurred);
        }
        showToast(msg, Toast.LENGTH_LONG);
    }

    private void showProgressDialog(boolean show) {
        this.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__page_settings_wifi_hotspot_save_config_pending_message);
    }
}
