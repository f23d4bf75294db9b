/*
 * Handles a request to opt a vehicle in or out of third-party reports. It reads the vehicle id and
 * the opt-in flag from the bundle, has the injected factory build the REST call, and runs it. A
 * returned ThirdPartyReportOptIn is saved to the database under the ThirdParty type. Only the
 * status code and message are reported back through the callback.
 */
package com.jalvono.delphi.obu.domain.model.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ReportsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.SetThirdPartyReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.SetThirdPartyReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class SetThirdPartyReportProcessor implements Processor {
    private final static ReportTypeKey REPORT_TYPE = ReportTypeKey.ThirdParty;
    private final SetThirdPartyReportRestMethodFactory factory;
    private final ReportsDBWriter reportsDBWriter;

    @Inject
    SetThirdPartyReportProcessor(SetThirdPartyReportRestMethodFactory factory,
            ReportsDBWriter reportsDBWriter) {
        this.factory = factory;
        this.reportsDBWriter = reportsDBWriter;
    }

    @Override
    public Bundle process(Bundle extractedFromIntent, RequestProcessorCallback callback) {
        // extract keys
        final String vehicleId = extractedFromIntent.getString("com.jalvono.delphi.obu.extra.vehicleId");
        // A missing key reads as false, so the call is sent as an opt-out.
        final boolean optin = extractedFromIntent.getBoolean("com.jalvono.delphi.obu.extra.report.thirdParty.enabled");

        // create REST method
        final SetThirdPartyReportRestMethod restMethod = factory.create(vehicleId, optin);

        // executes REST method
        final RestMethodResult<ThirdPartyReportOptIn> result = restMethod.execute();

        // if success, save optin in db
        if (result.getResource() != null) {
            // Stored under the request's vehicle id; a null resource skips the save but the status
            // is still sent.
            reportsDBWriter.save(REPORT_TYPE, vehicleId, result.getResource(), true);
        }

        // no payload is sent back
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
