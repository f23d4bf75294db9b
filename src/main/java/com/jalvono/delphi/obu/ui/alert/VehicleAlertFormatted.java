/*
 * Converts a raw VehicleAlert into display-ready strings (header, trigger text, times, icon name,
 * dashboard line and optional HTML detail) and carries them between components as a Parcelable.
 * The main constructor copies the raw fields and formats the timestamp. It then reads the oil-life
 * limits and unpacks the alert's key/value pairs into fields. Only after that does it call
 * setDescription, which loads a localized trigger template for the alert type and fills its
 * placeholders from those fields. The dashboard string is built last from the final header,
 * timestamp and trigger. The parcel constructor and writeToParcel handle every field in one shared
 * order.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvono.delphi.obu.domain.model.alert.AlertKeyValuePair;
import com.jalvono.delphi.obu.domain.model.alert.AlertTypes;
import com.jalvono.delphi.obu.domain.model.alert.FordSyncDetailsItem;
import com.jalvono.delphi.obu.domain.model.alert.MaintenanceItem;
import com.jalvono.delphi.obu.domain.model.alert.MaintenanceItems;
import com.jalvono.delphi.obu.domain.model.alert.OilLifeDetailsItem;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlert;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;
import com.jalvono.delphi.obu.util.DateFormatCompat;
import com.jalvono.delphi.obu.util.ResourceUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import roboguice.util.Ln;

/**
 * Deprecation warnings are suppressed for the single-argument Html.fromHtml, which is used below
 * API 24.
 */
@SuppressWarnings("deprecation")
@VelocityInstanceMethodAccessible
public class VehicleAlertFormatted implements Parcelable {

	private int vehicleId;
	private int alertId;
	private String alertHeader;
	private String alertTrigger;
	private String timestamp;
	/**
	 * Numeric limit taken from the limitValue pair; it stays 0 when the alert carries no such
	 * pair.
	 */
	private double limitValue;
	private String units;
	private String rowKey;
	private boolean entered;
	private String alertType;
	private String geofenceName;
	private String direction;
	private String alertTime;
	private String alertDate;
	/**
	 * Short localized date; its only role is to form the first half of timestamp.
	 */
	private String alertDateShortText;
	private String alertTypeIcon;
	private String dashboardFormattedString;
	private String healthReportId;
	private boolean hasMoreDetails;
	/**
	 * HTML detail text. It is built by whichever JSON detail pair comes last and stays null when
	 * there is none.
	 */
	private String descriptionHtml;
	private boolean isUrgent;
	/**
	 * Oil-life percentage thresholds; they default to 10 (low) and 5 (urgent) and fill the
	 * {LowLimit}/{UrgentLimit} placeholders.
	 */
	private double oilLifeLowLimit;
	private double oilLifeUrgentLimit;
	/**
	 * Picks metric or imperial unit resources in setDescription; it is null after the no-argument
	 * constructor.
	 */
	private MeasurementSystemType measurementSystemType;

	/**
	 * Empty placeholder. alertId ends as -1 because the later assignment wins, and
	 * descriptionHtml, alertDateShortText and measurementSystemType are left null.
	 */
	public VehicleAlertFormatted() {
		this.vehicleId = 0;
		this.alertId = 0;
		this.alertHeader = "";
		this.alertTrigger = "";
		this.timestamp = "";
		this.limitValue = 0;
		this.units = "";
		this.rowKey = "";
		this.entered = false;
		this.alertType = "";
		this.geofenceName = "";
		this.direction = "";
		this.alertId = -1;
		this.alertTime = "";
		this.alertDate = "";
		this.alertTypeIcon = "";
		this.dashboardFormattedString = "";
		this.healthReportId = "";
		this.hasMoreDetails = false;
		this.isUrgent = false;
		this.oilLifeLowLimit = 10.0;
		this.oilLifeUrgentLimit = 5.0;

	}

