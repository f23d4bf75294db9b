/*
 * Maps the JSON keys userID and userApiID to a numeric userId and a userGuid string.
 */
package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class User implements Resource {

    @SerializedName("userID")
    public int userId;

    @SerializedName("userApiID")
    public String userGuid;
    
}
