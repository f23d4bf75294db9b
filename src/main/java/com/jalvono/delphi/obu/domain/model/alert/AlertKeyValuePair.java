/*
 * One key and string value of an alert, read from the JSON fields Key and Value.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import com.google.gson.annotations.SerializedName;

public class AlertKeyValuePair {

    @SerializedName("Key")
    public AlertKey key;

    @SerializedName("Value")
    public String value;
    
}
