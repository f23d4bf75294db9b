/*
 * Declares the requests the app can start for vehicle status and diagnostics, trips, alerts,
 * keyfob commands, geofences, hotspot settings, reports, dealers and live tracking, on top of
 * RequestHelper's listener registration and request status checks. Every method returns an int,
 * the same type RequestHelper uses for request ids in onRequestFinished, isRequestInProgress and
 * isRequestSuccessful. None of these methods hands back the outcome itself. RequestHelper's
 * listener reports a completed request with its status code and a result Bundle.
 */
package com.jalvono.delphi.obu.domain.request;

import com.jalvono.delphi.obu.domain.model.core.Credential;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceRecord;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPointsParcelable;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import java.util.ArrayList;

public interface DelphiRequestHelper extends RequestHelper {
	/**
	 * Vehicle-scoped calls name the vehicle in one of two ways: a numeric vehicleId and obuId
	 * pair, or an accountId with a VIN string. Check which form a method takes before passing ids
	 * along.
	 */
	public int getVehicleInfo(final long vehicleId, final long obuId);

	public int performRecentTripsReverseGeocode(RecentTripGeoPointsParcelable polyline);

	public int requestMapThumbnail(final MapThumbnailParam params);

	/* Alerts */
	public int getVehicleAlerts(final long vehicleId, final long obuId);

	public int updateOdometer(final String email, final String vin, final double odometerValue);

	/**
	 * The OBU is identified here by a String obuId, not the long used by getDiagnosticTroubleCodes
	 * and clearAllDTCs. The vin comes before email, the reverse of updateOdometer's order, and
	 * both are Strings, so a swap still compiles.
	 */
	public int scanVehicleDTCs(final String vin, final String email, final String obuId);

	public int updateVehicleIdentification(final String email, final VehicleIdentification vehicleIdentification);

	/**
	 * Unlike the other DTC calls, this one also takes a dealer email along with the numeric
	 * vehicle and OBU ids.
	 */
	public int clearAllDTCs(final long vehicleId, final long obuId, final String dealerEmail);

	public int getObuType(final String obuEmail);

	public int getEcoDriveData(final String tripId);

	public int getEcoDriveInfo(final String vin);

	/* Eco Drive */
	public int getEcoDriveCategoryTypes();

	public int login(final Credential credential);

	public int logout();

	public int forgotPassword(final String email);

	public int forgotUsername(final String email);

	public int getDiagnosticTroubleCodes(final long vehicleId, final long obuId);

	/**
	 * The access token is passed in by the caller rather than taken from a login made through this
	 * interface.
	 */
	public int reverseGeocodeVehicleLocation(final LatLon latLon, final String accessToken);

	public int getUserAlerts(final long userId);

	public int clearUserAlert(final String id, final String accountId);

	/**
	 * The timestamp is a String, so the caller decides its format.
	 */
	public int putUserAlert(final String id, final String tripId, final String timeStamp);

	public int getKeyfobSupportedCommands(final String accountId, final String vin, final String tokenId);

	/**
	 * The Bluetooth variant needs an AuthorizationDeviceRecord in addition to the account, VIN,
	 * token and command that sendKeyfobCommandOverTcp takes. Otherwise the two signatures are
	 * identical.
	 */
	public int sendKeyfobCommandOverBluetooth(final String accountId, final String vin, final String tokenId,
			final KeylessRideCommand command, final AuthorizationDeviceRecord authorizationRecord);

	public int sendKeyfobCommandOverTcp(final String accountId, final String vin, final String tokenId,
			final KeylessRideCommand command);

	public int addVdd(final String macAddress, final Obu obu);

	public int deleteVdd(final String accountId, final String vin);

	public int getSupportedLocales();

	public int getVehicleHealthReport(final String locale, final String accountId, final String vin);

	public int getVehicleLocations(final long userId);

	public int getLatestVehicleLocation(final long vehicleId, final long obuId, final long userId);

	public int getUserConfiguration(final String accountId);

	public int setOnetimeConfiguration(final ReportInfo reportInfo);

	public int getRecurringConfiguration(final String accountId);

	/**
	 * enableFlag is a primitive boolean here, while setVehicleAlertConfiguration takes a boxed
	 * Boolean that may be null.
	 */
	public int setRecurringConfiguration(final ReportInfo reportInfo, final boolean enableFlag);

	public int getThirdPartyReportOptIn(String accountId);

	public int setThirdPartyReportOptIn(String accountId, boolean enable);

	public int getRecentTrips(final long vehicleId, final long obuId, final long cursor, final int maxTrips,
			final boolean standardInclude);

	public int getTripBreadcrumbs(final long tripId, final TripStartEndTime startEndTime);

	public int getUserInfo(final String accountId);

	public int startVehicleSnapshotRequest(final String vin, final String email, final String obuName);

	public int unpairDevice(final ExtendedPairedDevice pairedDevice);

	public int authorizeDevice(final ExtendedPairedDevice pairedDevice);

	public int getPairedDevices(final PairedDevices pairedDevices);

	public int getUserProfileInfo(final String accountId);

	public int setUserProfileInfo(final String accountId, final UserProfileInfo profileInfo);

	/**
	 * The boolean decides whether the password check is bypassed; it is the only flag the
	 * credential call carries.
	 */
	public int setUserCredential(final String accountId, final UserCredential userCred, final boolean bypassPasswordcheck);

	public int getGeofences(final String accountId, final String vin);

	public int getObuHotspotConfig(String accountId, String vin);

	public int getHotspotClients(String accountId, String vin, String ssid, String passphrase);

	/**
	 * enable is a primitive boolean, but isDiscoverable is a boxed Boolean and may be null. ssid
	 * through maxPower are six positional values, three Strings then three ints, so swapping
	 * neighbours of the same type compiles silently.
	 */
	public int setObuHotspotConfig(String accountId, String vin, boolean enable, Boolean isDiscoverable, String ssid,
			String passphrase, String securityType, int channel, int maxNumClients, int maxPower);

	public int addGeofence(final String accountId, final String vin, final Geofence geofence);

	public int updateGeofence(final String accountId, final String vin, final String geofenceId, final Geofence geofence);

	public int deleteGeofence(final String accountId, final String vin, final String geofenceId);

	public int getVehicleAlertConfigurations(final String accountId, final String vin);

	/**
	 * enableFlag is boxed, so callers may pass null where other setters in this interface take a
	 * primitive.
	 */
	public int setVehicleAlertConfiguration(final String accountId, final String vin, final VehicleAlertConfiguration config, Boolean enableFlag);

	public int setBluetoothStatus(BluetoothDeviceStatus status);

	public int searchLocationByAddress(String addressQuery, int maxResults, LatLon searchPosition);

	/**
	 * The parameter is the concrete ArrayList type, so a List of another kind must be copied into
	 * an ArrayList first.
	 */
	public int clearSelectedAlertsById(String accountId, String vin, ArrayList<String> alertIds);

	public int getDealers(String postalCode, String streetNumber, String streetName, String countryCode, int results);

	public int setDefaultDealer(String accountId, Dealer dealer);

	public int getDefaultDealer(String accountId);

	/**
	 * The live tracking methods take int vehicle and OBU ids, while the other id-based vehicle
	 * methods take long. Long ids must be narrowed before calling, and values above
	 * Integer.MAX_VALUE would not fit.
	 */
	public int startLiveTracking(int vehicleId, int obuId, int maxDuration, int pauseDuration, int maxTransactions);
	
	public int getLiveTrackingState(int vehicleId, int obuId);
	
	public int updateLiveTrackingState(int vehicleId, int obuId, LiveTrackingState state);
}
