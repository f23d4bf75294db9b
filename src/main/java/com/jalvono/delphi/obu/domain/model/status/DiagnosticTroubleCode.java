/*
 * Immutable record of one diagnostic trouble code, with ids, code text, descriptive strings, a
 * timestamp and cleared and viewed flags. It can be filled by Gson, where dtcId comes from the
 * JSON key dtcID, built directly through the full constructor, or moved between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor share one fixed field order that
 * differs from the declaration order, so the two must always be changed together.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class DiagnosticTroubleCode implements Parcelable, Resource {

	public final int troubleCodeId;
	public final boolean cleared;
	public final String title;
	public final String code;
	public final String description;
	
	@SerializedName("dtcID")
	public final int dtcId;
	
	public final long timestamp;
	public final boolean viewed;
	public final String meaning;
	public final String customerAction;
	public final String textLookupCode;
	public final String alertReportKey;

	public DiagnosticTroubleCode(int troubleCodeId, boolean cleared, String title, String code, String description,
								 int dtcId, long timestamp, boolean viewed, String meaning, String customerAction, String textLookupCode, String alertReportKey) {
		this.troubleCodeId = troubleCodeId;
		this.cleared = cleared;
		this.title = title;
		this.code = code;
		this.description = description;
		this.dtcId = dtcId;
		this.timestamp = timestamp;
		this.viewed = viewed;
		this.meaning = meaning;
		this.customerAction = customerAction;
		this.textLookupCode = textLookupCode;
		this.alertReportKey = alertReportKey;
	}

	@Override
	public String toString(){
		String delimiter = " | ";

		StringBuilder stringBuffer = new StringBuilder("DiagnosticTroubleCode");
		stringBuffer.append(delimiter).append("troubleCodeId: ").append(this.troubleCodeId);
		stringBuffer.append(delimiter).append("cleared: ").append(this.cleared);
		stringBuffer.append(delimiter).append("title: ").append(this.title);
		stringBuffer.append(delimiter).append("code: ").append(this.code);
		stringBuffer.append(delimiter).append("desc: ").append(this.description);
		stringBuffer.append(delimiter).append("dtcId: ").append(this.dtcId);
		stringBuffer.append(delimiter).append("timestamp: ").append(this.timestamp);
		stringBuffer.append(delimiter).append("viewed: ").append(this.viewed);
		stringBuffer.append(delimiter).append("meaning: ").append(this.meaning);
		stringBuffer.append(delimiter).append("customerAction: ").append(this.customerAction);
		stringBuffer.append(delimiter).append("textLookupCode: ").append(this.textLookupCode);
		stringBuffer.append(delimiter).append("alertReportKey: ").append(this.alertReportKey);

		return stringBuffer.toString();
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them: troubleCodeId, cleared, code,
	 * description, dtcId, timestamp, viewed, title, then meaning, customerAction, textLookupCode
	 * and alertReportKey. Moving one read shifts every later value into the wrong field.
	 */
	public DiagnosticTroubleCode(Parcel parcel){
    	troubleCodeId = parcel.readInt();
    	// Booleans travel as one byte, and only the value 1 reads back as true.
    	cleared = parcel.readByte() == 1 ? true : false;
    	code = parcel.readString();
    	description = parcel.readString();
    	dtcId = parcel.readInt();
    	timestamp = parcel.readLong();
    	viewed = parcel.readByte() == 1;
    	title = parcel.readString();  	
    	meaning = parcel.readString();
    	customerAction = parcel.readString();
    	textLookupCode = parcel.readString();
    	alertReportKey = parcel.readString();
    }	
    
    /**
     * Typed creator that Parcel uses to rebuild single instances and arrays, for example through
     * createTypedArrayList in DiagnosticTroubleCodes.
     */
    public static final Parcelable.Creator<DiagnosticTroubleCode> CREATOR = new Parcelable.Creator<DiagnosticTroubleCode>() {
        
		@Override
        public DiagnosticTroubleCode createFromParcel(Parcel in) {
            return new DiagnosticTroubleCode(in);
        }

		@Override
        public DiagnosticTroubleCode[] newArray(int size) {
            return new DiagnosticTroubleCode[size];
        }
    };	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(troubleCodeId);
        dest.writeByte((byte) (cleared ? 1 : 0));
        dest.writeString(code);
        dest.writeString(description);
        dest.writeInt(dtcId);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (viewed ? 1 : 0));
        // title is written after viewed rather than next to code, to match the read order in the
        // Parcel constructor.
        dest.writeString(title);        
        dest.writeString(meaning);
        dest.writeString(customerAction);
        dest.writeString(textLookupCode);
        dest.writeString(alertReportKey);
	}
}
