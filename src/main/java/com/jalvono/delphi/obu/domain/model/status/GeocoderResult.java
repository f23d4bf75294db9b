/*
 * Immutable geocoding result with street, city/state, country, postal code and a LatLon location.
 * It can be copied, compared field by field and passed as a Parcelable. The copy constructor and
 * clone share the location object with the source rather than copying it. writeToParcel and the
 * private Parcel constructor keep one field order: four strings, then the location.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import roboguice.util.Ln;

/**
 * This class represents an address of a location on the map
 *
 */
public class GeocoderResult implements Parcelable, Cloneable {
	
	public final String numberStreet;
    public final String cityState;
    public final String country;
    public final String postalCode;
    public final LatLon location;
    
	public GeocoderResult(String numberStreet, String cityState, String country, String postalCode, LatLon location) {
        this.numberStreet = numberStreet;
        this.cityState = cityState;
        this.country = country;
        this.postalCode = postalCode;
        this.location = location;
    }
    
	public GeocoderResult(GeocoderResult other) {
        this.numberStreet = other.numberStreet;
        this.cityState = other.cityState;
        this.country = other.country;
        this.postalCode = other.postalCode;
        this.location = other.location;
    }
	
	/**
	 * Compares the four strings with TextUtils.equals, so two nulls count as equal, then calls
	 * LatLon.equals for the location.
	 */
	@Override
	public boolean equals(Object obj) {
		GeocoderResult geocoderResult = (GeocoderResult)obj;
		return TextUtils.equals(numberStreet, geocoderResult.numberStreet)
				&& TextUtils.equals(cityState, geocoderResult.cityState)
				&& TextUtils.equals(country, geocoderResult.country)
				&& TextUtils.equals(postalCode, geocoderResult.postalCode)
				&& location.equals(geocoderResult.location);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("street number: ").append(numberStreet).append("\n");
		builder.append("city state: ").append(cityState).append("\n");
		builder.append("country: ").append(country).append("\n");
		builder.append("postal code: ").append(postalCode).append("\n");
		builder.append("location - ").append(location);
		return builder.toString();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return new GeocoderResult(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Ln.d("writeToParcel... %s", flags);
		
		dest.writeString(numberStreet);
        dest.writeString(cityState);
        dest.writeString(country);
        dest.writeString(postalCode);
        
        // writeParcelable stores the class name before the data, which lets readParcelable rebuild
        // the LatLon with the given class loader.
        dest.writeParcelable(location, flags);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public GeocoderResult createFromParcel(Parcel in) {
			return new GeocoderResult(in);
		}

		@Override
		public GeocoderResult[] newArray(int size) {
			return new GeocoderResult[size];
		}
	};

	/**
	 * The location is read last, matching writeToParcel, and a location written as null comes back
	 * as null.
	 */
	private GeocoderResult(Parcel parcel) {
		numberStreet = parcel.readString();
		cityState = parcel.readString();
		country = parcel.readString();
		postalCode = parcel.readString();
		
		location = (LatLon)parcel.readParcelable(LatLon.class.getClassLoader());
	}

}
