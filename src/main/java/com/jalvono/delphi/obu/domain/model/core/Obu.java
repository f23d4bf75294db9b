/*
 * Holds an Obu's identity, registration and login values, either parsed by Gson with several
 * renamed JSON keys or rebuilt from a Bundle. Every field is final, so an instance cannot change
 * after construction.
 */
package com.jalvono.delphi.obu.domain.model.core;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class Obu {
	
	@SerializedName("obuID")
    public final Integer obuId;
	
    public final String esn;
    
    public final String regKey;
    
    @SerializedName("hotSpotMode")
    public final String hotspotMode;
    
    @SerializedName("typeID")
    public final String typeId;
    
    public final String typeVersion;
    
    @SerializedName("userName")
    public final String username;
    
    public final String password;
    
    public final String deviceType;
    
    public Obu(Bundle bundle) {
    	// getInt returns 0 for a missing obuId key, so this constructor never leaves the Integer
    	// null.
    	obuId        = bundle.getInt("obuId");
        // The Bundle keys are the Java field names, not the JSON names; getString gives null for
        // any missing key.
        esn          = bundle.getString("esn");
    	regKey       = bundle.getString("regKey");
    	hotspotMode  = bundle.getString("hotspotMode");
    	typeId       = bundle.getString("typeId");
    	typeVersion  = bundle.getString("typeVersion");
    	username     = bundle.getString("username");
    	password     = bundle.getString("password");
    	deviceType   = bundle.getString("deviceType");
    	
    }

   
}
