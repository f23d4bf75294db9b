package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import roboguice.util.Ln;

/**
 * A base class for service implementations that return result
 * notifications via an Android {@link ResultReceiver}.
 */
public abstract class RequestService extends MultiThreadService {

	/**
	 * Creates a RequestService.
	 */
	public RequestService(final int maxThreads) {
		super(maxThreads);
	}

	/**
	 * Send failure results back to the broadcaster
	 * 
	 * @param intent
	 *            the original request that failed to handle
	 * @param resultsBundle
	 *            an optional bundle if the request failed to include some
	 *            details
	 */
	protected void sendFailure(final Intent intent, final Bundle resultsBundle) {
		// -1 is the failure code. sendResult logs anything other than 0 as "Failure".
		sendResult(intent, resultsBundle, -1);
	}

	/**
	 * Send finished results back to the broadcaster
	 * 
	 * @param intent
	 *            the original request that was responded on
	 * @param resultsBundle
	 *            an optional bundle if the request returned some payload
	 * @param resultCode
	 *            a result code indicating the return status of the request -
	 *            SUCCESS OR FAILURE
	 */
	protected void sendResult(final Intent intent, Bundle resultsBundle, final int resultCode) {
		Ln.d("sendResult : %s", (resultCode == 0) ? "Success" : "Failure");
		// Without a receiver in the intent, nothing is sent and the bundle is left untouched.
		final ResultReceiver receiver = intent.getParcelableExtra("com.jalvono.data.request.extras.receiver");
		if (receiver != null) {
			if (resultsBundle == null) {
				// A bundle is only created when there is a receiver to send it to.
				resultsBundle = new Bundle();
			}
			// Replace/Attach the Request Id
			resultsBundle.putInt("com.jalvono.android.extras.requestId", intent.getIntExtra("com.jalvono.data.request.extras.requestId", -1));
			receiver.send(resultCode, resultsBundle);
		}
	}

	/**
	 * Wraps the caller's intent in a {@link ResultReceiverRequestProcessorCallback} so that result information
	 * can be easily returned to the service caller.
	 * 
	 * @param intent
	 *            request entry point
	 * @return {@link ResultReceiverRequestProcessorCallback}
	 */
	protected RequestProcessorCallback buildProcessorCallback(final Intent intent) {
		// The callback keeps the intent so its receiver and request id can be read later, when the
		// result is ready.
		return new ResultReceiverRequestProcessorCallback(intent);
	}

	/**
	 * Pull the ResultReceiver out of the caller's Intent
	 * 
	 * @param intent
	 *            from caller
	 * @return callers ResultReceiver
	 */
	public static ResultReceiver getResultReceiver(final Intent intent) {
		return intent.getParcelableExtra("com.jalvono.data.request.extras.receiver");
	}

	/**
	 * Pull the request ID out of the caller's Intent
	 * 
	 * @param intent
	 *            from caller
	 * @return request ID from the caller
	 */
	public static int getRequestId(final Intent intent) {
		return getRequestId(intent.getExtras());
	}

	/**
	 * Pull the request ID out of the caller's Bundle
	 * 
	 * @param extras
	 *            from caller
	 * @return request ID from the caller, or -1 if absent
	 */
	public static int getRequestId(final Bundle extras) {
		// -1 means the caller supplied no request id.
		return extras.getInt("com.jalvono.data.request.extras.requestId", -1);
	}
}
