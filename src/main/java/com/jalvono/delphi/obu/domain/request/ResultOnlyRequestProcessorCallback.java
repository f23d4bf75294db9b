/*
 * A callback that stamps a result code, a message and a derived success flag into a bundle and
 * returns it without notifying any receiver. The caller must use the returned bundle itself.
 */
package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

public class ResultOnlyRequestProcessorCallback implements RequestProcessorCallback {

	public ResultOnlyRequestProcessorCallback() {
		super();
	}

	@Override
	public boolean isReceiverNotified() {
		// No receiver exists here, so this is always false.
		return false;
	}

	@Override
	public Bundle send(final int resultCode, final String msg, Bundle resultBundle) {

		// A null bundle is replaced, so the returned bundle is never null.
		if (resultBundle == null) {
			resultBundle = new Bundle();
		}

		// Add the resultCode, msg, and wasRequestSuccessful to the resultBundle
		RequestHelperUtil.bundleStatusCode(resultBundle, resultCode);
		RequestHelperUtil.bundleStatusMsg(resultBundle, msg);
		boolean wasRequestSuccessful = RequestHelperUtil.wasRequestSuccessful(resultCode);
		RequestHelperUtil.bundleRequestSuccessful(resultBundle, wasRequestSuccessful);

		return resultBundle;
	}
}
