/*
 * Groups trouble codes with a vehicle id and a user id, which Gson reads from the JSON keys dtcs,
 * vehicleID and userID. The group travels between Android components as a Parcelable, and the
 * nested codes are written in DiagnosticTroubleCode's own parcel format.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class DiagnosticTroubleCodes implements Parcelable, Resource {
	
	@SerializedName("dtcs")
    public final List<DiagnosticTroubleCode> list;
    
    @SerializedName("vehicleID")
    public final String vehicleId;
    
    @SerializedName("userID")
    public final String userId;
    
    /**
     * Reads the two ids first and then the typed list, rebuilding each element with
     * DiagnosticTroubleCode.CREATOR; a list written as null comes back as null.
     */
    public DiagnosticTroubleCodes(Parcel parcel) {
    	vehicleId = parcel.readString();
    	userId = parcel.readString();

    	list = parcel.createTypedArrayList(DiagnosticTroubleCode.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as read by the Parcel constructor
        dest.writeString(vehicleId);
        dest.writeString(userId);
        dest.writeTypedList(list);
    }
    
    public static final Parcelable.Creator<DiagnosticTroubleCodes> CREATOR = new Parcelable.Creator<DiagnosticTroubleCodes>() {
        
		@Override
        public DiagnosticTroubleCodes createFromParcel(Parcel in) {
            return new DiagnosticTroubleCodes(in);
        }

		@Override
        public DiagnosticTroubleCodes[] newArray(int size) {
            return new DiagnosticTroubleCodes[size];
        }
    };

}
