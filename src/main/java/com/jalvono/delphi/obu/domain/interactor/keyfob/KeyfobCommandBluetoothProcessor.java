/*
 * Sends one keyless-ride command to the connected OBU over Bluetooth and blocks the calling thread
 * until the vehicle answers or a timeout passes. process checks the profile, adapter, service and
 * first connected device, then prepares the rolling count record and marks the command pending in
 * the database. It then encrypts and sends the payload while a receiver feeds replies to an
 * ObuMessageProcessor. That processor's callbacks set shared flags under this object's monitor and
 * notify the waiting process call. The outcome (200, -1 or -3) is written back to the command
 * record and handed to the request callback.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.bluetooth.BluetoothObuProfile;
import com.jalvono.delphi.obu.bluetooth.BluetoothServiceSentFailedException;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothObuProfileConnector;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageReceiver;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageSender;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageSenderFactory;
import com.jalvono.delphi.obu.data.bluetooth.OnObuMessageReceivedListener;
import com.jalvono.delphi.obu.data.db.keyfob.AuthorizationDeviceCountDbWriter;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;
import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceRecord;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideResponse;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideResponseUtil;
import com.jalvono.delphi.obu.domain.model.keyfob.ObuMessageException;
import com.jalvono.delphi.obu.domain.model.keyfob.OttEncryptionParams;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.OttPassThroughMessageProcessor;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.OttPassThroughMessageProcessorFactory;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.util.Ln;

public class KeyfobCommandBluetoothProcessor implements ObuMessageProcessor.OnObuMessageProcessedListener, Processor {
	private static final String TAG = KeyfobCommandBluetoothProcessor.class.getSimpleName();

	private final KeyfobCommandDbWriter keyfobDbWriter;
	private final AuthorizationDeviceCountDbWriter countDbWriter;
	private final BluetoothObuProfileConnector connector;
	private final OttPassThroughMessageProcessorFactory passThroughMessageProcessorFactory;
	private final ObuMessageProcessorFactory messageProcessorFactory;
	private final ObuMessageSenderFactory messageSenderFactory;
	private final ObuMessageReceiver messageReceiver;
	/**
	 * Shared between process and onMessageProcessed, so both read and write it under this object's
	 * lock.
	 */
	private AuthorizationDeviceCountRecord countRecord;
	/**
	 * Set by an in-progress response and cleared before each wait; while it is true, the wait loop
	 * waits again.
	 */
	private boolean responseInProgress;
	/**
	 * Once a response has supplied a count, that count wins and the local increment after sending
	 * is skipped.
	 */
	private boolean countUpdatedUponMessageReceived;
	private boolean responseComplete = false;
	/**
	 * Set by the error callbacks and rethrown by process after the wait ends.
	 */
	private ObuMessageException obuMessageException;
	private Context context;

	@Inject
	KeyfobCommandBluetoothProcessor(Context context, KeyfobCommandDbWriter keyfobDbWriter,
			AuthorizationDeviceCountDbWriter countDbWriter, BluetoothObuProfileConnector connector,
			OttPassThroughMessageProcessorFactory passThroughMessageProcessorFactory,
			ObuMessageProcessorFactory messageProcessorFactory, ObuMessageSenderFactory messageSenderFactory,
			ObuMessageReceiver messageReceiver) {
		// Only the application context is kept, and it is used solely for string lookups.
		this.context = context.getApplicationContext();
		this.connector = connector;
		this.keyfobDbWriter = keyfobDbWriter;
		this.countDbWriter = countDbWriter;
		this.passThroughMessageProcessorFactory = passThroughMessageProcessorFactory;
		this.messageProcessorFactory = messageProcessorFactory;
		this.messageSenderFactory = messageSenderFactory;
		this.messageReceiver = messageReceiver;
	}

	@Override
	public Bundle process(Bundle extras, RequestProcessorCallback callback) {
		Ln.d(TAG, "process started");
		String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
		String vehicleId = extras.getString("com.jalvono.delphi.obu.extra.vehicleId");
		String obuId = extras.getString("com.jalvono.delphi.obu.extra.obuId");
		KeylessRideCommand keylessRideCommand = (KeylessRideCommand) extras
				.getSerializable("com.jalvono.delphi.obu.extra.keylessRideCommand");
		AuthorizationDeviceRecord authorizationDeviceRecord = (AuthorizationDeviceRecord) extras
				.getSerializable("com.jalvono.delphi.obu.extra.bluetoothAutorizationDetail");

		// Stays -1 if an unchecked exception escapes the try block; the finally block still
		// records it before the exception propagates.
		int result = -1;
		String innerMessage = "";

		//get the bluetooth profile from the connector
		BluetoothObuProfile bluetoothObuProfile = connector.connect();
		// These precondition failures throw IllegalStateException out of process instead of
		// producing a result code. No command record is written, and the profile is closed first
		// whenever one exists.
		if (bluetoothObuProfile == null) {
			throw new IllegalStateException(
					getString(R.string.obu__dialog_keyfob_bt_error_bluetooth_service_not_properly_connected));
		}
		Ln.d("bluetoooth obu profile connected");

		//check to see if the default blutooth adapter is on in the phone
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
			bluetoothObuProfile.close();
			throw new IllegalStateException(getString(R.string.obu__dialog_keyfob_bt_error_bluetooth_not_enabled));
		}

		// check to see if the service is connected
		if (!bluetoothObuProfile.isServiceConnected()) {
			bluetoothObuProfile.close();
			throw new IllegalStateException(
					getString(R.string.obu__dialog_keyfob_bt_error_bluetooth_service_not_properly_connected));
		}

		//get the connected devices
		BluetoothDevice device = null;
		// Only the first connected device is used, even if several are listed.
		List<BluetoothDevice> devices = bluetoothObuProfile.getConnectedDevices();
		if (devices != null && !devices.isEmpty()) {
			device = devices.get(0);
		}

		if (device == null) {
			bluetoothObuProfile.close();
			throw new IllegalStateException(
					getString(R.string.obu__dialog_keyfob_bt_error_bluetooth_device_not_resolved));
		}

		if (bluetoothObuProfile.getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) {
			bluetoothObuProfile.close();
			throw new IllegalStateException(
					getString(R.string.obu__dialog_keyfob_bt_error_bluetooth_device_not_connected));
		}

		OttPassThroughMessageProcessor passThroughMessageProcessor = passThroughMessageProcessorFactory
				.create(new OttEncryptionParams(authorizationDeviceRecord.getCipher(),
									authorizationDeviceRecord.getStartingCount()));
		ObuMessageProcessor obuMessageProcessor = messageProcessorFactory.create(passThroughMessageProcessor);
		obuMessageProcessor.setListener(this);
		Ln.d("ObuMessageProcessor processor created");

		// Starting and current count are both the authorization record's starting count.
		AuthorizationDeviceCountRecord bundledAuthorizationDeviceCountRecord = new AuthorizationDeviceCountRecord(
				authorizationDeviceRecord.getCipher(), authorizationDeviceRecord.getObuId(),
				authorizationDeviceRecord.getDeviceBTAddressBase64(), authorizationDeviceRecord.getStartingCount(),
				authorizationDeviceRecord.getStartingCount());

		// Step 1: load the stored count (reset only for a new starting count) and save it to database
		countRecord = countDbWriter.get(bundledAuthorizationDeviceCountRecord.getObuId(),
				bundledAuthorizationDeviceCountRecord.getDeviceBTAddressBase64());
		// The stored count is kept unless the starting count changed. For example, with stored
		// starting 100 and current 137, a new starting 100 keeps 137, while a new starting 200
		// resets both values to 200.
		if (countRecord == null || !countRecord.getStartingCount().equals(
								authorizationDeviceRecord.getStartingCount())) {
			countRecord = new AuthorizationDeviceCountRecord(authorizationDeviceRecord.getCipher(),
					bundledAuthorizationDeviceCountRecord.getObuId(),
					bundledAuthorizationDeviceCountRecord.getDeviceBTAddressBase64(),
					bundledAuthorizationDeviceCountRecord.getStartingCount(),
					bundledAuthorizationDeviceCountRecord.getCurrentCount());
		}

		// The record saved here is countRecord, which keeps any higher count from the stored
		// record; later updates write the same record.
		countDbWriter.save(countRecord, true);
		Ln.d("DEVICE COUNT RECORD created");
		// The first save deletes other keyless ride commands and stores this one as not pending
		// and not tried; the next save marks it pending.
		keyfobDbWriter.save(userId, vehicleId, obuId, keylessRideCommand, 0 /*not pending*/, 0 /*not tried*/,
					true /*delete existing keyless ride commands*/);
		Ln.d("replaced exisiting keyless ride commands");
		// From here on, the finally block always stops the receiver, writes the final result and
		// closes the profile.
		try {
			keyfobDbWriter.save(userId, vehicleId, obuId, keylessRideCommand, 1 /*pending*/, null,
						false /*don't delete existing keyless ride commands*/);
			Ln.d("UPDATE KEYLESS RIDE COMMAND");

			/*
			 * STEP 2: start the message receiver to read messages from the message receiver
			 */
			messageReceiver.start((OnObuMessageReceivedListener) obuMessageProcessor);
			/*
			 * STEP 3: create the message sender to send to the message to the obu
			 */
			ObuMessageSender messageSender = messageSenderFactory.create(bluetoothObuProfile);
			Ln.d("ObuMessageSender created");

			    // Encrypts with the count as it is before this send's increment.
			    byte[] message = passThroughMessageProcessor.processOutgoingMessage(
					keylessRideCommand.getCommandPayload(), countRecord.getCurrentCount());
			Ln.d("message created");

			/*
			 * STEP 4 :send message to obu
			 */
			messageSender.send(device, message);
			Ln.d("sent message to obu");

			/*
			 * STEP 5: process response from car
			 */
			// increment count right away after command sent to OBU but before
			// waiting for response
			synchronized (this) {
				// With current count 137, the message goes out with 137 and the record becomes
				// 138, unless a response has already set the count.
				if (!countUpdatedUponMessageReceived) {
					countRecord.incrementCount();
					countDbWriter.update(countRecord);
				}
			}
			synchronized (this) {
				// Each wait lasts at most 15 s. An in-progress response sets responseInProgress
				// without notifying, so after the timeout the loop waits again only if one arrived
				// during that wait; a final, error or
				// failed response clears it and notifies. With no response at all the loop exits
				// after one 15 s wait. Interrupts are swallowed.
				do {
					// If the response completed before this point, no wait happens and the loop
					// ends.
					if (!responseComplete) {
						try {
							Ln.d("WAIT for response!");
							// Cleared before each wait so that only a response arriving during
							// this wait re-arms the loop.
							responseInProgress = false;
							wait(15 * 1000); // wait for 15 seconds before
												// exiting
						} catch (InterruptedException ex) {
							// do nothing
						}
					}
				} while (responseInProgress);
			}

			Ln.d("RESUME by response!");
			// An error response or failure takes precedence over completion or timeout.
			if (obuMessageException != null) {
				throw obuMessageException;
			}

			if (!responseComplete) {
				// Caught below and mapped to result -3.
				throw new ConnectTimeoutException(
						getString(R.string.obu__dialog_keyfob_bt_error_timeout_waiting_for_response));
			} else {
				result = 200;
			}
		} catch (ObuMessageException e) {
			// Error responses and send failures both map to -1, and the exception message becomes
			// the inner message.
			result = -1;
			innerMessage = e.getMessage();
		} catch (ConnectTimeoutException ce) {
			result = -3;
			innerMessage = ce.getMessage();
		} catch (BluetoothServiceSentFailedException be) {
			result = -1;
			innerMessage = be.getMessage();
		} finally {
			// Stopped before the final write so no further replies reach the callbacks.
			messageReceiver.stop();
			Ln.d("OBU MESSAGE RECEIVER stopped");

			// Records the outcome and clears the pending flag, whatever the path taken.
			keyfobDbWriter.save(userId, vehicleId, obuId, keylessRideCommand, 0 /*not pending*/, result,
						false /*don't delete existing keyless ride commands*/);
			Ln.d("KEYLESS RIDE COMMAND updated");

			bluetoothObuProfile.close();
			Ln.d("Obu profile closed");
		}

		Ln.d("DONE!");

		// The callback decides what Bundle is returned; the third argument is always null.
		return callback.send(result, innerMessage, null);
	}

	@Override
	public synchronized void onMessageProcessed(KeylessRideResponse response, Count count) {
		Ln.d("MESSAGE PROCESSED with keylessride response %s and count %d", response.toString(), count.getValue());
		responseInProgress = false;
		// In-progress replies do not notify. The waiting thread sees them only after its current
		// wait times out, and then it waits again.
		if (KeylessRideResponseUtil.isResponseInProcess(response)) {
			responseInProgress = true;
			Ln.d("Keylessride response in progresss");
			// Only the first in-progress reply's count is stored; later ones leave the record
			// alone.
			if (!countUpdatedUponMessageReceived) {
				countRecord.setCurrentCount(count);
				countDbWriter.update(countRecord);
				countUpdatedUponMessageReceived = true;
			}
		} else if (KeylessRideResponseUtil.isResponseError(response)) {
			Ln.d("Keylessride response error");
			obuMessageException = new ObuMessageException(
					getString(R.string.obu__dialog_keyfob_bt_error_keylessride_message_has_error));
			notify();
		} else {
			Ln.d("Keylessride response completed successfully");
			responseComplete = true;
			notify();
		}
	}

	@Override
	public synchronized void onMessageProcessedFailed(ObuMessageException e) throws ObuMessageException {
		Ln.d("MESSAGE PROCESSED");
		// Clearing responseInProgress ends the wait loop after this notify wakes it, and the
		// exception is rethrown by process.
		responseInProgress = false;
		obuMessageException = e;
		notify();
	}

	/**
	 * Resolves error message resources through the application context.
	 */
	private String getString(int id) {
		return context.getString(id);
	}
}
