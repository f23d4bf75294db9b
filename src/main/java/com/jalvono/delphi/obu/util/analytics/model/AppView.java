package com.jalvono.delphi.obu.util.analytics.model;

/**
 * A screen shown to the user. The screen name may be null.
 */
public class AppView {

    private final String screenName;

    public AppView(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }
}
