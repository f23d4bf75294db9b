/*
 * Runs a DTC scan as two chained sub-requests built from the caller's user id and vehicle id, both
 * tagged with request type "scandtcs". It first asks a polling processor to wait for the scan, and
 * only if that poll reports success does it ask a DTC get processor for the results. Each
 * sub-processor is fetched from its provider at call time and replies through a
 * ResultOnlyRequestProcessorCallback, so its outcome comes back as a Bundle. The status code and
 * message of whichever step ran last are passed to the caller's callback.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessorProvider;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

public class ScanDTCProcessor implements Processor {

	/**
	 * The providers are kept instead of processors so that a processor is obtained at the moment
	 * each step runs.
	 */
	private PollingRequestProcessorProvider pollingRequestProcessorProvider;
	private DTCGetProcessorProvider dtcGetProcessorProvider;


	@Inject
	public ScanDTCProcessor(PollingRequestProcessorProvider pollingRequestProcessorProvider,
			DTCGetProcessorProvider dtcGetProcessorProvider) {
		this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
		this.dtcGetProcessorProvider = dtcGetProcessorProvider;
	}

	@Override
	public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
		// first poll for a dtc scan to complete successfully
		Bundle resultBundle = startPollingProcessor(bundle);
		// after the poll has successfully completed, get the results
		if (RequestHelperUtil.isRequestSuccessful(resultBundle)) {
			// When the poll fails, resultBundle still holds the poll's outcome, so the caller sees
			// the poll's code and message and no results are fetched.
			resultBundle = startDTCGetProcessor(bundle);
		}

		int resultStatusCode = resultBundle.getInt("com.jalvono.android.extras.code");
		String resultStatusMsg = resultBundle.getString("com.jalvono.android.extras.message");
		return callback.send(resultStatusCode, resultStatusMsg, null);
	}

	private Bundle startDTCGetProcessor(Bundle bundle) {
		RequestProcessorCallback getDTCRequestCallBack = new ResultOnlyRequestProcessorCallback();
		Bundle getDTCRequestBundle = new Bundle();
		// The ids arrive as strings but the get processor receives them as longs, e.g. "42"
		// becomes 42L; a missing or non-numeric id makes Long.parseLong throw
		// NumberFormatException.
		getDTCRequestBundle.putLong("com.jalvono.delphi.obu.extra.userId", Long.parseLong(bundle.getString("com.jalvono.delphi.obu.extra.userId")));
		getDTCRequestBundle.putLong("com.jalvono.delphi.obu.extra.vehicleId", Long.parseLong(bundle.getString("com.jalvono.delphi.obu.extra.vehicleId")));
		getDTCRequestBundle.putString("com.jalvono.delphi.obu.extra.requests.requestType", "scandtcs");
		Bundle resultBundle = dtcGetProcessorProvider.get().process(getDTCRequestBundle, getDTCRequestCallBack);
		return resultBundle;
	}
	private Bundle startPollingProcessor(Bundle bundle) {
		RequestProcessorCallback pollingRequestCallBack = new ResultOnlyRequestProcessorCallback();
		Bundle pollingRequestBundle = new Bundle();
		// Unlike the get step, the polling step receives the ids unchanged as strings.
		pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.userId", bundle.getString("com.jalvono.delphi.obu.extra.userId"));
		pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.vehicleId", bundle.getString("com.jalvono.delphi.obu.extra.vehicleId"));
		pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.requests.requestType", "scandtcs");
		Bundle resultBundle = pollingRequestProcessorProvider.get().process(pollingRequestBundle, pollingRequestCallBack);
		return resultBundle;
	}
}
