/*
 * Renders the about page from a Velocity template in a web view and answers the page's button
 * calls through a JavaScript bridge. onCreate reads configuration into a map of flags and strings
 * the template uses, then generates the template. The base class gets the template name,
 * stylesheet, map and bridge through the overridden getters. The bridge can open a configured page
 * in another app, show the Google Play services open-source license text in a dialog, or load the
 * terms of use or privacy policy into a web view inside a dialog.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationLabelProvider;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.ui.DelphiActivityHelper;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsParam;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class AboutFragment extends AbstractVelocityWebviewFragment<AboutFragment>{

    //----------------------
    // BRAND
    //----------------------
    String brand;

    //------------------------
    // INJECTABLES
    //------------------------
    @Inject
    ExternalConfigurationManager externalConfigurationManager;
    /**
     * Values for the terms-of-service label the template shows.
     */
    @Inject
    UserConfigurationLabelProvider userConfigurationLabelProvider;

    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;

    @Inject
    private UserConfigurationManager userConfigurationManager;

    @Inject
    DelphiActivityHelper delphiActivityHelper;

    //------------------------
    // LOCAL VARS
    //------------------------
    private String termsOfUseUrl;
    private String privacyPolicyUrl;

    /**
     * Shared by both dialog web views. A link followed inside the terms or privacy page loads in
     * that same web view, and returning true stops the system from handing it to another app.
     */
    private WebViewClient shouldOverrideUrlLoadingWebViewClient;
    /**
     * Keys the template reads. The map is filled once in onCreate and returned unchanged by
     * getVelocityObjectMap, so it is null before onCreate.
     */
    private Map<String, Object> velocityObjectMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        brand = userConfigurationManager.getBrandName();

        shouldOverrideUrlLoadingWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };


        // These are the addresses that the terms and privacy dialog web views load later.
        termsOfUseUrl = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.TermsOfUse);
        privacyPolicyUrl = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.PrivacyStatement);

        // Every key is put before generateVelocityTemplate runs at the end of onCreate.
        velocityObjectMap = new HashMap<>();
        velocityObjectMap.put("isAccessObuLocatorPermitted", delphiConfigurationManager.isAccessOBDLocatorSupported());
        velocityObjectMap.put("isUsingGoogleMaps", isUsingGoogleMaps());
        velocityObjectMap.put("termsOfServiceLabel", userConfigurationLabelProvider.getTermsOfServiceLabel());
        // Each button flag is true when the configured URI's string form is not empty.
        // getExternalUri must not return null for these keys, because toString is called on the
        // result.
        velocityObjectMap.put("showPrivacyPolicyButton", !TextUtils.isEmpty(externalConfigurationManager.getExternalUri(ExternalConfigurationKey.PrivacyStatement).toString()));
        velocityObjectMap.put("showSupportButton", !TextUtils.isEmpty(externalConfigurationManager.getExternalUri(ExternalConfigurationKey.SupportURL).toString()));

        //supporting both copyrightNotice display methods
        velocityObjectMap.put("showCopyrightNotice", (!TextUtils.isEmpty(userConfigurationManager.getCopyrightNotice()) ||
                (delphiConfigurationManager.isBrandFeatureSupported() && !TextUtils.isEmpty(ResourceUtil.getLocalizedStringFromStringToken(getContext(),externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.CopyrightNotice))))));

        if(delphiConfigurationManager.isBrandFeatureSupported() && !TextUtils.isEmpty(ResourceUtil.getLocalizedStringFromStringToken(getContext(),externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.CopyrightNotice)))){
            velocityObjectMap.put("copyrightNotice", ResourceUtil.getLocalizedStringFromStringToken(getContext(),externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.CopyrightNotice)));
        }
        else{
            velocityObjectMap.put("copyrightNotice", userConfigurationManager.getCopyrightNotice());
        }

        velocityObjectMap.put("showHelpDocumentationLink", !TextUtils.isEmpty(externalConfigurationManager.getExternalUri(ExternalConfigurationKey.HelpDocumentationLink).toString()));

        velocityObjectMap.put("isBrandedEulaSupported", delphiConfigurationManager.isUseBrandedEulaSupported());

        //Generate Velocity Template
        generateVelocityTemplate();

    }

    private boolean isUsingGoogleMaps() {
        // This is a literal, case-sensitive match, and a null provider name gives false.
        if ("Google".equals(userConfigurationManager.getMapProvider())) {
            return true;
        }
        return false;
    }

    //----------------------
    // SHOW TERMS OF USE
    //----------------------
    private void showGoogleTermsOfUse() {
        // The license text comes from Google Play services and is shown in a cancellable dialog
        // with one OK button.
        final String legalSchmegal = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity());
        DialogFragment dialog = AlertDialogFragment.builder(getActivity())
                .title(R.string.obu__page_settings_about_legalNotice)
                .message(legalSchmegal)
                .positive(R.string.obu__common_ok, null)
                .cancellable(true, null)
                .build();

        showDialog(dialog, "TermsOfUse");
    }

    private void showTermsOfUse() {
        // The style id is read on the calling thread, and only the dialog work is posted to the UI
        // thread. Bridge calls come in on the web view's JavaScript thread, not the main thread.
        final int brandStyleId = delphiActivityHelper.getAlertDialogStyleId();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Setup and navigate the webview
                WebView wv = new WebView(getActivity());
                wv.setWebViewClient(shouldOverrideUrlLoadingWebViewClient);
                // Loads the configured terms address. Links inside it stay in this web view
                // through the shared client.
                wv.loadUrl(termsOfUseUrl);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), brandStyleId);
                // The title is empty and the close listener does nothing, so pressing the button
                // only dismisses the dialog.
                builder.setTitle("")
                        .setView(wv)
                        .setNeutralButton(R.string.obu__common_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                builder.show();
                // This must come after show(). A new WebView has no layout params until the dialog
                // places it, so getLayoutParams would return null before then.
                setViewToWrapContent(wv);

            }
        });
    }

    private void setViewToWrapContent(WebView wv){
        // Only the height is changed to wrap content, and the width the dialog gave the view is
        // kept.
        ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wv.setLayoutParams(layoutParams);
    }

    //----------------------
    // SHOW PRIVACY POLICY
    //----------------------
    private void showPrivacyPolicy() {
        // Same flow as showTermsOfUse, but it loads the privacy policy address.
        final int brandStyleId = delphiActivityHelper.getAlertDialogStyleId();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Setup and navigate the webview
                WebView wv = new WebView(getActivity());
                wv.setWebViewClient(shouldOverrideUrlLoadingWebViewClient);
                wv.loadUrl(privacyPolicyUrl);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), brandStyleId);
                builder.setTitle("")
                        .setView(wv)
                        .setNeutralButton(R.string.obu__common_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                builder.show();
                setViewToWrapContent(wv);

            }
        });
    }

    @Override
    public String getLogTag() {
        return AboutFragment.class.getSimpleName();
    }

    @Override
    protected String getTemplateFilename() {
        return "settings_about_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    private class AboutJSInterface extends BaseJSInterface<AboutFragment> {

        public AboutJSInterface(AboutFragment fragment) {
            super(fragment);
        }

        @JavascriptInterface
        public void loadPage(String jsonData){
            Gson gson = new Gson();
            JsonSettingsParam data = gson.fromJson(jsonData, JsonSettingsParam.class);
            String setting = data.setting;

            final Uri uri = externalConfigurationManager.getExternalUri(ExternalConfigurationKey.valueOf(setting));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "text/html");
            // This calls the enclosing fragment's startActivity, which requires the fragment to be
            // attached to an activity.
            startActivity(intent);
        }

        @JavascriptInterface
        public void showGoogleTerms(String emptyData){
            fragment.showGoogleTermsOfUse();
        }

        @JavascriptInterface
        public void showTermsOfUse(String emptyData){
            fragment.showTermsOfUse();
        }

        @JavascriptInterface
        public void showPrivacyPolicy(String emptyData){
            fragment.showPrivacyPolicy();
        }
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    @Override
    public BaseJSInterface<AboutFragment> getJSInterface(){
        // A new bridge object is made on each call, always bound to this fragment.
        return new AboutJSInterface(this);
    }
}
