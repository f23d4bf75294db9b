package com.jalvono.delphi.obu.domain.request;

import android.os.Bundle;

/**
 * Interface used to pass around Callback information to {@link RequestProcessor}s.
 */
public interface RequestProcessorCallback {

	/**
	 * Writes the result into the bundle and returns that bundle.
	 */
	public Bundle send(final int resultCode, final String msg, final Bundle bundle);

	/**
	 * True once a receiver has actually been sent the result.
	 */
	public boolean isReceiverNotified();
}
