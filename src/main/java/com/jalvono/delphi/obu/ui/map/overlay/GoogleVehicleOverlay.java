/*
 * Draws one vehicle on a Google map as a rotated icon marker plus a circle whose radius is the
 * position precision. The Builder collects the vehicle data. The constructor copies that data into
 * the VehicleOverlay fields, decodes the icon for the current selection and highlighting state,
 * and prepares MarkerOptions and CircleOptions. add then creates the Marker and Circle, and remove
 * deletes them. Changing the highlighting state with a Context re-decodes the icon and, once the
 * overlay is on a map, updates the live marker; the Context must be able to resolve the theme
 * attributes held in VehicleOverlay.iconTypeMap.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

public class GoogleVehicleOverlay extends VehicleOverlay {
	public static class Builder {

		/**
		 * precisionRadius, visible and liveTrackingEnabled are not set here, so they start as 0
		 * and false; a builder without visible(true) yields an overlay that is added hidden.
		 */
		public Builder() {
			vehicleId = null;
			this.vehicleSelectionState = VehicleSelectionState.NON_SELECTED;
			this.vehicleHighlightingState = VehicleHighlightingState.NON_HIGHLIGHTED;
			this.vehicleName = null;
			this.description = null;
			this.location = new LatLng(0, 0);
			this.address = null;
			this.speed = 0;
			this.heading = 0;
			this.fillColor = 0x450000FF;
			this.borderColor = 0x450000FF;
		}

		public Builder vehicleId(String vehicleId) {
			this.vehicleId = vehicleId;
			return this;
		}

		public Builder selectionState(VehicleSelectionState selectionState) {
			this.vehicleSelectionState = selectionState;
			return this;
		}

		public Builder highlightingState(VehicleHighlightingState highlightingState) {
			this.vehicleHighlightingState = highlightingState;
			return this;
		}
		
		public Builder name(String name) {
			this.vehicleName = name;
			return this;
		}

		public Builder description(String description) {
			this.description = description;
			return this;
		}

		public Builder location(LatLng location) {
			this.location = location;
			return this;
		}

		public Builder address(String address) {
			this.address = address;
			return this;
		}

		public Builder speed(int speed) {
			this.speed = speed;
			return this;
		}

		public Builder heading(float heading) {
			this.heading = heading;
			return this;
		}

		public Builder precisionRadius(int precisionRadius) {
			this.precisionRadius = precisionRadius;
			return this;
		}

		public Builder fillColor(int color) {
			this.fillColor = color;
			return this;
		}

		public Builder borderColor(int color) {
			this.borderColor = color;
			return this;
		}

		public Builder visible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public Builder liveTrackingEnabled(boolean enabled) {
			this.liveTrackingEnabled = enabled;
			return this;
		}

		/**
		 * The Context is needed at build time because the constructor decodes the marker bitmap
		 * straight away.
		 */
		public GoogleVehicleOverlay build(Context context) {
			return new GoogleVehicleOverlay(this, context);
		}

		private String vehicleId;
		private VehicleSelectionState vehicleSelectionState;
		private VehicleHighlightingState vehicleHighlightingState;
		private String vehicleName;
		private String description;
		private LatLng location;
		private String address;
		private int speed;
		private float heading;
		private int precisionRadius;
		private int fillColor;
		private int borderColor;
		private boolean visible;
		private boolean liveTrackingEnabled;
	}

	private GoogleVehicleOverlay(Builder builder, Context context) {
		super();
		this.vehicleId = builder.vehicleId;
		this.vehicleSelectionState = builder.vehicleSelectionState;
		this.vehicleHighlightingState = builder.vehicleHighlightingState;
		this.vehicleName = builder.vehicleName;
		this.description = builder.description;
		// The LatLng is kept for this class and also split into the inherited latitude and
		// longitude, which equals and hashCode compare.
		this.location = builder.location;
		this.latitude = builder.location.latitude;
		this.longitude = builder.location.longitude;
		this.address = builder.address;
		this.heading = builder.heading;
		this.speed = builder.speed;
		this.precisionRadius = builder.precisionRadius;
		this.liveTrackingEnabled = builder.liveTrackingEnabled;
		// Must come after the selection and highlighting states are copied, since the icon lookup
		// reads them.
		vehicleIconBase = lookupVehicleIconBase(context);
		// Set up the vehicle icon's options
		this.vehicleOptions =
				new MarkerOptions()
														.icon(BitmapDescriptorFactory.fromBitmap(vehicleIconBase))
														.position(location)
														.visible(builder.visible)
														.title(vehicleName)
														.anchor(0.5f, 0.6375f) // An anchor in the range [0.0f ,1.0f] relative to the
																																		// icon's width/height determines which part of the
																																		// icon (left to right, top to bottom) will be positioned
																																		// under the markers position. Defaults to the bottom
																																		// center of the icon, (0.5, 1.0). Useful e.g. to center
																																		// custom markers over the location with (0.5, 0.5) or
																																		// make them point to their bottom left with (0.0, 1.0).
														.rotation(this.heading);

		// The precision circle gets its own fixed z-index and a 2-pixel stroke; its radius comes
		// from the builder's precisionRadius, so the default 0 gives a circle with no area.
		this.precisionOption =
				new CircleOptions()
																.center(location)
																.visible(builder.visible)
																.zIndex(2.1474836E9f)
																.radius(builder.precisionRadius)
																.fillColor(builder.fillColor)
																.strokeColor(builder.borderColor)
																.strokeWidth(2f);

	}

	public Marker add(GoogleMap googleMap) {
		Marker result = null;
		if (googleMap != null) {
			// Only the marker is checked for a prior add; after remove it is null again, so the
			// same overlay can be re-added from its stored options.
			if (this.vehicleMarker != null) {
				throw new IllegalStateException("VehicleOverlay has already been added to the map");
			}
			this.vehicleMarker = googleMap.addMarker(this.vehicleOptions);
			this.precision = googleMap.addCircle(this.precisionOption);
			result = this.vehicleMarker;
		}
		return result;
	}

	public void remove() {
		// Each part is removed and cleared on its own, so remove is harmless when nothing is on
		// the map.
		if (this.vehicleMarker != null) {
			this.vehicleMarker.remove();
			this.vehicleMarker = null;
		}
		if (this.precision != null) {
	            this.precision.remove();
			this.precision = null;
		}
	}

	/**
	 * Unlike the base setter, this also re-decodes the icon for the new state. If the overlay is
	 * on the map, it also pushes the rotation and icon to the marker. Before add, only the stored
	 * state, bitmap and marker options change.
	 */
	public void setVehicleHighlightingState(VehicleHighlightingState highlightingState, Context context) {
		this.vehicleHighlightingState = highlightingState;
		// The state is assigned first because the lookup reads it; the selection state used
		// alongside it is the one fixed at build time.
		vehicleIconBase = lookupVehicleIconBase(context);
		// Updating the options means a later add shows the new icon too.
		this.vehicleOptions.icon(BitmapDescriptorFactory.fromBitmap(vehicleIconBase));
		// The rotation re-applied is the heading stored at build time.
		rotate();
		setIcon(vehicleIconBase);
	}

	private void rotate() {
		if (vehicleMarker != null) {
			this.vehicleMarker.setRotation(heading);
		}
	}

	private void setIcon(Bitmap icon) {
		if (vehicleMarker != null) {
			this.vehicleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
		}
	}

	private Bitmap lookupVehicleIconBase(Context context) {
		// Obtain the multi-key which is used as a look-up key
		int markerIconId = (Integer) iconTypeMap.get(vehicleSelectionState, vehicleHighlightingState);
		Bitmap vehicleIcon =
				BitmapFactory.decodeResource(context.getResources(),
																			getResourceIdForAttribute(context, markerIconId));
		return vehicleIcon;
	}

	private int getResourceIdForAttribute(Context context, int attributeId) {
		TypedValue tv = new TypedValue();
		// The map stores theme attributes rather than drawables; resolving with resolveRefs set to
		// true follows references to a resource id, so the icon follows the current theme.
		context.getTheme().resolveAttribute(attributeId, tv, true);
		return tv.resourceId;
	}

	@Override
	public LatLon getLocation() {
		return new LatLon(location.latitude, location.longitude);
	}

	private MarkerOptions vehicleOptions;
	private Marker vehicleMarker;
	private Circle precision;
	private CircleOptions precisionOption;
	private LatLng location;
	private Bitmap vehicleIconBase;
}
