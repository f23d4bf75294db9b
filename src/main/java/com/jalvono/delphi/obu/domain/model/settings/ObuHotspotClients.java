/*
 * Holds the clients connected to an OBU hotspot, each with a name, a numeric id and a Base64 MAC
 * address string. Gson fills it from JSON, and getters and setters expose each client.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

import java.util.ArrayList;
import java.util.List;

public class ObuHotspotClients implements Resource {

    /**
     * Starts as an empty list, so a newly constructed instance reports no clients rather than
     * null.
     */
    public List<HotSpotClient> hotSpotClients = new ArrayList<>();

    @VelocityInstanceMethodAccessible
    public class HotSpotClient {

        private String clientName;
        @SerializedName("hotSpotClientID")
        private int hotSpotClientId;
        private String macAddressBase64;



        /**
         * The id comes first among the arguments, although the name is assigned first.
         */
        public HotSpotClient(int hotSpotClientId, String clientName, String macAddressBase64) {
            this.clientName = clientName;
            this.hotSpotClientId = hotSpotClientId;
            this.macAddressBase64 = macAddressBase64;
        }

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public int getHotSpotClientId() {
            return hotSpotClientId;
        }

        public void setHotSpotClientId(int hotSpotClientId) {
            this.hotSpotClientId = hotSpotClientId;
        }

        public String getMacAddressBase64() {
            return macAddressBase64;
        }

        public void setMacAddressBase64(String macAddressBase64) {
            this.macAddressBase64 = macAddressBase64;
        }
    }
}
