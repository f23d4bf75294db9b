/*
 * Fetches a user's alerts from the server and saves them locally. The numeric user id comes from
 * the bundle and the factory builds the get call. On a 200 status, the returned list is saved for
 * that user with the flag argument set to true. The status code and message then go back through
 * the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsGetRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.alert.UserAlerts;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class UserAlertsGetProcessor implements Processor {

    private final UserAlertsGetRestMethodFactory factory;
    private final UserAlertsDBAccesser userAlertsDBWriter;

    @Inject
    UserAlertsGetProcessor(UserAlertsGetRestMethodFactory factory, UserAlertsDBAccesser userAlertsDBWriter) {
        this.factory = factory;
        this.userAlertsDBWriter = userAlertsDBWriter;
    }

    @Override
    public Bundle process(final Bundle bundle, final RequestProcessorCallback callback) {
        // getLong returns 0 when the key is missing, so an absent id still builds a call for user
        // 0.
        Long userId = bundle.getLong("com.jalvono.delphi.obu.extra.userId");
        UserAlertsGetRestMethod method = factory.create(userId);
        RestMethodResult<UserAlerts> result = method.execute();
        if (result.getStatusCode() == 200) {
            // A 200 reply with no body still calls save, passing null as the list, so the store is
            // updated for this user even when nothing is returned.
            if (result.getResource() != null) {
                userAlertsDBWriter.save(userId, result.getResource().list, true);
            } else {
                userAlertsDBWriter.save(userId, null, true);
            }
        }

        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
