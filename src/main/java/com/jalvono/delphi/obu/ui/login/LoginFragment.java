/*
 * Shows the login page as a Velocity template in a webview and connects the page's JavaScript to
 * native actions. onCreate fills a map of template values, including an optional list of
 * environment URL overrides taken from BuildConfig and the one matching the stored cloud base URL,
 * then asks for the template to be generated. The page calls back through LoginJSInterface to log
 * in via the hosting LoginActivity, open the forgot-password or forgot-username screens, open
 * configured links in a browser, or store a new cloud base URL. EnvUrlCode pairs each override URL
 * with its label for the template.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.BuildConfig;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonCredentialParam;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

/**
 * This fragment is used by the LoginActivity. It uses an embedded webview and JavaScript
 * to display the login screen and handle various user actions.
 */
public class LoginFragment extends AbstractVelocityWebviewFragment<LoginFragment> {
    @Inject
    @Named("activateDevice.url")
    private String activateDeviceResourcePath;
    @Inject
    @Named("moreInformation.url")
    private String moreInformationResourcePath;
    @Inject private AppConfigurationManager appConfigurationManager;
    @Inject private CloudUrlManager cloudUrlManager;

    /**
     * Template values for login_page.vtl, built in onCreate and returned as is by
     * getVelocityObjectMap, so it is null until onCreate has run.
     */
    private Map<String, Object> velocityObjectMap;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebViewTransparentBackground(false);


        // Overrides are offered only when BuildConfig defines both the label and URL arrays; the
        // template gets this flag in every case.
        boolean isEnvUrlOverridePermitted = BuildConfig.ENV_OVERRIDE_LABEL_ARRAY != null && BuildConfig.ENV_OVERRIDE_URL_ARRAY != null;
        velocityObjectMap = new HashMap<String, Object>();
        velocityObjectMap.put("isEnvUrlOverridePermitted", isEnvUrlOverridePermitted );

        if (isEnvUrlOverridePermitted) {
            List<EnvUrlCode> envUrlCodes = getEnvUrlOverrideList();

            velocityObjectMap.put("envOverrideUrls", envUrlCodes);
            String currentUrl = cloudUrlManager.retrieveCloudBaseUrl();
            // Marks the override whose URL equals the stored base URL; if several match the last
            // one wins, and if none match no overrideSelected key is set.
            for (EnvUrlCode urlCode : envUrlCodes) {
                if (TextUtils.equals(urlCode.getCode(), currentUrl) ) {
                    velocityObjectMap.put("overrideSelected", urlCode.getCode());
                }
            }
        }

        // Runs only after the map is complete, since getVelocityObjectMap hands out this same map.
        generateVelocityTemplate();
    }

    @Override
    public String getLogTag() {
        return LoginFragment.class.getSimpleName();
    }

    @Override
    protected String getTemplateFilename() {
        return "login_page.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "login_page.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    /**
     * JavaScript interface for the login page.
     */
    private class LoginJSInterface extends BaseJSInterface<LoginFragment> {
        /**
         * Create an instance of this class for use with the specified fragment.
         *
         * @param fragment {@link LoginFragment} instance which will be hosting the JavaScript.
         */
        public LoginJSInterface(LoginFragment fragment) {
            super(fragment);
        }

        @JavascriptInterface
        public void login(String jsonData) {
            Ln.d("login()");

            // The page sends the credentials as JSON, which Gson maps onto JsonCredentialParam's
            // username and password; the cast requires the fragment to be hosted by LoginActivity.
            JsonCredentialParam credentialParam = new Gson().fromJson(jsonData, JsonCredentialParam.class);
            LoginActivity activity = (LoginActivity)getActivity();
            activity.login(credentialParam.username, credentialParam.password);
        }

        @JavascriptInterface
        public void forgotPassword() {
            startActivity(ForgotPasswordActivity.class);
        }

        @JavascriptInterface
        public void forgotUsername() {
            startActivity(ForgotUsernameActivity.class);
        }

        @JavascriptInterface
        public void activateDevice() {
            // An empty configured path means the call does nothing.
            if (activateDeviceResourcePath.length() > 0) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activateDeviceResourcePath)));
            }
        }

        @JavascriptInterface
        public void moreInformation() {
            if (moreInformationResourcePath.length() > 0) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreInformationResourcePath)));
            }
        }

        @JavascriptInterface
        public void setOverrideUrl(String overrideUrl) {
            // The value can arrive wrapped in double quotes, for example "abc" with its quotes
            // becomes abc.
            String url = stripLeadingAndTrailingQuotes(overrideUrl);

            cloudUrlManager.storeCloudBaseUrl(url);
            Toast.makeText(getActivity(), "Env URL changed to\n" + url, Toast.LENGTH_LONG).show();
        }

        private String stripLeadingAndTrailingQuotes(String overrideUrl) {
            // Removes at most one quote at the start and one at the end; quotes inside the string
            // stay.
            return overrideUrl.replaceAll("^\"|\"$", "");
        }

        private void startActivity(Class<?> clazz) {
            fragment.startActivity(new Intent(getContext(), clazz));
            // The forgot links on the page are hidden once the other screen has been started.
            hideForgotUsernamePassword();
        }

        private void hideForgotUsernamePassword() {
            // JavaScript interface methods run off the main thread, so the webview call is moved
            // to the UI thread; the Handler made there posts to the main looper after 1000 ms.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The webview may be gone by the time the delay ends.
                            if (webview != null) {
                                webview.loadUrl("javascript:hideForgotUsernamePassword()");
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    public BaseJSInterface<LoginFragment> getJSInterface() {
        return new LoginJSInterface(this);
    }

    /**
     * Builds one EnvUrlCode per BuildConfig entry, pairing the URL and label at the same index, so
     * the URL array must be at least as long as the label array.
     */
    public List<EnvUrlCode> getEnvUrlOverrideList() {
        List<EnvUrlCode> envUrlCodes = new ArrayList<EnvUrlCode>();
        for (int i=0; i<BuildConfig.ENV_OVERRIDE_LABEL_ARRAY.length; i++) {
            // An entry is kept when its label starts with neither AAUK nor ANWB, or when one of
            // the fixed string comparisons beside those prefixes holds.
            if (!BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("AAUK") && !BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("ANWB") ||
                    (BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("AAUK") && "wl".equals("aauk")) ||
                    (BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("ANWB") && "wl".equals("anwb"))) {
                EnvUrlCode envUrlCode = new EnvUrlCode(BuildConfig.ENV_OVERRIDE_URL_ARRAY[i], BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i]);
                envUrlCodes.add(envUrlCode);
            }
        }

        return envUrlCodes;
    }


    /**
     * Exposed to the Velocity template, which reads the URL through getCode and the label through
     * getDescription.
     */
    @VelocityInstanceMethodAccessible
    public class EnvUrlCode {

        private String code, description;

        public EnvUrlCode(String code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

    }

}
