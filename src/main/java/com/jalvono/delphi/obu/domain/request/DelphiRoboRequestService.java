package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;

import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.service.event.OnCreateEvent;
import roboguice.service.event.OnDestroyEvent;
import roboguice.service.event.OnStartEvent;
import roboguice.util.RoboContext;

/**
 * A RequestService with the RoboGuice service lifecycle: members are injected in onCreate, the
 * service events are fired, and the injector is destroyed in onDestroy. Being a RoboContext, it
 * can be entered in the ContextScope on each worker thread.
 */
public abstract class DelphiRoboRequestService extends RequestService implements RoboContext {

    protected EventManager eventManager;
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    public DelphiRoboRequestService(final int maxThreads) {
        super(maxThreads);
    }

    /**
     * Members are injected before the worker pool is created, so subclass fields are set before
     * any Intent is handled.
     */
    @Override
    public void onCreate() {
        final Injector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        injector.injectMembers(this);
        super.onCreate();
        eventManager.fire(new OnCreateEvent());
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        eventManager.fire(new OnStartEvent());
    }

    @Override
    public void onDestroy() {
        try {
            eventManager.fire(new OnDestroyEvent());
            RoboGuice.destroyInjector(this);
        } finally {
            // Shuts the worker pool down even if an observer throws.
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
