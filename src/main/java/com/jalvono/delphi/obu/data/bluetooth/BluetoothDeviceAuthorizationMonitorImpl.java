/*
 * Watches the paired-device content. On each change it re-queries whether the device with the
 * given name is authorized and reports the result to the listener. Setting a non-null listener
 * creates and registers one content observer if none exists, then reports the current value at
 * once. Setting null unregisters and drops the observer. Observer callbacks run on the injected
 * handler, and forced and observed updates share the same query path.
 */
package com.jalvono.delphi.obu.data.bluetooth;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.BluetoothPairedDeviceContent;

public class BluetoothDeviceAuthorizationMonitorImpl implements BluetoothDeviceAuthorizationMonitor {

    public static final Uri MONITORING_CONTENT_URI;
    static {
        MONITORING_CONTENT_URI = BluetoothPairedDeviceContent.CONTENT_URI;
    }

    private ContentResolver resolver;
    private Handler handler;
    private String name;
    private ContentObserver authorizationObserver;
    private OnBluetoothDeviceAuthorizationChangedListener listener;

    @Inject
    public BluetoothDeviceAuthorizationMonitorImpl(ContentResolver resolver, Handler handler, @Assisted("name") String name) {
        this.resolver = resolver;
        this.handler = handler;
        this.name = name;
    }

    @Override
    public void setOnBluetoothDeviceAuthorizationChangedListener(OnBluetoothDeviceAuthorizationChangedListener listener) {
        this.listener = listener;

        if (this.listener != null) {
            // Replacing one non-null listener with another keeps the existing observer instead of
            // registering a second one.
            if (observerWasCreated() == false) {
                authorizationObserver = createContentObserver();
                registerContentObserver(authorizationObserver);
            }
            forceUpdate();
        }
        else {
            unregisterContentObserver();
        }
    }

    protected void registerContentObserver(ContentObserver contentObserver) {
        // Passing true also delivers changes to URIs beneath the paired-device URI, so edits to
        // individual rows trigger a recheck.
        resolver.registerContentObserver(MONITORING_CONTENT_URI, true, contentObserver);
    }

    protected void unregisterContentObserver() {
        if (observerWasCreated()) {
            resolver.unregisterContentObserver(authorizationObserver);
            authorizationObserver = null;
        }
    }

    protected ContentObserver createContentObserver() {
        return new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                BluetoothDeviceAuthorizationMonitorImpl.this.onHandleChange();
            }
        };
    }

    protected void forceUpdate() {
        onHandleChange();
    }

    protected void onHandleChange() {
        // The value is reported on every change, whether or not it differs from the last report.
        boolean isAuthorized = isBluetoothDeviceAuthorized();
        if (listener != null) {
            listener.onBluetoothDeviceAuthorizationChanged(isAuthorized);
        }
    }

    private boolean isBluetoothDeviceAuthorized() {
        return BluetoothPairedDeviceContent.isBluetoothDeviceAuthorized(resolver, name);
    }

    private boolean observerWasCreated() {
        return authorizationObserver != null;
    }

}
