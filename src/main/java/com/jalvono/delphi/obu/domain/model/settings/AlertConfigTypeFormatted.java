package com.jalvono.delphi.obu.domain.model.settings;

/**
 * One setting an alert type accepts, as stored from the alert catalog. Only the display name can
 * change, e.g. to add units.
 */
public class AlertConfigTypeFormatted {

    private String displayName;
    private String inputType;
    private String dataType;
    private String key;

    public AlertConfigTypeFormatted(String displayName, String inputType, String dataType, String key) {
        this.displayName = displayName;
        this.inputType = inputType;
        this.dataType = dataType;
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getInputType() {
        return inputType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getKey() {
        return key;
    }
}
