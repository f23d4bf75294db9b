/*
 * Guice implements this factory; the two @Assisted labels keep the String and boolean arguments
 * matched to the constructor.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;

public interface SetThirdPartyReportRestMethodFactory {
    SetThirdPartyReportRestMethod create(@Assisted("vehicleId") String vehicleId, @Assisted("enabled") boolean enabled);
}
