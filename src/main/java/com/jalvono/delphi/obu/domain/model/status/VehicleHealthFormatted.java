/*
 * Holds one diagnostic trouble code in display form and carries it across Android components as a
 * Parcelable; the annotation marks it for the web-view template layer. The main constructor
 * derives the display values once: it builds a localized date and a time in the caller's pattern
 * from the timestamp, removes "Codes" from the code, falls back to the code when the description
 * is empty, and chooses the dashboard label. The Parcel constructor and writeToParcel must list
 * the fields in exactly the same order, because a Parcel is read back positionally.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@VelocityInstanceMethodAccessible
public class VehicleHealthFormatted implements Parcelable {

	private boolean cleared;
	private String code;
	private String description;
	private String meaning;
	private int dtcId;
	private Date timestamp;
	private boolean viewed;
	private String date;
	private String time;
	private String title;
	private String customerAction;

	/**
	 * The label shown on the dashboard: the title, or the code when the title is null, and empty
	 * when dtcId is the -1 sentinel.
	 */
	private String dashboardFormattedString;

	/**
	 * Every string starts empty rather than null, and dtcId -1 marks the instance as not backed by
	 * a real trouble code.
	 */
	public VehicleHealthFormatted() {
		cleared = false;
		code = "";
		description = "";
		dtcId = -1;
		timestamp = new Date();
		title = "";
		viewed = false;
		date = "";
		time = "";
		meaning = "";
		customerAction = "";
		dashboardFormattedString = "";
	}

	public VehicleHealthFormatted(Context context,
								  String optimalTimeFormat,
								  boolean cleared,
								  String code,
								  String description,
								  int dtcId,
								  Date timestamp,
								  String title,
								  boolean viewed,
								  String meaning,
								  String customerAction) {

		final DateFormat formatterDate = DateFormatCompat.getLocalizedMediumDateFormat(context);
		// The pattern must be a valid SimpleDateFormat pattern; an invalid one makes this
		// constructor throw before any field is set.
		final SimpleDateFormat formatterTime = new SimpleDateFormat(optimalTimeFormat, Locale.getDefault());
		this.cleared = cleared;

		if(!TextUtils.isEmpty(code)) {
			// replaceAll removes every occurrence, so "P0420Codes" becomes "P0420"; the argument
			// is treated as a regular expression, which here has no special characters.
			this.code = code.replaceAll("Codes", "");
		} else {
			this.code = "";
		}

		if (TextUtils.isEmpty(description)) {
			// A null or empty description falls back to the cleaned code, so the description is
			// never blank when a code is present.
			this.description = this.code;
		} else {
			this.description = description;
		}

		this.dtcId = dtcId;
		this.timestamp = timestamp;

		this.title = title;

		this.viewed = viewed;

		this.meaning = meaning;
		this.customerAction = customerAction;

		// Date and time are derived once here; timestamp must be non-null, and setTimestamp later
		// does not refresh them.
		this.setDate(formatterDate.format(timestamp));
		this.setTime(formatterTime.format(timestamp));

		// With the -1 sentinel no dashboard label is shown; otherwise a null title falls back to
		// the cleaned code.
		if (dtcId != -1) {
			if (this.title == null) {
				this.dashboardFormattedString = this.code;
			} else {
				this.dashboardFormattedString = this.title;
			}
		} else {
			this.dashboardFormattedString = "";
		}
	}

	/**
	 * @return the cleared
	 */
	public boolean isCleared() {
		return cleared;
	}

	/**
	 * @param cleared the cleared to set
	 */
	public void setCleared(boolean cleared) {
		this.cleared = cleared;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public int getDtcId() {
		return dtcId;
	}

	public void setDtcId(int dtcId) {
		this.dtcId = dtcId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getCustomerAction() {
		return customerAction;
	}

	public String getDashboardFormattedString() {
		return dashboardFormattedString;
	}

	public void setDashboardFormattedString(String dashboardFormattedString) {
		this.dashboardFormattedString = dashboardFormattedString;
	}

	/**
	 * For use by the CREATOR
	 */
	public VehicleHealthFormatted(Parcel source) {

		// Booleans travel as one byte with 1 meaning true, and the timestamp as epoch
		// milliseconds; the reads follow writeToParcel's order field for field.
		this.cleared = source.readByte() == (byte) 1;
		this.code = source.readString();
		this.description = source.readString();
		this.dtcId = source.readInt();
		this.timestamp = new Date(source.readLong());
		this.viewed = source.readByte() == (byte) 1;
		this.date = source.readString();
		this.time = source.readString();
		this.title = source.readString();
		this.meaning = source.readString();
		this.customerAction = source.readString();
		this.dashboardFormattedString = source.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeByte(cleared ? (byte)1 : (byte)0);
		dest.writeString(code);
		dest.writeString(description);
		dest.writeInt(dtcId);
		// timestamp must be non-null when parcelling, since getTime is called on it.
		dest.writeLong(timestamp.getTime());
		dest.writeByte(viewed ? (byte)1 : (byte)0);
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(title);
		dest.writeString(meaning);
		dest.writeString(customerAction);
		dest.writeString(dashboardFormattedString);
	}

	/**
	 * The static CREATOR field is what Android uses to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<VehicleHealthFormatted> CREATOR = new Parcelable.Creator<VehicleHealthFormatted>() {

		@Override
		public VehicleHealthFormatted createFromParcel(Parcel source) {
			return new VehicleHealthFormatted(source);
		}

		@Override
		public VehicleHealthFormatted[] newArray(int size) {
			return new VehicleHealthFormatted[size];
		}

	};

}
