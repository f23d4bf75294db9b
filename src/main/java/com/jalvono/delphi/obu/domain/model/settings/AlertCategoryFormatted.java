package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

/**
 * A category row of the alert settings page, read by the template through its getters.
 */
@VelocityInstanceMethodAccessible
public class AlertCategoryFormatted {

    private String displayName;
    private String categoryId;

    public AlertCategoryFormatted(String displayName, String categoryId) {
        this.displayName = displayName;
        this.categoryId = categoryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
