/*
 * Fetches the alert type catalog for one user over REST and stores it locally when the server
 * answers 200. The outcome always goes back through the callback as the status code, the message
 * and an empty bundle. The callback's return value becomes the result.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.AlertTypeCatalogDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.AlertTypeCatalogGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

public class AlertTypeCatalogGetProcessor implements Processor {

    private AlertTypeCatalogGetRestMethodFactory alertTypeCatalogGetRestMethodFactory;
    private AlertTypeCatalogDBWriter alertTypeCatalogDBWriter;

    @Inject
    public AlertTypeCatalogGetProcessor(AlertTypeCatalogGetRestMethodFactory alertTypeCatalogGetRestMethodFactory, AlertTypeCatalogDBWriter alertTypeCatalogDBWriter) {
        this.alertTypeCatalogGetRestMethodFactory = alertTypeCatalogGetRestMethodFactory;
        this.alertTypeCatalogDBWriter = alertTypeCatalogDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // Expects the user id under the prefixed extra key. A missing key gives null, which is
        // passed to the factory unchanged.
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");

        RestMethod<AlertCatalog> alertTypeCatalogGetRestMethod = alertTypeCatalogGetRestMethodFactory.create(userId);
        RestMethodResult<AlertCatalog> result = alertTypeCatalogGetRestMethod.execute();

        Bundle bundle = new Bundle();
        int resultStatusCode = result.getStatusCode();
        // Any other status, including errors, leaves the stored catalog untouched.
        if (resultStatusCode == HttpURLConnection.HTTP_OK) {
            saveAlertTypeCatalogToDB(result);
        }
        // Sent on success and failure alike, so callers learn the outcome only from the status
        // code and message.
        return callback.send(resultStatusCode, result.getStatusMsg(), bundle);
    }

    private void saveAlertTypeCatalogToDB(RestMethodResult<AlertCatalog> result) {
        alertTypeCatalogDBWriter.save(result.getResource());
    }
}
