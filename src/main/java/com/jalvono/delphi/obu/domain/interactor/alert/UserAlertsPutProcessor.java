/*
 * Sends a new reminder time for one user alert to the server. The user id, alert GUID and
 * preformatted next-remind-by string are read from the bundle and handed to the factory's put
 * call. When the server answers 200, the alert is deleted from the local store. The callback
 * receives the status code and message with no data bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsPutRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsPutRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class UserAlertsPutProcessor implements Processor {

    private final UserAlertsPutRestMethodFactory userAlertsPutRestMethodFactory;
    private final UserAlertsDBAccesser dbAccesser;

    @Inject
    public UserAlertsPutProcessor(final UserAlertsPutRestMethodFactory userAlertsPutRestMethodFactory,
                                  final UserAlertsDBAccesser dbAccesser) {
        this.userAlertsPutRestMethodFactory = userAlertsPutRestMethodFactory;
        this.dbAccesser = dbAccesser;
    }

    @Override
    public Bundle process(final Bundle bundle, final RequestProcessorCallback callback) {
        String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
        String userAlertGuid = bundle.getString("com.jalvono.delphi.obu.extra.userAlert.guid");
        // The time string is passed through unchanged. It is not parsed or checked here, so its
        // format must already match what the call expects.
        String nextRemindByFormatted = bundle.getString("com.jalvono.delphi.obu.extra.userAlert.nextRemindByFormatted");
        UserAlertsPutRestMethod method = userAlertsPutRestMethodFactory.create(userId, userAlertGuid, nextRemindByFormatted);
        RestMethodResult<EmptyResource> result = method.execute();
        // Deletion requires an exact 200. On any other code the local alert is kept.
        if (result.getStatusCode() == 200) {
            dbAccesser.delete(userAlertGuid);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
