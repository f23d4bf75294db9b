/*
 * Single-field holder for the description of one maintenance entry.
 */
package com.jalvono.delphi.obu.domain.model.alert;

public class MaintenanceItem {

    public String description;
    
}
