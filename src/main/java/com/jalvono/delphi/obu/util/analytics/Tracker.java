package com.jalvono.delphi.obu.util.analytics;

import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.analytics.model.Event;

/**
 * Usage tracking: screens shown, buttons pressed, and the tenant the hits belong to.
 */
public interface Tracker {

    void send(AppView appView);

    void send(Event event);

    void setTenant(String tenant);
}
