/*
 * Fetches a vehicle's third-party report opt-in from the server and caches it locally. process
 * reads the vehicle id from the bundle and runs the REST method the factory builds for that id. It
 * saves any returned ThirdPartyReportOptIn under the ThirdParty report type, then reports the HTTP
 * status and message to the callback whether or not anything was saved.
 */
package com.jalvono.delphi.obu.domain.interactor.report;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.report.ReportsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.report.GetThirdPartyReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.GetThirdPartyReportRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.report.ReportTypeKey;
import com.jalvono.delphi.obu.domain.model.report.ThirdPartyReportOptIn;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class GetThirdPartyReportProcessor implements Processor {

    private static final ReportTypeKey REPORT_TYPE = ReportTypeKey.ThirdParty;
    private final GetThirdPartyReportRestMethodFactory factory;
    private final ReportsDBWriter reportsDBWriter;

    @Inject
    GetThirdPartyReportProcessor(GetThirdPartyReportRestMethodFactory factory, ReportsDBWriter reportsDBWriter) {
        this.factory = factory;
        this.reportsDBWriter = reportsDBWriter;
    }

    @Override
    public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
        String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");

        GetThirdPartyReportRestMethod restMethod = factory.create(vehicleId);
        RestMethodResult<ThirdPartyReportOptIn> result = restMethod.execute();

        // A null resource, as on a failed call, leaves the stored opt-in unchanged.
        if (result.getResource() != null) {
            reportsDBWriter.save(REPORT_TYPE, vehicleId, result.getResource(), true);
        }

        // Status code and message pass through from the REST result unchanged, and the callback's
        // bundle becomes the return value.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
