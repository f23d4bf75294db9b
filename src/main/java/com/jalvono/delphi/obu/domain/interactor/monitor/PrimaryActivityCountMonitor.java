/*
 * Keeps two running counts of "primary" activities, meaning every activity except the login,
 * splash, forgot-password and forgot-username screens: how many are created but not yet destroyed,
 * and how many are started but not yet stopped. The Android lifecycle callbacks are synchronized
 * on the monitor and move a count up or down by one. Each change then pushes the new value to the
 * matching listeners. Listeners are kept in two weakly referenced lists, each guarded by its own
 * lock. Only start/stop listeners can be removed, and only the start/stop count can be read
 * directly.
 */
package com.jalvono.delphi.obu.domain.interactor.monitor;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.ui.login.ForgotPasswordActivity;
import com.jalvono.delphi.obu.ui.login.ForgotUsernameActivity;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class PrimaryActivityCountMonitor implements ActivityCountMonitor {

	/**
	 * Net number of primary activities created minus destroyed; changed only inside the
	 * synchronized onActivityCreated and onActivityDestroyed.
	 */
	private int onCreateCount;

	/**
	 * Weak references, so registering a listener does not keep it alive. Cleared references are
	 * not pruned; they stay in the list and are skipped when notifying.
	 */
	private final List<WeakReference<OnCreateDestroyActivityCountChangedListener>> onCreateListeners = new ArrayList<WeakReference<OnCreateDestroyActivityCountChangedListener>>();

	/**
	 * Net number of primary activities started minus stopped. For example, starting two primary
	 * activities and stopping one leaves 1, and that 1 is what listeners receive.
	 */
	private int onStartCount;

	private final List<WeakReference<OnStartStopActivityCountChangedListener>> onStartListeners = new ArrayList<WeakReference<OnStartStopActivityCountChangedListener>>();

	@Inject
	PrimaryActivityCountMonitor() {
	}

	public void addOnCreateDestroyActivityCountListener(OnCreateDestroyActivityCountChangedListener listener) {
		if ( listener != null ) {
			addOnCreateListener(listener);
		}
	}

	public void addOnStartStopActivityCountListener(OnStartStopActivityCountChangedListener listener) {
		Ln.d("addOnStartStopActivityCountListener()");

		if ( listener != null ) {
			addOnStartListener(listener);
		}
	}

	public void removeOnStartStopActivityCountListener(OnStartStopActivityCountChangedListener listener) {
		Ln.d("removeOnStartStopActivityCountListener()");
		if ( listener != null ) {
			removeOnStartListener(listener);
		}
	}

	public synchronized void onActivityCreated(Activity activity) {
		if ( isPrimaryActivity(activity) ) {
			onCreateCount++;
			Ln.d("onActivityCreated: %s", onCreateCount);
			notifyOnCreateListeners();
		}
	}

	public synchronized void onActivityDestroyed(Activity activity) {
		if ( isPrimaryActivity(activity) ) {
			onCreateCount--;
			Ln.d("onActivityDestroyed: %s", onCreateCount);
			notifyOnCreateListeners();
		}
	}

	/**
	 * Reads the field without taking the monitor lock that the lifecycle methods use.
	 */
	public int getOnStartStopActivityCount() {
		return onStartCount;
	}

	public synchronized void onActivityStarted(Activity activity) {
		if ( isPrimaryActivity(activity) ) {
			onStartCount++;
			Ln.d("onActivityStarted: %s", onStartCount);
			notifyOnStartListeners();
		}
	}

	public synchronized void onActivityStopped(Activity activity) {
		if ( isPrimaryActivity(activity) ) {
			onStartCount--;
			Ln.d("onActivityStopped: %s", onStartCount);
			notifyOnStartListeners();
		}
	}

	/**
	 * Runs while the caller holds the monitor lock, then takes the list lock. Listeners are
	 * therefore called synchronously on the lifecycle thread with the count just written. An
	 * exception from one listener ends delivery to the listeners after it.
	 */
	private void notifyOnCreateListeners() {
		synchronized (onCreateListeners) {
			for (WeakReference<OnCreateDestroyActivityCountChangedListener> listenerRef : onCreateListeners) {
				OnCreateDestroyActivityCountChangedListener listener = listenerRef.get();
				if ( listener != null ) {
					listener.onCreateDestroyActivityCountChanged(onCreateCount);
				}
			}
		}
	}

	private void notifyOnStartListeners() {
		synchronized (onStartListeners) {
			for (WeakReference<OnStartStopActivityCountChangedListener> listenerRef : onStartListeners) {
				OnStartStopActivityCountChangedListener listener = listenerRef.get();
				if ( listener != null ) {
					listener.onStartStopActivityCountChanged(onStartCount);
				}
			}
		}
	}

	/**
	 * Compares by equals against the live entries only, so adding the same listener twice leaves
	 * one entry. A listener whose earlier reference was cleared can be added again.
	 */
	private void addOnCreateListener(OnCreateDestroyActivityCountChangedListener listener) {
		synchronized (onCreateListeners) {

			for ( WeakReference<OnCreateDestroyActivityCountChangedListener> weakRef : onCreateListeners ) {
				OnCreateDestroyActivityCountChangedListener _listener = weakRef.get();
				if ( _listener != null && _listener.equals(listener) ) {
					return;
				}
			}

			onCreateListeners.add(new WeakReference<OnCreateDestroyActivityCountChangedListener>(listener));
		}
	}

	private void addOnStartListener(OnStartStopActivityCountChangedListener listener) {
		synchronized (onStartListeners) {

			for ( WeakReference<OnStartStopActivityCountChangedListener> weakRef : onStartListeners ) {
				OnStartStopActivityCountChangedListener _listener = weakRef.get();
				if ( _listener != null && _listener.equals(listener) ) {
					return;
				}
			}

			onStartListeners.add(new WeakReference<OnStartStopActivityCountChangedListener>(listener));
		}
	}

	/**
	 * Uses an index loop and stops at the first live match, so at most one entry is removed. The
	 * reference is cleared before removal, and the list is not iterated after the removal.
	 */
	private void removeOnStartListener(OnStartStopActivityCountChangedListener listener) {
		synchronized (onStartListeners) {
			for ( int i = 0; i < onStartListeners.size(); i++ ) {
				WeakReference<OnStartStopActivityCountChangedListener> weakRef = onStartListeners.get(i);
				OnStartStopActivityCountChangedListener _listener = weakRef.get();
				if ( _listener != null && _listener.equals(listener) ) {
					weakRef.clear();
					onStartListeners.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * isInstance also matches subclasses, so subclasses of these four screens are excluded too. A
	 * null activity matches none of them and is counted as primary.
	 */
	private boolean isPrimaryActivity(Activity activity) {
		// These are not considered "primary" activities
		return !LoginActivity.class.isInstance(activity)
				&& !SplashScreenActivity.class.isInstance(activity)
				&& !ForgotPasswordActivity.class.isInstance(activity)
				&& !ForgotUsernameActivity.class.isInstance(activity);
	}

}
