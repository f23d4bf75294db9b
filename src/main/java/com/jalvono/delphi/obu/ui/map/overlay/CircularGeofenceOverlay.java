/*
 * Builds a circle-shaped geofence drawing for a Google map. The Builder gathers id, name, center,
 * radius, colors, stroke width, visibility and an optional pin image, and the private constructor
 * turns them once into CircleOptions and MarkerOptions. add places the circle plus a pin at its
 * center on a map and keeps the live Circle and Marker so that remove can take them off again. add
 * refuses a second call until remove has cleared them.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Wraps a {@link Marker}, a {@link Circle} an a name -- and {@link MarkerOptions} and {@link CircleOptions} -- to help draw a
 * {@link GeofenceOverlay} on a {@link GoogleMap}.
 */
public class CircularGeofenceOverlay implements GeofenceOverlay {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		/**
		 * Defaults apply to any setter left uncalled: an id of 0, no name, a zero radius at
		 * latitude and longitude 0, hidden, and no pin image because pinResourceId stays 0.
		 */
		private int id = 0;
		private String name = null;
		private double radius = 0;
		private LatLng center = new LatLng(0, 0);
		private boolean visible = false;
		private int fillColor = 0x450000FF;
		private int borderColor = 0x450000FF;
		private float strokeWidth = 10f;
		private int pinResourceId;

		public Builder() {}

		public Builder id(int id) {
			this.id = id;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder center(LatLng center) {
			this.center = center;
			return this;
		}

		public Builder visible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public Builder radius(double radius) {
			this.radius = radius;
			return this;
		}

		public Builder borderColor(int color) {
			this.borderColor = color;
			return this;
		}

		public Builder fillColor(int color) {
			this.fillColor = color;
			return this;
		}

		public Builder strokeWidth(float strokeWidth) {
			this.strokeWidth = strokeWidth;
			return this;
		}

		public Builder pinResourceId(int id) {
			this.pinResourceId = id;
			return this;
		}

		public CircularGeofenceOverlay build() {
			return new CircularGeofenceOverlay(this);
		}

	}

	/**
	 * Creates a new circular geofence overlay from the parameters of the given builder.
	 * 
	 * @param builder
	 *          holds the id, name, visibility, radius, center, colors, stroke width and pin resource
	 */
	private CircularGeofenceOverlay(Builder builder) {
		this.id = builder.id;
		// The circle's z-index is the geofence id, so a geofence with id 5 draws above one with id
		// 2 where they overlap.
		this.coverageOptions =
				new CircleOptions()
																.radius(builder.radius)
																.center(builder.center)
																.strokeWidth(builder.strokeWidth)
																.fillColor(builder.fillColor)
																.strokeColor(builder.borderColor)
																.visible(builder.visible)
																.zIndex(builder.id);
		// Only a positive resource id yields a custom pin bitmap; 0 or a negative value leaves the
		// marker options with a null icon.
		BitmapDescriptor pinIcon =
				(builder.pinResourceId > 0) ? BitmapDescriptorFactory.fromResource(builder.pinResourceId)
																		: null;
		this.centerPinOptions =
				new MarkerOptions()
																	.icon(pinIcon)
																	.position(builder.center)
																	.title(builder.name)
																	.visible(builder.visible);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalvono.delphi.obu.ui.map.overlay.GeofenceOverlay#add(com.google.android.gms.maps.GoogleMap)
	 */
	@Override
	public Marker add(GoogleMap googleMap) {
		Marker result = null;
		// With a null map nothing is drawn, no state changes and null is returned.
		if (googleMap != null) {
			if (this.coverage != null || this.centerPin != null) {
				throw new IllegalStateException("CircularGeofenceOverlay has already been added to the map");
			}
			// The circle is added before the pin, and the returned pin is the same Marker kept for
			// remove.
			this.coverage = googleMap.addCircle(this.coverageOptions);
			this.centerPin = googleMap.addMarker(this.centerPinOptions);
			result = this.centerPin;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalvono.delphi.obu.ui.map.overlay.GeofenceOverlay#remove()
	 */
	@Override
	public void remove() {
        if (this.coverage != null) {
            this.coverage.remove();
        }
        // Both references are cleared even when already null, so remove can be called any number
        // of times and a later add works again from the kept options.
        this.coverage = null;
        if (this.centerPin != null) {
        	this.centerPin.remove();
        }
        this.centerPin = null;
	}

	private int id;
	private Circle coverage;
	private Marker centerPin;
	private CircleOptions coverageOptions;
	private MarkerOptions centerPinOptions;

}
