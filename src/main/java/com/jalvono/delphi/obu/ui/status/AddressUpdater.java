/*
 * Defines how callers feed a vehicle id, locations and a locale to an address updater, and read
 * back the geocoder result; setRunSynchronously switches it to blocking lookups.
 */
package com.jalvono.delphi.obu.ui.status;

import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

public interface AddressUpdater {
	void setVehicleId(String vehicleId);
	void setVehicleLocation(LatLon location);
	void setAddressLocation(LatLon location);
	void setAddressLocale(String addressLocale);
	void setRunSynchronously();
	GeocoderResult getGeocoderResult();
}
