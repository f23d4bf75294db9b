/*
 * Mutable set of inputs for a map thumbnail: a vehicle id, a centre point, a zoom level, and a
 * width and height. The values are passed either directly or read from a Bundle of extras.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Bundle;

public class MapThumbnailParam {

    public String vehicleId;
    public double latitude;
    public double longitude;
    public int zoomLevel;
    public int width;
    public int height;

	public MapThumbnailParam(Bundle extras) {
		// A missing key yields the Bundle default, null for the vehicle id and zero for each
		// number, and the values are stored without any check.
		this(extras.getString("com.jalvono.delphi.obu.extra.vehicleId"),
				extras.getDouble("com.jalvono.delphi.obu.extra.latitude"),
				extras.getDouble("com.jalvono.delphi.obu.extra.longitude"),
				extras.getInt("com.jalvono.delphi.obu.extra.zoomLevel"),
				extras.getInt("com.jalvono.delphi.obu.extra.width"),
				extras.getInt("com.jalvono.delphi.obu.extra.height"));
	}

	public MapThumbnailParam(String vehicleId, double latitude, double longitude,
			int zoomLevel, int width, int height) {
		this.vehicleId = vehicleId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoomLevel = zoomLevel;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return "MapThumbnailParam{" +
				"vehicleId='" + vehicleId + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", zoomLevel=" + zoomLevel +
				", width=" + width +
				", height=" + height +
				'}';
	}
}
