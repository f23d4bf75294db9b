/*
 * Keys an AlertKeyValuePair can hold; Gson matches incoming key text to these constant names.
 */
package com.jalvono.delphi.obu.domain.model.alert;

public enum AlertKey {
    units,
    limitValue,
    geofenceName,
    direction,
    healthReportId,
    hasMoreDetails, 
    maintenanceItemsJSON,
    oilLifeDetailsJSON,
    fordSyncDetailsJSON;
}
