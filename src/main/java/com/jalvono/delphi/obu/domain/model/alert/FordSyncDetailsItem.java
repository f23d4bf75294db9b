/*
 * Single-field holder for one description string of a detail entry.
 */
package com.jalvono.delphi.obu.domain.model.alert;

public class FordSyncDetailsItem {
    public String description;
}
