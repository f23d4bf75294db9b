/*
 * Fetches an OBU's hotspot configuration for a user and stores it locally, together with a live
 * check of the advanced settings path. It also reports whether any setting change is still
 * pending. The pending state is read from the three optional parts of the latest pending change
 * and, when found, goes into the payload under PENDING_CHANGES_STATUS.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotConfigDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.util.UrlTestUtil;

/**
 * Obu Hotspot configuration GET request processor.
 */
public class ObuHotspotConfigGetProcessor implements Processor {
    private ObuHotspotConfigDBWriter obuHotspotConfigGetDBWriter;
    private ObuHotspotConfigGetRestMethodFactory obuHotspotConfigGetRestMethodFactory;
    /**
     * Injected by name, and used only as the URL that UrlTestUtil checks on each successful fetch.
     */
    private String advancedSettingsResourcePath;

    @Inject
    public ObuHotspotConfigGetProcessor(ObuHotspotConfigDBWriter obuHotspotConfigDBWriter,
                                        @Named("advancedHotspotSettingsResourcePath") String advancedSettingsResourcePath,
                                        ObuHotspotConfigGetRestMethodFactory obuHotspotConfigGetRestMethodFactory) {
        this.obuHotspotConfigGetDBWriter = obuHotspotConfigDBWriter;
        this.obuHotspotConfigGetRestMethodFactory = obuHotspotConfigGetRestMethodFactory;
        this.advancedSettingsResourcePath = advancedSettingsResourcePath;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        RestMethod<ObuHotspotConfig> obuHotspotConfigGetRestMethod = obuHotspotConfigGetRestMethodFactory.create(requestData.getString("com.jalvono.delphi.obu.extra.userId"),
                requestData.getString("com.jalvono.delphi.obu.extra.obuId"));

        RestMethodResult<ObuHotspotConfig> result = obuHotspotConfigGetRestMethod.execute();
        ObuHotspotConfig config = result.getResource();
        Bundle payload = new Bundle();
        // Stays empty when nothing is pending, which keeps the key out of the payload.
        String pendingChangesSate = "";

        if (result.getResource() != null) {
            // The URL check runs on each fetch that returns a resource, and its result is saved
            // with the config.
            obuHotspotConfigGetDBWriter.save(config, UrlTestUtil.checkUrlActive(advancedSettingsResourcePath));

            // determine the pending state (if any); INPROGRESS takes precedence over TIMEOUT
            if (config.latestPending != null) {
                // For example, mode TIMEOUT with SSID INPROGRESS yields INPROGRESS. A non-null
                // part must have a non-null currentStateDescription. Because && binds tighter than
                // ||, each null check guards only its own comparison.
                if (config.latestPending.obuHotSpotModeInfo != null && config.latestPending.obuHotSpotModeInfo.currentStateDescription.equalsIgnoreCase("INPROGRESS") ||
                        config.latestPending.obuHotSpotNetworkKey != null && config.latestPending.obuHotSpotNetworkKey.currentStateDescription.equalsIgnoreCase("INPROGRESS") ||
                        config.latestPending.obuHotSpotSSIDInfo != null && config.latestPending.obuHotSpotSSIDInfo.currentStateDescription.equalsIgnoreCase("INPROGRESS")) {
                    pendingChangesSate = "INPROGRESS";
                } else if (config.latestPending.obuHotSpotModeInfo != null && config.latestPending.obuHotSpotModeInfo.currentStateDescription.equalsIgnoreCase("TIMEOUT") ||
                        config.latestPending.obuHotSpotNetworkKey != null && config.latestPending.obuHotSpotNetworkKey.currentStateDescription.equalsIgnoreCase("TIMEOUT") ||
                        config.latestPending.obuHotSpotSSIDInfo != null && config.latestPending.obuHotSpotSSIDInfo.currentStateDescription.equalsIgnoreCase("TIMEOUT")) {
                    pendingChangesSate = "TIMEOUT";
                }
            }
        }

        // A missing resource, or a pending state of neither kind, sends the payload without the
        // key.
        if(!TextUtils.isEmpty(pendingChangesSate)){
            payload.putString("PENDING_CHANGES_STATUS", pendingChangesSate);
        }

        // The payload is sent non-null even when it is empty.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), payload);
    }
}
