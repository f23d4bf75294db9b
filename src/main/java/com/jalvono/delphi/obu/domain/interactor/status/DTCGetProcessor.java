/*
 * Downloads a vehicle's diagnostic trouble codes over REST and stores them locally, then reports
 * the REST status through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.DTCDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.DTCGetRestMethod;
import com.jalvono.delphi.obu.data.rest.status.DTCGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class DTCGetProcessor implements Processor {

    private DTCGetRestMethodFactory factory;
    private DTCDBWriter dtcDBWriter;

    @Inject
    public DTCGetProcessor(DTCGetRestMethodFactory factory, DTCDBWriter dtcDBWriter) {
        this.factory = factory;
        this.dtcDBWriter = dtcDBWriter;
    }

    /* (non-Javadoc)
     * @see com.jalvono.delphi.obu.domain.request.Processor#process(android.os.Bundle, com.jalvono.delphi.obu.domain.request.RequestProcessorCallback)
     */
    @Override
    public Bundle process(Bundle data, RequestProcessorCallback callback) {
        // Missing ids default to 0 through Bundle.getLong.
        long userId = data.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = data.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        DTCGetRestMethod restMethod = factory.create(userId, vehicleId);
        RestMethodResult<DiagnosticTroubleCodes> result = restMethod.execute();
        // The save depends only on a non-null resource, not on status 200, unlike the other
        // processors in this package.
        if (result.getResource() != null) {
            dtcDBWriter.save(vehicleId, result.getResource(), true);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
