/*
 * Wraps the userMessages JSON array as a list of UserAlert objects; the list stays null when the
 * key is absent.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class UserAlerts implements Resource {

    @SerializedName("userMessages")
    public List<UserAlert> list;
    
}
