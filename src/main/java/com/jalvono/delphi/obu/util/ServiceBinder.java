/*
 * Interface with a nested listener that is told when a ServiceBinder connects or disconnects.
 */
package com.jalvono.delphi.obu.util;

public interface ServiceBinder {

    interface ServiceListener {
        void onServiceConnected(ServiceBinder binder);

        void onServiceDisconnected();
    }
}
