package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * Type of smartDrive OBU, containing the supported capabilities.
 */
public class ObuType implements Resource {
	
	/**
     * Type ID of the OBU
     */
    @SerializedName("typeID")
    public int typeId;
    
    /**
     * Version of the OBU type
     */
    public int typeVersion;
    
    /**
     * Configuration type of the OBU
     */
    public String type;
    
    /**
     * List of capabilities supported by OBU
     */
    public List<String> capabilities;
    
    /**
     * List of additional properties
     */
    public List<ObuTypeProperty> properties;
    
    /**
     * Class representing a single OBU type property
     */
    public static class ObuTypeProperty {
        /**
         * Name and value stay plain strings; nothing is typed or parsed here.
         */
        public String name;
        public String value;
        
        /**
         * With no no-arg constructor, Gson creates instances without running this one.
         */
        public ObuTypeProperty(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
