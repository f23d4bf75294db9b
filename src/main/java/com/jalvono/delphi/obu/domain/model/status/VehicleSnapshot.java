/*
 * Gathers everything one vehicle snapshot response carries: connected device, identification,
 * engine status, trouble codes, recent trips, alerts, location, data masks and eco-driving score,
 * trend and goodness. Gson fills the fields, using the annotations wherever a JSON key differs
 * from the field name. The trouble-code list is what VehicleHealthMapper turns into display
 * objects.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;

import java.util.List;

@SuppressWarnings("serial")
public class VehicleSnapshot implements Resource {
	
    @SerializedName("dataMasks")
	public List<DataMask> dataMaskList;
	
    @SerializedName("connectedDeviceID")
	public Integer connectedDeviceId;

    @SerializedName("diagnosticTroubleCodes")
	public List<DiagnosticTroubleCode> diagnosticTroubleCodeList;

    @SerializedName("recentTrips")
    public List<RecentTrip> recentTripList;

    @SerializedName("vehicleID")
    public int vehicleId;
	
	public Obu connectedDevice;
	public VehicleIdentification vehicleIdentification;
	public VehicleEngineStatus vehicleEngineStatus;

    @SerializedName("vehicleAlerts")
	public List<VehicleAlert> vehicleAlerts;
	
	public VehicleLocation vehicleLocation;
	
	public float ecoDriveScore;
	
	public EcoDriveTypes.TrendTypes ecoDriveTrend;
	
	public EcoDriveTypes.GoodnessTypes ecoDriveGoodness;

}
