/*
 * Stores report configuration rows for a vehicle through the content provider, queuing operations
 * on the inherited AbstractDBWriter batch and applying them in one call. Both save overloads
 * follow the same path: they optionally queue a delete of the vehicle's rows for that report type,
 * queue one insert built by the matching converter, and then apply the batch. A null payload makes
 * either save do nothing, with no operation queued or applied.
 */
package com.jalvono.delphi.obu.data.db.report;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIn;

public class ReportsDBWriterImpl extends AbstractDBWriter implements ReportsDBWriter {
	private static final Uri CONTENT_URI = DelphiObuContent.ReportConfigurationContent.CONTENT_URI;

	@Inject
	ReportsDBWriterImpl(ContentResolver cr) {
		super(cr);
	}

	/**
	 * The boolean acts as delete-first: when true, rows matching this vehicle and report type are
	 * removed ahead of the insert in the same batch, so a repeated save replaces the row instead
	 * of adding a second one.
	 */
	@Override
	public void save(ReportTypeKey reportType, String vehicleId, ReportInfo reportInfo, boolean deleteExisting) {
		if (reportInfo != null) {
			if (deleteExisting) {
				newDeleteOperation(CONTENT_URI, "vehicleId = ? AND reportType = ?", new String[] { vehicleId, reportType.name() });
			}

			ContentValues contentValues = convertToContentValues(reportType, vehicleId, reportInfo);
			newInsertOperation(CONTENT_URI, contentValues);

			applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
		}
	}

	private ContentValues convertToContentValues(ReportTypeKey reportType, String vehicleId, ReportInfo reportInfo) {
		ContentValues values = new ContentValues();

		values.put("reportType", reportType.name());
		values.put("vehicleId", vehicleId);

		values.put("reportConfigurationId", reportInfo.reportConfigurationId);
		values.put("enabled", reportInfo.enabled);
		values.put("startDate", reportInfo.getStartDateInMillis());
		values.put("endDate", reportInfo.getEndDateInMillis());
		// A missing interval stores null; the String cast picks one put overload, since an uncast
		// null would be ambiguous among the ContentValues.put overloads and would not compile.
		if (reportInfo.intervalFlagName != null) {
			values.put("reportFrequencyCode", reportInfo.intervalFlagName.code.name());
		} else {
			values.put("reportFrequencyCode", (String) null);
		}

		return values;
	}

	@Override
	public void save(ReportTypeKey reportType, String vehicleId, ThirdPartyReportOptIn optIn, boolean deleteExisting) {
		if (optIn != null) {
			if (deleteExisting) {
				newDeleteOperation(CONTENT_URI, "vehicleId = ? AND reportType = ?", new String[] { vehicleId, reportType.name() });
			}

			ContentValues contentValues = convertToContentValues(reportType, vehicleId, optIn);
			newInsertOperation(CONTENT_URI, contentValues);

			applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
		}
	}

	/**
	 * Opt-in rows carry only report type, vehicle id and enabled; configuration id, dates and
	 * frequency code are not put here.
	 */
	private ContentValues convertToContentValues(ReportTypeKey reportType, String vehicleId, ThirdPartyReportOptIn optIn) {
		ContentValues values = new ContentValues();

		values.put("reportType", reportType.name());
		values.put("vehicleId", vehicleId);

		values.put("enabled", optIn.enabled);

		return values;
	}

}
