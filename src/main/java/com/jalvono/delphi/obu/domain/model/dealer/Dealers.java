/*
 * Holds one page of dealer records, with the total record count and flags for whether earlier and
 * later pages exist; it is read from a REST response and passed between Android components as a
 * Parcelable. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them: count, previous flag, next flag, then the typed list rebuilt through Dealer.CREATOR.
 */
package com.jalvono.delphi.obu.domain.model.dealer;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

/**
 * Class containing the dealer list.  Defined as a class so we can deserialize with Gson
 */
public class Dealers implements Parcelable, Resource {

    public Integer totalRecords;
    public Boolean hasPreviousPage;
    public Boolean hasNextPage;
    public List<Dealer> dealerRecords;

    public Dealers(Parcel in) {
        // totalRecords, hasPreviousPage and hasNextPage are unboxed when written, so all three
        // must be non-null before parceling.
        totalRecords = in.readInt();
        hasPreviousPage = in.readByte() != 0;
        hasNextPage = in.readByte() != 0;
        dealerRecords = in.createTypedArrayList(Dealer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalRecords);
        // Each flag takes one byte, 1 for true and 0 for false, and any non-zero byte reads back
        // as true.
        dest.writeByte((byte) (hasPreviousPage ? 1 : 0));
        dest.writeByte((byte) (hasNextPage ? 1 : 0));
        dest.writeTypedList(dealerRecords);
    }

    public static final Creator<Dealers> CREATOR = new Creator<Dealers>() {
        @Override
        public Dealers createFromParcel(Parcel in) {
            return new Dealers(in);
        }

        @Override
        public Dealers[] newArray(int size) {
            return new Dealers[size];
        }
    };
}
