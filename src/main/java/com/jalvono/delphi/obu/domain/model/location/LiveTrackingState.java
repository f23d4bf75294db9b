/*
 * Holds the state of a vehicle alert used for live tracking: user and vehicle ids, an alert type
 * and description, threshold and limit values, an enabled flag and the timing since enabling.
 * Instances come from Gson, where userID, vehicleID and vehicleAlertConfigurationID map to the
 * camel-case fields and the rest match by name, from the public constructor, from clone, or from
 * an Android Parcel. Every field is public and mutable, and clone gives an independent copy of all
 * ten values.
 */
package com.jalvono.delphi.obu.domain.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import roboguice.util.Ln;

public class LiveTrackingState implements Parcelable, Resource {

    public String alertType;
    public String currentStateDescription;
    public int durationThreshold;
    public boolean enabled;
    public int limitValue;
    public float secondsElapsedSinceEnabled;    
    public long startTimestampInMillis;    
    @SerializedName("userID")
    public int userId;
    @SerializedName("vehicleAlertConfigurationID")
    public Integer vehicleAlertConfigurationId;
    @SerializedName("vehicleID")
    public int vehicleId;

    /**
     * userId and vehicleId are not parameters and stay 0 here; the int parameter is boxed, so this
     * constructor never leaves vehicleAlertConfigurationId null.
     */
    public LiveTrackingState(int vehicleAlertConfigurationId, String alertType,
        String currentStateDescription, int durationThreshold, int limitValue, boolean enabled,
        float secondsElapsedSinceEnabled, long startTimestampInMillis) {

        this.alertType = alertType;
        this.currentStateDescription = currentStateDescription;
        this.durationThreshold = durationThreshold;
        this.enabled = enabled;
        this.limitValue = limitValue;
        this.vehicleAlertConfigurationId = vehicleAlertConfigurationId;
        this.secondsElapsedSinceEnabled = secondsElapsedSinceEnabled;
        this.startTimestampInMillis = startTimestampInMillis;
    }
    
    @Override
    public LiveTrackingState clone() {
        // The copy goes through the constructor, so userId, vehicleId and a null
        // vehicleAlertConfigurationId are carried over afterwards.
        LiveTrackingState clone = new LiveTrackingState(vehicleAlertConfigurationId != null ? vehicleAlertConfigurationId : 0, alertType, currentStateDescription, durationThreshold, limitValue, enabled, secondsElapsedSinceEnabled, startTimestampInMillis);
        clone.vehicleAlertConfigurationId = vehicleAlertConfigurationId;
        clone.userId = userId;
        clone.vehicleId = vehicleId;
        return clone;
    }
    
    @Override
    public String toString() {
        // Lists the ten fields one per line, each ending in a newline, including the last.
        String str = 
                "userId: " + userId + "\n" +
                "vehicleId: " + vehicleId + "\n" +
                "alertType: " + alertType + "\n" +
                "vehicleAlertConfigurationId: " + vehicleAlertConfigurationId + "\n" +
                "currentStateDescription: " + currentStateDescription + "\n" +
                "durationThreshold: " + durationThreshold + "\n" +
                "limitValue: " + limitValue + "\n" +
                "enabled: " + enabled + "\n" +
                "secondsElapsedSinceEnabled: " + secondsElapsedSinceEnabled + "\n" +
                "startTimestampInMillis: " + startTimestampInMillis + "\n";
        return str;                
    }

    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The order here must match the Parcel constructor exactly, because the parcel holds values
     * without names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Ln.d("writeToParcel... %s", flags);
        dest.writeInt(userId);
        dest.writeInt(vehicleId);
        dest.writeString(alertType);
        dest.writeString(currentStateDescription);
        dest.writeInt(durationThreshold);
        // enabled travels as one byte, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(limitValue);
        // writeValue stores a type tag with the value, so a null vehicleAlertConfigurationId
        // survives the round trip, unlike the fields written with writeInt.
        dest.writeValue(vehicleAlertConfigurationId);
        dest.writeFloat(secondsElapsedSinceEnabled);
        dest.writeLong(startTimestampInMillis);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LiveTrackingState createFromParcel(Parcel source) {
            return new LiveTrackingState(source);
        }

        public LiveTrackingState[] newArray(int size) {
            return new LiveTrackingState[size];
        }
    };

    private LiveTrackingState(Parcel source) {
        Ln.d("LiveTrackingState from Parcel... %s",  source.toString());
        userId = source.readInt();
        vehicleId = source.readInt();
        alertType = source.readString();
        currentStateDescription = source.readString();
        durationThreshold = source.readInt();
        enabled = source.readByte() == 1 ? true : false;
        limitValue = source.readInt();
        // readValue returns null or an Integer, matching the tagged value written above; the class
        // loader is passed for that lookup.
        vehicleAlertConfigurationId = (Integer) source.readValue(Integer.class.getClassLoader());
        secondsElapsedSinceEnabled = source.readFloat();
        startTimestampInMillis = source.readLong();
    }
    
}
