/*
 * Holds an ordered list of geocoding results. It builds that list from one of two sources: the
 * platform's Address objects, or a parsed web service response whose typed address components are
 * first reduced to one value per kind. Each factory turns every source entry into a GeocoderResult
 * with a street line, a city-and-state line, country, postal code and a LatLon. The list is the
 * only state. It is exposed for iteration, indexed access and a shallow clone used by
 * GeocoderResultsSorter, and it moves between Android components as a Parcel.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import roboguice.util.Ln;

public class GeocoderResults implements Parcelable, Resource, Cloneable, Iterable<GeocoderResult> {

	/**
	 * Always an ArrayList, because every constructor runs the no-argument one first; clone()
	 * relies on that for its cast. It is package-visible so GeocoderResultsSorter can work
	 * directly on the list of a cloned copy.
	 */
	List<GeocoderResult> geocoderResultList;

	/**
	 * Converts a list of Address objects retrieved from local Geocoder
	 * service into a GeocoderResults instance
	 * @param addressList list of Address objects
	 * @return GeocoderResults instance containing results from the local
	 * Geocoder service
	 */
	public static GeocoderResults fromAddressList(List<Address> addressList) {
	    GeocoderResults localGeocoderResult = new GeocoderResults();
		// Any exception thrown while reading an Address, including a LatLon range check, ends the
		// loop; results already added are still returned.
		try {
			for(Address address : addressList) {
			    String numberStreet = address.getSubThoroughfare() +
			            " " + address.getThoroughfare();
			    String cityState = address.getLocality()+", "+address.getAdminArea();
			    String country = address.getCountryName();
			    String postalCode = address.getPostalCode();
			    double latitude = address.getLatitude();
			    double longitude = address.getLongitude();
			    localGeocoderResult.add(new GeocoderResult(numberStreet, cityState,
			            country, postalCode, new LatLon(latitude, longitude)));
			}
		} catch(Exception e) {
		    // ignore
		}
		return localGeocoderResult;
	}

	/**
	 * Converts an instance of GeocoderRestResponse -- which is retrieved from the
	 * webservice, into a GeocoderResults object.
	 * @param geocoderRestResponse instance of GeocoderRestResponse containing the
	 * geocoder results retrieved from the webservice.
	 * @return GeocoderResults instance containing the results returned from the
	 * geocoder webservice.
	 */
	public static GeocoderResults fromGeocoderRestResponse(GeocoderRestResponse geocoderRestResponse) {
	    GeocoderResults localGeocoderResult = new GeocoderResults();
	    // Produces one GeocoderResult per response entry, in response order; an empty results
	    // array yields an empty instance.
	    for(int x=0; x < geocoderRestResponse.results.length; x++) {
    		List<GeocoderRestResponse.Results.AddressComponents> addressComponents =
    				geocoderRestResponse.results[x].address_components;
    		WebServiceAddressComponents wsAddressComponents = getWebServiceAddressComponents(addressComponents);
    	    // Parts are joined only when present, so number 12 and street Main St give "12 Main
    	    // St", while a missing city with state ON gives just "ON".
    	    String numberStreet = "";
    	    String cityState = "";
    		if(!TextUtils.isEmpty(wsAddressComponents.number)) {
    		    numberStreet += wsAddressComponents.number+" ";
    		}
    		if(!TextUtils.isEmpty(wsAddressComponents.street)) {
    		    numberStreet += wsAddressComponents.street;
    		}
    		if(!TextUtils.isEmpty(wsAddressComponents.city)) {
    		    cityState += wsAddressComponents.city+", ";
    		}
    		if(!TextUtils.isEmpty(wsAddressComponents.state)) {
    		    cityState += wsAddressComponents.state;
    		}
    		double latitude = geocoderRestResponse.results[x].geometry.location.lat;
    		double longitude = geocoderRestResponse.results[x].geometry.location.lng;

    		localGeocoderResult.add(new GeocoderResult(numberStreet, cityState,wsAddressComponents.country, wsAddressComponents.postalCode, new LatLon(latitude, longitude)));
	    }
		return localGeocoderResult;
	}

	public GeocoderResults() {
		this.geocoderResultList = new ArrayList<GeocoderResult>();
	}

	/**
	 * Reads entries into the list that this() created, in the order writeToParcel wrote them.
	 */
	private GeocoderResults(Parcel in) {
		this();
		in.readList(geocoderResultList, GeocoderResult.class.getClassLoader());
	}

	/**
	 * Copies the given entries into a fresh ArrayList, so adding to or removing from the argument
	 * later does not change this instance.
	 */
	public GeocoderResults(List<GeocoderResult> localGeocoderResultList) {
		this();
		this.geocoderResultList.addAll(localGeocoderResultList);
	}

	public void add(GeocoderResult localGeocoderResult) {
		geocoderResultList.add(localGeocoderResult);
	}

	public GeocoderResult get(int index) {
		return geocoderResultList.get(index);
	}

	public boolean isEmpty() {
		return geocoderResultList.isEmpty();
	}

    @Override
    public Iterator<GeocoderResult> iterator() {
        return geocoderResultList.iterator();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object clone() throws CloneNotSupportedException {
       // ArrayList.clone copies the list but not the GeocoderResult objects, so the clone shares
       // its elements with this instance while the sorter can remove entries from it freely.
       ArrayList<GeocoderResult> clonedGeocoderResultList = (ArrayList<GeocoderResult>) ((ArrayList<GeocoderResult>)geocoderResultList).clone();
       return new GeocoderResults(clonedGeocoderResultList);
    }

    public int size() {
        return geocoderResultList.size();
    }


	/**
	 * Each component counts for the first kind in this order that its types contain, and a later
	 * component of the same kind overwrites an earlier one. Only the state takes the short name.
	 * Kinds that are not found stay null, which the caller treats as empty.
	 */
	private static WebServiceAddressComponents getWebServiceAddressComponents(List<GeocoderRestResponse.Results.AddressComponents> addressComponentList) {
		String number = null;
		String street = null;
		String city = null;
		String state = null;
		String country = null;
		String postalCode = null;

		for (GeocoderRestResponse.Results.AddressComponents addressComponent : addressComponentList) {
			if (addressComponent.types.contains("street_number")) {
				number = addressComponent.long_name;
			} else if (addressComponent.types.contains("route")) {
				street = addressComponent.long_name;
			} else if (addressComponent.types.contains("locality")) {
				city = addressComponent.long_name;
			} else if (addressComponent.types.contains("administrative_area_level_1")) {
				state = addressComponent.short_name;
			} else if (addressComponent.types.contains("country")) {
				country = addressComponent.long_name;
			} else if (addressComponent.types.contains("postal_code")) {
				postalCode = addressComponent.long_name;
			}
		}
		return new WebServiceAddressComponents(number, street, city, state, country, postalCode);
	}

	/**
	 * Immutable carrier for the six extracted parts, any of which may be null.
	 */
	private static class WebServiceAddressComponents {

		public final String number, street, city, state, country, postalCode;

		public WebServiceAddressComponents(String number, String street, String city, String state, String country, String postalCode) {
			this.number = number;
			this.street = street;
			this.city = city;
			this.state = state;
			this.country = country;
			this.postalCode = postalCode;
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes only the list; the Parcel constructor reads it back with readList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Ln.d("writeToParcel... %s", flags);
        dest.writeList(geocoderResultList);
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {


        @Override
        public Object[] newArray(int size) {
            return new GeocoderResults[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new GeocoderResults(source);
        }
    };

}
