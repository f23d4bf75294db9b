/*
 * Guice implements this factory; the "vehicleId" label must match the constructor's @Assisted
 * value.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;

public interface GetRecurringReportRestMethodFactory {
    GetRecurringReportRestMethod create(@Assisted("vehicleId") String vehicleId);
}
