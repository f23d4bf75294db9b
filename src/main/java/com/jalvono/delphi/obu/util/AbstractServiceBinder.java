package com.jalvono.delphi.obu.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to a local service and tells a listener when the binding is made and when it ends.
 * Subclasses take the service from its binder in bind() and drop it in unBind().
 */
public abstract class AbstractServiceBinder implements ServiceBinder {

    private final Context context;
    private ServiceBinder.ServiceListener serviceListener;
    private boolean isServiceConnected;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bind(binder);
            isServiceConnected = true;
            serviceListener.onServiceConnected(AbstractServiceBinder.this);
        }

        /**
         * Runs only when the service's process is lost, not after disconnect().
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceConnected = false;
            unBind();
            serviceListener.onServiceDisconnected();
        }
    };

    protected AbstractServiceBinder(Context context) {
        this.context = context;
    }

    /**
     * Starts the service if needed and binds to it; the listener hears when the binding is made.
     */
    protected void connect(Class<? extends Service> serviceClass, ServiceBinder.ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        context.unbindService(connection);
        isServiceConnected = false;
        unBind();
        serviceListener.onServiceDisconnected();
    }

    protected boolean isServiceConnected() {
        return isServiceConnected;
    }

    protected abstract <T extends Service> T bind(IBinder binder);

    protected abstract void unBind();
}
