/*
 * Two measurement systems whose toString gives the lower-case words "imperial" and "metric"
 * instead of the constant names.
 */
package com.jalvono.delphi.obu.domain.model.settings;

public enum MeasurementSystemType {
    IMPERIAL {
        @Override
        public String toString() {
            return "imperial";
        }
    },
    METRIC {
        @Override
        public String toString() {
            return "metric";
        }
    }
}
