/*
 * Immutable pair linking an OBU id to a Wi-Fi state string.
 */
package com.jalvono.delphi.obu.domain.model.settings;

public class ObuWifiState {
    public final String obuId;
    public final String state;

    public ObuWifiState(String obuId, String state) {
        this.obuId = obuId;
        this.state = state;
    }
}
