/*
 * Fetches a user's default dealer from the server and caches it locally. process builds the REST
 * method for the user id in the bundle and executes it. Only when the status is 200 does it save
 * the returned dealer through the DB writer. The caller never receives the dealer itself, only the
 * status, the message and any server error details, all through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.dealer;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.dealer.DealerDbWriter;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.dealer.GetDefaultDealerRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.GetDefaultDealerRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class GetDefaultDealerProcessor implements Processor {

	private final GetDefaultDealerRestMethodFactory factory;
	private final DealerDbWriter dealerDbWriter;

	@Inject
	GetDefaultDealerProcessor(GetDefaultDealerRestMethodFactory factory,
							  final DealerDbWriter dealerDbWriter) {
		this.factory = factory;
		this.dealerDbWriter = dealerDbWriter;
	}

	@Override
	public Bundle process(final Bundle bundle,
			final RequestProcessorCallback callback) {
		final String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
		final GetDefaultDealerRestMethod method = factory.create(userId);
		final RestMethodResult<Dealer> result = method.execute();
		// Only an exact 200 triggers the save; any other code, including other 2xx codes, leaves
		// the stored default untouched.
		if (result.getStatusCode() == 200) {
			// A 200 with a null resource still reaches save, keyed by the same user id that was
			// sent to the server.
			dealerDbWriter.save(userId, result.getResource(), true);
		}
		Bundle payload = new Bundle();
		// Same cast as in the other processors: a result that is not a DelphiRestMethodResult
		// throws ClassCastException here.
		RequestHelperUtil.bundleServerError(payload,
				((DelphiRestMethodResult) result).getExtra());
		return callback.send(result.getStatusCode(), result.getStatusMsg(),
				payload);
	}

}
