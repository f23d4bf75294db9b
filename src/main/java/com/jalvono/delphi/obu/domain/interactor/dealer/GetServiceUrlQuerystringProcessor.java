/*
 * Refreshes the stored service URL query string for one of a user's vehicles. process reads the
 * user and vehicle ids, but only the vehicle id goes to the REST factory. On status 200 it writes
 * the url into the dealer store under both ids. No payload is sent back, so callers read the
 * status code and message from the callback's bundle, as SetDefaultDealerProcessor does.
 */
package com.jalvono.delphi.obu.domain.interactor.dealer;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.dealer.DealerDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.dealer.GetServiceUrlQuerystringRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.GetServiceUrlQuerystringRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.dealer.Querystring;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class GetServiceUrlQuerystringProcessor implements Processor {

	private GetServiceUrlQuerystringRestMethodFactory factory;
	private DealerDbWriter dealerDbWriter;

	@Inject
	GetServiceUrlQuerystringProcessor(
			GetServiceUrlQuerystringRestMethodFactory factory,
			DealerDbWriter dealerDbWriter) {
		this.factory = factory;
		this.dealerDbWriter = dealerDbWriter;
	}

	@Override
	public Bundle process(final Bundle bundle,
			final RequestProcessorCallback callback) {

		final String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
		final String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");

		GetServiceUrlQuerystringRestMethod method = factory
				.create(vehicleId);
		RestMethodResult<Querystring> result = method.execute();

		// Non-200 results leave the stored value unchanged.
		if (result.getStatusCode() == 200) {
			// A 200 with a missing resource or url stores an empty string, so a query string saved
			// by an earlier call is overwritten rather than kept.
			if (result.getResource()!=null && result.getResource().url != null) {
				dealerDbWriter.updateDealerServiceUrlQuerystring(userId,
						vehicleId, result.getResource().url);
			}else {
				dealerDbWriter.updateDealerServiceUrlQuerystring(userId,
						vehicleId, "");
			}
		}
		// The callback gets a null payload, so only the code and message carry the outcome.
		return callback.send(result.getStatusCode(), result.getStatusMsg(),
				null);
	}
}
