/*
 * Refreshes the stored list of Wi-Fi hotspot clients for one OBU, choosing the source by the
 * request type extra. The server variant fetches the server's cached list directly. The OBU
 * variant first runs the polling processor with request type "wificlients" and, only if that
 * succeeds, fetches the same server list. After any fetch, the local rows for the OBU are cleared
 * and refilled from a non-empty result. The final status code and message go to the callback with
 * no payload.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.ContentResolver;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotClientsGetDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotClientsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessorProvider;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

public class ObuHotspotClientsGetProcessor implements Processor {
    /**
     * Supplies the polling processor that the OBU variant runs before fetching.
     */
    private PollingRequestProcessorProvider pollingRequestProcessorProvider;
    private ObuHotspotClientsGetRestMethodFactory obuHotspotClientsGetRestMethodFactory;
    private ContentResolver contentResolver;

    @Inject
    public ObuHotspotClientsGetProcessor(ContentResolver contentResolver,
                                         ObuHotspotClientsGetRestMethodFactory obuHotspotClientsGetRestMethodFactory, PollingRequestProcessorProvider pollingRequestProcessorProvider) {
        this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
        this.obuHotspotClientsGetRestMethodFactory = obuHotspotClientsGetRestMethodFactory;
        this.contentResolver = contentResolver;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String obuId = requestData.getString("com.jalvono.delphi.obu.extra.obuId");
        int statusCode;
        String statusMsg;
        // Must be non-null, since a null type throws NullPointerException at the first comparison.
        // Matching ignores case.
        String wiFiConnectedClientRequest = requestData.getString("com.jalvono.delphi.obu.extra.requests.requestType");

        if (wiFiConnectedClientRequest.equalsIgnoreCase("getWifiClientsServer")) {
            // getting wi-fi connect clients from server cache
            RestMethod<ObuHotspotClients> obuHotspotClientsGetRestMethod = obuHotspotClientsGetRestMethodFactory.create(userId, obuId);
            RestMethodResult<ObuHotspotClients> result = obuHotspotClientsGetRestMethod.execute();
            statusCode = result.getStatusCode();
            statusMsg = result.getStatusMsg();
            // Clears before checking the result, so a failed or empty fetch leaves no stored
            // clients for this OBU rather than stale ones.
            removeHotspotClientsFromDB(obuId);
            // An empty list is not saved, because the rows were just cleared and there is nothing
            // to add.
            if (result.getResource() != null && !result.getResource().hotSpotClients.isEmpty()) {
                saveHotspotClientsToDB(obuId, result.getResource());
            }

        } else if (wiFiConnectedClientRequest.equalsIgnoreCase("getWifiClientsObu")) {
            // getting wi-fi connect clients from obu directly
            Bundle result = startPollingProcessor(requestData);

            // A successful poll is followed by the same server fetch, so in both variants the
            // stored data comes from the REST call.
            if (RequestHelperUtil.isRequestSuccessful(result)) {
                RestMethod<ObuHotspotClients> obuHotspotClientsGetRestMethod = obuHotspotClientsGetRestMethodFactory.create(userId, obuId);
                RestMethodResult<ObuHotspotClients> finalResult = obuHotspotClientsGetRestMethod.execute();
                statusCode = finalResult.getStatusCode();
                statusMsg = finalResult.getStatusMsg();
                removeHotspotClientsFromDB(obuId);
                if (finalResult.getResource() != null && !finalResult.getResource().hotSpotClients.isEmpty()) {
                    saveHotspotClientsToDB(obuId, finalResult.getResource());
                }
            }else{
                // On a failed poll the database is not touched, and the poll's own code and
                // message are reported instead.
                statusCode = result.getInt("com.jalvono.android.extras.code");
                statusMsg = result.getString("com.jalvono.android.extras.message");
            }
        } else {
            // Any other request type is rejected with an exception before anything is fetched or
            // sent to the callback.
            throw new IllegalArgumentException("Retrieve Wi-Fi Connected Client Request is unknown: " + wiFiConnectedClientRequest + ". Please specify a valid one.");
        }

        return callback.send(statusCode, statusMsg, null);
    }

    private void removeHotspotClientsFromDB(String obuId) {
        // Each helper builds a new writer for the given OBU id from the shared content resolver.
        // No writer is kept between calls.
        ObuHotspotClientsGetDBWriter obuHotspotClientsGetDBWriter = new ObuHotspotClientsGetDBWriter(contentResolver, obuId);
        obuHotspotClientsGetDBWriter.removeHotspotClientsFromDB();
    }

    private void saveHotspotClientsToDB(String obuId, ObuHotspotClients obuHotspotClients) {
        ObuHotspotClientsGetDBWriter obuHotspotClientsGetDBWriter = new ObuHotspotClientsGetDBWriter(contentResolver, obuId);
        obuHotspotClientsGetDBWriter.saveObuHotspotClients(obuHotspotClients);
    }

    private Bundle startPollingProcessor(Bundle requestData) {
        RequestProcessorCallback pollingRequestCallBack = new ResultOnlyRequestProcessorCallback();

        Bundle pollingDataBundle = new Bundle();
        // The polling request is keyed by vehicle id, not OBU id, so requestData must carry both
        // extras for the OBU variant.
        pollingDataBundle.putString("com.jalvono.delphi.obu.extra.userId", requestData.getString("com.jalvono.delphi.obu.extra.userId"));
        pollingDataBundle.putString("com.jalvono.delphi.obu.extra.vehicleId", requestData.getString("com.jalvono.delphi.obu.extra.vehicleId"));
        pollingDataBundle.putString("com.jalvono.delphi.obu.extra.requests.requestType", "wificlients");
        return pollingRequestProcessorProvider.get().process(pollingDataBundle, pollingRequestCallBack);
    }
}