	/**
	 * userTimeFormat is a SimpleDateFormat pattern. An empty or null limit string keeps its
	 * default, while a non-numeric one makes Double.parseDouble throw out of the constructor.
	 */
	public VehicleAlertFormatted(Context context, VehicleAlert alert, String userTimeFormat, MeasurementSystemType measurementSystemType, String oilLifeLowLimit, String oilLifeUrgentLimit) {
		this.alertId = alert.id;
		this.alertTrigger = alert.description;
		this.rowKey = alert.rowKey;
		this.entered = alert.entered;
		this.alertType = alert.alertType;
		this.measurementSystemType = measurementSystemType;
		// This must follow the alertType assignment, because the header resource name is built
		// from this.alertType.
		setAlertHeader(context, alertType, alert.alertHeader);

		// The same alert.timestamp is formatted three ways: the user's time pattern, the localized
		// medium date, and the localized short-text date.
		SimpleDateFormat alertTimeFormatter = new SimpleDateFormat(userTimeFormat, Locale.getDefault());
		alertTime = alertTimeFormatter.format(alert.timestamp);
		DateFormat alertDateFormatter = DateFormatCompat.getLocalizedMediumDateFormat(context);
		alertDate = alertDateFormatter.format(alert.timestamp);

		String shortText = DateFormatCompat.getLocalizedShortTextDateFormat();
		SimpleDateFormat shortAlertDateFormatter = new SimpleDateFormat(shortText, Locale.getDefault());
		alertDateShortText = shortAlertDateFormatter.format(alert.timestamp);

		timestamp = alertDateShortText + " " + alertTime;

		// Defaults are reset first and overridden only by non-empty strings; for example "15"
		// gives 15.0, while "" keeps 10.0.
		this.oilLifeLowLimit = 10.0;
		this.oilLifeUrgentLimit = 5.0;
		// The limits are parsed before the value loop because the oil-life urgency check below
		// compares against oilLifeUrgentLimit.
		if (!TextUtils.isEmpty(oilLifeLowLimit)) {
			this.oilLifeLowLimit = Double.parseDouble(oilLifeLowLimit);
		}
		if (!TextUtils.isEmpty(oilLifeUrgentLimit)) {
			this.oilLifeUrgentLimit = Double.parseDouble(oilLifeUrgentLimit);
		}

		// A null value list leaves the key-derived fields at their Java defaults. When a key
		// repeats, the later pair overwrites the earlier one.
		if (alert.values != null) {
			for (AlertKeyValuePair valuePair : alert.values) {
				try {
					// Switching on a null enum key throws NullPointerException; the catch below
					// logs it and the loop moves on to the next pair.
					switch(valuePair.key) {
						case units:
							this.units = valuePair.value;
							break;
						case limitValue:
							this.limitValue = Double.parseDouble(valuePair.value);
							break;
						case geofenceName:
							this.geofenceName = valuePair.value;
							break;
						case direction:
							this.direction = valuePair.value;
							break;
						case healthReportId:
							this.healthReportId = valuePair.value;
							break;
						case hasMoreDetails:
							this.hasMoreDetails = Boolean.parseBoolean(valuePair.value);
							break;
						case maintenanceItemsJSON:
							// Item descriptions are inserted as-is into a list, for example two
							// items give "<ul><li>a</li><li>b</li></ul>". A null or empty list
							// leaves descriptionHtml unchanged.
							MaintenanceItems items = new Gson().fromJson(valuePair.value, MaintenanceItems.class);
							if (items != null && items.maintenanceItems != null && !items.maintenanceItems.isEmpty()) {
								StringBuilder stringBuilder = new StringBuilder();
								stringBuilder.append("<ul>");
								for (MaintenanceItem item : items.maintenanceItems) {
									stringBuilder.append("<li>");
									stringBuilder.append(item.description);
									stringBuilder.append("</li>");
								}
								stringBuilder.append("</ul>");
								this.descriptionHtml = stringBuilder.toString();
							}
							break;
						case oilLifeDetailsJSON:
							OilLifeDetailsItem oilLifeDetailsItem = new Gson().fromJson(valuePair.value, OilLifeDetailsItem.class);
							if (oilLifeDetailsItem != null) {
								// The comparison is strict: with the urgent limit at 5, 4.9 marks
								// the alert urgent but 5 does not.
								if (oilLifeDetailsItem.percentage < this.oilLifeUrgentLimit) {
									this.isUrgent = true;
								}
								StringBuilder stringBuilder = new StringBuilder();
								stringBuilder.append("<p>");
								stringBuilder.append(oilLifeDetailsItem.description);
								stringBuilder.append("</p>");
								this.descriptionHtml = stringBuilder.toString();
							}
							break;
						case fordSyncDetailsJSON:
							// This detail pair is wrapped in a single paragraph just like the
							// oil-life one, but it sets no urgency.
							FordSyncDetailsItem fordSyncDetailsItem = new Gson().fromJson(valuePair.value, FordSyncDetailsItem.class);
							if (fordSyncDetailsItem != null) {
								StringBuilder stringBuilder = new StringBuilder();
								stringBuilder.append("<p>");
								stringBuilder.append(fordSyncDetailsItem.description);
								stringBuilder.append("</p>");
								this.descriptionHtml = stringBuilder.toString();
							}
							break;
					}
				} catch (NullPointerException e) {
					Ln.e("Unknown value received for AlertKey.  Ignoring.");
					Ln.d(e, "Bad AlertKey Value: %s", valuePair.key);
				}
			}
		}

		// This runs after the loop because setDescription reads geofenceName, direction,
		// limitValue, units, descriptionHtml and isUrgent.
		setDescription(context, alert, measurementSystemType);
		// The icon name is derived from the type, for example "SPEED" gives "SPEED_alert_icon".
		this.alertTypeIcon = this.alertType + "_alert_icon";

		// Built last, so it uses the final header and the trigger as setDescription rewrote it. An
		// id of -1 gives an empty string.
		this.dashboardFormattedString = alertId == -1 ? "" : alertHeader + " - " + timestamp + " - " + alertTrigger;
	}

