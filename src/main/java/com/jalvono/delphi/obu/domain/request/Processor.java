package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

/**
 * DelphiRequestService ignores the returned Bundle. Only the callback delivers results or failure
 * to the client.
 */
public interface Processor {
	/**
	 * Process data for the actual request. Any method that may cause an exception should be wrapped in a try/catch.
	 * When an exception occurs, the client should be notified by sending a bundled result object containing the status
	 * code. This method must notify the given callback; otherwise the request is treated as failed.
	 * 
	 * This method is called on a worker thread.
	 * 
	 * @param args
	 *            Request parameters.
	 * @param callback
	 *            API to call for results.
	 * @return the result bundle
	 */
	public Bundle process(Bundle args, RequestProcessorCallback callback);
}
