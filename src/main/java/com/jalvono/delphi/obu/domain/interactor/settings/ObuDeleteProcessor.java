/*
 * Deletes an OBU on the server for a user and, only when the server answers 200, removes the same
 * OBU from the local database. The callback then gets the status code, the message and an empty
 * bundle, whatever the outcome.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.ObuDBWriter;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuDeleteRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

public class ObuDeleteProcessor implements Processor {
    private ObuDeleteRestMethodFactory obuDeleteRestMethodFactory;
    private ObuDBWriter obuDBWriter;

    @Inject
    public ObuDeleteProcessor(ObuDeleteRestMethodFactory obuDeleteRestMethodFactory, ObuDBWriter obuDBWriter) {
        this.obuDeleteRestMethodFactory = obuDeleteRestMethodFactory;
        this.obuDBWriter = obuDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("userId");
        // Both ids come from unprefixed keys and are passed as strings. The same obuId string is
        // later used for the local delete.
        String obuId = requestData.getString("obuId");
        RestMethod<EmptyResource> vddDeleteRestMethod = obuDeleteRestMethodFactory.create(obuId, userId);
        RestMethodResult<EmptyResource> result = vddDeleteRestMethod.execute();

        Bundle bundle = new Bundle();
        // A failed server delete leaves the local row in place, so the two stores stay in step.
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            deleteObuFromDB(obuId);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), bundle);
    }

    private void deleteObuFromDB(String obuId) {
        obuDBWriter.delete(obuId);
    }
}
