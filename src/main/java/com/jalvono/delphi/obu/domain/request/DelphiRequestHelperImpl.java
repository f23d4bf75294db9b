/*
 * Turns each domain call (sign-in, geofences, alerts, hotspot, reports, dealers and more) into a
 * RequestProperties object and hands it to createRequest from AbstractRequestHelper, returning
 * that call's int result unchanged. Every public method follows the same steps: pick a numeric
 * request code, either in the constructor or through setType, put keyed parameters, then call
 * createRequest. Two protected overrides feed the base class: one names the service class, the
 * other patches outgoing intents whose worker type is 1. Most keys share the
 * "com.jalvono.delphi.obu.extra" prefix, but several do not, so each writer here and its reader
 * elsewhere must match key by key.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.domain.interactor.location.SearchQuery;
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
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.model.status.RecentTripGeoPointsParcelable;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.trip.TripStartEndTime;

import java.util.ArrayList;

import roboguice.util.Ln;

@Singleton
public class DelphiRequestHelperImpl extends AbstractRequestHelper implements DelphiRequestHelper {

  @Inject
  public DelphiRequestHelperImpl(Context context) {
    super(context);
  }

  /**
   * Hook the base class calls on an outgoing intent. Only the worker type decides whether anything
   * changes. For example, an intent with workerType 1 and requestId 7 leaves with
   * snapshotRequestId 7. Worker type 3 leaves the intent as it came.
   */
  @Override
  protected void putExtraIntentPropertiesForCertainRequests(Intent intent) {
    // The default of -1 means an intent with no worker type extra never matches 1 and passes
    // through untouched.
    int workerType = intent.getIntExtra("com.jalvono.data.request.extras.workerType", -1);

    // worker type 1 requests carry their own request id as the snapshot request id
    if (workerType == 1) {
      // If the request id extra is absent, the -1 default is what gets written as the snapshot
      // request id.
      int requestId = intent.getIntExtra("com.jalvono.data.request.extras.requestId", -1);
      intent.putExtra("com.jalvono.delphi.obu.extra.snapshotRequestId", requestId);
    }

  }

  /**
   * The base class asks for this class when building requests. Pointing it elsewhere would
   * redirect every request made through this helper.
   */
  @Override
  protected Class getRequestServiceClass() {
    return DelphiRequestService.class;
  }

  /**
   * Ids go in as long here. The same vehicleId and userId keys carry an int in startLiveTracking
   * and a String in getGeofences. The value type depends on the request, not on the key.
   */
  @Override
  public int getVehicleInfo(long vehicleId, long userId) {
    RequestProperties requestProperties = new RequestProperties(2);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    return createRequest(requestProperties);
  }

  /**
   * Five int parameters under prefixed keys. Duration and interval are stored exactly as passed,
   * and their keys spell "livetracking" in lower case.
   */
  @Override
  public int startLiveTracking(int obuId, int userId, int vehicleId, int liveTrackingDuration, int livetrackingInterval) {
    RequestProperties requestProperties = new RequestProperties(4);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.livetrackingDuration", liveTrackingDuration);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.livetrackingInterval", livetrackingInterval);

    return createRequest(requestProperties);
  }

	/**
	 * Unlike the Bluetooth variant, this request adds the request.token flag, always true, and
	 * carries no authorization record. Key order does not matter; only key names and values reach
	 * the reader.
	 */
	@Override
	public int sendKeyfobCommandOverTcp(String userId, String vehicleId, String obuId, KeylessRideCommand command) {
		RequestProperties requestProperties = new RequestProperties(6);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.keylessRideCommand", command);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.request.token", true);

		return createRequest(requestProperties);
	}

  /**
   * Carries the authorization record instead of a token flag. Its key is spelled
   * "bluetoothAutorizationDetail", and the reader must use that exact spelling.
   */
  @Override
  public int sendKeyfobCommandOverBluetooth(String userId, String vehicleId, String obuId, KeylessRideCommand command, AuthorizationDeviceRecord authorizationDetail) {
    RequestProperties requestProperties = new RequestProperties(19);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.keylessRideCommand", command);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.bluetoothAutorizationDetail", authorizationDetail);
    return createRequest(requestProperties);
  }

  /**
   * Only the userId and obuId fields of PairedDevices are copied. A null argument throws
   * NullPointerException before any request is built.
   */
  @Override
  public int getPairedDevices(PairedDevices pairedDevices) {
    RequestProperties requestProperties = new RequestProperties(7);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", pairedDevices.userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", pairedDevices.obuId);
    return createRequest(requestProperties);
  }

  /**
   * Username and password go under prefixed keys. setUserCredential writes the same two keys for a
   * different request code.
   */
  @Override
  public int login(Credential credential) {
    RequestProperties requestProperties = new RequestProperties(10);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.username", credential.userName);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.password", credential.password);
    // The region is added under the bare key "clientRegion" unless it equals the one literal
    // compared here. A null region does not equal that literal, so a null value is still passed to
    // putParameter.
    if (!"verizon".equals(credential.clientRegion)) {
      requestProperties.putParameter("clientRegion", credential.clientRegion);
    }
    return createRequest(requestProperties);
  }

  /**
   * Code 51 with no parameters; everything the logout needs must come from elsewhere.
   */
  @Override
  public int logout() {
    RequestProperties requestProperties = new RequestProperties(51);
    return createRequest(requestProperties);
  }

  /**
   * Sends the whole ExtendedPairedDevice object under one key. unpairDevice below instead copies
   * three getters into separate keys.
   */
  @Override
  public int authorizeDevice(ExtendedPairedDevice extendedPairedDevice) {
    RequestProperties requestProperties = new RequestProperties(8);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.extendedPairedDevice", extendedPairedDevice);
    return createRequest(requestProperties);
  }

  @Override
  public int unpairDevice(ExtendedPairedDevice extendedPairedDevice) {
    // Only obu, user and device ids are taken from the object; any other fields of
    // ExtendedPairedDevice are not sent.
    RequestProperties requestProperties = new RequestProperties(11);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", extendedPairedDevice.getObuId());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", extendedPairedDevice.getUserId());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.deviceId", extendedPairedDevice.getDeviceId());
    return createRequest(requestProperties);
  }

  @Override
  public int setBluetoothStatus(BluetoothDeviceStatus bluetoothDeviceStatus) {
    // Two booleans from the status object go under separate keys: the on/off value and the
    // discoverable flag.
    RequestProperties requestProperties = new RequestProperties(26);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", bluetoothDeviceStatus.getObuId());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", bluetoothDeviceStatus.getUserId());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.bluetooth.status.value", bluetoothDeviceStatus.isBluetoothStatus());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.bluetooth.status.discoverable", bluetoothDeviceStatus.isDiscoverable());
    return createRequest(requestProperties);
  }

	@Override
	public int updateGeofence(String vehicleId, String userId, String geofenceId, Geofence geofence) {
		// Update names the existing geofence by geofenceId and sends the new shape under
		// geofenceParcel. addGeofence uses the same parcel key but sends no id.
		RequestProperties requestProperties = new RequestProperties(15);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.geofenceId", geofenceId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.geofenceParcel", geofence);
		return createRequest(requestProperties);
	}

	@Override
	public int addGeofence(String vehicleId, String userId, Geofence geofence) {
		RequestProperties requestProperties = new RequestProperties(16);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.geofenceParcel", geofence);
		return createRequest(requestProperties);
	}

	@Override
	public int deleteGeofence(String vehicleId, String userId, String geofenceId) {
		// Delete needs only the three ids; no geofence object is sent.
		RequestProperties requestProperties = new RequestProperties(17);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
		requestProperties.putParameter("com.jalvono.delphi.obu.extra.geofenceId", geofenceId);
		return createRequest(requestProperties);
	}

  @Override
  public int getGeofences(String vehicleId, String userId) {
    // Read request with String ids, the same keys the geofence write requests use.
    RequestProperties requestProperties = new RequestProperties(13);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    return createRequest(requestProperties);
  }

  @Override
  public int clearAllDTCs(long userId, long vehicleId, String requestType) {
    // Ids are long here, while scanVehicleDTCs sends String ids under the same keys. The caller's
    // requestType string goes under the shared requests.requestType key, which scanVehicleDTCs,
    // startVehicleSnapshotRequest and getHotspotClients also write.
    RequestProperties requestProperties = new RequestProperties(18);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.requests.requestType", requestType);
    return createRequest(requestProperties);
  }

  @Override
  public int getUserInfo(String userId) {
    // Logs the method name at warning level through roboguice's Ln before building the request.
    // This has no effect on what is sent.
    Ln.w("getUserInfo");
    RequestProperties requestProperties = new RequestProperties(20);
    // This method uses the bare key "userId", not the prefixed "com.jalvono.delphi.obu.extra.userId"
    // used elsewhere. The same holds for the live tracking state, addVdd and deleteVdd requests.
    // Each reader expects exactly the key written here.
    requestProperties.putParameter("userId", userId);
    return createRequest(requestProperties);
  }

  @Override
  public int getKeyfobSupportedCommands(String userId, String vehicleId, String obuId) {
    RequestProperties requestProperties = new RequestProperties(21);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
    return createRequest(requestProperties);
  }

  @Override
  public int reverseGeocodeVehicleLocation(LatLon location, String vehicleId) {
    // GeocoderParam builds the properties from the location. The code is then set to 22 after the
    // fact, and the vehicle id is added last. The location keys come from GeocoderParam, not from
    // this class.
    RequestProperties requestProperties = GeocoderParam.toRequestProperties(location);
    requestProperties.setType(22);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    return createRequest(requestProperties);
  }

  @Override
  public int performRecentTripsReverseGeocode(RecentTripGeoPointsParcelable recentTripGeoPointsParcelable) {
    // The whole set of trip points travels as one parcelable under a single key. Splitting it is
    // left to the receiver.
    RequestProperties requestProperties = new RequestProperties(24);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.recentTripGeoPointsParcelable", recentTripGeoPointsParcelable);
    return createRequest(requestProperties);
  }

  @Override
  public int getUserProfileInfo(String userId) {
    RequestProperties requestProperties = new RequestProperties(9);
    // The user id goes under the userProfile.userId key, not the common userId key.
    // setUserProfileInfo uses the same profile key, so both sides of the profile exchange agree.
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.userId", userId);

    return createRequest(requestProperties);
  }

  @Override
  public int setUserProfileInfo(String userId, UserProfileInfo userProfileInfo) {
    // Copies each profile field into its own key. Several key names differ from the field names:
    // userEmail goes to emailAddress, userProfileName to name, postalCode to zipPostalCode, and
    // measurementSystem to systemOfMeasurement. A reader looking up the field name would find
    // nothing.
    RequestProperties requestProperties = new RequestProperties(23);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.city", userProfileInfo.city);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.country", userProfileInfo.country);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.eulaAgreed", userProfileInfo.eulaAgreed);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.firstName", userProfileInfo.firstName);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.lastName", userProfileInfo.lastName);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.mobileNumber", userProfileInfo.mobileNumber);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.notificationLocale", userProfileInfo.notificationLocale);

    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.phoneNumber", userProfileInfo.phoneNumber);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.stateProv", userProfileInfo.stateProv);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.streetAddress1", userProfileInfo.streetAddress1);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.streetAddress2", userProfileInfo.streetAddress2);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.emailAddress", userProfileInfo.userEmail);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.name", userProfileInfo.userProfileName);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.zipPostalCode", userProfileInfo.postalCode);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userProfile.systemOfMeasurement", userProfileInfo.measurementSystem);
    return createRequest(requestProperties);
  }

  @Override
  public int setUserCredential(String userId, UserCredential userCredential, boolean firstTimeCredentialUpdateComplete) {
    // Besides the new username and password, this sends the confirmation password and the caller's
    // flag. The receiver can then compare the two passwords and know whether this completes a
    // first-time update.
    RequestProperties requestProperties = new RequestProperties(28);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.username", userCredential.getUserName());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.password", userCredential.getPassword());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.confirmPassword", userCredential.getConfirmPassword());
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.firstTimeCredentialUpdateComplete", firstTimeCredentialUpdateComplete);
    return createRequest(requestProperties);
  }

  @Override
  public int getLiveTrackingState(int userId, int vehicleId) {
    // Ids are ints here. The update request below reuses the same two keys and adds the state
    // object.
    RequestProperties requestProperties = new RequestProperties(27);
    requestProperties.putParameter("userId", userId);
    requestProperties.putParameter("vehicleId", vehicleId);
    return createRequest(requestProperties);
  }

  @Override
  public int updateLiveTrackingState(int userId, int vehicleId, LiveTrackingState liveTrackingState) {
    RequestProperties requestProperties = new RequestProperties(29);
    requestProperties.putParameter("userId", userId);
    requestProperties.putParameter("vehicleId", vehicleId);
    // The state object is stored whole under "liveTrackingState".
    requestProperties.putParameter("liveTrackingState", liveTrackingState);
    return createRequest(requestProperties);
  }

  @Override
  public int requestMapThumbnail(MapThumbnailParam mapThumbnailParam) {
    // Copies six fields of MapThumbnailParam one by one: vehicle, coordinates, zoom and pixel
    // size. The parameter object itself is not sent.
    RequestProperties requestProperties = new RequestProperties(30);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", mapThumbnailParam.vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.latitude", mapThumbnailParam.latitude);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.longitude", mapThumbnailParam.longitude);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.zoomLevel", mapThumbnailParam.zoomLevel);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.width", mapThumbnailParam.width);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.height", mapThumbnailParam.height);
    return createRequest(requestProperties);
  }

  @Override
  public int addVdd(String userId, Obu obu) {
    // Only esn, regKey, username and password are taken from the Obu. The bare "username" key is
    // also written by forgotPassword, but under a different request code.
    RequestProperties requestProperties = new RequestProperties(31);
    requestProperties.putParameter("userId", userId);
    requestProperties.putParameter("esn", obu.esn);
    requestProperties.putParameter("regKey", obu.regKey);
    requestProperties.putParameter("username", obu.username);
    requestProperties.putParameter("password", obu.password);
    return createRequest(requestProperties);
  }

  @Override
  public int deleteVdd(String userId, String obuId) {
    // The OBU id travels as a String under the bare "obuId" key. Other OBU requests here use the
    // prefixed obuId key instead.
    RequestProperties requestProperties = new RequestProperties(32);
    requestProperties.putParameter("userId", userId);
    requestProperties.putParameter("obuId", obuId);
    return createRequest(requestProperties);
  }

  @Override
  public int getVehicleAlertConfigurations(String userId, String vehicleId) {
    // Read request with the same prefixed user and vehicle keys that setVehicleAlertConfiguration
    // writes.
    RequestProperties requestProperties = new RequestProperties(33);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    return createRequest(requestProperties);
  }

  @Override
  public int setVehicleAlertConfiguration(String userId, String vehicleId, VehicleAlertConfiguration vehicleAlertConfiguration, Boolean forEnableable) {
    // forEnableable is a boxed Boolean, so a caller may pass null. It is handed to putParameter as
    // is, alongside the configuration parcel.
    RequestProperties requestProperties = new RequestProperties(34);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleAlertConfigurationParcelable", vehicleAlertConfiguration);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleAlertConfigurationEnableability", forEnableable);

    return createRequest(requestProperties);
  }

  @Override
  public int searchLocationByAddress(String query, int maxResult, LatLon searchOrigin) {
    // As with reverse geocoding, SearchQuery builds the query, result limit and origin keys. The
    // code is set to 35 afterwards.
    RequestProperties requestProperties = SearchQuery.toRequestProperties(query, maxResult, searchOrigin);
    requestProperties.setType(35);
    return createRequest(requestProperties);
  }

  @Override
  public int forgotPassword(String username) {
    // Uses the no-argument constructor and then setType, which here gives the same shape as
    // passing the code to the constructor. Only the bare "username" key is sent.
    RequestProperties requestProperties = new RequestProperties();
    requestProperties.setType(36);
    requestProperties.putParameter("username", username);
    return createRequest(requestProperties);
  }

  @Override
  public int forgotUsername(String emailAddress) {
    // Sends only the email address under a bare key, with code 37.
    RequestProperties requestProperties = new RequestProperties();
    requestProperties.setType(37);
    requestProperties.putParameter("emailAddress", emailAddress);
    return createRequest(requestProperties);
  }

  @Override
  public int updateOdometer(String userId, String vehicleId, double odometerMiles) {
    // The odometer goes as a double under odometerMiles, so a caller with kilometres must convert
    // first. For example, 160.9344 km is 100.0 miles.
    RequestProperties requestProperties = new RequestProperties(38);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.odometerMiles", odometerMiles);
    return createRequest(requestProperties);
  }

  @Override
  public int updateVehicleIdentification(String userId, VehicleIdentification vehicleIdentification) {
    // Only the user id and the identification object are sent; there is no separate vehicleId key.
    RequestProperties requestProperties = new RequestProperties(39);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    // The vehicle identification uses a key outside the "com.jalvono.delphi.obu.extra" namespace.
    requestProperties.putParameter("BUNDLE_KEY_VehicleIdentification", vehicleIdentification);

    return createRequest(requestProperties);
  }

  @Override
  public int scanVehicleDTCs(String userId, String vehicleId, String requestType) {
    // Same key set as clearAllDTCs, but with String ids and code 40. The caller chooses the
    // requestType string.
    RequestProperties requestProperties = new RequestProperties(40);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.requests.requestType", requestType);

    return createRequest(requestProperties);
  }

  @Override
  public int startVehicleSnapshotRequest(String vehicleId, String userId, String obuId) {
    // Same keys as scanVehicleDTCs plus obuId, with requestType fixed to "Snapshot", so callers
    // cannot choose another type.
    RequestProperties requestProperties = new RequestProperties(1);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.requests.requestType", "Snapshot");

    return createRequest(requestProperties);
  }

  @Override
  public int getVehicleAlerts(long userId, long vehicleId) {
    // Long ids for user and vehicle. getUserAlerts below sends only the user id, under code 66.
    RequestProperties requestProperties = new RequestProperties(42);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);

    return createRequest(requestProperties);
  }

  @Override
  public int getUserAlerts(long userId) {
    RequestProperties requestProperties = new RequestProperties(66);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);

    return createRequest(requestProperties);
  }

  @Override
  public int getDiagnosticTroubleCodes(long userId, long vehicleId) {
    // Same two long ids as getVehicleAlerts, under code 43.
    RequestProperties requestProperties = new RequestProperties(43);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    return createRequest(requestProperties);
  }

  @Override
  public int getRecentTrips(long userId, long vehicleId, long targetTimestamp, int pageSize, boolean deleteExisting) {
    // Paging input: the receiver gets the timestamp to page from, the page size and whether to
    // drop already stored trips. Each value is passed through unchecked, so zero or negative sizes
    // reach the receiver as given.
    RequestProperties requestProperties = new RequestProperties(58);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.recentTrips.targetTimestamp", targetTimestamp);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.recentTrips.pageSize", pageSize);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.recentTrips.deleteExisting", deleteExisting);

    return createRequest(requestProperties);
  }

  @Override
  public int getTripBreadcrumbs(long userId, TripStartEndTime tripStartEndTime) {
    // No vehicle id is sent. The trip is identified only by the start/end object under the
    // recent_trip_start_end_info key.
    RequestProperties requestProperties = new RequestProperties(45);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.recent_trip_start_end_info", tripStartEndTime);

    return createRequest(requestProperties);
  }

  @Override
  public int getLatestVehicleLocation(long userId, long vehicleId, long obuId) {
    RequestProperties requestProperties = new RequestProperties(46);
    // The three long ids are narrowed to int before storing, so the receiver sees int values. Only
    // the low 32 bits survive; for example, 5000000000L becomes 705032704.
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", (int) userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", (int) vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", (int) obuId);
    return createRequest(requestProperties);
  }

  @Override
  public int getVehicleLocations(long userId) {
    // Only the user id, as a long; the receiver returns locations for that user rather than for
    // one vehicle.
    RequestProperties requestProperties = new RequestProperties(56);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    return createRequest(requestProperties);
  }

  @Override
  public int getObuHotspotConfig(String userId, String obuId) {
    // Read counterpart of setObuHotspotConfig, keyed by user and OBU only.
    RequestProperties requestProperties = new RequestProperties(47);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
    return createRequest(requestProperties);
  }

  @Override
  public int setObuHotspotConfig(String userId, String obuId, boolean hotspotEnabled, Boolean hotspotSSIDBroadcastFlag, String hotspotSSIDName, String password,
      String confirmPassword, int autoShutOffTime, int forceShutOffTime, int requestType) {
    // hotspotEnabled is a primitive, but the SSID broadcast flag is a boxed Boolean, so only that
    // flag can arrive as null. Both shut-off times are ints passed without range checks.
    RequestProperties requestProperties = new RequestProperties(50);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.hotspot.hotspotEnabled", hotspotEnabled);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.hotspot.hotspotSSIDBroadcastFlag", hotspotSSIDBroadcastFlag);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.hotspot.hotspotSSIDName", hotspotSSIDName);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.hotspot.password", password);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.hotspot.confirmPassword", confirmPassword);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.hotspot.hotspotAutoShutOffTime", autoShutOffTime);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.hotspot.hotspotForceShutOffTime", forceShutOffTime);
    // This int request type uses its own update.hotspot.requesttype key. It is separate from the
    // String requests.requestType key that the DTC, snapshot and hotspot client requests use.
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.update.hotspot.requesttype", requestType);

    return createRequest(requestProperties);
  }

  @Override
  public int getObuType(String obuTypeId) {
    RequestProperties requestProperties = new RequestProperties(48);
    // Keyed only by the type id, with no user or OBU id attached.
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obu.typeId", obuTypeId);
    return createRequest(requestProperties);
  }

  @Override
  public int getHotspotClients(String userId, String vehicleId, String obuId, String requestType) {
    // Carries all three ids plus a caller-chosen requestType string under the shared
    // requests.requestType key.
    RequestProperties requestProperties = new RequestProperties(49);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.obuId", obuId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.requests.requestType", requestType);
    return createRequest(requestProperties);
  }

  @Override
  public int getSupportedLocales() {
    // Code 55 with no parameters.
    RequestProperties requestProperties = new RequestProperties(55);
    return createRequest(requestProperties);
  }

  @Override
  public int getUserConfiguration(String userId) {
    // User-level read keyed by the prefixed userId as a String.
    RequestProperties requestProperties = new RequestProperties(57);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    return createRequest(requestProperties);
  }

  @Override
  public int setOnetimeConfiguration(ReportInfo reportInfo) {
    // One-time and recurring report settings share the reportInfo key. Only the recurring request
    // adds the reportEnabledChanged flag, and their codes differ (59 and 60).
    RequestProperties requestProperties = new RequestProperties(59);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.report.reportInfo", reportInfo);
    return createRequest(requestProperties);
  }

  @Override
  public int setRecurringConfiguration(ReportInfo reportInfo, boolean changedEnabledState) {
    RequestProperties requestProperties = new RequestProperties(60);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.report.reportInfo", reportInfo);
    // Tells the receiver whether the enabled state itself changed, not just other report settings.
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.report.reportEnabledChanged", changedEnabledState);
    return createRequest(requestProperties);
  }

  @Override
  public int getRecurringConfiguration(String vehicleId) {
    // Keyed by vehicle alone; no user id is sent for the recurring report read.
    RequestProperties requestProperties = new RequestProperties(61);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    return createRequest(requestProperties);
  }

  @Override
  public int getThirdPartyReportOptIn(String vehicleId) {
    // Get and set of the third-party opt-in share the vehicle key. Only the set request carries
    // the boolean, under report.thirdParty.enabled.
    RequestProperties requestProperties = new RequestProperties(62);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    return createRequest(requestProperties);
  }

  @Override
  public int setThirdPartyReportOptIn(String vehicleId, boolean enabled) {
    RequestProperties requestProperties = new RequestProperties(63);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.report.thirdParty.enabled", enabled);
    return createRequest(requestProperties);
  }

  @Override
  public int getEcoDriveData(String vehicleId) {
    // Logs the method name through Ln before building the request.
    Ln.w("getEcoDriveData");
    RequestProperties requestProperties = new RequestProperties(64);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    return createRequest(requestProperties);
  }

  @Override
  public int getEcoDriveCategoryTypes() {
    // Logs through Ln, then sends code 65 with no parameters.
    Ln.w("getEcoDriveCategoryTypes");
    RequestProperties requestProperties = new RequestProperties(65);
    return createRequest(requestProperties);
  }

  @Override
  public int clearSelectedAlertsById(String userId, String vehicleId, ArrayList<String> selectedAlertIds) {
    // The list of alert ids is sent as an ArrayList under one key. An empty list still produces a
    // request.
    RequestProperties requestProperties = new RequestProperties(25);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleAlert.ids", selectedAlertIds);
    return createRequest(requestProperties);
  }

  @Override
  public int clearUserAlert(String userId, String userAlertId) {
    // Clearing and updating a user alert both name the alert by the userAlert.guid key.
    RequestProperties requestProperties = new RequestProperties(67);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userAlert.guid", userAlertId);
    return createRequest(requestProperties);
  }

  @Override
  public int putUserAlert(String userId, String alertGuId, String nextRemindByFormatted) {

    // The next-remind time is passed as an already formatted String. This method does no date
    // formatting or checks, so its format is the caller's responsibility.
    RequestProperties requestProperties = new RequestProperties(73);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userAlert.guid", alertGuId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userAlert.nextRemindByFormatted", nextRemindByFormatted);
    return createRequest(requestProperties);
  }

  @Override
  public int getDealers(String dealerName, String city, String state, String zipcode, int pageNumber) {

    // Search fields and a page number, with no user id. Empty or null search fields are passed
    // through unchanged for the receiver to interpret.
    RequestProperties requestProperties = new RequestProperties(68);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.dealer.dealerName", dealerName);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.dealer.city", city);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.dealer.state", state);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.dealer.zipcode", zipcode);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.dealer.pageNumber", pageNumber);
    return createRequest(requestProperties);
  }

  @Override
  public int setDefaultDealer(String userId, Dealer dealer) {
    // The dealer object's key lacks the ".obu" segment every other prefixed key here has, so its
    // reader must use "com.jalvono.delphi.extra.dealer.object" exactly.
    RequestProperties requestProperties = new RequestProperties(69);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.extra.dealer.object", dealer);
    return createRequest(requestProperties);
  }

  @Override
  public int getDefaultDealer(String userId) {
    // Read counterpart of setDefaultDealer, keyed only by the prefixed userId.
    RequestProperties requestProperties = new RequestProperties(70);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    return createRequest(requestProperties);
  }

  @Override
  public int getVehicleHealthReport(String userId, String vehicleId, String healthReportId) {

    // Names one report by healthReportId, together with the user and vehicle ids.
    RequestProperties requestProperties = new RequestProperties(71);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.userId", userId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.healthReportId", healthReportId);
    return createRequest(requestProperties);
  }

  @Override
  public int getEcoDriveInfo(String url) {

    // The URL string is sent as given under ecoDrive.infoUrl; it is not parsed or checked here.
    RequestProperties requestProperties = new RequestProperties(74);
    requestProperties.putParameter("com.jalvono.delphi.obu.extra.ecoDrive.infoUrl", url);
    return createRequest(requestProperties);
  }
}
