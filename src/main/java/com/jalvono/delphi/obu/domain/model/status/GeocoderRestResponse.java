/*
 * Plain holders for a nested geocoding response: each result has a geometry with a
 * latitude/longitude location and a list of address components, and each component has long and
 * short names and type strings.
 */
package com.jalvono.delphi.obu.domain.model.status;

import java.util.List;

public class GeocoderRestResponse {

    public Results[] results;

	public static class Results {

		public Geometry geometry;
        public List<AddressComponents> address_components;

		public static class AddressComponents {
            public String long_name;
            public String short_name;
            public List<String> types;
        }

        public static class Geometry {

			public Location location;

			public static class Location {
                public double lat;
                public double lng;
            }

			public static class Viewport {
            }

        }
    }

}
