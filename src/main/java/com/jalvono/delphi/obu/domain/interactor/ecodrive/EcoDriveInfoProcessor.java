/*
 * Fetches eco-drive info from a URL given in the request and returns it to the caller without
 * storing it. process builds the REST method from the infoUrl extra and executes it. It then packs
 * server error details and the EcoDriveInfo resource into a payload bundle for the callback, along
 * with the status code and message.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveInfoMethod;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveInfoMethodFactory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class EcoDriveInfoProcessor implements Processor {

	private final GetEcoDriveInfoMethodFactory factory;

	@Inject
	EcoDriveInfoProcessor(GetEcoDriveInfoMethodFactory factory) {
		this.factory = factory;
	}

	@Override
	public Bundle process(final Bundle bundle,
			final RequestProcessorCallback callback) {

		final String url = bundle
				.getString("com.jalvono.delphi.obu.extra.ecoDrive.infoUrl");

		// A missing infoUrl extra passes null to the factory.
		final GetEcoDriveInfoMethod method = factory.create(url);
		RestMethodResult<EcoDriveInfo> result = method.execute();

		Bundle payload = new Bundle();
		// The cast requires a DelphiRestMethodResult, as in the dealer processors.
		RequestHelperUtil.bundleServerError(payload,
				((DelphiRestMethodResult) result).getExtra());

		// The resource may be null on failure, and it is still put under this key.
		payload.putParcelable("com.jalvono.delphi.obu.extra.ecoDrive.infoResult",
				result.getResource());

		return callback.send(result.getStatusCode(), result.getStatusMsg(),
				payload);
	}
}
