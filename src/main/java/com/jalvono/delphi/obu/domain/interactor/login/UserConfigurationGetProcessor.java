/*
 * Fetches the configuration of the user whose id is in the input bundle. When a resource comes
 * back, it updates the stored configuration for that user through UserConfigurationDBWriter. The
 * status code and message go to the callback with no data bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.login.UserConfigurationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.UserConfigurationGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class UserConfigurationGetProcessor implements Processor {

	private UserConfigurationGetRestMethodFactory userConfigurationGetRestMethodFactory;
	private UserConfigurationDBWriter userConfigurationDBWriter;

	@Inject
	public UserConfigurationGetProcessor(UserConfigurationGetRestMethodFactory userConfigurationGetRestMethodFactory,
			UserConfigurationDBWriter userConfigurationDBWriter) {
		this.userConfigurationGetRestMethodFactory = userConfigurationGetRestMethodFactory;
		this.userConfigurationDBWriter = userConfigurationDBWriter;
	}

	@Override
	public Bundle process(Bundle input, RequestProcessorCallback callback) {
		// The key is the package-qualified extra, unlike the plain userId key that
		// UserInfoGetProcessor reads.
		String userId = input.getString("com.jalvono.delphi.obu.extra.userId");
		RestMethodResult<UserConfigurations> result = userConfigurationGetRestMethodFactory.create(userId).execute();
		UserConfigurations userConfigurations = result.getResource();
		// When the result has no resource, the database is left as it is and only the status is
		// reported.
		if (userConfigurations != null) {
			userConfigurationDBWriter.updateUserConfiguration(userId, userConfigurations);
		}
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}
}
