package com.jalvono.delphi.obu.util.analytics.model;

/**
 * A user action, e.g. category "Dealer", action "Click Button Call My Dealer", label "Call My
 * Dealer". The value may be null.
 */
public class Event {

    private final String category;
    private final String action;
    private final String label;
    private final Long value;

    public Event(String category, String action, String label, Long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public Long getValue() {
        return value;
    }
}
