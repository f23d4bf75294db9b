/*
 * Pairs a description with a double percentage; no range is enforced here.
 */
package com.jalvono.delphi.obu.domain.model.alert;

public class OilLifeDetailsItem {
    public String description;
    public double percentage;
}
