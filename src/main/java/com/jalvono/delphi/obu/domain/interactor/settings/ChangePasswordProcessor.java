/*
 * Sends a password change, optionally with a new username, for one user and records the call's
 * progress in the stored user profile. Status values are written before the request and again
 * after it. On success the returned username is written too, and on failure an error message.
 * Success is judged by whether a resource came back, not by the status code. The callback receives
 * the code, and the message only on failure.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.settings.UserProfileInfoDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ChangePasswordRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import roboguice.util.Ln;

public class ChangePasswordProcessor implements Processor {

    private final Context context;
    private final UserProfileInfoDBWriter userProfileInfoDbWriter;
    private final ChangePasswordRestMethodFactory factory;

    @Inject
    public ChangePasswordProcessor(Context context, UserProfileInfoDBWriter userProfileInfoDbWriter, ChangePasswordRestMethodFactory factory) {
        this.context = context;
        this.userProfileInfoDbWriter = userProfileInfoDbWriter;
        this.factory = factory;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        String userId = requestData.getString("com.jalvono.delphi.obu.extra.userId");
        String userName = requestData.getString("com.jalvono.delphi.obu.extra.username");
        String password = requestData.getString("com.jalvono.delphi.obu.extra.password");
        String confirmPassword = requestData.getString("com.jalvono.delphi.obu.extra.confirmPassword");
        // Bundle.getBoolean yields false when this extra is absent.
        boolean firstTimeCredentialUpdateComplete = requestData.getBoolean("com.jalvono.delphi.obu.extra.firstTimeCredentialUpdateComplete");

        UserCredential userCredential;
        // A null or empty username selects the two-argument credential, which holds only the
        // password and its confirmation.
        if(userName == null || "".equals(userName)){
            userCredential = new UserCredential(password, confirmPassword);
        }else{
            userCredential = new UserCredential(userName, password, confirmPassword);
        }

        // Marks the profile before the network call with status values 3 and 0 and no message.
        // These are overwritten with 0 and 200, or with 0 and -1, once the call returns.
        userProfileInfoDbWriter.updateUserProfileRestCallStatus(userId, 3, 0, null);

        RestMethodResult<UserCredential> result = factory.create(userId, userCredential, firstTimeCredentialUpdateComplete).execute();
        String resultStatusMsg = null;
        UserCredential userCredentialResult;

        // A non-null resource counts as success whatever the status code.
        if (result.getResource() != null) {
            userCredentialResult = result.getResource();

            //updated username
            String finalName = userCredentialResult.getUserName();

            userProfileInfoDbWriter.updateUserProfileRestCallStatus(userId, 0, 200, null);
            userProfileInfoDbWriter.updateUserProfileName(userId, finalName);

        } else {
            resultStatusMsg = result.getStatusMsg();
            // An empty server message is replaced by a localized generic error, so the stored
            // profile has text to show on this failure path.
            if(TextUtils.isEmpty(resultStatusMsg)){
                resultStatusMsg = context.getString(R.string.obu__dialog_common_errorWhileChangingUserProfile);
            }
            userProfileInfoDbWriter.updateUserProfileRestCallStatus(userId, 0, -1, resultStatusMsg);
            Ln.d("Failed to receive User Password Change Request Token");
        }

        // The payload is null in both cases, and the message is null on success.
        return callback.send(result.getStatusCode(), resultStatusMsg, null);
    }
}
