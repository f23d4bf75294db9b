package com.jalvono.delphi.obu.ui.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A geofence drawn on a map as a shape plus a marker.
 */
public interface GeofenceOverlay {

	/**
	 * Add the overlay to the map 
	 * @param googleMap
	 * @return The marker used to indicate this overlay's geofence location  
	 */
	public abstract Marker add(GoogleMap googleMap);

	/**
	 * Takes off the map whatever add put there.
	 */
	public abstract void remove();

}
