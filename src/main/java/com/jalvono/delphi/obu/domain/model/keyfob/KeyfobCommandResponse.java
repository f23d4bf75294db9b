/*
 * Pairs a key fob command with the user and vehicle it belongs to, read from JSON under the
 * annotated names.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class KeyfobCommandResponse implements Resource {

    @SerializedName("command")
    public final KeyfobCommand command;
    @SerializedName("userId")
    public final String userId;
    @SerializedName("vehicleId")
    public final String vehicleId;

    /**
     * The argument order (userId, vehicleId, command) differs from the field order.
     */
    public KeyfobCommandResponse(String userId, String vehicleId, KeyfobCommand command){
        this.command = command;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

}
