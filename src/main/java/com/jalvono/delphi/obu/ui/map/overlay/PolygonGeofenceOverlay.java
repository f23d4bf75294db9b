/*
 * Draws a polygon-shaped geofence on a Google map with a pin at the polygon's centroid. The
 * Builder gathers id, name, outline, colors, stroke width, visibility and an optional pin image,
 * and the private constructor turns them once into PolygonOptions and MarkerOptions. add creates
 * the Polygon and the pin Marker, and remove deletes them again. Besides the options and the live
 * map objects, the overlay keeps only the outline, from which getCenter recomputes the centroid on
 * each call.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;

/**
 * Wraps a {@link Marker}, a {@link Polygon} an a name -- and {@link MarkerOptions} and {@link PolygonOptions} -- to help draw a
 * {@link GeofenceOverlay} on a {@link GoogleMap}.
 */
public class PolygonGeofenceOverlay implements GeofenceOverlay {

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		/**
		 * The outline has no default: build needs add(outline) to have been called, because the
		 * constructor reads the outline's coordinates.
		 */
		private int id = 0;
		private String name = null;
		private OutlineCoordinates outline;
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

		public Builder add(OutlineCoordinates outline) {
			// Stores a new OutlineCoordinates made from the argument instead of holding the
			// caller's instance.
			this.outline = new OutlineCoordinates(outline);
			return this;
		}

		public Builder visible(boolean visible) {
			this.visible = visible;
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

		public PolygonGeofenceOverlay build() {
			return new PolygonGeofenceOverlay(this);
		}

	}

	/**
	 * Creates a new polygon geofence overlay from the parameters of the given builder.
	 * 
	 * @param builder
	 *          holds the id, name, visibility, outline (the vertices of the polygon), colors, stroke width and pin resource
	 */
	private PolygonGeofenceOverlay(Builder builder) {
		this.outline = builder.outline;
		// The polygon's z-index is the geofence id, so higher ids draw above lower ones where
		// shapes overlap; the id is not kept as a field.
		this.polygonOptions =
				new PolygonOptions()
	                        .add(this.outline.getLatLngCoordinatesArray())
	                        .zIndex(builder.id)
	                        .visible(builder.visible)
	                        .fillColor(builder.fillColor)
	                        .strokeColor(builder.borderColor)
	                        .strokeWidth(builder.strokeWidth);
		// Only a positive resource id gives a custom pin bitmap; otherwise the icon is left null.
		BitmapDescriptor pinIcon =
				(builder.pinResourceId > 0) ? BitmapDescriptorFactory.fromResource(builder.pinResourceId)
																		: null;

		// getCenter reads this.outline, so the outline must be assigned before these options are
		// built.
		this.centerPinOptions =
				new MarkerOptions()
																	.icon(pinIcon)
																	.position(getCenter())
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
		if (googleMap != null) {
			// A second add before remove throws rather than drawing a duplicate polygon and pin.
			if (this.polygon != null || this.centerPin != null) {
				throw new IllegalStateException("PolygoneGeofenceOverlay has already been added to the map");
			}
			this.polygon = googleMap.addPolygon(this.polygonOptions);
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
        if (this.polygon != null) {
            this.polygon.remove();
        }
        // Clearing both references lets remove be repeated and lets add run again from the stored
        // options.
        this.polygon = null;
        if (this.centerPin != null) {
        	this.centerPin.remove();
        }
        this.centerPin = null;
	}

	public LatLng getCenter() {
		// MapUtil works on the outline's own coordinate array and returns a LatLon, which is
		// converted here into the map library's LatLng.
		LatLng centeroid = MapUtil.convertLatLonToLatLng(MapUtil.centroid(this.outline.getCoordinatesArray()));
		return centeroid;
	}

	private Polygon polygon;
	private Marker centerPin;
	private PolygonOptions polygonOptions;
	private MarkerOptions centerPinOptions;
	private OutlineCoordinates outline;

}
