/*
 * Clears a vehicle's diagnostic trouble codes in one of two ways, chosen by the request type.
 * "deleteDTCDisplay" calls a REST delete and, on status 200, clears the locally stored DTC list.
 * "deleteDTCVehicle" builds a new request bundle with type "cleardtcs" and runs it synchronously
 * through the polling processor; success is mapped to 200. Any other type throws. The handled
 * types report a code and message through the callback with no resource bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.status.DTCDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.DTCDeleteRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessorProvider;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

public class DTCDeleteProcessor implements Processor {

    private DTCDeleteRestMethodFactory dtcDeleteRestMethodFactory;
    private DTCDBWriter dtcDBWriter;
    private PollingRequestProcessorProvider pollingRequestProcessorProvider;

    @Inject
    public DTCDeleteProcessor(PollingRequestProcessorProvider pollingRequestProcessorProvider,
                              DTCDeleteRestMethodFactory dtcDeleteRestMethodFactory,
                              DTCDBWriter dtcDBWriter) {
        this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
        this.dtcDeleteRestMethodFactory = dtcDeleteRestMethodFactory;
        this.dtcDBWriter = dtcDBWriter;
    }

    /* (non-Javadoc)
     * @see com.jalvono.delphi.obu.domain.request.Processor#process(android.os.Bundle, com.jalvono.delphi.obu.domain.request.RequestProcessorCallback)
     */
    @Override
    public Bundle process(Bundle data, RequestProcessorCallback callback) {
        int statusCode;
        String statusMsg;

        // Ids are read as longs; a missing key gives 0.
        long userId = data.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = data.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        String requestType = data.getString("com.jalvono.delphi.obu.extra.requests.requestType");

        // Type matching ignores case, so "DeleteDtcDisplay" takes this branch too.
        if (requestType.equalsIgnoreCase("deleteDTCDisplay")) {
            // This is for REST DTC Delete
            RestMethod<DiagnosticTroubleCodes> dtcDeleteRestMethod = dtcDeleteRestMethodFactory.create(userId, vehicleId);
            RestMethodResult<DiagnosticTroubleCodes> result = dtcDeleteRestMethod.execute();
            statusCode = result.getStatusCode();
            statusMsg = result.getStatusMsg();

            // Only a 200 reply clears local DTCs; on failure the stored list stays as it was.
            if (statusCode == 200) {
                clearVehicleDTCListToDB(vehicleId);
            }
        } else if (requestType.equalsIgnoreCase("deleteDTCVehicle")) {
            // This is for polling DTC Clear on the vehicle
            Bundle resultBundle = startPollingProcessor(data);
            // On success the code is forced to 200 and the message to null, whatever the polling
            // bundle held.
            if (RequestHelperUtil.isRequestSuccessful(resultBundle)) {
                statusCode = 200;
                statusMsg = null;
            } else {
                // On failure the code and message are copied from the polling result bundle.
                statusCode = resultBundle.getInt("com.jalvono.android.extras.code");
                statusMsg = resultBundle.getString("com.jalvono.android.extras.message");
            }
        } else {
            // Throws before the callback is used, so an unknown type produces no callback result.
            throw new IllegalArgumentException("Delete DTC type is unknown: " + requestType + ". Please specify a valid one.");
        }

        return callback.send(statusCode, statusMsg, null);
    }

    /**
     * Removes the existing list of DTCs for the vehicle from the database
     */
    private void clearVehicleDTCListToDB(long vehicleId) {
        dtcDBWriter.clear(vehicleId);
    }

    /**
     * Starts a polling processor to attempt to delete DTCs
     */
    private Bundle startPollingProcessor(Bundle data) {
        // A separate callback is used, so the polling step cannot send through the caller's
        // callback; the caller only hears from the final send in process.
        RequestProcessorCallback pollingRequestCallBack = new ResultOnlyRequestProcessorCallback();
        Bundle pollingRequestBundle = new Bundle();

        // Ids are copied as strings from the request's longs, for example 42L becomes "42". Only
        // the user id, vehicle id and request type are carried over.
        pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.userId",
                String.valueOf(data.getLong("com.jalvono.delphi.obu.extra.userId")));
        pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.vehicleId",
                String.valueOf(data.getLong("com.jalvono.delphi.obu.extra.vehicleId")));
        pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.requests.requestType",
                "cleardtcs");

        // A processor is obtained from the provider on each call, and its returned bundle is the
        // result examined by process.
        return pollingRequestProcessorProvider.get().process(pollingRequestBundle, pollingRequestCallBack);
    }
}
