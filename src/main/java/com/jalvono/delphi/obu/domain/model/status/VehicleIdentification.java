/*
 * Describes one vehicle's identity as the REST layer and Gson see it, and implements Serializable.
 * The annotations map JSON keys whose spelling differs from the field names. Three constructors
 * cover the empty case, a full field list, and input where the year arrives as text. equals
 * compares every field, treating two nulls as equal.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.io.Serializable;

import roboguice.util.Ln;

@SuppressWarnings("serial")
public class VehicleIdentification implements Resource, Serializable {

	/**
	 * The JSON key "vehicleID" is mapped to this field.
	 */
	@SerializedName("vehicleID")
	public String vehicleId;
	public String make;
	public String model;
	public String vin;
	public Integer year;
    /**
     * Held as text here, while VehicleSnapshot holds the same key as an Integer;
     * setConnectedDeviceId converts between them.
     */
    @SerializedName("connectedDeviceID")
    public String connectedDeviceId;
	public final String friendlyName;
	/**
	 * These two JSON keys start with a capital letter and are mapped explicitly.
	 */
	@SerializedName("IsVinEditable")
	public final boolean isVinEditable;
	@SerializedName("IsMMYEditable")
	public final boolean isMMYEditable;
	public String nickname;
	public String description;

	public VehicleIdentification(){
		this.vehicleId = null;
		this.make = null;
		this.model = null;
		this.vin = null;
		this.year = null;
		this.connectedDeviceId = null;
		this.friendlyName = null;
		this.isVinEditable = false;
		this.isMMYEditable = false;
		this.nickname = null;
		this.description = null;
	}


    /**
     * Constructor used for setting individual properties of the VehicleIdentification object
     */
	public VehicleIdentification(String vehicleId, String make, String model, String vin, Integer year, String connectedDeviceId, String friendlyName, boolean isVinEditable, boolean isMMYEditable, String nickname, String description) {
		this.vehicleId = vehicleId;
		this.make = make;
		this.model = model;
		this.vin = vin;
		this.year = year;
		this.connectedDeviceId = connectedDeviceId;
		this.friendlyName = friendlyName;
		this.isVinEditable = isVinEditable;
		this.isMMYEditable = isMMYEditable;
		this.nickname = nickname;
		this.description = description;
	}

    /**
     * Constructor taking the year as text; an unparsable year is stored as 0
     */
    public VehicleIdentification(String vehicleId, String make, String model, String vin, String year, String connectedDeviceId, String nickname, String description) {
        this.vehicleId = vehicleId;
        this.make = make;
        this.model = model;
        this.vin = vin;

		// "2016" gives 2016 and "abc" gives 0 with a debug log; a null or empty year skips this
		// block, so year stays null rather than 0.
		int parsedYear = 0;
		if (!TextUtils.isEmpty(year)) {
			try {
				parsedYear = Integer.parseInt(year);
			} catch (NumberFormatException e) {
				Ln.d(e, "VehicleIdentification -- Could not parse year from input.");
			}
			this.year = parsedYear;
		}

        this.connectedDeviceId = connectedDeviceId;
        this.friendlyName = null;
        this.isVinEditable = false;
        this.isMMYEditable = false;
        this.description = description;
        this.nickname = nickname;
    }


	public void setConnectedDeviceId(Integer connectedDeviceId) {
		// null stays null; otherwise the number becomes its decimal text, so 42 becomes "42".
		this.connectedDeviceId = connectedDeviceId == null ? null : String.valueOf(connectedDeviceId);
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is already false for null, so either test alone rejects a null argument.
		if (o == null || !(o instanceof VehicleIdentification)) return false;
		VehicleIdentification oVI = (VehicleIdentification)o;
		// TextUtils.equals counts two null strings as equal, and year is compared by value so two
		// separate Integer objects holding 2016 match.
		return TextUtils.equals(this.vehicleId, oVI.vehicleId) &&
				TextUtils.equals(this.make, oVI.make) &&
				TextUtils.equals(this.model, oVI.model) &&
				TextUtils.equals(this.vin, oVI.vin) &&
				TextUtils.equals(this.connectedDeviceId, oVI.connectedDeviceId) &&
				TextUtils.equals(this.friendlyName, oVI.friendlyName) &&
				TextUtils.equals(this.nickname, oVI.nickname) &&
				TextUtils.equals(this.description, oVI.description) &&
				(this.year == null ? oVI.year == null : this.year.equals(oVI.year)) &&
				this.isMMYEditable == oVI.isMMYEditable &&
				this.isVinEditable == oVI.isVinEditable;
	}

}
