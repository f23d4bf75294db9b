/*
 * Immutable view of one alert configuration for display, with every value, including the enabled
 * and in-progress flags, held as a string.
 */
package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

/**
 * Marked with the project's Velocity-related annotation, like the other display classes in this
 * package.
 */
@VelocityInstanceMethodAccessible
public class AlertConfigurationFormatted {

    private String id;
    private String name;
    private String enabled;
    private String inprogress;

    public AlertConfigurationFormatted(String id, String name, String enabled, String inprogress) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.inprogress = inprogress;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getInprogress() {
        return inprogress;
    }
}
