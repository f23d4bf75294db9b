/*
 * Prepares a vehicle location for display: it keeps the uncertainty values as numbers, turns speed
 * into text, and splits the observation time into a localized date and a time in the caller's
 * pattern. A missing or zero timestamp gives empty date and time strings. The location-mask flag
 * is held as the text "true" or "false" and is the only field with a setter. The Context-only
 * constructor builds a blank placeholder through the full constructor.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;

import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VehicleLocationFormatted {

	public final float angleUncertainty;
	public final float heading;
	public final float uncertaintyAltitude;
	public final float uncertaintyRadius;
	public final float xUncertainty;
	public final float yUncertainty;
	/**
	 * Latitude and longitude are boxed and not final, so they can be reassigned after
	 * construction, unlike the other values.
	 */
	public Double latitude;
	public Double longitude;
	public final String vehicleId;
	public final String speed;
	public final String snapshotDate;
	public final String snapshotTime;
	public String locationDataMaskEnabled;
	public final String locationType;


	public VehicleLocationFormatted(String vehicleId,
									Context context,
									String optimalTimeFormat,
									float angleUncertainty,
									Date dateObserved,
									float heading,
									double latitude,
									double longitude,
									int speed,
									float uncertaintyAltitude,
									float uncertaintyRadius,
									float xUncertainty,
									float yUncertainty,
									String locationType,
									boolean locationDataMaskEnabled) {

		// Both formatters are built before the date check, so the pattern must be valid even when
		// no date is given; the empty pattern from the placeholder constructor is valid.
		final SimpleDateFormat snapshotTimeFormatter = new SimpleDateFormat(optimalTimeFormat, Locale.getDefault());

		final DateFormat snapshotDateFormatter = DateFormatCompat.getLocalizedMediumDateFormat(context);

		this.vehicleId = vehicleId;
		this.angleUncertainty = angleUncertainty;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = String.valueOf(speed);
		this.uncertaintyAltitude = uncertaintyAltitude;
		this.uncertaintyRadius = uncertaintyRadius;
		this.xUncertainty = xUncertainty;
		this.yUncertainty = yUncertainty;

		// A null date or epoch zero, new Date(0), is treated as no observation and gives empty
		// strings rather than a 1970 date.
		if (dateObserved == null || dateObserved.getTime()==0) {
			this.snapshotDate = "";
			this.snapshotTime = "";
		} else {
			this.snapshotDate = snapshotDateFormatter.format(dateObserved);
			this.snapshotTime = snapshotTimeFormatter.format(dateObserved);
		}

		this.heading = heading;
		this.locationType = locationType;
		this.locationDataMaskEnabled = locationDataMaskEnabled ? Boolean.toString(true) : Boolean.toString(false);
	}

    public VehicleLocationFormatted(Context context) {
        // A null date keeps the date and time empty, so the empty time pattern is never used to
        // format anything.
        this(
            "",
            context,
            "",
            0,
            null,
            0,
            0.0,
            0.0,
            0,
            0,
            0,
            0,
            0,
            "",
            false);
    }

    /**
     * @param locationDataMaskEnabled the locationDataMaskEnabled to set
     */
    public void setLocationDataMaskEnabled(boolean locationDataMaskEnabled) {
		this.locationDataMaskEnabled = locationDataMaskEnabled ? Boolean.toString(true) : Boolean.toString(false);
	}
}
