/*
 * Connects the shut-off time page's JavaScript to HotspotShutOffTimeSettingsFragment:
 * updateHotspotConfig parses the posted JSON and asks the user to confirm before the fragment
 * checks and sends the new times.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonObuHotspotConfigParam;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

public class HotspotShutOffTimeSettingsJSInterface extends BaseJSInterface<HotspotShutOffTimeSettingsFragment> {

    public HotspotShutOffTimeSettingsJSInterface(HotspotShutOffTimeSettingsFragment fragment) {
        super(fragment);
    }


    /**
     * Expects JSON that JsonObuHotspotConfigParam can read. Cancel closes the dialog with no
     * change. OK passes the auto and force shut-off times to setObuHotspotConfig, which can still
     * refuse values that are not in the allowed lists.
     */
    @JavascriptInterface
    public void updateHotspotConfig(String jsonData) {
        Gson gson = new Gson();
        // Each OK listener sends the values parsed by its own call.
        final JsonObuHotspotConfigParam hotspotParam = gson.fromJson(jsonData, JsonObuHotspotConfigParam.class);

        fragment.showDialog(AlertDialogFragment.builder(fragment.getActivity().getApplicationContext())
                        .message(R.string.obu__page_settings_wifi_hotspot_update_settings_confirm_message)
                        .negative(R.string.obu__common_cancel, null)
                        .positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fragment.setObuHotspotConfig(hotspotParam.getAutoShutOffTime(), hotspotParam.getForceShutOffTime());
                            }
                        })
                        .build()
                , "ALERT_DIALOG");
    }
}
