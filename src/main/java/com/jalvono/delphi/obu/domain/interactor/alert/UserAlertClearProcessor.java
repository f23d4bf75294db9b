/*
 * Handles a request to clear one user alert: it reads the user id and alert GUID from the request
 * bundle, runs the clear call built by the factory, and on a 200 status removes that alert from
 * the local store. The status code and message go back through the callback with no data bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsClearRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.alert.UserAlerts;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class UserAlertClearProcessor implements Processor {

    private final UserAlertsClearRestMethodFactory factory;
    private final UserAlertsDBAccesser dbAccesser;

    @Inject
    UserAlertClearProcessor(final UserAlertsClearRestMethodFactory factory, final UserAlertsDBAccesser dbAccesser) {
        this.dbAccesser = dbAccesser;
        this.factory = factory;

    }

    @Override
    public Bundle process(final Bundle bundle, final RequestProcessorCallback callback) {
        String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
        String alertGuId = bundle.getString("com.jalvono.delphi.obu.extra.userAlert.guid");
        // The factory binds both ids into the call. execute returns its result directly, so
        // process blocks until the call finishes.
        RestMethod<UserAlerts> method = factory.create(userId, alertGuId);
        RestMethodResult<UserAlerts> result = method.execute();
        // Only an exact 200 deletes the local row. Any other code, including other 2xx codes,
        // leaves the cached alert in place.
        if (result.getStatusCode() == 200) {
            dbAccesser.delete(alertGuId);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

}
