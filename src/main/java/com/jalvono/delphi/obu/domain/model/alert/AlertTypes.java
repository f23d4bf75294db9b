/*
 * Holds VehicleAlertTypes, the fixed set of fourteen vehicle alert categories; VehicleAlert keeps
 * its alertType as a plain String instead.
 */
package com.jalvono.delphi.obu.domain.model.alert;

public class AlertTypes {

    public enum VehicleAlertTypes {
	BATTERYLEVEL, COOLANTTEMP, ENGINELIGHT, FUELLOW, GEOFENCE, HIGHRPM, MOTION, SPEED, FORD_SYNC, OBU_SLEEP_MODE, OBU_POWER_SAVING_MODE, OIL_LIFE, HEALTH, MAINTENANCE_DUE
    };

}
