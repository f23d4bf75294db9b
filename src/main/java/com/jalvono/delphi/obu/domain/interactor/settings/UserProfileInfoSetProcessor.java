/*
 * Sends edited user profile fields to the backend and, on HTTP 200, applies the server's copy
 * locally. process builds a UserProfileInfo from the extras and runs the set REST method for the
 * user id. On success it stores the returned profile, copies a non-empty measurement system into
 * UserConfigurationManager, and dispatches ClearVehicleRefreshDatesService. Any other status skips
 * every local write; the callback gets the code and message either way.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.UserProfileInfoDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.vehicle.ClearVehicleRefreshDatesService;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

public class UserProfileInfoSetProcessor implements Processor {

    private Context context;
    private UserProfileInfoSetRestMethodFactory userProfileInfoSetRestMethodFactory;
    private UserProfileInfoDBWriter userProfileInfoDBWriter;
    private UserConfigurationManager userConfigurationManager;

    @Inject
    public UserProfileInfoSetProcessor(Context context,
                                       UserProfileInfoSetRestMethodFactory userProfileInfoSetRestMethodFactory,
                                       UserProfileInfoDBWriter userProfileInfoDBWriter,
                                       UserConfigurationManager userConfigurationManager) {
        this.context = context;
        this.userProfileInfoSetRestMethodFactory = userProfileInfoSetRestMethodFactory;
        this.userProfileInfoDBWriter = userProfileInfoDBWriter;
        this.userConfigurationManager = userConfigurationManager;
    }

    @Override
    public Bundle process(Bundle extras, RequestProcessorCallback callback) {
        UserProfileInfo userProfileInfo = new UserProfileInfo(extras);
        String userId = extras.getString("com.jalvono.delphi.obu.extra.userProfile.userId");
        RestMethod<UserProfileInfo> userProfileInfoSetRestMethod = userProfileInfoSetRestMethodFactory.create(userId, userProfileInfo);
        RestMethodResult<UserProfileInfo> result = userProfileInfoSetRestMethod.execute();

        // Only exactly 200 counts as success; 201 or 204 fall through and leave the database and
        // preferences untouched.
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            UserProfileInfo info = result.getResource();
            // The returned flag is toggled before storing, the same result as the get processor's
            // conditional: false is saved as true, and true as false.
            info.firstTimeCredentialUpdateComplete = !info.firstTimeCredentialUpdateComplete;
            userProfileInfoDBWriter.updateUserProfileInfo(info);

            String measurementSystem = result.getResource().measurementSystem;
            // TextUtils.isEmpty is true for null or zero length, so an absent unit setting keeps
            // the current preference.
            if (!TextUtils.isEmpty(measurementSystem)) {
                userConfigurationManager.setMeasurementSystem(measurementSystem);
            }

            // Called only after the profile and the measurement system have been written.
            ClearVehicleRefreshDatesService.dispatch(context);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
