/*
 * An immutable key fob command that travels as JSON and as a Java Serializable.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.io.Serializable;

/**
 * Key fob command with its base64 payload and function label.
 */
public class KeyfobCommand implements Resource, Serializable {

    /**
     * The fields are final and set only in the constructor; Gson fills them by reflection under
     * the JSON names given.
     */
    @SerializedName("commandPayloadBase64")
    public final String commandPayloadBase64;
    @SerializedName("labelFunction")
    public final String labelFunction;


    public KeyfobCommand(String commandPayloadBase64, String labelFunction){
        this.commandPayloadBase64 = commandPayloadBase64;
        this.labelFunction = labelFunction;
    }
}
