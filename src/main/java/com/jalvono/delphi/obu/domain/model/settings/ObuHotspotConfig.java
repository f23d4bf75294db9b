/*
 * Carries OBU hotspot settings in three optional parts: mode with shutoff timers, network key, and
 * SSID with broadcast flag. It also carries allowed timeout choices. The Bundle constructor fills
 * only the part chosen by an integer request type and always leaves the other two parts null. The
 * empty constructor leaves everything for Gson or the caller to set.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class ObuHotspotConfig implements Resource {


    @SerializedName("obuID")
    public String obuId;
    @SerializedName("userID")
    public String userId;
    public ObuHotSpotModeInfo obuHotSpotModeInfo;
    public ObuHotSpotNetworkKey obuHotSpotNetworkKey;
    public ObuHotSpotSSIDInfo obuHotSpotSSIDInfo;
    @SerializedName("allowableTimeouts")
    public AllowedTimeouts allowedTimeouts;

    /**
     * Holds another config of the same type; nothing in this class assigns it.
     */
    public ObuHotspotConfig latestPending;

    public ObuHotspotConfig() {}

    public ObuHotspotConfig(Bundle bundle) {
        // An absent key gives 0, which falls to the default branch, so only the two ids are set.
        int requestType = bundle.getInt("com.jalvono.delphi.obu.extra.update.hotspot.requesttype");
        obuId = bundle.getString("com.jalvono.delphi.obu.extra.obuId");
        userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
        switch (requestType) {
            case 1: // hotspot mode
                // The flag becomes the string "ENABLED" or "DISABLED". Missing timer keys read as
                // 0.
                boolean hotspotModeEnabled = bundle.getBoolean("com.jalvono.delphi.obu.extra.hotspot.hotspotEnabled", false);
                int hotspotAutoShutoffTimer = bundle.getInt("com.jalvono.delphi.obu.extra.hotspot.hotspotAutoShutOffTime");
                int hotspotForceShutoffTimer = bundle.getInt("com.jalvono.delphi.obu.extra.hotspot.hotspotForceShutOffTime");
                obuHotSpotModeInfo = new ObuHotSpotModeInfo(hotspotModeEnabled ? "ENABLED" : "DISABLED", hotspotAutoShutoffTimer, hotspotForceShutoffTimer);
                break;
            case 2: // network key
                String hotspotPassword = bundle.getString("com.jalvono.delphi.obu.extra.hotspot.password");
                String hotspotConfirmPassword = bundle.getString("com.jalvono.delphi.obu.extra.hotspot.confirmPassword");
                // The confirmation goes first, matching the ObuHotSpotNetworkKey constructor's
                // parameter order.
                obuHotSpotNetworkKey = new ObuHotSpotNetworkKey(hotspotConfirmPassword, hotspotPassword);
                break;
            case 3: // SSID
                String hotspotSsidName = bundle.getString("com.jalvono.delphi.obu.extra.hotspot.hotspotSSIDName");
                // A missing broadcast flag reads as false.
                boolean hotspotSSIDBroadcastFlag = bundle.getBoolean("com.jalvono.delphi.obu.extra.hotspot.hotspotSSIDBroadcastFlag", false);
                obuHotSpotSSIDInfo = new ObuHotSpotSSIDInfo(hotspotSSIDBroadcastFlag, hotspotSsidName);
                break;
            // Any other request type, for example 4, leaves all three setting parts null.
            default:
                break;
        }
    }

    /**
     * Lists the permitted timer values. Because the elements are Integer, a JSON null entry stays
     * null, not 0.
     */
    public class AllowedTimeouts {
        @SerializedName("autoShutOffTimes")
        public Integer[] autoShutOffTimeouts;
        @SerializedName("forceShutOffTimes")
        public Integer[] forceShutOffTimeouts;
    }


    public class ObuHotSpotNetworkKey {

        /**
         * No constructor sets this description, so it stays null unless Gson or a caller fills it.
         */
        public String currentStateDescription;
        public String confirmPassword;
        public String password;

        public ObuHotSpotNetworkKey(String confirmPassword, String password) {
            this.confirmPassword = confirmPassword;
            this.password = password;
        }
    }


    public class ObuHotSpotModeInfo {
        /**
         * Not set by the constructor and stays null unless filled from JSON or by a caller.
         */
        public String currentStateDescription;
        public String hotSpotMode;
        public int autoShutOffTime;
        public int forceShutOffTime;

        public ObuHotSpotModeInfo(String hotSpotMode, int autoShutOffTime, int forceShutOffTime) {

            this.hotSpotMode = hotSpotMode;
            this.autoShutOffTime = autoShutOffTime;
            this.forceShutOffTime = forceShutOffTime;
        }
    }

    public class ObuHotSpotSSIDInfo {

        /**
         * Left null by the constructor.
         */
        public String currentStateDescription;
        public boolean hotSpotSSIDBroadcastFlag;
        public String hotSpotSSIDName;

        public ObuHotSpotSSIDInfo(boolean hotSpotSSIDBroadcastFlag, String hotSpotSSIDName) {

            this.hotSpotSSIDBroadcastFlag = hotSpotSSIDBroadcastFlag;
            this.hotSpotSSIDName = hotSpotSSIDName;
        }
    }
}
