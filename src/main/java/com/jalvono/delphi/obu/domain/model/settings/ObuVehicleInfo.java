/*
 * Turns raw vehicle and OBU fields into values ready for display. The constructor derives two of
 * them: a vehicle name from year, model or friendly name, and an icon key from the capabilities
 * and hotspot mode. Everything else is stored as given and read through getters, and only the icon
 * can change after construction.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.text.TextUtils;

import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

@VelocityInstanceMethodAccessible
public class ObuVehicleInfo {

    private String obuId;
    private String vehicleName;
    private String nickname;
    private String esn;
    private String regKey;
    private boolean premiumVdd;
    private String premiumVddIcon;
    private String typeVersion;
    private String type;
    private String typeId;
    private String vin;
    private String make;
    private String model;
    private String year;
    private String capabilities;
    private String hotspotMode;

    /**
     * The vin comes first in the parameters but is not stored first. friendlyName is used only to
     * build vehicleName and is not kept.
     */
    public ObuVehicleInfo(String vin, String make, String model, String year, String friendlyName, String obuId, String esn, String regKey, String hotspotMode, String typeId, String type, String typeVersion, String capabilities, String nickname) {

        this.obuId = obuId;
        this.esn = esn;
        this.regKey = regKey;
        this.vehicleName = buildVehicleName(model, year, friendlyName);
        this.vin = vin;
        this.make = make;
        this.model = model;
        this.year = year;
        this.typeId = typeId;
        this.type = type;
        this.typeVersion = typeVersion;
        this.capabilities = capabilities;
        // Starts empty, and stays empty for vehicles that fail the Wifi check below.
        this.premiumVddIcon = "";
        this.hotspotMode = hotspotMode;
        this.nickname = nickname;


        // The check is a case-sensitive substring test, so "Gps,Wifi" qualifies but "WIFI" does
        // not.
        if (! TextUtils.isEmpty(capabilities) && capabilities.contains("Wifi")) {
           premiumVdd = true;

        } else {
            premiumVdd = false;

        }

        // For a Wifi-capable vehicle the icon is "showPremiumVddDisabledIcon" unless hotspotMode
        // equals "ENABLED" in any case. For example, "enabled" gives "showPremiumVddEnabledIcon".
        if (premiumVdd) {
            premiumVddIcon = "showPremiumVddDisabledIcon";
            if (! TextUtils.isEmpty(hotspotMode)) {
                if (hotspotMode.equalsIgnoreCase("ENABLED")) {
                    premiumVddIcon = "showPremiumVddEnabledIcon";
                }
            }

        }
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getObuId() {
        return obuId;
    }

    public String getEsn() {
        return esn;
    }

    public String getRegKey() {
        return regKey;
    }

    /**
     * Uses "year model" only when the year is neither "9999" nor "0" and the model is non-empty
     * and not "UNKNOWN CAR". Otherwise it falls back to friendlyName, and if that is empty too it
     * returns "". For example, "2015" and "Camry" give "2015 Camry", while year "0" with friendly
     * name "My Car" gives "My Car".
     */
    private static String buildVehicleName(String model, String year, String friendlyName) {
        StringBuilder vehicleName = new StringBuilder();

        if (!"9999".equals(year) && !"0".equals(year) && !"UNKNOWN CAR".equals(model) && ! TextUtils.isEmpty(model)){
            vehicleName.append(year).append(" ").append(model);
        } else if (!TextUtils.isEmpty(friendlyName)) {
            vehicleName.append(friendlyName);
        }
        return vehicleName.toString();
    }

    public String getVin() {
        return vin;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getYear() {
        return year;
    }

    public String getPremiumVddIcon() {
        return premiumVddIcon;
    }

    /**
     * Overrides the icon derived in the constructor. premiumVdd is not recomputed.
     */
    public void setPremiumVddIcon(String premiumVddIcon) {
        this.premiumVddIcon = premiumVddIcon;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeVersion() {
        return typeVersion;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public String getType() {
        return type;
    }

    public boolean isPremiumVdd() {
        return premiumVdd;
    }

    public String getHotspotMode() {
        return hotspotMode;
    }
}
