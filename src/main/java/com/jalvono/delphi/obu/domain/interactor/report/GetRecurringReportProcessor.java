/*
 * Fetches a vehicle's recurring report settings from the server and caches them locally. process
 * reads the vehicle id from the bundle and runs the REST method the factory builds for that id. It
 * saves any returned ReportInfo under the Recurring report type, then reports the HTTP status and
 * message to the callback whether or not anything was saved.
 */
package com.jalvono.delphi.obu.domain.interactor.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ReportsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.GetRecurringReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.GetRecurringReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class GetRecurringReportProcessor implements Processor {

    private static final ReportTypeKey REPORT_TYPE = ReportTypeKey.Recurring;
    private final GetRecurringReportRestMethodFactory factory;
    private final ReportsDBWriter reportsDBWriter;

    @Inject
    GetRecurringReportProcessor(GetRecurringReportRestMethodFactory factory, ReportsDBWriter reportsDBWriter) {
        this.factory = factory;
        this.reportsDBWriter = reportsDBWriter;
    }

    @Override
    public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
        String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");

        GetRecurringReportRestMethod restMethod = factory.create(vehicleId);
        RestMethodResult<ReportInfo> result = restMethod.execute();

        // A null resource, as on a failed call, leaves the stored report unchanged.
        if (result.getResource() != null) {
            reportsDBWriter.save(REPORT_TYPE, vehicleId, result.getResource(), true);
        }

        // Status code and message pass through from the REST result unchanged, and the callback's
        // bundle becomes the return value.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
