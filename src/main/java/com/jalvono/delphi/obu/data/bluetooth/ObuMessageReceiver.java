/*
 * Declares starting and stopping delivery of incoming device messages to a listener.
 */
package com.jalvono.delphi.obu.data.bluetooth;

public interface ObuMessageReceiver {
	public void start(OnObuMessageReceivedListener listener);

	public void stop();
}
