/*
 * Decides when to reverse-geocode a vehicle's location. Each setter stores its value and reruns
 * the same check. A request is made only once the vehicle id, both locations and the locale are
 * all set, the map provider is Google and the location is not (0,0). It also needs the vehicle to
 * have moved at least MIN_UPDATE_DISTANCE from the address location, or the locale to differ from
 * the app locale. In synchronous mode the geocoder processor runs inline and its first result is
 * kept, with retries. Otherwise the lookup is handed to the request helper.
 */
package com.jalvono.delphi.obu.ui.status;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleLocationGeocoderProcessor;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;

import roboguice.util.Ln;

public class AddressUpdaterImpl implements AddressUpdater {

	private DelphiRequestHelper requestHelper;
	private AppConfigurationManager appConfigurationManager;
	private VehicleLocationGeocoderProcessor vehicleLocationGeocoderProcessor;
	
	private LatLon vehicleLocation;
	private LatLon addressLocation;
	private String addressLocale;
	private String vehicleId;
	/**
	 * Threshold compared with MapUtil.distanceBetweenCoordinates between the address location and
	 * the vehicle location.
	 */
	private final int MIN_UPDATE_DISTANCE = 6;
	private final int MAX_RETRY_ATTEMPTS = 3;
	/**
	 * Shared across requests; it is reset after a response with results or after giving up.
	 */
	private int retryAttempts = 0;
    private boolean retrieveAddressSynchronously;
    private GeocoderResult geocoderResult;
    private boolean useGoogleMapsProvider;

    @Inject
	public AddressUpdaterImpl(DelphiRequestHelper requestHelper, 
			AppConfigurationManager appConfigurationManager,
			UserConfigurationManager userConfigurationManager,
			VehicleLocationGeocoderProcessor locationGeocoderProcessor){
		this.requestHelper = requestHelper;
		this.appConfigurationManager = appConfigurationManager;
		this.vehicleLocationGeocoderProcessor = locationGeocoderProcessor;
		// The provider is read once at construction, so a later change in settings is not seen by
		// this instance. Any letter case of "Google" matches.
		this.useGoogleMapsProvider = userConfigurationManager.getMapProvider().equalsIgnoreCase("Google");
	}
	
	@Override
	public void setVehicleId(String vehicleId) {
		// A different vehicle id drops both locations, so no request is made until fresh ones
		// arrive; the same id keeps them.
		if(!TextUtils.equals(vehicleId, this.vehicleId)){
			resetLocations();
		}
		this.vehicleId = vehicleId;
	}
	
	@Override
	public void setVehicleLocation(LatLon location){
		vehicleLocation = location;
		updateAddress();
	}
	
	@Override
	public void setAddressLocation(LatLon location){
		addressLocation = location;
		updateAddress();
	}
	
	@Override
	public void setAddressLocale(String locale) {
		this.addressLocale = locale;
		updateAddress();
	}

    @Override
    public void setRunSynchronously() {
        // There is no setter to switch back, so an instance stays synchronous once this is called.
        retrieveAddressSynchronously = true;
    }

    @Override
    public GeocoderResult getGeocoderResult() {
        return geocoderResult;
    }

    private void resetLocations() {
		addressLocation = null;
		vehicleLocation = null;
	}
	
	private void updateAddress(){
		// isUnknownLocation is also true for a provider other than Google, so no lookup ever runs
		// in that case.
		if(isReady() && !isUnknownLocation()){
			if(vehicleMovedEnoughToGetNewMap() || localeChanged()){
				requestNewAddress();
			}
		}
	}

	private void requestNewAddress() {
        // The synchronous path blocks the caller until the processor returns, including every
        // retry.
        if(retrieveAddressSynchronously) {
            Ln.d("Performing Synchronous reverse-geocode for vehicleId:%s", vehicleId);
            Bundle params = GeocoderParam.toBundle(vehicleLocation);
            params.putString("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
            params.putBoolean("returnResults", true);
            ResultOnlyRequestProcessorCallback requestCallback = new ResultOnlyRequestProcessorCallback();
            Bundle data = vehicleLocationGeocoderProcessor.process(params, requestCallback);

            // Missing data or a missing results entry triggers a retry. A present but empty result
            // list sets the result to null and does not retry.
            if(data!=null && data.getParcelable("com.jalvono.delphi.extra.geocoderResults")!=null) {
                retryAttempts = 0;
                GeocoderResults results = data.getParcelable("com.jalvono.delphi.extra.geocoderResults");
                if(results!=null && results.size()>0)
                    geocoderResult = results.get(0);
                else
                    geocoderResult = null;
            }
            else {
                // Recursive retry: the first try plus up to 3 retries gives at most 4 calls, after
                // which the count resets and the result is left unchanged.
                retrySynchronousAddressRequest();
            }

        }
        else {
            Ln.d("Performing asynchronous reverse-geocode for vehicleId:%s", vehicleId);
            requestHelper.reverseGeocodeVehicleLocation(vehicleLocation, vehicleId);
        }
	}

    private void retrySynchronousAddressRequest() {
        Ln.d("Reverse-geocode request failed for vehicleId:%s retrying...", vehicleId);
        retryAttempts++;
        if(retryAttempts<=MAX_RETRY_ATTEMPTS){
            requestNewAddress();
        }
        else {
            // Give up silently and reset the count for later requests.
            retryAttempts=0;
        }
    }

	private boolean isReady(){
		return (!TextUtils.isEmpty(vehicleId) && vehicleLocation!=null && addressLocation!=null && addressLocale!=null);
	}
	
	private boolean vehicleMovedEnoughToGetNewMap() {
		boolean vehicleLocationHasMoved = true;

		// isReady has already ensured addressLocation is set. Example: a distance of 5.9 gives no
		// request unless the locale changed, and 6 or more requests a new address.
		if(addressLocation!=null) {
			double distanceBetweenCoordinates = MapUtil.distanceBetweenCoordinates(
					addressLocation.latitude, addressLocation.longitude, vehicleLocation.latitude, vehicleLocation.longitude);
			vehicleLocationHasMoved = distanceBetweenCoordinates >= AddressUpdaterImpl.this.MIN_UPDATE_DISTANCE;
		}

		return vehicleLocationHasMoved;
	}

	private boolean isUnknownLocation() {
        // An exact (0,0) vehicle location is treated as unknown.
        return (!useGoogleMapsProvider || ( vehicleLocation.latitude == 0.0 && vehicleLocation.longitude == 0.0 ));
	}
	
	private boolean localeChanged(){
		// addressLocale is non-null here because isReady checks it. Any difference from the app's
		// current locale forces a new lookup, even without movement.
		return !addressLocale.equals(appConfigurationManager.retrieveAppLocale());
	}
}
