/*
 * Guice implements this factory; its "reportInfo" label must match the constructor's @Assisted
 * value.
 */
package com.jalvono.delphi.obu.data.rest.report;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;

public interface SetRecurringReportRestMethodFactory {
    SetRecurringReportRestMethod create(@Assisted("reportInfo") ReportInfo reportInfo);
}
