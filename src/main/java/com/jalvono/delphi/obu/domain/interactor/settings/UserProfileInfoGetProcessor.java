/*
 * Loads the user profile from the backend into the local profile table and records the call's
 * progress there. process first writes a call status for the user, then runs the profile REST
 * method. It then either stores the returned profile or writes a failure status with the HTTP code
 * and an error message from string resources. The callback always receives the REST status code
 * and message.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.settings.UserProfileInfoDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class UserProfileInfoGetProcessor implements Processor {

    private Context context;
    private UserProfileInfoDBWriter userProfileInfoDBWriter;
    private UserProfileInfoGetRestMethodFactory userProfileInfoGetRestMethodFactory;

    @Inject
    public UserProfileInfoGetProcessor(
            Context context,
            UserProfileInfoDBWriter userProfileInfoDBWriter,
            UserProfileInfoGetRestMethodFactory userProfileInfoGetRestMethodFactory) {
        this.context = context;
        this.userProfileInfoDBWriter = userProfileInfoDBWriter;
        this.userProfileInfoGetRestMethodFactory = userProfileInfoGetRestMethodFactory;
    }

    @Override
    public Bundle process(Bundle extras, RequestProcessorCallback callback) {
        // Used as the stored flag whenever the server already reports it as true.
        boolean keepValue = false;
        String userId = extras.getString("com.jalvono.delphi.obu.extra.userProfile.userId");

        // The status row is written before the network call, so the table holds status 4 while
        // execute runs; the failure branch later overwrites it with 0.
        userProfileInfoDBWriter.updateUserProfileRestCallStatus(userId, 4, 0, null);
        RestMethod<UserProfileInfo> userProfileInfoGetRestMethod = userProfileInfoGetRestMethodFactory.create(userId);
        RestMethodResult<UserProfileInfo> result = userProfileInfoGetRestMethod.execute();
        UserProfileInfo userProfileInfo = result.getResource();
        if (userProfileInfo != null) {
            // The server's flag is inverted before storing: false becomes true, and true becomes
            // keepValue, which is false.
            userProfileInfo.firstTimeCredentialUpdateComplete = !userProfileInfo.firstTimeCredentialUpdateComplete ? true : keepValue;
            userProfileInfoDBWriter.updateUserProfileInfo(userProfileInfo);
        } else {
            // The error text is read through the injected Context, so it comes from that context's
            // resources.
            userProfileInfoDBWriter.updateUserProfileRestCallStatus(userId, 0, result.getStatusCode(), context.getString(R.string.obu__dialog_common_userProfileRetrievingErrorMsg));
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

}
