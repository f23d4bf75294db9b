/*
 * Wraps the list of paired devices reported for one user and OBU, read from JSON keys "userID",
 * "obuID" and "pairedDevices".
 */
package com.jalvono.delphi.obu.domain.model.settings;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class PairedDevices implements Resource {

    @SerializedName("userID")
    public final String userId;
    @SerializedName("obuID")
    public final String obuId;
    @SerializedName("pairedDevices")
    public final List<PairedDevice> list;

    public PairedDevices(String userId, String obuId, List<PairedDevice> list) {
        this.userId = userId;
        this.obuId = obuId;
        this.list = list;
    }

}
