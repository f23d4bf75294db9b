package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ResultReceiverRequestProcessorCallback implements RequestProcessorCallback {

	private Intent originalIntent;
	private boolean receiverNotified;

	/**
	 * For internal use by the {@link RequestService}. Takes necessary elements from the original {@link Intent} so
	 * that the caller can be notified on completion
	 */
	ResultReceiverRequestProcessorCallback(final Intent originalIntent) {
		this.originalIntent = originalIntent;
	}

	@Override
	public boolean isReceiverNotified() {
		return this.receiverNotified;
	}

	@Override
	public Bundle send(final int resultCode, final String msg, Bundle resultBundle) {

		// -1 when the original intent carries no request id.
		int wid = RequestService.getRequestId(originalIntent);
		if(resultBundle == null) {
			resultBundle = new Bundle();
		}

		// Add the wid to the resultBundle
		RequestHelperUtil.bundleRequestId(resultBundle, wid);

		// Add the resultCode, msg, and wasRequestSuccessful to the resultBundle
		RequestHelperUtil.bundleStatusCode(resultBundle, resultCode);
		RequestHelperUtil.bundleStatusMsg(resultBundle, msg);

		// Add the originalIntent to the resultBundle
		RequestHelperUtil.bundleOriginalIntent(resultBundle, originalIntent);

		boolean wasRequestSuccessful = RequestHelperUtil.wasRequestSuccessful(resultCode);
		RequestHelperUtil.bundleRequestSuccessful(resultBundle, wasRequestSuccessful);

		// The bundle is complete before it is sent, and it is returned whether or not a receiver
		// exists.
		ResultReceiver serviceReceiver = RequestService.getResultReceiver(originalIntent);
		if (serviceReceiver != null) {
			serviceReceiver.send(resultCode, resultBundle);
			// Set only after a send and never cleared, so it stays true for later calls.
			this.receiverNotified = true;
		}

		return resultBundle;
	}
}
