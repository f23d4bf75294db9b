package com.jalvono.delphi.obu.domain.model.localization;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

/**
 * A language the server supports: its code and its display name. Gson fills the fields from the
 * JSON keys of the same names. The getters are also read by the Velocity template.
 */
@VelocityInstanceMethodAccessible
public class LocaleCode implements Parcelable {

    private final String code;
    private final String name;

    private LocaleCode(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }

    public static final Creator<LocaleCode> CREATOR = new Creator<LocaleCode>() {
        @Override
        public LocaleCode createFromParcel(Parcel in) {
            return new LocaleCode(in);
        }

        @Override
        public LocaleCode[] newArray(int size) {
            return new LocaleCode[size];
        }
    };
}
