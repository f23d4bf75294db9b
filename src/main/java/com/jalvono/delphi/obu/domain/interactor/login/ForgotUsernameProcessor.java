/*
 * Sends one forgot-username request for the emailAddress in the input bundle, with no redirect
 * handling, and reports its status code, message and server error extra to the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.EmptyResource;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.ForgotUsernameRestMethod;
import com.jalvono.delphi.obu.data.rest.login.ForgotUsernameRestMethodFactory;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class ForgotUsernameProcessor implements Processor {

	private ForgotUsernameRestMethodFactory forgotUsernameRestMethodFactory;

	@Inject
	ForgotUsernameProcessor(ForgotUsernameRestMethodFactory forgotUsernameRestMethodFactory) {
		this.forgotUsernameRestMethodFactory = forgotUsernameRestMethodFactory;
	}

	@Override
	public Bundle process(Bundle input, RequestProcessorCallback callback) {
		String emailAddress = input.getString("emailAddress");
		ForgotUsernameRestMethod method = forgotUsernameRestMethodFactory.create(emailAddress);
		RestMethodResult<EmptyResource> result = method.execute();
		Bundle data = new Bundle();
		// The cast requires the result to be a DelphiRestMethodResult. The error extra is bundled
		// for every status, whereas the login bundles it only for a 500.
		RequestHelperUtil.bundleServerError(data, ((DelphiRestMethodResult) result).getExtra());
		return callback.send(result.getStatusCode(), result.getStatusMsg(), data);
	}

}
