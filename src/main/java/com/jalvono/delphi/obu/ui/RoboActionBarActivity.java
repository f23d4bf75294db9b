/*
 * AppCompatActivity base that wires RoboGuice into each lifecycle callback. onCreate takes the
 * activity's injector and EventManager before anything else, and every later callback fires its
 * event through that EventManager, so onCreate must run first. On the way up, each event fires
 * after the super call. On the way down, onStop and onDestroy fire theirs first. View fields are
 * injected separately, once the content view exists.
 */
package com.jalvono.delphi.obu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * AppCompatActivity with the RoboGuice activity lifecycle: members are injected in onCreate, views
 * once the content is set, and the lifecycle events are fired through the activity's EventManager.
 * OnConfigurationChangedEvent is not fired here; subclasses fire it themselves.
 */
public class RoboActionBarActivity extends AppCompatActivity implements RoboContext {

    /**
     * Never read in this class; its value comes from the member injection in onCreate.
     */
    @Inject
    ContentViewListener ignored;

    /**
     * The {@link roboguice.event.EventManager} for this Activity
     */
    protected EventManager eventManager;

    /**
     * The scope objects for this Activity.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboInjector injector = RoboGuice.getInjector(this);
        // Set before any event is fired; each later callback dereferences it and would fail with a
        // null pointer if this were not set first.
        eventManager = injector.getInstance(EventManager.class);
        // No content view exists yet, so only non-view members are injected;
        // onSupportContentChanged injects the views once the content is set.
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        // Fired after super.onCreate, so observers see a created activity and the saved state,
        // which may be null on a first launch.
        eventManager.fire(new OnCreateEvent(savedInstanceState));
    }

    /**
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        eventManager.fire(new OnRestartEvent());
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        eventManager.fire(new OnStartEvent());
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        eventManager.fire(new OnResumeEvent());
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        eventManager.fire(new OnPauseEvent());
    }

    /**
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventManager.fire(new OnNewIntentEvent());
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        try {
            // Fired before super.onStop; the finally still calls super if an observer throws,
            // which Android requires of every activity.
            eventManager.fire(new OnStopEvent());
        }
        finally {
            super.onStop();
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        try {
            // Fired while the injector is still alive, since its observers come from it.
            eventManager.fire(new OnDestroyEvent());
        }
        finally {
            // Each step sits in its own finally, so a throwing observer or injector teardown
            // cannot skip the later steps.
            try {
                RoboGuice.destroyInjector(this);
            }
            finally {
                super.onDestroy();
            }
        }
    }

    /**
     * @see android.support.v7.app.AppCompatActivity#onSupportContentChanged()
     */
    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();

        // inject view members now that the content view is available
        RoboGuice.getInjector(this).injectViewMembers(this);

        // Fired after view injection, so observers can use the injected views.
        eventManager.fire(new OnContentChangedEvent());
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        eventManager.fire(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        // The same live map is returned on every call, so objects scoped to this activity persist
        // across lookups.
        return scopedObjects;
    }
}
