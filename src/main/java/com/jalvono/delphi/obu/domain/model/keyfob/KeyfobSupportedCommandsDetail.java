/*
 * Lists the key fob commands supported for one OBU, user and vehicle, as Gson fills it from JSON.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class KeyfobSupportedCommandsDetail implements Resource {

    /**
     * Has no annotation, so the JSON key is keyfobCommands. The other keys end in uppercase ID.
     */
    public List<KeyfobCommand> keyfobCommands;
    
    @SerializedName("obuID")
    public String obuId;

    @SerializedName("userID")
    public String userId;

    @SerializedName("vehicleID")
    public String vehicleId;
}
