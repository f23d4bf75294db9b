/*
 * Guice implements this factory; the "vehicleId" label ties the argument to the constructor
 * parameter.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;

public interface GetThirdPartyReportRestMethodFactory {
    GetThirdPartyReportRestMethod create(@Assisted("vehicleId") String vehicleId);
}
