/*
 * Turns one trip's raw values (distance, start and end Dates, idle seconds) into display strings
 * once, in the constructor, and hands them out through getters. The formatting helpers read the
 * three instance date formats, so the constructor assigns those formats before it calls any
 * helper. The @Expose fields are the ones Gson writes or reads when it is set to honour that
 * annotation. The formats are not exposed. The date and time getters turn a stored null into "",
 * so a setter given null still yields an empty string.
 */
package com.jalvono.delphi.obu.domain.model.trip;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@VelocityInstanceMethodAccessible
public class RecentTripFormatted {

    /**
     * Factor used by the idle-time helper to turn seconds into the epoch milliseconds that Date
     * expects.
     */
    private static final Long MILLISECONDS_PER_ONE_SECOND = 1000L;
    @Expose
    private int recentTripId = -1;
    @Expose
    private String distance;
    @Expose
    private String startDate;
    @Expose
    private String endDate;
    @Expose
    private String startTime;
    @Expose
    private String endTime;
    @Expose
    private String idleTime;
    /**
     * These three formats are built per instance in the constructor and stay fixed, so every
     * string of one trip uses the same patterns.
     */
    private final DateFormat tripDateFormat;
	private final SimpleDateFormat tripShortDateFormat;
    private final SimpleDateFormat tripTimeFormat;
    @Expose
    private String dashboardFormattedString;

    /**
     * Empty instance. Every display string is "", recentTripId stays at its -1 default, and the
     * formats use the locale's default pattern.
     */
    public RecentTripFormatted() {
        distance = "";
        startDate = "";
        endDate = "";
        startTime = "";
        endTime = "";
        idleTime = "";
		distance = "";
        tripDateFormat = new SimpleDateFormat();
        tripShortDateFormat = new SimpleDateFormat();
        tripTimeFormat = new SimpleDateFormat();
        dashboardFormattedString = "";
    }

    /**
     * Example: tripDistance 12.345 with IMPERIAL gives distance "12.3 mi". startDate is split into
     * a medium date string and a time string in the caller's timeFormat pattern.
     */
    public RecentTripFormatted(Context context, String timeFormat, MeasurementSystemType measurementSystemType
        , int tripId, Float tripDistance, Date startDate, Date endDate
    , String location, String locationAdd, Long enginIdleTimeTripInSeconds) {
        tripDateFormat = DateFormatCompat.getLocalizedMediumDateFormat(context);
		tripShortDateFormat = new SimpleDateFormat(DateFormatCompat.getLocalizedShortTextDateFormat(), Locale.getDefault());
		tripTimeFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        setRecentTripId(tripId);
        this.distance =
        getFloatValueAsString(tripDistance) + " " + getDistanceUnits(context,measurementSystemType);
        this.startDate = getDateValueAsString(startDate);
        this.startTime = getTimeValueAsString(startDate);
        this.endDate = getDateValueAsString(endDate);
        this.endTime = getTimeValueAsString(endDate);
        this.idleTime = getEngineIdleTimeValueAsString(enginIdleTimeTripInSeconds);
        // -1 is the "no trip" id, which gives an empty dashboard string. Otherwise the string
        // holds HTML, such as "<short date> 08:15 - <strong>12.3 km</strong>".
        if (tripId != -1)
        	this.dashboardFormattedString = getShortDateValueAsString(startDate)+" "+this.startTime+" - <strong>"+this.distance+"</strong>";
        else
        	this.dashboardFormattedString = "";
    }
    
	/**
	 * Only IMPERIAL selects miles. Any other value, including null, selects kilometres.
	 */
	private String getDistanceUnits(Context context, MeasurementSystemType measurementSystemType){
		String distanceUnit = 
				(measurementSystemType == MeasurementSystemType.IMPERIAL) ? 
						context.getString(R.string.obu__unit_mi):context.getString(R.string.obu__unit_km);
		return distanceUnit;
	}

    public String getDistance() {
        return distance;
    }

    public String getStartDate() {
        return startDate != null ? startDate : "";
    }
    
    public int getRecentTripId() {
    	return recentTripId;
    }
    
    public void setRecentTripId(int recentTripId) {
    	this.recentTripId = recentTripId;
    }

    public String getStartTime() {
        return startTime != null ? startTime : "";
    }

    public String getEndTime() {
        return endTime != null ? endTime : "";
    }

    private String getDateValueAsString(Date date) {
        return tripDateFormat != null ? tripDateFormat.format(date) : "";
    }
    
    private String getShortDateValueAsString(Date date) {
    	return tripShortDateFormat.format(date);
    }

    private String getTimeValueAsString(Date date) {
        return tripTimeFormat != null ? tripTimeFormat.format(date) : "";
    }

    /**
     * Shows the idle time as a clock reading by formatting that many milliseconds after the epoch
     * in UTC, so no local offset is added. For example, 3725 s gives "01:02:05". HH is the hour of
     * the day, so 90000 s gives "01:00:00". A null value gives "".
     */
    private String getEngineIdleTimeValueAsString(Long idleTimeInSeconds) {
        String engineIdleTime = "";
        if (idleTimeInSeconds != null) {
            long idleTimeinMilliSeconds = idleTimeInSeconds * MILLISECONDS_PER_ONE_SECOND;
            SimpleDateFormat engineIdleTimeFormat = new SimpleDateFormat("HH:mm:ss");
            engineIdleTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            engineIdleTime = engineIdleTimeFormat.format(new Date(idleTimeinMilliSeconds));
        }

        return engineIdleTime;
    }

    /**
     * Rounds to one decimal through Math.round(val * 10) / 10f. For example, 7.06 becomes 70.6,
     * then 71, then "7.1". Whole numbers keep ".0", so 5 gives "5.0". A null value gives "", but
     * the constructor still appends the unit.
     */
    private String getFloatValueAsString(Float val) {
        return val == null ? "" : String.valueOf(Float.valueOf((Math.round(val * 10)) / 10.0f));
    }

    public String getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public String getEndDate() {
        return endDate != null ? endDate : "";
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Joins date and time with ", ". If both parts are empty, the result is ", ".
     */
    public String getStartDateTime() {
        return getStartDate() + ", " + getStartTime();
    }

    public String getEndDateTime() {
        return getEndDate() + ", " + getEndTime();
    }

	public String getDashboardFormattedString() {
		return dashboardFormattedString;
	}
}