	/**
	 * Getter for the vehicle alert header (value displayed as normal
	 * description on list screen)
	 */
	public String getAlertHeader() {
		return alertHeader;
	}

	/**
	 * Getter for the vehicle alert trigger/description (the part displayed in
	 * bold on the list screen)
	 */
	public String getAlertTrigger() {
		return alertTrigger;
	}

	public int getAlertId() {
		return alertId;
	}

	public String getAlertTypeIcon() {
		return alertTypeIcon;
	}

	/**
	 * Replaces alertTrigger with the localized template for the alert type, filling its
	 * placeholders per type; some types also set hasMoreDetails. If alertType is empty, the
	 * trigger keeps the alert's own description.
	 */
	@SuppressLint("SimpleDateFormat")
	public void setDescription(final Context context, final VehicleAlert vehicleAlert, final MeasurementSystemType measurementSystemType) {
		if (!TextUtils.isEmpty(alertType)) {
			try {
				// valueOf throws for a name outside the enum. The catch below only logs it, and
				// because the throw happens before the reassignment, the trigger keeps its earlier
				// text.
				final AlertTypes.VehicleAlertTypes type = AlertTypes.VehicleAlertTypes.valueOf(alertType);
				// Resource names follow one pattern, for example type "SPEED" looks up
				// "obu__common_alertTypes_SPEED_trigger".
				alertTrigger = ResourceUtil.getStringResourceByName(context, "obu__common_alertTypes_" + alertType + "_trigger");
				String units;
				switch (type) {
					case GEOFENCE:
						alertTrigger = alertTrigger.replace("{geofenceName}", geofenceName);
						// The raw direction value becomes a resource suffix, giving
						// "obu__common_alertTypes_" + direction.
						String formattedDirection = ResourceUtil.getStringResourceByName(context, "obu__common_alertTypes_" + direction);
						alertTrigger = alertTrigger.replace("{direction}", formattedDirection);
						break;
					case SPEED:
						// String.valueOf keeps the decimal, so a limit of 120 appears as "120.0".
						// The unit is kph, or mph for imperial.
						alertTrigger = alertTrigger.replace("{limitValue}", String.valueOf(limitValue));
						units = "obu__unit_kph";
						if (measurementSystemType == MeasurementSystemType.IMPERIAL) {
							units = "obu__unit_mph";
						}
						formattedDirection = ResourceUtil.getStringResourceByName(context, units);
						alertTrigger = alertTrigger.replace("{units}", formattedDirection);
						break;
					case COOLANTTEMP:
						// "#.#" keeps at most one decimal and drops a zero fraction: 92.0 gives
						// "92" and 92.5 gives "92.5".
						DecimalFormat decimalFormat = new DecimalFormat("#.#");
						alertTrigger = alertTrigger.replace("{limitValue}", decimalFormat.format(limitValue));
						units = "obu__unit_celsius";
						if (measurementSystemType == MeasurementSystemType.IMPERIAL) {
							units = "obu__unit_fahrenheit";
						}
						formattedDirection = ResourceUtil.getStringResourceByName(context, units);
						alertTrigger = alertTrigger.replace("{units}", formattedDirection);
						break;
					case HIGHRPM:
						// "#" rounds to a whole number, so 4500.6 gives "4501".
						decimalFormat = new DecimalFormat("#");
						alertTrigger = alertTrigger.replace("{limitValue}", decimalFormat.format(limitValue));
						units = "obu__unit_rpm";
						formattedDirection = ResourceUtil.getStringResourceByName(context, units);
						alertTrigger = alertTrigger.replace("{units}", formattedDirection);
						break;
					case MOTION:
						alertTrigger = alertTrigger.replace("{limitValue}", String.valueOf(limitValue));
						// The unit resource comes from the pair's units value lowercased, so "Abc"
						// gives "obu__unit_abc"; a null units value throws into the catch.
						units = "obu__unit_" + this.units.toLowerCase();
						formattedDirection = ResourceUtil.getStringResourceByName(context, units);
						alertTrigger = alertTrigger.replace("{units}", formattedDirection);
						break;
					case MAINTENANCE_DUE:
						// For this type, hasMoreDetails depends only on whether detail HTML was
						// built, overriding any hasMoreDetails pair.
						if (!TextUtils.isEmpty(descriptionHtml)) {
							hasMoreDetails = true;
						} else {
							hasMoreDetails = false;
						}
						// "#,###" groups thousands, so 12000 gives "12,000" where the default
						// locale uses comma grouping.
						decimalFormat = new DecimalFormat("#,###");
						alertTrigger = alertTrigger.replace("{limitValue}", decimalFormat.format(limitValue));
						units = "obu__unit_kilometers";
						if (measurementSystemType == MeasurementSystemType.IMPERIAL) {
							units = "obu__unit_miles";
						}
						formattedDirection = ResourceUtil.getStringResourceByName(context, units);
						alertTrigger = alertTrigger.replace("{units}", formattedDirection);
						break;
					// These two types change no text; they only set hasMoreDetails from whether
					// detail HTML exists.
					case FORD_SYNC:
					case OBU_SLEEP_MODE:
						if (!TextUtils.isEmpty(descriptionHtml)) {
							hasMoreDetails = true;
						} else {
							hasMoreDetails = false;
						}
						break;
					// The template is used without any placeholder filling.
					case OBU_POWER_SAVING_MODE:
						break;
					// Always offers details. The template is looked up again, with an "_URGENT"
					// variant when the oil-life percentage fell below the urgent limit.
					case OIL_LIFE:
						hasMoreDetails = true;
						if (isUrgent) {
							alertTrigger = "obu__common_alertTypes_" + vehicleAlert.alertType + "_URGENT_trigger";
						} else {
							alertTrigger = "obu__common_alertTypes_" + vehicleAlert.alertType + "_trigger";
						}
						alertTrigger = ResourceUtil.getStringResourceByName(context, alertTrigger);
						decimalFormat = new DecimalFormat("#");
						alertTrigger = alertTrigger.replace("{limitValue}", decimalFormat.format(limitValue));
						units = "obu__unit_percentage";
						formattedDirection = ResourceUtil.getStringResourceByName(context, units);
						// descriptionHtml is null when no oil-life JSON arrived. With the default
						// limits, {UrgentLimit} becomes "5" and {LowLimit} becomes "10" in both
						// texts.
						if (descriptionHtml != null) {
							descriptionHtml = descriptionHtml.replace("{UrgentLimit}", decimalFormat.format(oilLifeUrgentLimit));
							descriptionHtml = descriptionHtml.replace("{LowLimit}", decimalFormat.format(oilLifeLowLimit));
						}
						alertTrigger = alertTrigger.replace("{UrgentLimit}", decimalFormat.format(oilLifeUrgentLimit));
						alertTrigger = alertTrigger.replace("{LowLimit}", decimalFormat.format(oilLifeLowLimit));
						// fromHtml parses the template's markup and toString drops it, leaving
						// plain text; API 24 and above passes the compact mode flag.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
							alertTrigger = Html.fromHtml(alertTrigger, Html.FROM_HTML_MODE_COMPACT).toString();
						} else {
							alertTrigger = Html.fromHtml(alertTrigger).toString();
						}
						break;
				}
			} catch (Exception e) {
				Ln.d("Unknown alert type %s encountered while formatting vehicle alerts.", alertType);
			}
		}
	}

	/**
	 * An empty supplied header falls back to the "_short" resource for the type, for example
	 * "obu__common_alertTypes_SPEED_short".
	 */
	public void setAlertHeader(Context context, String alertType, String defaultAlertHeader) {
		if (TextUtils.isEmpty(defaultAlertHeader)) {
			alertHeader = ResourceUtil.getStringResourceByName(context, "obu__common_alertTypes_" + alertType + "_short");
		} else {
			alertHeader = defaultAlertHeader;
		}
	}

	public void setAlertId(int id) {
		this.alertId = id;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setAlertHeader(String alertHeader) {
		this.alertHeader = alertHeader;
	}

	public void setAlertTrigger(String alertTrigger) {
		this.alertTrigger = alertTrigger;
	}

	public double getLimitValue() {
		return limitValue;
	}

	public void setLimitValue(double limitValue) {
		this.limitValue = limitValue;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public boolean isEntered() {
		return entered;
	}

	public void setEntered(boolean entered) {
		this.entered = entered;
	}

	/**
	 * This setter does not rebuild dashboardFormattedString, which keeps the timestamp from
	 * construction.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	public void setAlertDate(String alerteDate) {
		this.alertDate = alerteDate;
	}

	public void setAlertTypeIcon(String alertTypeIcon) {
		this.alertTypeIcon = alertTypeIcon;
	}

	public String getAlertType() {
		return alertType;
	}

	/**
	 * Changing the type does not recompute alertTypeIcon, alertHeader or alertTrigger.
	 */
	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public String getGeofenceName() {
		return geofenceName;
	}

	public void setGeofenceName(String geofenceName) {
		this.geofenceName = geofenceName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * True when the detail screen has extra content; setDescription may override the value taken
	 * from the pairs.
	 */
	public boolean hasMoreDetails() {
		return hasMoreDetails;
	}

	public String getHealthReportId() {
		return healthReportId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getAlertTime() {
		return alertTime;
	}

	public String getAlertDate() {
		return alertDate;
	}

	public String getDashboardFormattedString() {
		return dashboardFormattedString;
	}

	public String getDescriptionHtml() {
		return descriptionHtml;
	}

	public boolean isUrgent() {
		return isUrgent;
	}

	public MeasurementSystemType getMeasurementSystemType() {
		return measurementSystemType;
	}

	// PARCELABLES
	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them. Booleans travel as bytes
	 * 1 or 0, and the measurement system travels as a Serializable.
	 */
	public VehicleAlertFormatted(Parcel parcel) {
		alertId = parcel.readInt();
		vehicleId = parcel.readInt();
		alertHeader = parcel.readString();
		alertTrigger = parcel.readString();
		limitValue = parcel.readDouble();
		units = parcel.readString();
		rowKey = parcel.readString();
		entered = (parcel.readByte() == 1);
		timestamp = parcel.readString();
		alertTime = parcel.readString();
		alertDate = parcel.readString();
		alertDateShortText = parcel.readString();
		alertTypeIcon = parcel.readString();
		alertType = parcel.readString();
		geofenceName = parcel.readString();
		direction = parcel.readString();
		dashboardFormattedString = parcel.readString();
		healthReportId = parcel.readString();
		hasMoreDetails = parcel.readByte() == 1;
		descriptionHtml = parcel.readString();
		isUrgent = parcel.readByte() == 1;
		oilLifeLowLimit = parcel.readDouble();
		oilLifeUrgentLimit = parcel.readDouble();
		measurementSystemType = (MeasurementSystemType) parcel.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any new field must be written and read at the same position in both methods, or every
		// later value is read into the wrong field.
		dest.writeInt(this.alertId);
		dest.writeInt(vehicleId);
		dest.writeString(this.alertHeader);
		dest.writeString(this.alertTrigger);
		dest.writeDouble(this.limitValue);
		dest.writeString(this.units);
		dest.writeString(this.rowKey);
		dest.writeByte((byte) (this.entered ? 1 : 0));
		dest.writeString(timestamp);
		dest.writeString(alertTime);
		dest.writeString(alertDate);
		dest.writeString(alertDateShortText);
		dest.writeString(alertTypeIcon);
		dest.writeString(alertType);
		dest.writeString(geofenceName);
		dest.writeString(direction);
		dest.writeString(dashboardFormattedString);
		dest.writeString(healthReportId);
		dest.writeByte((byte) (hasMoreDetails ? 1 : 0));
		dest.writeString(descriptionHtml);
		dest.writeByte((byte) (isUrgent ? 1 : 0));
		dest.writeDouble(oilLifeLowLimit);
		dest.writeDouble(oilLifeUrgentLimit);
		dest.writeSerializable(measurementSystemType);
	}

	/**
	 * Android finds this static CREATOR by name to rebuild instances from a Parcel; newArray only
	 * allocates an empty array.
	 */
	public static final Creator<VehicleAlertFormatted> CREATOR = new Creator<VehicleAlertFormatted>() {
		@Override
		public VehicleAlertFormatted createFromParcel(Parcel parcel) {
			return new VehicleAlertFormatted(parcel);
		}

		@Override
		public VehicleAlertFormatted[] newArray(int size) {
			return new VehicleAlertFormatted[size];
		}
	};
}
