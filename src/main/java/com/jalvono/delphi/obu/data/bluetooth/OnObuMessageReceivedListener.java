/*
 * Callback that receives each raw message delivered by a message receiver.
 */
package com.jalvono.delphi.obu.data.bluetooth;

public interface OnObuMessageReceivedListener {
	public void onObuMessageReceived(byte[] message);
}
