package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;

import java.util.List;

public class UserInfo implements Resource {

    /**
     * userId is a long here but an int in User and a Long in UserAlert.
     */
    @SerializedName("userID")
    public long userId;
    
    @SerializedName("userConfigurations")
    public List<UserConfiguration> userConfigurationList;
    
    public String obuIdentifier;
    
    @SerializedName("vehicles")
    public List<VehicleIdentification> vehicleIdentificationList;
    
    @SerializedName("obus")
    public List<Obu> obuList;
    
    @SerializedName("keylessRidePairs")
    public List<KeylessRidePair> keylessRidePairList;
    
    public String mapProvider;
    
    public String tenant;
    
    public String theme;

    public String copyrightNotice;

}
