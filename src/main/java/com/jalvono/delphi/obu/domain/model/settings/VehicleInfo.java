/*
 * Describes a vehicle for display and editing: make, model, year, identifiers, a VIN, two
 * editability flags, and a nickname and description the user can set. A display name is computed
 * once in the constructor by buildVehicleName. The constructor turns most null string arguments
 * into empty strings, and most getters also guard against null, so callers usually get empty
 * strings rather than null. Only nickname and description have setters.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import android.text.TextUtils;

import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

import java.io.Serializable;

@VelocityInstanceMethodAccessible
public class VehicleInfo implements Serializable {

    private final String make;
    private final String model;
    private final String year;
    private final String name;
    private final String vehicleId;

    private final boolean isVinEditable;
    private final boolean isMMYEditable;

    private String connectedObuId;

    private String nickname;
    private String vin;
    private String description;


    public VehicleInfo(String make, String model, String year, String name, String vehicleId, String vin,
                       boolean isVinEditable, boolean isMMYEditable, String connectedObuId, String nickname, String description) {
        this.make = make == null ? "" : make;
        this.model = model == null ? "" : model;
        this.year = year == null ? "" : year;
        // The display name is built from the raw arguments, not the defaulted fields, and the name
        // argument serves as the nickname fallback inside buildVehicleName.
        this.name = buildVehicleName(model, year, name);
        this.vehicleId = vehicleId == null ? "" : vehicleId;
        this.vin = vin == null ? "" : vin;
        this.isVinEditable = isVinEditable;
        this.isMMYEditable = isMMYEditable;
        // Stored as given, possibly null; getConnectedObuId maps null to an empty string.
        this.connectedObuId = connectedObuId;
        this.nickname = nickname == null ? "" : nickname;
        this.description = description == null ? "" : description;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getNickname() {
        return nickname != null ? nickname : "";
    }

    /**
     * Unlike the constructor, this setter stores null as is; getNickname still returns an empty
     * string for it.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns null if setDescription was given null, since no guard is applied here.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVehicleId() {
        return vehicleId != null ? vehicleId : "";
    }

    public String getVin() {
        return vin;
    }

    public String getMake() {
        return make != null ? make : "";
    }

    public String getModel() {
        return model != null ? model : "";
    }

    public String getYear() {
        return year != null ? year : "";
    }

    public String getConnectedObuId() {
        return connectedObuId != null ? connectedObuId : "";
    }

    public boolean isVinEditable() {
        return isVinEditable;
    }

    public boolean isMMYEditable() {
        return isMMYEditable;
    }

    /**
     * Uses year plus model when both look real, otherwise the nickname, then the model. Examples:
     * year 2015 with model Civic gives "2015 Civic"; year 9999, model Civic and nickname Blue give
     * "Blue"; year 0, model UNKNOWN CAR and an empty nickname give "UNKNOWN CAR"; a null model
     * with an empty nickname gives an empty string.
     */
    public static final String buildVehicleName(final String model, final String year, final String nickName) {
        final StringBuilder sb = new StringBuilder();

        if (year == null || "9999".equals(year) || "0".equals(year) || "UNKNOWN CAR".equals(model) || TextUtils.isEmpty(model)) {
            if (TextUtils.isEmpty(nickName)) {
                sb.append(model == null ? "" : model);
            } else {
                sb.append(nickName);
            }
        } else {
            sb.append(year);
            sb.append(" ");
            sb.append(model);
        }

        return sb.toString();
    }


}
