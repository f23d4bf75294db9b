/*
 * Stores a vehicle's geocoded address as an upsert: it updates the row matching the vehicle id and
 * inserts only when no row was updated. The values combine the geocoder result, the request
 * coordinates and the app locale, which is read once at construction.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

public class VehicleLocationGeocoderDBWriter {

	private ContentResolver contentResolver;
	private String language;

	@Inject
	public VehicleLocationGeocoderDBWriter(ContentResolver contentResolver, AppConfigurationManager configurationManager) {
		this.contentResolver = contentResolver;

		language = configurationManager.retrieveAppLocale();
	}

	public void save(GeocoderResult geocoderResult, String vehicleId, GeocoderParam param) {

		LatLon latLon = param.location;
		ContentValues cv = DelphiObuContent.VehicleAddressContent.getContentValues(language, geocoderResult, latLon.latitude, latLon.longitude);

		int updated = contentResolver.update(DelphiObuContent.VehicleAddressContent.CONTENT_URI, cv, "vehicleId = ?", new String[] { vehicleId });

		// Zero rows updated means the vehicle has no address row yet. The vehicle id is added only
		// for the insert, because the update finds its row by selection.
		if (updated == 0) {
			cv.put("vehicleId", vehicleId);
			contentResolver.insert(DelphiObuContent.VehicleAddressContent.CONTENT_URI, cv);
		}
	}

}
