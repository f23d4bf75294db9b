/*
 * Connects the password page's script to HotspotPasswordSettingsActivityFragment. It parses the
 * submitted JSON and asks the user to confirm. On OK, it either forwards the values to the
 * fragment or shows an invalid-passkey alert. The confirmation is built with cancellable(false),
 * so the user has to choose OK or Cancel.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonObuHotspotConfigParam;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

public class HotspotPasswordSettingsJSInterface extends BaseJSInterface<HotspotPasswordSettingsActivityFragment> {


    /**
     * Required constructor
     */
    public HotspotPasswordSettingsJSInterface(HotspotPasswordSettingsActivityFragment fragment) {
        super(fragment);
    }

    /**
     * Called by the page with a JSON object that Gson maps onto JsonObuHotspotConfigParam. The
     * parsed object is final so that the OK listener can still read it when the user taps later.
     */
    @JavascriptInterface
    public void updateHotspotConfig(final String hotspotImplementationJson) {
        Gson gson = new Gson();
        final JsonObuHotspotConfigParam hotspotParam = gson.fromJson(hotspotImplementationJson, JsonObuHotspotConfigParam.class);
        fragment.showDialog(
                AlertDialogFragment.builder(fragment.getActivity())
                        .message(R.string.obu__page_settings_wifi_hotspot_update_settings_confirm_message)
                        .cancellable(false, null)
                        .negative(R.string.obu__common_cancel, null)
                        .positive(R.string.obu__common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                               // The check trims the password, so a value made only of spaces
                               // counts as empty. The values sent are the untrimmed password and
                               // the confirmation, and the hotspot is always sent as enabled.
                               String newPassword = hotspotParam.getPassword().trim();
                               if (!TextUtils.isEmpty(newPassword)) {
                                        fragment.setObuHotspotConfig(true, hotspotParam.isBroadcastSSIDFlag(), hotspotParam.getSSIDName(), hotspotParam.getPassword(), hotspotParam.getConfirmPassword());
                                }
                                else{
                                            // An empty password opens a second alert instead of
                                            // sending anything; Cancel in the first dialog has no
                                            // handler.
                                            fragment.showDialog(
                                                    AlertDialogFragment.builder(fragment.getActivity())
                                                            .title(R.string.obu__page_settings_hotspot_updateFailed)
                                                            .message(R.string.obu__page_settings_wifi_hotspot_update_settings_invalid_passkey)
                                                            .positive(R.string.obu__common_ok, null)
                                                            .build(),
                                                    "ALERT_DIALOG");
                                        }
                                    }
                                })
                        .build(),
                "ALERT_DIALOG"
        );
    }
}
