/*
 * Declares the write side for per-vehicle report settings: one save for a ReportInfo and one for a
 * third-party opt-in, each keyed by report type and vehicle id.
 */
package com.jalvono.delphi.obu.data.db.report;

import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIn;

public interface ReportsDBWriter {
	void save(ReportTypeKey reportType, String vehicleId, ReportInfo updatedReportInfo, boolean isFromDbRead);

	void save(ReportTypeKey reportType, String vehicleId, ThirdPartyReportOptIn updatedReportInfo, boolean isFromDbRead);
}
