/*
 * Read-only bundle of seven string fields describing one alert, with even inprogress and
 * alertEnabledState held as text. There are no setters or constructor, so values can only be set
 * reflectively, and any unset field returns null.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonAlertsNotificationsParam {
    private String inprogress;
    private String alertEnabledState;
    private String alertType;
    private String category;
    private String setting;
    private String displayName;
    private String alertName;

    public String getInprogress() {
        return inprogress;
    }

    public String getAlertEnabledState() {
        return alertEnabledState;
    }

    public String getAlertType() {
        return alertType;
    }

    public String getCategory() {
        return category;
    }

    public String getSetting() {
        return setting;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAlertName() {
        return alertName;
    }
}
