/*
 * Wraps one formatted vehicle alert for the alert list, adding a parsed alert type, a selection
 * flag and a theme-resolved icon. The type is parsed once in the constructor, and getIconResId
 * maps it to a theme attribute that is resolved to a drawable resource id.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.content.Context;
import android.util.TypedValue;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.alert.AlertTypes;

public class VehicleAlertListItem {

  public VehicleAlertFormatted vehicleAlertFormatted;
  public AlertTypes.VehicleAlertTypes type;
  /**
   * Starts false for each new item; the adapter shows it in the row checkbox.
   */
  public boolean isChecked;
  public VehicleAlertListItem(VehicleAlertFormatted vehicleAlertFormatted) {
    // An alert type string that is not an exact constant name, or no type, leaves type null.
    this.type = parseType(vehicleAlertFormatted.getAlertType());
    this.isChecked = false;
    this.vehicleAlertFormatted = vehicleAlertFormatted;
  }

  /**
   * Returns -1 when the type is null or has no case below, otherwise the theme's resource id,
   * which is 0 if the attribute is missing. Several engine-related types share one image, and
   * OIL_LIFE picks its urgent image when the alert is urgent.
   */
  public int getIconResId(Context context) {
    int resId = -1;
    if (type == null) {
      return resId;
    }
    switch (type) {
      case SPEED:
        resId = getResourceIdForAttribute(context, R.attr.alert_speed_img);
        break;
      case FUELLOW:
        resId = getResourceIdForAttribute(context, R.attr.alert_fuel_img);
        break;
      case BATTERYLEVEL:
        resId = getResourceIdForAttribute(context, R.attr.alert_engine_img);
        break;
      case COOLANTTEMP:
        resId = getResourceIdForAttribute(context, R.attr.alert_engine_img);
        break;
      case HIGHRPM:
        resId = getResourceIdForAttribute(context, R.attr.alert_engine_img);
        break;
      case ENGINELIGHT:
        resId = getResourceIdForAttribute(context, R.attr.alert_engine_img);
        break;
      case GEOFENCE:
        resId = getResourceIdForAttribute(context, R.attr.alert_geofence_img);
        break;
      case OBU_SLEEP_MODE:
        resId = getResourceIdForAttribute(context, R.attr.alert_obu_sleep_mode_img);
        break;
      case OBU_POWER_SAVING_MODE:
        resId = getResourceIdForAttribute(context, R.attr.alert_obu_power_saving_mode_img);
        break;
      case FORD_SYNC:
        resId = getResourceIdForAttribute(context, R.attr.alert_ford_sync_img);
        break;
      case HEALTH:
        resId = getResourceIdForAttribute(context, R.attr.alert_health_img);
        break;
      case MAINTENANCE_DUE:
        resId = getResourceIdForAttribute(context, R.attr.alert_maintenance_due_img);
        break;
      case OIL_LIFE:
        resId = this.vehicleAlertFormatted.isUrgent() ?
                getResourceIdForAttribute(context, R.attr.alert_oil_life_urgent_img) :
                getResourceIdForAttribute(context, R.attr.alert_oil_life_img);
        break;
      default:
        break;
    }
    return resId;
  }

  private static AlertTypes.VehicleAlertTypes parseType(String alertType) {
    if (alertType == null) {
      return null;
    }
    try {
      // valueOf needs the exact, case-sensitive constant name: "SPEED" parses, while "speed"
      // throws and yields null.
      return AlertTypes.VehicleAlertTypes.valueOf(alertType);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private int getResourceIdForAttribute(Context context, int attrResId) {
    TypedValue typedValue = new TypedValue();
    // With resolveRefs true, attribute references are followed to the final resource; if the
    // attribute does not resolve, resourceId keeps its initial 0.
    context.getTheme().resolveAttribute(attrResId, typedValue, true);
    return typedValue.resourceId;
  }
}
