package com.jalvono.delphi.obu.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.jalvono.delphi.obu.bluetooth.message.PayloadLengthUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import roboguice.util.Ln;

/**
 * Owns the Bluetooth link to the OBU. While the service lives, a worker thread tries the bonded
 * devices in turn over an RFCOMM serial port socket, and the first one that accepts is the OBU.
 * Each frame read from it (a 2-byte little-endian length and that many bytes) is sent whole in one
 * local broadcast. When the link drops, the thread tries again after a pause.
 */
public class DelphiObuBluetoothService extends Service {

    /**
     * The Serial Port Profile service the OBU listens on.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long RETRY_DELAY_MS = 5000;

    private final IBinder binder = new DelphiBluetoothBinder();
    private Thread connectionThread;
    private volatile boolean stopped;
    private volatile BluetoothSocket socket;
    private volatile BluetoothDevice connectedDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        Ln.d("onCreate");
        connectionThread = new Thread("DelphiObuBluetooth") {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                while (!stopped) {
                    for (BluetoothDevice device : adapter.getBondedDevices()) {
                        if (!stopped) {
                            connectAndRead(device);
                        }
                    }
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        connectionThread.start();
    }

    @Override
    public void onDestroy() {
        Ln.d("onDestroy");
        // Closing the socket aborts a blocking connect or read on the worker thread.
        stopped = true;
        connectionThread.interrupt();
        close(socket);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The OBU while its link is up, otherwise an empty list.
     */
    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        BluetoothDevice device = connectedDevice;
        if (device != null) {
            devices.add(device);
        }
        return devices;
    }

    public int getConnectionState(BluetoothDevice device) {
        return device.equals(connectedDevice) ? android.bluetooth.BluetoothProfile.STATE_CONNECTED
                : android.bluetooth.BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Writes one frame to the OBU. Returns false when the device is not the connected OBU or the
     * write fails.
     */
    public synchronized boolean writeData(BluetoothDevice device, byte[] data) {
        if (!device.equals(connectedDevice)) {
            return false;
        }
        try {
            socket.getOutputStream().write(data);
            return true;
        } catch (IOException e) {
            Ln.e(e, "Writing to %s failed", device.getAddress());
            return false;
        }
    }

    private void connectAndRead(BluetoothDevice device) {
        BluetoothSocket deviceSocket = null;
        try {
            deviceSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket = deviceSocket;
            // Checked after publishing the socket, so onDestroy either sees and closes it or has
            // already set the flag.
            if (stopped) {
                return;
            }
            deviceSocket.connect();
            connectedDevice = device;
            Ln.d("Connected to %s", device.getAddress());

            DataInputStream in = new DataInputStream(deviceSocket.getInputStream());
            while (true) {
                byte[] header = new byte[2];
                in.readFully(header);
                byte[] frame = Arrays.copyOf(header, PayloadLengthUtil.getPayloadSize(header, 0) + 2);
                in.readFully(frame, 2, frame.length - 2);
                Ln.d("Received frame: %s", HexUtil.bytesToHexString(frame));

                Intent intent = new Intent("action.ACTION_DATA_RECEIVED_FROM_OBU_DEVICE");
                intent.putExtra("com.jalvono.delphi.obu.extra.deviceData", frame);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (IOException e) {
            Ln.d("No link to %s: %s", device.getAddress(), e.getMessage());
        } finally {
            connectedDevice = null;
            close(deviceSocket);
        }
    }

    private void close(BluetoothSocket deviceSocket) {
        if (deviceSocket != null) {
            try {
                deviceSocket.close();
            } catch (IOException e) {
                Ln.d(e.toString());
            }
        }
    }

    /**
     * Binder return from onBind()
     */
    public class DelphiBluetoothBinder extends Binder {
        public DelphiObuBluetoothService getService() {
            return DelphiObuBluetoothService.this;
        }
    }
}
