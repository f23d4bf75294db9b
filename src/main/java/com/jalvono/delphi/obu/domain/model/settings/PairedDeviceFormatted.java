/*
 * Prepares one paired device for display: the id and name are stored as given, and an
 * authorization status string picks a localized status label and a localized opposite action. The
 * flag, label and action are set together in the constructor and cannot change afterwards.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.content.Context;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

@VelocityInstanceMethodAccessible
public class PairedDeviceFormatted {

    private String id;
    private String name;
    private String authValue;
    private String AvailableAction;
    private boolean authorized;

    /**
     * The defaults are the unauthorized label and the authorize action. Only the exact,
     * case-sensitive status "Authorized" switches to the authorized label and the unauthorize
     * action and sets the flag, so "authorized" stays unauthorized. The status must not be null,
     * since equals is called on it.
     */
    public PairedDeviceFormatted(Context context, String id, String pairedDeviceName, String pairedDeviceAuthorizationStatus) {
        this.id = id;
        name = pairedDeviceName;
        authValue = context.getString(R.string.obu__page_settings_vehicleSettings_bluetoothSettings_bluetoothConnectivity_unauthorized);
        AvailableAction = context.getString(R.string.obu__page_settings_vehicleSettings_bluetoothSettings_bluetoothConnectivity_authorize);
        if (pairedDeviceAuthorizationStatus.equals("Authorized")) {
            authorized = true;
            authValue = context.getString(R.string.obu__page_settings_vehicleSettings_bluetoothSettings_bluetoothConnectivity_authorized);
            AvailableAction = context.getString(R.string.obu__page_settings_vehicleSettings_bluetoothSettings_bluetoothConnectivity_unauthorize);
        }
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public String getName() {
        return name;
    }

    public String getAuthValue() {
        return authValue;
    }

    public String getId() {
        return id;
    }

    public String getAvailableAction() {
        return AvailableAction;
    }

    /**
     * Leaves out the authorized flag, which getAuthValue already reflects in text.
     */
    @Override
    public String toString() {
        return "PairedDeviceFormatted{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", authValue='" + authValue + '\'' +
                ", AvailableAction='" + AvailableAction + '\'' +
                '}';
    }
}
