/*
 * Sends a one-time report request to the server and caches the server's answer. process takes the
 * ReportInfo parcelable from the bundle, builds the REST method from it and runs it. Any returned
 * ReportInfo is saved under the OneTime report type, and the HTTP status and message then go to
 * the callback whether or not anything was saved.
 */
package com.jalvono.delphi.obu.domain.interactor.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ReportsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.OneTimeReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.OneTimeReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.report.ReportInfo;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class OneTimeReportProcessor implements Processor {

    private static final ReportTypeKey REPORT_TYPE = ReportTypeKey.OneTime;
    private final OneTimeReportRestMethodFactory factory;
    private final ReportsDBWriter reportsDBWriter;

    @Inject
    OneTimeReportProcessor(OneTimeReportRestMethodFactory factory, ReportsDBWriter reportsDBWriter) {
        this.factory = factory;
        this.reportsDBWriter = reportsDBWriter;
    }

    @Override
    public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
        ReportInfo reportInfoFromRequest = bundle.getParcelable("com.jalvono.delphi.obu.extra.report.reportInfo");
        OneTimeReportRestMethod restMethod = factory.create(reportInfoFromRequest);
        RestMethodResult<ReportInfo> result = restMethod.execute();

        // A null resource, as on a failed call, leaves the stored report unchanged.
        if (result.getResource() != null) {
            // The vehicle id used as the storage key comes from the request's ReportInfo, not from
            // the server's response.
            reportsDBWriter.save(REPORT_TYPE, reportInfoFromRequest.vehicleId, result.getResource(), true);
        }

        // Status code and message pass through from the REST result unchanged, and the callback's
        // bundle becomes the return value.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
