/*
 * Holds a static map's URL and locale together with the latitude and longitude it shows, all
 * final.
 */
package com.jalvono.delphi.obu.domain.model.status;

public class VehicleStaticMap {

		public final double latitude;
		public final double longitude;
		public final String mapLocale;
		public final String mapUrl;
	
	public VehicleStaticMap(String mapUrl, String mapLocale, double latitude, double longitude) {
			this.mapUrl = mapUrl;
			this.mapLocale = mapLocale;
			this.latitude = latitude;
			this.longitude = longitude;
		}

}
