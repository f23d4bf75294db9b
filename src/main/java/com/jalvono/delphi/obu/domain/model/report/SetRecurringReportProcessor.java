/*
 * Handles a request to set a recurring report. It reads a ReportInfo from the request bundle,
 * builds the REST call through the injected factory and runs it. Any ReportInfo returned is saved
 * to the database under the Recurring type. The status code and message go back through the
 * callback, together with a bundle holding the request's enabled-changed flag.
 */
package com.jalvono.delphi.obu.domain.model.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ReportsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.SetRecurringReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.SetRecurringReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class SetRecurringReportProcessor implements Processor {
    /**
     * Type under which every result of this processor is saved.
     */
    private final static ReportTypeKey REPORT_TYPE = ReportTypeKey.Recurring;
    private final SetRecurringReportRestMethodFactory factory;
    private final ReportsDBWriter reportsDBWriter;

    @Inject
    SetRecurringReportProcessor(SetRecurringReportRestMethodFactory factory,
            ReportsDBWriter reportsDBWriter) {
        this.factory = factory;
        this.reportsDBWriter = reportsDBWriter;
    }

    @Override
    public Bundle process(Bundle extractedFromIntent, RequestProcessorCallback callback) {
        // extract keys
        final ReportInfo reportInfoFromRequest = extractedFromIntent
                .getParcelable("com.jalvono.delphi.obu.extra.report.reportInfo");

        // create REST method
        final SetRecurringReportRestMethod restMethod = factory.create(reportInfoFromRequest);

        // executes REST method
        final RestMethodResult<ReportInfo> result = restMethod.execute();

        // saves the service response to db
        if (result.getResource() != null) {
            // Saves under the vehicle id taken from the request, not from the response; when no
            // resource comes back nothing is saved, but the status is still sent.
            reportsDBWriter.save(REPORT_TYPE, reportInfoFromRequest.vehicleId, result.getResource(), true);
        }

        // response to UI
        final Bundle response = new Bundle();

        // Copies the flag from request to reply unchanged; getBoolean yields false when the
        // request lacks the key.
        response.putBoolean("com.jalvono.delphi.obu.extra.report.reportEnabledChanged",
                extractedFromIntent.getBoolean("com.jalvono.delphi.obu.extra.report.reportEnabledChanged"));

        // The callback's return value becomes this method's result.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), response);
    }
}
