/*
 * Models a vehicle geofence tagged CIRCLE or POLYGON, carrying an id, a name, a vehicle id, an
 * enabled flag, a radius in meters and an outline of points. Its final fields are filled by Gson
 * from a REST response under the SerializedName keys, by the full constructor, or from an Android
 * Parcel through CREATOR. writeToParcel and the private Parcel constructor must write and read the
 * same seven fields in the same order.
 */
package com.jalvono.delphi.obu.domain.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import org.apache.commons.lang.StringUtils;

public class Geofence implements Parcelable, Resource {

    public static enum Type {
        CIRCLE, POLYGON
    }

    @SerializedName("vehicleID")
    public final Integer vehicleId;
    @SerializedName("enabled")
    public final Boolean enabled;
    @SerializedName("geoFenceID")
    public final int geofenceId;
    @SerializedName("geoFenceName")
    public final String name;
    @SerializedName("geoFenceTypeEnum")
    public final Type type;
    @SerializedName("radiusLengthInMeters")
    public final int radiusMeters;
    @SerializedName("geoPoints")
    public final OutlineCoordinates outline;

    /**
     * Gives Gson an instance to fill by reflection, which replaces these defaults for keys present
     * in the JSON; vehicleId is boxed to 0, not null.
     */
    public Geofence() {
        vehicleId = 0;
        enabled = false;
        geofenceId = 0;
        name = null;
        type = null;
        radiusMeters = 0;
        outline = null;
    }

    public Geofence(int geofenceId, int vehicleId, Boolean enabled, String name, Type type,
        int radiusMeters, OutlineCoordinates outline) {
        this.vehicleId = vehicleId;
        this.enabled = enabled;
        this.geofenceId = geofenceId;
        this.name = name;
        this.type = type;
        this.radiusMeters = radiusMeters;
        this.outline = outline;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // isInstance also accepts subclasses, and the identity check runs only after the type
        // check.
        if (obj != null && Geofence.class.isInstance(obj)) {
            if (obj == this) {
                equal = true;
            } else {
                Geofence other = (Geofence) obj;
                equal = this.enabled == other.enabled && this.geofenceId == other.geofenceId
                    && (this.vehicleId == null ? other.vehicleId == null : this.vehicleId.equals(other.vehicleId))
                    && StringUtils.equals(this.name, other.name)
                    && this.type == other.type && this.radiusMeters == other.radiusMeters
                    && other.outline != null && other.outline.equals(this.outline);
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash, with null counting as 0; for
        // example, geofenceId 5 with null boxed and reference fields and radius 0 gives 5 * 31^5 =
        // 143145755. The outline is left out, yet equal geofences still hash alike because every
        // hashed field is also compared in equals.
        int result = geofenceId;
        result = 31 * result + (vehicleId == null ? 0 : vehicleId.hashCode());
        result = 31 * result + (enabled == null ? 0 : enabled.hashCode());
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (type == null ? 0 : type.hashCode());
        result = 31 * result + radiusMeters;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeInt(vehicleId);
        dest.writeInt(geofenceId);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(name);
        // The type is sent as its constant name, for example "POLYGON", and read back with
        // Type.valueOf, so renaming a constant breaks parcels written with the old name.
        dest.writeString(type.name());
        dest.writeInt(radiusMeters);
        dest.writeParcelable(outline, parcelableFlags);
    }

    public static final Parcelable.Creator<Geofence> CREATOR = new Parcelable.Creator<Geofence>() {
        public Geofence createFromParcel(Parcel source) {
            return new Geofence(source);
        }

        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    private Geofence(Parcel source) {
        vehicleId = source.readInt();
        geofenceId = source.readInt();
        enabled = (source.readInt() == 0 ? false : true);
        name = source.readString();
        type = Type.valueOf(source.readString());
        radiusMeters = source.readInt();
        outline = source.readParcelable(OutlineCoordinates.class.getClassLoader());
    }

}
