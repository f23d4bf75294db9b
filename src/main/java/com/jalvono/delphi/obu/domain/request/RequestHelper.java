package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

/**
 * Requests are identified by an int id, shared by the listener callback and the progress and
 * success checks.
 */
public interface RequestHelper {
	/**
	 * The status code is delivered separately, and the result bundle may hold more status
	 * information.
	 */
	public interface OnRequestFinishedListener {
		/**
		 * Called when a request has completed.
		 * 
		 * @param requestId
		 *            The id of the request.
		 * @param statusCode
		 *            The status code of the request.
		 * @param result
		 *            The result of the request, including any status information.
		 */
		public void onRequestFinished(int requestId, int statusCode, Bundle result);
	}

	/**
	 * Add the given listener to the helper.
	 */
	public void addOnRequestFinishedListener(final OnRequestFinishedListener listener);

	/**
	 * Remove the given listener from the helper.
	 */
	public void removeOnRequestFinishedListener(final OnRequestFinishedListener listener);

	/**
	 * Check if a request for the given id is already in progress.
	 */
	public boolean isRequestInProgress(int requestId);

	/**
	 * Check if a request for the given id was successful.
	 */
	public boolean isRequestSuccessful(int requestId);
}
