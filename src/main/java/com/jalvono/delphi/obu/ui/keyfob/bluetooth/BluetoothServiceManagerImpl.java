/*
 * Decides whether the keyfob Bluetooth service should run, from four cached conditions: at least
 * one activity counted, Bluetooth ON, the selected vehicle having keyfob commands in the content
 * provider, and the device being authorized. Each condition is fed by a monitor callback or a
 * content observer, which updates its field only when the value changes and then calls
 * monitorUpdated. That method recomputes the status, sends a start or stop broadcast, and notifies
 * listeners when the status flips. init must run after construction to hook up the monitors. The
 * authorization monitor is created only while Bluetooth is ON.
 */
package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothActionStateChangeMonitor;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothDeviceAuthorizationMonitor;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothDeviceAuthorizationMonitorFactory;
import com.jalvono.delphi.obu.data.bluetooth.ObuUtil;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.SelectedVehicleMonitor;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import roboguice.util.Ln;

/**
 * One shared instance holds all the cached condition fields. Only the listener list is
 * synchronized; the condition fields are plain fields written by the callbacks.
 */
@Singleton
public class BluetoothServiceManagerImpl implements BluetoothActionStateChangeMonitor.OnBluetoothStateChangedListener,
BluetoothDeviceAuthorizationMonitor.OnBluetoothDeviceAuthorizationChangedListener,
ActivityCountMonitor.OnCreateDestroyActivityCountChangedListener, SelectedVehicleMonitor.OnSelectedVehicleChangedListener,
BluetoothServiceManager {
	private Context context;
	private ContentResolver contentResolver;
	private ActivityCountMonitor activityCountMonitor;
	private BluetoothActionStateChangeMonitor bluetoothActionStateChangeMonitor;
	private SelectedVehicleMonitor selectedVehicleMonitor;
	private BluetoothDeviceAuthorizationMonitor bluetoothDeviceAuthorizationMonitor;
	private BluetoothDeviceAuthorizationMonitorFactory bluetoothDeviceAuthorizationMonitorFactory;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Starts STOPPED, which matches the starting fields: activityCount is 0 and Bluetooth is OFF.
	 */
	private BluetoothServiceStatus bluetoothServiceStatus = BluetoothServiceStatus.STOPPED;
	private int activityCount = 0;
	/**
	 * Only ON and TURNING_OFF are ever stored here (see onBluetoothStateChanged), so after a
	 * TURNING_OFF the field keeps that value until ON arrives.
	 */
	private BluetoothActionStateChangeMonitor.BluetoothState bluetoothState = BluetoothActionStateChangeMonitor.BluetoothState.OFF;
	/**
	 * False until a vehicle change or a content observer callback looks the flag up.
	 */
	private boolean selectedVehicleHasKeyfobCommands;
	/**
	 * Because this starts at 0, a first callback reporting vehicle 0 counts as no change and
	 * triggers no lookup; the content observer still queries with this id.
	 */
	private int selectedVehicleId = 0;
	/**
	 * Set only by the authorization monitor's callback, and reset to false whenever that monitor
	 * is torn down.
	 */
	private boolean deviceAuthorized = false;
	/**
	 * Every access synchronizes on the list itself.
	 */
	private final List<OnBluetoothServiceChangedListener> listeners = new ArrayList<OnBluetoothServiceChangedListener>();

	@Inject
	public BluetoothServiceManagerImpl(Context context, ContentResolver contentResolver, ActivityCountMonitor activityCountMonitor, BluetoothActionStateChangeMonitor bluetoothActionStateChangeMonitor, SelectedVehicleMonitor selectedVehicleMonitor,
			BluetoothDeviceAuthorizationMonitorFactory bluetoothDeviceAuthorizationMonitorFactory, @Nullable BluetoothAdapter bluetoothAdapter) {
		// Keeps the application context rather than the injected one; all start and stop
		// broadcasts are sent from it.
		this.context = context.getApplicationContext();
		this.contentResolver = contentResolver;
		this.activityCountMonitor = activityCountMonitor;
		this.bluetoothActionStateChangeMonitor = bluetoothActionStateChangeMonitor;
		this.selectedVehicleMonitor = selectedVehicleMonitor;
		this.bluetoothDeviceAuthorizationMonitorFactory = bluetoothDeviceAuthorizationMonitorFactory;
		this.bluetoothAdapter = bluetoothAdapter;
	}

    /**
     * Nothing is re-evaluated here, so the status stays STOPPED until the first callback changes a
     * condition and calls monitorUpdated.
     */
    @PostInjection
	public void init() {
		// start our monitors
    	activityCountMonitor.addOnCreateDestroyActivityCountListener(this);
        bluetoothActionStateChangeMonitor.setBluetoothStateChangeMonitorListener(this);
        selectedVehicleMonitor.setOnSelectedVehicleChangedListener(this);
        ContentObserver keyfobCommandsObserver = createKeyfobSupportedCommandsObserver();
        // Passing true also delivers changes to URIs below CONTENT_URI, so any change in that
        // table tree re-queries the selected vehicle.
        contentResolver.registerContentObserver(DelphiObuContent.KeyfobSupportedCommandsContent.CONTENT_URI,
        		true, keyfobCommandsObserver);
	}

	public BluetoothServiceStatus getBluetoothServiceStatus() {
		return bluetoothServiceStatus;
	}

	/**
	 * A duplicate registration is ignored. Even so, the listener is called at once with the
	 * current status, on the caller's thread, while the lock is held.
	 */
	@Override
	public void addListener(OnBluetoothServiceChangedListener listener) {
		synchronized (listeners) {
			if(!listeners.contains(listener)) {
				listeners.add(listener);
			}

			listener.onBluetoothServiceChanged(getBluetoothServiceStatus());
		}
	}

	@Override
	public void removeListener(OnBluetoothServiceChangedListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * A repeated count is ignored, so monitorUpdated runs only when the count actually moves, e.g.
	 * from 0 to 1.
	 */
	@Override
	public void onCreateDestroyActivityCountChanged(int count) {
		if (activityCount != count) {
			activityCount = count;
	    	Ln.d("onCreateDestroyActivityCountChanged(%s)", activityCount);
			monitorUpdated();
		}
	}

	@Override
	public void onBluetoothStateChanged(BluetoothActionStateChangeMonitor.BluetoothState state) {
		Ln.d("onBluetoothStateChanged(%s)", state);
		// only react to the on and turning off states
		if((state == BluetoothActionStateChangeMonitor.BluetoothState.ON || state == BluetoothActionStateChangeMonitor.BluetoothState.TURNING_OFF) && bluetoothState != state) {
			bluetoothState = state;
			monitorUpdated();
			if(bluetoothState == BluetoothActionStateChangeMonitor.BluetoothState.ON) {
    			// only start monitor if bluetooth is on
    			initializeBluetoothDeviceAuthorizationMonitorIfNotRunning();
    		}
			else {
				// bluetooth is off so stop the authorization monitor if running
				deinitializedBluetoothDeviceAuthorizationMonitorIfRunning();
			}
		}
	}

	@Override
	public void onSelectedVehicleChanged(int vehicleId) {
		if (vehicleId != selectedVehicleId) {
			selectedVehicleId = vehicleId;
			// The flag is refreshed before the recompute so that monitorUpdated sees the new
			// vehicle's value. The lookup is a synchronous content resolver query.
			updateSelectedVehicleKeyfobCommandValue();
			monitorUpdated();
		}
	}

	@Override
	public void onBluetoothDeviceAuthorizationChanged(boolean authorized) {
		if (authorized != deviceAuthorized) {
			deviceAuthorized = authorized;
			monitorUpdated();
		}
	}

	/**
	 * Recomputes the status and sends a broadcast on every call, even when the status is
	 * unchanged, so the receiver gets repeats. Listeners hear only real changes. Example:
	 * Bluetooth ON, the vehicle has commands, the device is authorized, and the count goes from 0
	 * to 1. The status goes from STOPPED to RUNNING, the broadcast carries action 1, and listeners
	 * are notified.
	 */
	private void monitorUpdated() {
		BluetoothServiceStatus newStatus = getUpdatedBluetoothServiceStatus();
		boolean statusUpdated = false;
		if (newStatus != bluetoothServiceStatus) {
			statusUpdated = true;
		}

		bluetoothServiceStatus = newStatus;
		Ln.d("monitorUpdated, new status: %s", bluetoothServiceStatus);

		if (isBluetoothServiceStatusRunning()) {
			startBluetoothServiceIfNotRunning();
		} else {
			stopBluetoothServiceIfRunning();
		}

		if (statusUpdated ) {
			notifyListeners();
		}
	}

	private boolean isBluetoothServiceStatusRunning() {
		return bluetoothServiceStatus == BluetoothServiceStatus.RUNNING;
	}

	/**
	 * All four conditions must hold. With &&, evaluation stops at the first false check, so the
	 * debug logs of the later checks are skipped.
	 */
	public BluetoothServiceStatus getUpdatedBluetoothServiceStatus() {
		if(isAtLeastOneActivityRunning() && isBluetoothStateOn() && isSelectedVehicleHasKeyfobCommands() && isDeviceAuthorized()){
			return BluetoothServiceStatus.RUNNING;
		}

		return BluetoothServiceStatus.STOPPED;
	}

	private void startBluetoothServiceIfNotRunning() {
		Ln.d("startBluetoothServiceIfNotRunning");
		Intent startIntent = new Intent("com.jalvono.delphi.bluetooth.START_STOP_BLUETOOTH_SERVICE");
		// The action extra is 1 on the start path and 0 on the stop path; both use the same intent
		// action string.
		startIntent.putExtra("com.jalvono.delphi.bluetooth.action", 1);
		context.sendBroadcast(startIntent);
	}

	private void stopBluetoothServiceIfRunning() {
		Ln.d("stopBluetoothServiceIfRunning");

		Intent startIntent = new Intent("com.jalvono.delphi.bluetooth.START_STOP_BLUETOOTH_SERVICE");
		startIntent.putExtra("com.jalvono.delphi.bluetooth.action", 0);
		context.sendBroadcast(startIntent);
	}

	private boolean isAtLeastOneActivityRunning() {
		// A count of zero or below is treated as no activity.
		boolean activitiesRunning = activityCount > 0;
		Ln.d("isAtLeastOneActivityRunning: %s", activitiesRunning ? "true" : "false");
		return activitiesRunning;
	}

	private boolean isBluetoothStateOn() {
		boolean bluetoothStateOn = bluetoothState == BluetoothActionStateChangeMonitor.BluetoothState.ON;
		Ln.d("isBluetoothStateOn: %s", bluetoothStateOn ? "true" : "false");
		return bluetoothStateOn;
	}

	private boolean isDeviceAuthorized() {
		Ln.d("isDeviceAuthorized: %s", deviceAuthorized ? "true" : "false");
		return deviceAuthorized;
	}

	private boolean isSelectedVehicleHasKeyfobCommands() {
		Ln.d("selectedVehicleHasKeyfobCommands: %s", selectedVehicleHasKeyfobCommands ? "true" : "false");
		return selectedVehicleHasKeyfobCommands;
	}

	private void updateSelectedVehicleKeyfobCommandValue() {
		selectedVehicleHasKeyfobCommands = doesVehicleHaveKeyfobCommands(selectedVehicleId);
	}

	private boolean doesVehicleHaveKeyfobCommands(int vehicleId) {
		// The content query takes the vehicle id as a decimal string, so vehicle 42 is passed as
		// "42".
		final String vehicle_id = Integer.toString(vehicleId);
		return DelphiObuContent.KeyfobSupportedCommandsContent.hasKeyfobCommands(contentResolver, vehicle_id);
	}

	private void initializeBluetoothDeviceAuthorizationMonitorIfNotRunning() {
		// Creates at most one monitor per ON period, keyed by the device Bluetooth name read from
		// the adapter. The listener is attached after creation, so authorization results come back
		// through onBluetoothDeviceAuthorizationChanged.
		if(bluetoothDeviceAuthorizationMonitor == null) {
			bluetoothDeviceAuthorizationMonitor = bluetoothDeviceAuthorizationMonitorFactory.create(ObuUtil.getDeviceBluetoothName(bluetoothAdapter));
			Ln.d("created BluetoothDeviceAuthorizationMonitor for adapter: %s", ObuUtil.getDeviceBluetoothName(bluetoothAdapter));
			bluetoothDeviceAuthorizationMonitor.setOnBluetoothDeviceAuthorizationChangedListener(this);
		}
	}

	private void deinitializedBluetoothDeviceAuthorizationMonitorIfRunning() {
		if(bluetoothDeviceAuthorizationMonitor != null) {
			// Clears the listener on the old monitor before dropping the reference.
			// deviceAuthorized is reset, so a monitor created after the next ON must report
			// authorization again.
			bluetoothDeviceAuthorizationMonitor.setOnBluetoothDeviceAuthorizationChangedListener(null);
			bluetoothDeviceAuthorizationMonitor = null;
			deviceAuthorized = false;
		}
	}

	private void notifyListeners() {
		// Listeners run synchronously, in registration order, on whichever thread triggered the
		// change, while the list lock is held.
		synchronized (listeners) {
			for(OnBluetoothServiceChangedListener listener : listeners) {
				listener.onBluetoothServiceChanged(bluetoothServiceStatus);
			}
		}
	}

	private ContentObserver createKeyfobSupportedCommandsObserver() {
		// changes are delivered on the main thread
		return new ContentObserver(new Handler(Looper.getMainLooper())) {
	        @Override
			public void onChange(boolean selfChange) {
				handleKeyfobCommandsObserverChange();
	        }
	    };
	}

	private void handleKeyfobCommandsObserverChange() {
		// Re-queries the current vehicle on every content change, but recomputes only when the
		// flag actually flips.
		boolean hasKeyfobCommands = doesVehicleHaveKeyfobCommands(selectedVehicleId);
		if(hasKeyfobCommands != selectedVehicleHasKeyfobCommands) {
			selectedVehicleHasKeyfobCommands = hasKeyfobCommands;
			monitorUpdated();
		}
	}

}
