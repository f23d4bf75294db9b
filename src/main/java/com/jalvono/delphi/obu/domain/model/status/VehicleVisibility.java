/*
 * Carries a vehicle id and whether that vehicle is visible, passed between Android components as a
 * Parcelable. writeToParcel writes the id, then one byte, and the private Parcel constructor reads
 * them back in that order, treating any nonzero byte as visible.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

import roboguice.util.Ln;

@SuppressWarnings("serial")
public class VehicleVisibility implements Parcelable {

	public final String vehicleId;
	public final boolean visible;
	
	public VehicleVisibility(String vehicleId, boolean isVisible) {
		this.vehicleId = vehicleId;
		this.visible = isVisible;
	}


    private VehicleVisibility(Parcel source) {
        this.vehicleId = source.readString();
        this.visible = source.readByte() == 0 ? false : true;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Logs only the flags value; the fields themselves are not logged.
        Ln.d("writeToParcel... %s", flags);
        dest.writeString(this.vehicleId);
        dest.writeByte((byte) (this.visible ? 1 : 0));
    }


    /**
     * A raw, untyped Creator, so createFromParcel returns Object and callers must cast the result.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {

            return new VehicleVisibility(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new VehicleVisibility[size];
        }
    };
}
