package com.jalvono.delphi.obu.domain.model.dealer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.jalvono.delphi.obu.data.rest.Resource;
import com.jalvono.delphi.obu.domain.model.core.Brand;

import java.util.Date;

/**
 * A dealer. Defined as a class so we can deserialize with Gson. Only the @Expose fields, the ids,
 * are sent when a dealer is set as the default.
 */
public class Dealer implements Parcelable, Resource {

    @Expose
    public String oemDealerId;
    @Expose
    public String dealerId;
    public String dealerName;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String websiteUrl;
    public String serviceSchedulingUrl;
    public double latitude;
    public double longitude;
    public Date lastUpdated;
    public Brand brand;

    public Dealer() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Both methods must change together.
     */
    private Dealer(Parcel in) {
        oemDealerId = in.readString();
        dealerId = in.readString();
        dealerName = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phone = in.readString();
        websiteUrl = in.readString();
        serviceSchedulingUrl = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        lastUpdated = (Date) in.readSerializable();
        brand = (Brand) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oemDealerId);
        dest.writeString(dealerId);
        dest.writeString(dealerName);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phone);
        dest.writeString(websiteUrl);
        dest.writeString(serviceSchedulingUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Null dates and brands are written as null and read back as null.
        dest.writeSerializable(lastUpdated);
        dest.writeSerializable(brand);
    }

    public static final Creator<Dealer> CREATOR = new Creator<Dealer>() {
        @Override
        public Dealer createFromParcel(Parcel in) {
            return new Dealer(in);
        }

        @Override
        public Dealer[] newArray(int size) {
            return new Dealer[size];
        }
    };
}
