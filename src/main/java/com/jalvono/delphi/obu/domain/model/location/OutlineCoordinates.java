/*
 * Holds an ordered, growable list of LatLon points that outlines a shape, such as a geofence
 * polygon. Callers append points, read them by index or by iteration, and take copies as LatLon or
 * Google Maps LatLng arrays; getCentroid works from such a copy. The list travels through Android
 * Parcels as a typed list of LatLon.
 */
package com.jalvono.delphi.obu.domain.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OutlineCoordinates implements Parcelable, Iterable<LatLon> {

    private List<LatLon> coordinates;

    public OutlineCoordinates() {
        this.coordinates = new ArrayList<LatLon>();
    }

    /**
     * Deep copy: each point is rebuilt from its latitude and longitude, so later changes to the
     * source's LatLon objects do not reach this copy.
     */
    public OutlineCoordinates(OutlineCoordinates o) {
        this.coordinates = new ArrayList<LatLon>(o.coordinates.size());

        for (LatLon coord : o.coordinates) {
            this.coordinates.add(new LatLon(coord.latitude, coord.longitude));
        }

    }

    /**
     * Points are stored as given, not copied, so the caller and this outline share each LatLon.
     */
    public void add(LatLon latlon) {
        this.coordinates.add(latlon);
    }

    public void addAll(List<LatLon> latLons) {
        this.coordinates.addAll(latLons);
    }

    public LatLon get(int idx) {
        return this.coordinates.get(idx);
    }

    public int size() {
        return this.coordinates.size();
    }

    /**
     * Returns fresh copies, so writing into the array or its elements leaves the outline
     * unchanged.
     */
    public LatLon[] getCoordinatesArray() {
        LatLon[] array = new LatLon[coordinates.size()];
        for (int i = 0; i < coordinates.size(); i++) {
            array[i] = new LatLon(coordinates.get(i).latitude, coordinates.get(i).longitude);
        }
        return array;
    }
    
    public LatLng[] getLatLngCoordinatesArray() {
        LatLng[] array = new LatLng[coordinates.size()];
        for (int i = 0; i < coordinates.size(); i++) {
            array[i] = new LatLng(coordinates.get(i).latitude, coordinates.get(i).longitude);
        }
        return array;
    }

    /**
     * An empty outline gives null, one point gives a copy of that point, and two or more points go
     * to MapUtil.centroid on a copied array.
     */
    public LatLon getCentroid() {
        if (coordinates.size() == 0) {
            return null;
        } else if (coordinates.size() == 1) {
            return new LatLon(coordinates.get(0).latitude, coordinates.get(0).longitude);
        } else {
            return MapUtil.centroid(getCoordinatesArray());
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean checked = false;
        if (o != null) {
            if (this == o) {
                checked = true;
            } else if (OutlineCoordinates.class.isInstance(o)) {
                OutlineCoordinates other = (OutlineCoordinates) o;
                // Compares the lists in order using LatLon.equals, so the same points in a
                // different order are unequal.
                checked =
                    (coordinates != null && other.coordinates != null ? coordinates
                        .equals(other.coordinates) : false);
            }
        }
        return checked;
    }

    @Override
    public Iterator<LatLon> iterator() {
        // The iterator belongs to the backing list itself, so its remove alters this outline.
        return this.coordinates.iterator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(coordinates);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public OutlineCoordinates createFromParcel(Parcel source) {
            return new OutlineCoordinates(source);
        }

        public OutlineCoordinates[] newArray(int size) {
            return new OutlineCoordinates[size];
        }
    };

    private OutlineCoordinates(Parcel source) {
        this.coordinates = new ArrayList<LatLon>();
        // Must mirror writeTypedList above; an empty list round-trips as an empty outline.
        source.readTypedList(coordinates, LatLon.CREATOR);
    }
}
