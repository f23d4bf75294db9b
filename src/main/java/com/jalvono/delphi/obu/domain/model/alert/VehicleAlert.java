/*
 * Carries one vehicle alert parsed from JSON; only LimitValue and Units use capitalised JSON
 * names, the other fields match their Java names. Extra details arrive in values as key-value
 * pairs.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

@SuppressWarnings("serial")
public class VehicleAlert implements Resource {

	public String alertType;
	public String alertHeader;
	public String description;
	
    @SerializedName("LimitValue")
	public double limitValue;
    
    @SerializedName("Units")
	public String units;
	
	public int id;

	public boolean entered;

	public Long timestamp;

    public String rowKey;

	/**
	 * vehicleId is an int here, whereas Vehicle keeps its vehicleId as a String.
	 */
	public int vehicleId;

    public List<AlertKeyValuePair> values;
	
	@Override
	public String toString() {
		// The same separator goes between each printed field; values is left out of the output.
		String s = " | ";
		
		return "VehicleAlert" + s + "id: " + id 
				+ s + "vehicleId: " + vehicleId + s
				+ "alertHeader: " + alertHeader + s
				+ "description: "	+ description + s
				+ "time: " + timestamp + s 
				+ "limit: "	+ limitValue + s 
				+ "units: " + units + s
				+ "rowkey: " + rowKey + s
				+ "entered: " + entered + s
				+ "alertType: " + alertType;
	}
}
