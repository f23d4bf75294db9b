/*
 * Holds one user message or reminder as filled in by Gson, with id, user and message fields
 * renamed from the JSON keys messageID, userID and userApiID. The two nested enums give the
 * message kind and whether the entry is a message or a reminder, and toString prints every field
 * for logging.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

@SuppressWarnings("serial")
public class UserAlert implements Resource {

    public enum UserMessageType {
       INCOMPATIBLE_VEHICLE, MAINTENANCE_DUE, OIL_LIFE_WARNING_REMINDER, OIL_LIFE_URGENT_REMINDER, FORD_SYNC_REMINDER; 
    }

    public enum EntityType {
        USER_MESSAGE, REMINDER; 
    }
    
    /**
     * Boxed Long, so a missing id stays null, while the primitive limitValue falls back to 0.0.
     */
    public Long id;
    
    @SerializedName("messageID")
    public String guid; 

    @SerializedName("userID")
    public Long userId;

    @SerializedName("userApiID")
    public String userGuid;
    
    public String token;

    public String titleToken;

    public Long timestamp;

    public UserMessageType userMessageType;

    public EntityType entityType;

    public String vehicleId;

    public double limitValue;

    public String units;

    public String nextRemindBy;

    @Override
    public String toString() {
        // Enum fields print through their constant names and null fields print as the text null.
        return "UserAlert {" + "id=" + id + ", guid='" + guid + '\'' + ", userId=" + userId + ", userGuid='" + userGuid + '\'' + ", token='" + token + '\'' + ", titleToken='" + titleToken
                + '\'' + ", timestamp=" + timestamp + ", userMessageType='" + userMessageType + '\'' + ", entityType='" + entityType + '\'' + ", vehicleId='" + vehicleId + '\'' + ", limitValue="
                + limitValue + ", units='" + units + '\'' + ", nextRemindBy='" + nextRemindBy + '\'' + '}';
    }
}
