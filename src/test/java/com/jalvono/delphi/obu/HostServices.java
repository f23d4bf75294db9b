package com.jalvono.delphi.obu;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric records started services and answers bindService with a null binder (or with an instance of its
 * own); on a phone the system runs one instance per service, shared by its starts and its bindings, and runs
 * each start, stop, bind and unbind later on the main thread in the order the app asked. While a Host runs,
 * this hands those calls to it so.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostServices extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return Host.post(host -> host.startService(service)) ? service.getComponent() : super.startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        return Host.post(host -> host.stopService(name)) || super.stopService(name);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return Host.post(host -> host.bindService(service, conn)) || super.bindService(service, conn, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        if (!Host.post(host -> host.unbindService(conn))) {
            super.unbindService(conn);
        }
    }
}
