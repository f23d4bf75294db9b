/*
 * Runs a dealer search on the server and hands the outcome to the caller's callback. process reads
 * the search fields and page number from the request bundle and builds a REST method through the
 * injected factory. It executes that method synchronously, then packs any server error details and
 * the resulting dealers object into a new payload bundle. That payload goes to the callback
 * together with the status code and message.
 */
package com.jalvono.delphi.obu.domain.interactor.dealer;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.dealer.GetDealersRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.GetDealersRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.dealer.Dealers;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import roboguice.util.Ln;

public class GetDealersProcessor implements Processor {

	private final GetDealersRestMethodFactory factory;

	@Inject
	GetDealersProcessor(GetDealersRestMethodFactory factory) {
		this.factory = factory;
	}

	@Override
	public Bundle process(final Bundle bundle,
			final RequestProcessorCallback callback) {
		final String dealerName = bundle
				.getString("com.jalvono.delphi.obu.extra.dealer.dealerName");
		final String city = bundle.getString("com.jalvono.delphi.obu.extra.dealer.city");
		final String state = bundle.getString("com.jalvono.delphi.obu.extra.dealer.state");
		final String zipcode = bundle.getString("com.jalvono.delphi.obu.extra.dealer.zipcode");
		// getInt returns 0 when the key is absent, so a request without a page number asks for
		// page 0.
		int pageNumber = bundle.getInt("com.jalvono.delphi.obu.extra.dealer.pageNumber");
		Ln.d("Dealer Search:  dealerName = %s, city = %s, state = %s, zipcode = %s, pageNumber = %s", dealerName, city, state, zipcode, pageNumber);
		// The factory takes zipcode, city, state, dealerName, pageNumber, which is not the order
		// they are read in above.
		GetDealersRestMethod method = factory.create(zipcode,city,state,dealerName,pageNumber);
		RestMethodResult<Dealers> result = method.execute();
		Bundle payload = new Bundle();
		// The cast requires the factory's method to yield a DelphiRestMethodResult; any other
		// RestMethodResult type throws ClassCastException here.
		RequestHelperUtil.bundleServerError(payload,
				((DelphiRestMethodResult) result).getExtra());
		// The resource is put even when it is null, so receivers of the payload must check it.
		payload.putParcelable("com.jalvono.delphi.extra.dealers.object", result.getResource());
		return callback.send(result.getStatusCode(), result.getStatusMsg(),
				payload);
	}

}
