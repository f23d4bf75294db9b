/*
 * Connects the SSID page's script to HotspotSSIDSettingsActivityFragment. It parses the submitted
 * JSON and checks the SSID. It then shows one dialog whose title and message depend on that check.
 * Only OK on a valid SSID calls the fragment, which sends the hotspot as enabled with the parsed
 * broadcast flag.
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

public class HotspotSSIDSettingsJSInterface extends BaseJSInterface<HotspotSSIDSettingsActivityFragment> {

    /**
     * Holds the latest parsed parameters; each OK listener sends the values parsed by its own call.
     */
    private JsonObuHotspotConfigParam hotspotParam;

    /**
     * Required constructor
     */
    public HotspotSSIDSettingsJSInterface(HotspotSSIDSettingsActivityFragment fragment) {
        super(fragment);
    }

    @JavascriptInterface
    public void updateHotspotConfig(final String hotspotImplementationJson) {
        // A fresh Gson parse on each call means every dialog keeps its own parsed values in the
        // local param.
        Gson gson = new Gson();
        final JsonObuHotspotConfigParam param = gson.fromJson(hotspotImplementationJson, JsonObuHotspotConfigParam.class);
        hotspotParam = param;

        // Valid means non-empty and at most 32 characters. For example, a 32-character name
        // passes, while an empty name or a 33-character name fails. A null name counts as empty.
        final boolean validHotSpotParam = (!TextUtils.isEmpty(param.getSSIDName()) && param.getSSIDName().length() <= 32);

        // An invalid SSID still gets OK and Cancel buttons, but both only close the dialog.
        fragment.showDialog(
                AlertDialogFragment.builder(fragment.getActivity())
                        .title(validHotSpotParam ? R.string.app_name : R.string.obu__page_settings_wifi_hotspot_update_settings_update_error_invalid_ssid)
                        .message(validHotSpotParam ? R.string.obu__page_settings_wifi_hotspot_update_settings_confirm_message : R.string.obu__page_settings_wifi_hotspot_update_settings_error_provide_ssid)
                        .negative(R.string.obu__common_cancel, null)
                        .positive(R.string.obu__common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An invalid SSID only shows the error; nothing is sent
                                        if (validHotSpotParam) {
                                            fragment.setObuHotspotConfig(true, param.isBroadcastSSIDFlag(), param.getSSIDName());
                                        }
                                    }
                                })
                        .build(),
                "ALERT_DIALOG"
        );
    }
}
