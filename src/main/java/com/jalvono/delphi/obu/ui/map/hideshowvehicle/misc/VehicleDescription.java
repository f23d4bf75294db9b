/*
 * Holds a title and subtitle for showing a vehicle. The nested Builder picks them from optional
 * vehicle fields and falls back through them in a fixed order of preference, skipping empty and
 * placeholder values. It uses the Resources lookup only for the subtitle's last fallback. The
 * result can travel in a Parcel, and its two strings cannot change after it is built.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvono.delphi.obu.R;

public class VehicleDescription implements Parcelable {

    private String title;
    private String subtitle;

    private VehicleDescription(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. Changing one order without
     * the other would swap title and subtitle.
     */
    private VehicleDescription(Parcel pc) {
        this.title = pc.readString();
        this.subtitle = pc.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(subtitle);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public static final Parcelable.Creator<VehicleDescription> CREATOR = new Parcelable.Creator<VehicleDescription>() {

        @Override
        public VehicleDescription createFromParcel(Parcel pc) {
            return new VehicleDescription(pc);
        }

        @Override
        public VehicleDescription[] newArray(int i) {
            return new VehicleDescription[i];
        }
    };

    public static class Builder {
        private Resources resources;
        private String nickname;
        private String year;
        private String model;
        private String friendlyName;
        private String description;
        private String vin;

        public Builder(Resources resources) {
            this.resources = resources;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setYear(String year) {
            this.year = year;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public VehicleDescription build() {
            return new VehicleDescription(createTitle(), createSubtitle());
        }

        private String createTitle() {
            // Order of preference: nickname, then year plus model, then friendlyName, then model
            // alone, else an empty string. For example, an empty nickname, year 9999 and model M
            // give "M" when friendlyName is empty, because that year is rejected.
            return isValidNickname() ? nickname : isValidYear() && isValidModel() ? year + " " + model : isValidFriendlyName() ? friendlyName : isValidModel() ? model : "";
        }

        private boolean isValidNickname() {
            return !isEmpty(nickname);
        }

        private boolean isValidYear() {
            // A year counts only if it is non-empty, not 9999 or 0, and the model is not UNKNOWN
            // CAR. With that model, the title skips the year-plus-model form.
            return !isEmpty(year) && !"9999".equals(year) && !"0".equals(year) && !"UNKNOWN CAR".equals(model);
        }

        private boolean isValidModel() {
            return !isEmpty(model);
        }

        private boolean isValidFriendlyName() {
            return !isEmpty(friendlyName);
        }

        private String createSubtitle() {
            // Description first, then any VIN other than the literal Unknown VIN, else the
            // unknown-VIN resource string.
            return isValidDescription() ? description : isValidVin() ? vin : resources.getString(R.string.obu__page_shared_vehicleInformation_unknownVIN);
        }

        private boolean isValidVin() {
            return !isEmpty(vin) && !"Unknown VIN".equals(vin);
        }

        private boolean isValidDescription() {
            return !isEmpty(description);
        }

        private boolean isEmpty(String s) {
            // Null and empty both count as empty; text made only of whitespace counts as present.
            return s == null || s.length() == 0;
        }
    }

}
