/*
 * Renders the license agreement as a Velocity-templated web page and handles the page's JavaScript
 * callbacks. onCreate fills the template map with the terms-of-service label and a privacy-policy
 * flag, then generates the template. Accepting records eulaAgreed on the session user's profile
 * and moves on to FirstTimeCredentialUpdaterActivity with the host activity's openTo. Declining
 * logs out. Link taps open an externally configured URI with ACTION_VIEW.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationLabelProvider;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonIdStringParam;

import java.util.HashMap;
import java.util.Map;

/**
 * The End User License Agreement fragment. Displays webpage with End User Licensing Agreement terms.
 */
public class EulaFragment extends AbstractVelocityWebviewFragment<EulaFragment> {
    /**
     * Rebuilt in initializeHtmlData just before generateVelocityTemplate runs, and stays null
     * until onCreate.
     */
    private Map<String, Object> velocityObjectMap;
    @Inject
    private DelphiRequestHelper requestHelper;
    @Inject
    ExternalConfigurationManager externalConfigurationManager;
    @Inject
    UserConfigurationLabelProvider userConfigurationLabelProvider;
    @Inject
    SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeHtmlData();
    }


    public void initializeHtmlData() {
        velocityObjectMap = new HashMap<>();
        velocityObjectMap.put("termsOfServiceLabel", getTermsOfServiceLabel());
        // The privacy link flag is true only when the configured PrivacyStatement URI has a
        // non-empty string form.
        velocityObjectMap.put("showPrivacyPolicy",
                              !TextUtils.isEmpty(externalConfigurationManager.getExternalUri(ExternalConfigurationKey.PrivacyStatement).toString()));
        super.generateVelocityTemplate();
    }

    private String getTermsOfServiceLabel() {
        return userConfigurationLabelProvider.getTermsOfServiceLabel();
    }

    @Override
    public String getLogTag() {
        return EulaFragment.class.getSimpleName();
    }

    @Override
    protected String getTemplateFilename() {
        return "eula_page.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "eula_page.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    @Override
    public BaseJSInterface<EulaFragment> getJSInterface() {
        return new EulaJSInterface(this);
    }

    private class EulaJSInterface extends BaseJSInterface<EulaFragment> {
        public EulaJSInterface(EulaFragment eulaFragment) {
            super(eulaFragment);
        }

        /**
         * Called from the page's script, and its json argument is not read. The profile update is
         * requested first. The host is then cast to EulaActivity to reuse the openTo it read from
         * its own intent, and that activity is finished so Back does not return to the agreement.
         */
        @JavascriptInterface
        public void accept(String json) {
            UserProfileInfo userProfileInfo = new UserProfileInfo();
            userProfileInfo.eulaAgreed = true;
            // String.valueOf on a null Long produces the text "null", which is what would be sent
            // as the user id.
            Long userId = sessionManager.getSessionUserId();
            requestHelper.setUserProfileInfo(String.valueOf(userId), userProfileInfo);
            String openTo = ((EulaActivity) EulaFragment.this.getActivity()).openTo;
            FirstTimeCredentialUpdaterActivity.startActivity(EulaFragment.this.getActivity(), openTo);
            EulaFragment.this.getActivity().finish();
        }

        @JavascriptInterface
        public void notAccept(String json) {
            // go back in logged out state
            requestHelper.logout();
        }

        /**
         * Expects JSON whose id is "termsOfServiceUrl" or "privacyPolicyUrl". The id chooses the
         * external configuration key, and the resulting URI is opened as text/html.
         */
        @JavascriptInterface
        public void loadExternalUrl(String json) {
            Gson gson = new Gson();
            JsonIdStringParam jsId = gson.fromJson(json, JsonIdStringParam.class);
            Uri externalUri = externalConfigurationManager.getExternalUri(getExternalConfigKey(jsId.getId()));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(externalUri, "text/html");
            EulaFragment.this.startActivity(intent);
        }

        /**
         * Any other id returns null, and that null is passed to getExternalUri as is.
         */
        private ExternalConfigurationKey getExternalConfigKey(String id) {
            if ("termsOfServiceUrl".equals(id)) {
                return ExternalConfigurationKey.TermsOfUse;
            }
            else if ("privacyPolicyUrl".equals(id)) {
                return ExternalConfigurationKey.PrivacyStatement;
            }
            return null;
        }
    }
}
