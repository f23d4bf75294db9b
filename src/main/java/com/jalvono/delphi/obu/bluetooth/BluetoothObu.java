package com.jalvono.delphi.obu.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * This class provides the public APIs to control the Bluetooth OBU device.
 * BluetoothOBU is a proxy object for controlling the Bluetooth
 * DelphiObuBluetoothService via IPC. Use #initialize() to bind to the service,
 * BluetoothProfile#ServiceListener to get the BluetoothObu proxy object and
 * #close() to close the connection.
 */
public final class BluetoothObu implements BluetoothObuProfile {
    private static final String TAG = BluetoothObu.class.getName();

    private Context mContext;
    private ServiceListener mServiceListener;
    private BluetoothAdapter mAdapter;
    private boolean isServiceConnected;
    private boolean isServiceBound;
    private DelphiObuBluetoothService mDelphiObuBluetoothService;

    /**
     * Create a BluetoothObu proxy object for interacting with the local
     * Bluetooth OBU Service.
     */
    @Inject
    public BluetoothObu(Context context, @Nullable ServiceListener l) {
        mContext = context;
        mServiceListener = l;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * To be called when starting the injection if the android
     * application requires to use this class.
     */
    public void initialize() {

        // The intent names the service class directly, resolved against the application context
        // rather than the caller's.
        Intent intent = new Intent(mContext.getApplicationContext(), DelphiObuBluetoothService.class);

        if (mConnection == null) {
            throw new IllegalStateException("ServiceConnection is null");
        }

        // A failed bind is only logged; isServiceConnected stays false, so the calls below return
        // their defaults.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Could not bind to Bluetooth Headset Service");
        } else {
            isServiceBound = true;
        }
    }

    public void setListener(ServiceListener l) {
        mServiceListener = l;
    }

    public synchronized void close() {
        log("close()");

        // The flag makes a second close() a no-op. Unbinding also clears the service reference, so
        // the calls below return their defaults.
        if (isServiceBound && mConnection != null) {
            isServiceBound = false;
            isServiceConnected = false;
            mDelphiObuBluetoothService = null;
            mContext.unbindService(mConnection);
        }
    }

    public List<BluetoothDevice> getConnectedDevices() {
        log("getConnectedDevices()");
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        // Needs a bound service, the adapter on, and the connection flag. Otherwise this returns
        // an empty list, never null.
        if (mDelphiObuBluetoothService != null && isBTEnabled() && isServiceConnected()) {
            return mDelphiObuBluetoothService.getConnectedDevices();
        }

        if (mDelphiObuBluetoothService == null) {
            Log.w(TAG, "Proxy not attached to service");
        }
        return devices;
    }

    public boolean writeData(BluetoothDevice device, byte[] data) {
        log("writeData()");

        // Returns false in the same cases where getConnectedDevices returns an empty list.
        if (mDelphiObuBluetoothService != null && isBTEnabled() && isServiceConnected()) {
            return mDelphiObuBluetoothService.writeData(device, data);
        }

        if (mDelphiObuBluetoothService == null) {
            Log.w(TAG, "Proxy not attached to service");
        }
        return false;
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    public int getConnectionState(BluetoothDevice device) {
        log("getState(" + device +  ")");

        // This checks the device instead of the connection flag. A null device or a malformed
        // address yields 0.
        if (mDelphiObuBluetoothService != null && isBTEnabled() && isValidDevice(device)) {
            return mDelphiObuBluetoothService.getConnectionState(device);
        }

        if (mDelphiObuBluetoothService == null) {
            Log.w(TAG, "Proxy not attached to service");
        }
        return 0;
    }

    private boolean isBTEnabled() {
        // Only STATE_ON counts, so the turning-on and turning-off states are treated as disabled.
        return mAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Validate a Bluetooth Device.
     *
     * @return Whether the Bluetooth Device is valid.
     */
    private boolean isValidDevice(BluetoothDevice device) {
        if (device != null && BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
            return true;
        }
        return false;
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * This class implements the ServiceConnection interface for
     * the bluetooth obu service IPC connection.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "Proxy object connected");
            // The cast assumes the binder is the local DelphiBluetoothBinder returned by
            // DelphiObuBluetoothService.
            mDelphiObuBluetoothService = ((DelphiObuBluetoothService.DelphiBluetoothBinder) service).getService();
            isServiceConnected = true;
            if (mServiceListener != null) {
                // Listeners receive profile id 1 here and the same id on disconnect.
                mServiceListener.onServiceConnected(1, BluetoothObu.this);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Proxy object disconnected");
            // Runs when the service's process is lost, not on unbindService. A later reconnect
            // runs onServiceConnected again.
            mDelphiObuBluetoothService = null;
            isServiceConnected = false;
            if (mServiceListener != null) {
                mServiceListener.onServiceDisconnected(1);
            }
        }
    };
}
