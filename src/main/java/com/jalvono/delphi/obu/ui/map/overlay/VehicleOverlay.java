/*
 * Holds the display data of one vehicle on the map (id, name, description, address, position,
 * speed, heading, precision radius and live-tracking flag) along with its selection and
 * highlighting state. The static iconTypeMap maps each pair of those two states to a theme
 * attribute id, which GoogleVehicleOverlay resolves into a marker bitmap. equals and hashCode
 * cover the data but not the two states, so overlays that differ only in selection or highlighting
 * compare equal.
 */
package com.jalvono.delphi.obu.ui.map.overlay;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.util.JalvonoMath;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang.StringUtils;

public class VehicleOverlay {
	/**
	 * Keys are pairs of selection state and highlighting state; values are R.attr ids, not
	 * drawable ids, and the map is filled once in the static block below.
	 */
	public static final MultiKeyMap iconTypeMap = new MultiKeyMap();

	public enum VehicleSelectionState {
		NON_SELECTED, SELECTED
	}

	public enum VehicleHighlightingState {
		NON_HIGHLIGHTED, HIGHLIGHTED, LIVETRACKING
	}

	static {
		// The keys of the MultiKeyMap are as follows (<SelectionState><HighlightingState>)
		iconTypeMap.put(VehicleSelectionState.NON_SELECTED, VehicleHighlightingState.NON_HIGHLIGHTED, R.attr.obu__marker_vehicle_normal_img);
		iconTypeMap.put(VehicleSelectionState.NON_SELECTED, VehicleHighlightingState.HIGHLIGHTED, R.attr.obu__marker_vehicle_highlighted_img);
		iconTypeMap.put(VehicleSelectionState.SELECTED, VehicleHighlightingState.NON_HIGHLIGHTED, R.attr.obu__marker_selected_vehicle_normal_img);
		iconTypeMap.put(VehicleSelectionState.SELECTED, VehicleHighlightingState.HIGHLIGHTED, R.attr.obu__marker_selected_vehicle_highlighted_img);
		// Live tracking uses one icon whatever the selection state, so both LIVETRACKING entries
		// hold the same attribute.
		iconTypeMap.put(VehicleSelectionState.SELECTED, VehicleHighlightingState.LIVETRACKING, R.attr.obu__marker_livetracking_normal_img);
		iconTypeMap.put(VehicleSelectionState.NON_SELECTED, VehicleHighlightingState.LIVETRACKING, R.attr.obu__marker_livetracking_normal_img);
	}

	/**
	 * Leaves every field at its Java default; GoogleVehicleOverlay uses this constructor and fills
	 * the fields itself.
	 */
	public VehicleOverlay() {}

	public VehicleOverlay(String vehicleId, VehicleSelectionState vehicleSelectionState,
			VehicleHighlightingState vehicleHighlightingState, String vehicleName, String description, double latitude, double longitude,
			String address, int speed, float heading,
			int precisionRadius, boolean liveTrackingEnabled) {
		super();
		this.vehicleId = vehicleId;
		this.vehicleSelectionState = vehicleSelectionState;
		this.vehicleHighlightingState = vehicleHighlightingState;
		this.vehicleName = vehicleName;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.speed = speed;
		this.heading = heading;
		this.precisionRadius = precisionRadius;
		this.liveTrackingEnabled = liveTrackingEnabled;
	}

	// ---------------- GETTERS --------------------------------------------------------

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public float getHeading() {
		return heading;
	}

	public String getName() {
		return vehicleName;
	}

	public int getSpeed() {
		return speed;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public boolean isLiveTracking() {
		return liveTrackingEnabled;
	}

	public VehicleSelectionState getVehicleSelectionState() {
		return vehicleSelectionState;
	}

	public VehicleHighlightingState getVehicleHighlightingState() {
		return vehicleHighlightingState;
	}

	/**
	 * Only stores the new state and redraws nothing, unlike the GoogleVehicleOverlay variant that
	 * also takes a Context.
	 */
	public void setVehicleHighlightingState(VehicleHighlightingState newVehicleHighlightingState) {
		if (vehicleHighlightingState != newVehicleHighlightingState) {
			vehicleHighlightingState = newVehicleHighlightingState;
		}
	}

	public int getPrecisionRadius() {
		return precisionRadius;
	}

	// --------------------------------------------------------------------------------

	public LatLon getLocation() {
		// A new LatLon is built on each call from the stored latitude and longitude.
		return new LatLon(latitude, longitude);
	}

	// --------------------------------------------------------------------------------

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object != null && object instanceof VehicleOverlay) {
			final VehicleOverlay o = (VehicleOverlay) object;
			// Strings are compared null-safely, so two null names count as equal; coordinates go
			// through JalvonoMath.equals, while speed, heading, radius and the flag use ==.
			result =
					StringUtils.equals(this.vehicleId, o.vehicleId) &&
							StringUtils.equals(this.vehicleName, o.vehicleName) &&
							StringUtils.equals(this.description, o.description) &&
							StringUtils.equals(this.address, o.address) &&

							JalvonoMath.equals(this.latitude, o.latitude) &&
							JalvonoMath.equals(this.longitude, o.longitude) &&
							this.speed == o.speed &&
							this.heading == o.heading &&
							this.precisionRadius == o.precisionRadius &&
							this.liveTrackingEnabled == o.liveTrackingEnabled;
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((vehicleId == null) ? 0 : vehicleId.hashCode());
		result = prime * result + ((vehicleName == null) ? 0 : vehicleName.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		// Each double is folded from 64 to 32 bits by XOR of its upper and lower halves, as
		// Double.hashCode does.
		result = prime * result + (int) (Double.doubleToLongBits(latitude) ^ (Double.doubleToLongBits(latitude) >>> 32));
		result = prime * result + (int) (Double.doubleToLongBits(longitude) ^ (Double.doubleToLongBits(longitude) >>> 32));
		result = prime * result + speed;
		// -0.0f == +0.0f is true, so both headings hash to 0 here, matching the == test that
		// equals applies to heading; any other heading hashes by its bit pattern.
		result = prime * result + ((heading != +0.0f ? Float.floatToIntBits(heading) : 0));
		result = prime * result + precisionRadius;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (liveTrackingEnabled ? 1231 : 1237);
		return result;
	}

	protected String vehicleId;
	protected VehicleSelectionState vehicleSelectionState;
	protected VehicleHighlightingState vehicleHighlightingState;
	protected String vehicleName;
	protected String description;
	protected double latitude;
	protected double longitude;
	protected String address;
	protected int speed;
	protected float heading;
	protected int precisionRadius;
	protected boolean liveTrackingEnabled;

}
