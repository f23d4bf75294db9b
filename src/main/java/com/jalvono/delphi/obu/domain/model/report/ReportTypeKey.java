/*
 * Names the report kinds; the save processors pass Recurring or ThirdParty when storing results.
 */
package com.jalvono.delphi.obu.domain.model.report;

public enum ReportTypeKey {
	OneTime,
	Recurring,
	ThirdParty
}
