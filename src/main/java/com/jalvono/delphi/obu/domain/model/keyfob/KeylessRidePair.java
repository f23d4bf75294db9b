/*
 * Holds the Keyless Ride pairing state for one user, vehicle and OBU: slot, endpoint, token,
 * configuration id, and the configuration and pairing statuses. Gson maps the vehicleID and obuID
 * JSON keys onto the camel-case fields; every other field uses its own name. The constructor sets
 * every field, no setters follow, and toString lists all of them one per line.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import com.google.gson.annotations.SerializedName;

public class KeylessRidePair {
    /**
     * The current status describing what a user has done to configure their keyfob for keyless
     * networking.
     */
    public enum KeylessConfigurationStatus
    {
        UNCONFIGURED, CONFIGURATION_FAILED, CONFIGURED,
        CONFIGURATION_COMPLETE
    }

    /**
     * Whether the key fob has been paired for keyless riding, or whether pairing failed.
     */
    public enum KeylessPairingStatus
    {
        UNPAIRED, PAIRED, PAIRING_FAILED
    }

    /**
     * userId has no getter; it shows up only in toString.
     */
    private String userId;

    @SerializedName("vehicleID")
    private String vehicleId;

    @SerializedName("obuID")
    private String obuId;

    /**
     * A boxed Integer, so the slot may be null and getSlot returns it unchanged.
     */
    private Integer slot;

    private String keylessRideEndPoint;
    private String keylessRideToken;
    private String keylessConfigEnum;
    private KeylessConfigurationStatus keylessConfigurationStatus;
    private KeylessPairingStatus keylessPairingStatus;

    /**
     * The token argument is stored as keylessRideToken and configurationId as keylessConfigEnum,
     * which is a plain String despite its name.
     */
    public KeylessRidePair(String userId, String vehicleId, String obuId,
                           Integer slot, String keylessRideEndPoint, String token, String configurationId,
                           KeylessConfigurationStatus keylessConfigurationStatus,
                           KeylessPairingStatus keylessPairingStatus){
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.obuId = obuId;
        this.slot = slot;
        this.keylessRideEndPoint = keylessRideEndPoint;
        this.keylessRideToken = token;
        this.keylessConfigEnum = configurationId;
        this.keylessConfigurationStatus = keylessConfigurationStatus;
        this.keylessPairingStatus = keylessPairingStatus;
    }

    public String getKeylessConfigEnum() {
        return keylessConfigEnum;
    }

    public String getKeylessRideEndPoint() {
        return keylessRideEndPoint;
    }

    public String getKeylessRideToken() {
        return keylessRideToken;
    }

    public String getObuId() {
        return obuId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public Integer getSlot() {
        return slot;
    }

    public KeylessConfigurationStatus getKeylessConfigurationStatus() {
        return keylessConfigurationStatus;
    }

    public KeylessPairingStatus getKeylessPairingStatus() {
        return keylessPairingStatus;
    }

    @Override
    public String toString(){
        // Writes one "name: value" line per field, including the token. Null values print as
        // "null" and statuses print their enum names.
        StringBuffer buff = new StringBuffer();
        buff.append("userId: ").append(userId).append("\n");
        buff.append("vehicleId: ").append(vehicleId).append("\n");
        buff.append("obuId: ").append(obuId).append("\n");
        buff.append("slot: ").append(slot).append("\n");
        buff.append("keylessConfigurationStatus: ").append(keylessConfigurationStatus).append("\n");
        buff.append("keylessPairingStatus: ").append(keylessPairingStatus).append("\n");
        buff.append("keylessRideToken: ").append(keylessRideToken).append("\n");
        buff.append("keylessRideEndPoint: ").append(keylessRideEndPoint).append("\n");
        buff.append("keylessConfigEnum: ").append(keylessConfigEnum).append("\n");
        return buff.toString();
    }
}
