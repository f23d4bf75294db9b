/*
 * Lists the report schedules: daily, one day of the week, semimonthly or monthly.
 */
package com.jalvono.delphi.obu.domain.model.report;

public enum ReportFrequencyKey {
    Everyday,
    EveryMonday,
    EveryTuesday,
    EveryWednesday,
    EveryThursday,
    EveryFriday,
    EverySaturday,
    EverySunday,
    Semimonthly,
    Monthly
}
