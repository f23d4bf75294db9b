/*
 * Fetches the info of the user whose id is under the plain userId key of the input bundle. When a
 * resource comes back, it updates the info through UserInfoDBWriter. The status code and message
 * go to the callback with no data.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.login.UserInfoDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.UserInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.core.UserInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class UserInfoGetProcessor implements Processor {

	private UserInfoDBWriter userInfoDBWriter;
	private UserInfoGetRestMethodFactory userInfoGetRestMethodFactory;

	@Inject
	public UserInfoGetProcessor(UserInfoDBWriter userInfoDBWriter,
			UserInfoGetRestMethodFactory userInfoGetRestMethodFactory) {
		this.userInfoDBWriter = userInfoDBWriter;
		this.userInfoGetRestMethodFactory = userInfoGetRestMethodFactory;
	}

	@Override
	public Bundle process(Bundle input, RequestProcessorCallback callback) {
		String userId = input.getString("userId");
		RestMethodResult<UserInfo> result = userInfoGetRestMethodFactory.create(userId).execute();
		UserInfo userInfo = result.getResource();
		// Without a resource nothing is written, so previously saved info stays as it was.
		if (userInfo != null) {
			userInfoDBWriter.updateUserInfo(userInfo);
		}
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}
}
