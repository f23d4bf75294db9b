/*
 * Carries the HTML text about sharing an eco-drive profile, read from a REST response or restored
 * from a Parcel.
 */
package com.jalvono.delphi.obu.domain.model.ecodrive;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * Eco drive information about sharing your profile.
 *
 */
public class EcoDriveInfo implements Parcelable, Resource {
    // This will be the html text explaining sharing your profile

    public String htmlText;

    public EcoDriveInfo(){
        // Starts as an empty string rather than null, so a new instance has text that can be shown
        // at once.
        htmlText = "";
    }

    public EcoDriveInfo(Parcel in){
        // Reads back the single string that writeToParcel writes; the two must stay in step if
        // fields are added.
        htmlText = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object parcels no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(htmlText);
    }

    public static final Creator<EcoDriveInfo> CREATOR = new Creator<EcoDriveInfo>() {
        @Override
        public EcoDriveInfo createFromParcel(Parcel in) {
            return new EcoDriveInfo(in);
        }

        @Override
        public EcoDriveInfo[] newArray(int size) {
            return new EcoDriveInfo[size];
        }
    };
}
