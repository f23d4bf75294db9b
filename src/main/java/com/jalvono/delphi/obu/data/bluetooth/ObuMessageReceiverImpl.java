/*
 * Receives device data sent as in-app local broadcasts and hands each byte array to the listener
 * given to start. The receiver and filter are built once in the constructor. Start registers them
 * with LocalBroadcastManager, and stop clears the listener and unregisters, so the two calls are
 * meant to come in pairs.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.bluetooth.HexUtil;

public class ObuMessageReceiverImpl implements ObuMessageReceiver {

	private static final String TAG = ObuMessageReceiverImpl.class.getSimpleName();

	private IntentFilter intentFilter;
	private Context context;
	private OnObuMessageReceivedListener listener;
	private BroadcastReceiver receiver;

	@Inject
	public ObuMessageReceiverImpl(Context context) {
		this.context = context;
		this.intentFilter = new IntentFilter("action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE");
		this.receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, String.format("Received broadcasted  from service: %s", "action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE"));
				if ("action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE".equals(intent.getAction())) {

					// getByteArrayExtra yields null when the extra is absent, and that value is
					// passed on unchecked.
					byte[] data = intent.getByteArrayExtra("com.jalvono.delphi.obu.extra.deviceData");
					Log.d(TAG, "Received broadcasted data from lib: " + HexUtil.bytesToHexString(data));
					onMessageReceived(data);
				}
			}
		};
	}

	@Override
	public void start(OnObuMessageReceivedListener listener) {
		this.listener = listener;
		Log.d(TAG, String.format("start broadcast receiver with intent filter %s",
				intentFilter.getAction(0) == null ? "" : intentFilter.getAction(0).toString()));
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
	}

	@Override
	public void stop() {
		// onMessageReceived checks the listener for null, so any delivery after stop is dropped.
		this.listener = null;
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	protected void onMessageReceived(byte[] message) {
		if (this.listener != null) {
			listener.onObuMessageReceived(message);
		}
	}
}
