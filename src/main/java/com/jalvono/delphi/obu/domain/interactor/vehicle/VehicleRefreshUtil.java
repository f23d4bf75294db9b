/*
 * Stores, reads and removes a per-vehicle refresh timestamp in SharedPreferences as epoch
 * milliseconds. Each method builds its key through getPrefsRefreshKey, so a null or empty vehicle
 * id throws IllegalArgumentException before any preference is read or written.
 */
package com.jalvono.delphi.obu.domain.interactor.vehicle;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.support.SharedPreferencesCompat;

import java.util.Date;

import roboguice.util.Ln;

public class VehicleRefreshUtil {

	public static void setRefreshDate(SharedPreferences preferences, String vehicleId, Date lastUpdateDate) {
		SharedPreferences.Editor update = preferences.edit();
		// lastUpdateDate must be non-null, since getTime is called on it before anything is saved.
		update.putLong(getPrefsRefreshKey(vehicleId), lastUpdateDate.getTime());
		SharedPreferencesCompat.apply(update);
		
		Ln.d("updating vehicle '%s' refresh date to %s", vehicleId, lastUpdateDate);
	}
	
	public static Date getRefreshDate(SharedPreferences preferences, String vehicleId) {
		// A vehicle with no stored date reads as 0, so the caller gets the epoch rather than null.
		long timeInMillis = preferences.getLong(getPrefsRefreshKey(vehicleId), 0);
		
		return new Date(timeInMillis);
	}
	
	public static void removeRefreshDate(SharedPreferences preferences, String vehicleId) {
		SharedPreferences.Editor update = preferences.edit();
		update.remove(getPrefsRefreshKey(vehicleId));
		SharedPreferencesCompat.apply(update);
	}
	
	public static String getPrefsRefreshKey(String vehicleId) {
		if (TextUtils.isEmpty(vehicleId)) {
			throw new IllegalArgumentException("Please provide a valid vehicle id");
		}
		
		// For vehicle id "42" the key is "v-42_last_update_date".
		return String.format("v-%s_last_update_date", vehicleId);
	}
	
}
