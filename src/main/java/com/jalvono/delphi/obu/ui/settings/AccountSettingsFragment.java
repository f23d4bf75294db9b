/*
 * Shows the account settings page from a Velocity template and sends the page's loadPage calls to
 * the user profile or device management screens. onCreate generates the template right after the
 * base setup, and the template is given no object map.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsParam;

import java.util.Map;

public class AccountSettingsFragment extends AbstractVelocityWebviewFragment<AccountSettingsFragment> {

    @Override
    public String getLogTag(){
        return AccountSettingsFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base fragment has finished its own setup before the
        // template is built.
        super.generateVelocityTemplate();
    }

    @Override
    public BaseJSInterface<AccountSettingsFragment> getJSInterface() {
        return new AccountSettingsJSInterface(this);
    }

    @Override
    protected String getTemplateFilename() {
        return "account_settings_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        // A null map means the template gets no values from this fragment.
        return null;
    }

    private class AccountSettingsJSInterface extends BaseJSInterface<AccountSettingsFragment>{

        public AccountSettingsJSInterface(AccountSettingsFragment fragment) {
            super(fragment);
        }

        @JavascriptInterface
        public void loadPage(String jsonData){
            Gson gson = new Gson();
            JsonSettingsParam data = gson.fromJson(jsonData, JsonSettingsParam.class);
            String setting = data.setting;

            if (setting.equalsIgnoreCase("userSettings")) {
                UserProfileSettingsActivity.startActivity(fragment.getActivity());
            } else if (setting.equalsIgnoreCase("vddSettings")) {
                ObuManagementActivity.startActivity(fragment.getActivity());
            }

        }
    }
}
