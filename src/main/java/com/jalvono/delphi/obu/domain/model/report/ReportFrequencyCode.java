/*
 * Wraps a ReportFrequencyKey so it can be sent as a REST resource and passed between Android
 * components in a Parcel, where only the constant's name is stored.
 */
package com.jalvono.delphi.obu.domain.model.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

@VelocityInstanceMethodAccessible
public class ReportFrequencyCode implements Parcelable, Resource {

    public ReportFrequencyKey code;

    public ReportFrequencyCode(ReportFrequencyKey code) {
        this.code = code;
    }

    /* Parcelable support */
    public static final Parcelable.Creator<ReportFrequencyCode> CREATOR = new Parcelable.Creator<ReportFrequencyCode>() {
        public ReportFrequencyCode createFromParcel(Parcel in) {
            return new ReportFrequencyCode(in);
        }

        public ReportFrequencyCode[] newArray(int size) {
            return new ReportFrequencyCode[size];
        }
    };

    public ReportFrequencyCode(Parcel in) {
        // Reads the name that writeToParcel wrote; valueOf throws if the string is null or matches
        // no constant, for example after a constant is renamed.
        code = ReportFrequencyKey.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Requires a non-null code, since name() is called on it directly.
        out.writeString(code.name());
    }
}
