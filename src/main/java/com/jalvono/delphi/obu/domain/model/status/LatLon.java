/*
 * Immutable coordinate pair with an optional map zoom level, checked on construction and passed
 * between components as a Parcel. Latitude must lie within ±90 and longitude within ±180. An
 * explicit zoom level must lie between 0 and 21, and -1 means none was given.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLon implements Parcelable {

	public final double latitude;
	public final double longitude;
	public final float zoomLevel; // -1 used for indicating zoomLevel was not passed in

	public LatLon(double latitude, double longitude) {
		if(Math.abs(latitude) > 90) {
			throw new IllegalArgumentException("Invalid latitude argument: "+latitude);
		}
		if(Math.abs(longitude) > 180) {
			throw new IllegalArgumentException("Invalid longitude argument: "+longitude);
		}
		this.latitude = latitude;
		this.longitude = longitude;
		// The two-argument form stores the sentinel, so toString omits the zoom and equals never
		// matches a LatLon built with an explicit zoom.
		this.zoomLevel = -1f;
	}

	public LatLon(double latitude, double longitude, float zoomLevel) {
		if(Math.abs(latitude) > 90) {
			throw new IllegalArgumentException("Invalid latitude argument: "+latitude);
		}
		if(Math.abs(longitude) > 180) {
			throw new IllegalArgumentException("Invalid longitude argument: "+longitude);
		}
		if(zoomLevel < 0f || zoomLevel > 21f) {
			throw new IllegalArgumentException("Invalid zoomLevel argument: "+zoomLevel);
		}
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoomLevel = zoomLevel;
	}


	/**
	 * Reads the three fields in the order writeToParcel writes them, without the range checks of
	 * the public constructors.
	 */
	private LatLon(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.zoomLevel = in.readFloat();
	}

	@Override
	public boolean equals(Object o) {
	    // Compares exact values, so 45.0 and 45.0000001 are different points; anything that is not
	    // a LatLon, including null, is never equal.
	    return LatLon.class.isInstance(o) &&
	    latitude == ((LatLon)o).latitude &&
	    longitude == ((LatLon)o).longitude &&
	    zoomLevel == ((LatLon)o).zoomLevel;
	}

	@Override
	public int hashCode() {
		// Adding zero folds -0.0 into 0.0, which equals treats as the same value.
		long bits = Double.doubleToLongBits(latitude + 0.0);
		int result = (int) (bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(longitude + 0.0);
		result = 31 * result + (int) (bits ^ (bits >>> 32));
		result = 31 * result + Float.floatToIntBits(zoomLevel + 0f);
		return result;
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("latitude: ").append(latitude).append(" ");
	    sb.append("longitude: ").append(longitude);
	    // With a zoom, for example (45.0, -75.0, 12), this yields "latitude: 45.0 longitude: -75.0
	    // zoomLevel: 12.0".
	    if(zoomLevel != -1) {
	        sb.append(" ").append("zoomLevel: ").append(zoomLevel);
	    }
	    return sb.toString();
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(zoomLevel);
	}


	public static final Parcelable.Creator<LatLon> CREATOR = new Parcelable.Creator<LatLon>() {


		@Override
		public LatLon createFromParcel(Parcel in) {
			return new LatLon(in);
		}


		@Override
		public LatLon[] newArray(int size) {
			return new LatLon[size];
		}
	};

}
