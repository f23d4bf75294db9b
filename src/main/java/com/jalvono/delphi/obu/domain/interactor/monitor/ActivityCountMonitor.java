package com.jalvono.delphi.obu.domain.interactor.monitor;

import android.app.Activity;

/**
 * Tracks how many activities exist (created minus destroyed) and how many are visible (started
 * minus stopped), and pushes each new count to registered listeners.
 */
public interface ActivityCountMonitor {

	/**
	 * Listener used to broadcast back the count of activities that were created and destroyed.
	 */
	public interface OnCreateDestroyActivityCountChangedListener {
		/**
		 * Receives the count after the create or destroy has been applied.
		 */
		void onCreateDestroyActivityCountChanged(int count);
	}

	/**
	 * Listener used to broadcast back the count of activities that were started and stopped.
	 */
	public interface OnStartStopActivityCountChangedListener {
		/**
		 * Receives the count after the start or stop has been applied.
		 */
		void onStartStopActivityCountChanged(int count);
	}

	/**
	 * Adds a listener to receive callbacks about the count of activities that were created and destroyed.
	 * @param listener
	 */
	void addOnCreateDestroyActivityCountListener(OnCreateDestroyActivityCountChangedListener listener);

	/**
	 * Receives a callback directly from Android informing us that an Activity was created.
	 * @param activity
	 */
	void onActivityCreated(Activity activity);

	/**
	 * Receives a callback directly from Android informing us that an Activity was destroyed.
	 * @param activity
	 */
	void onActivityDestroyed(Activity activity);

	/**
	 * Adds a listener to receive callbacks about the count of activities that were started and stopped.
	 * @param listener
	 */
	void addOnStartStopActivityCountListener(OnStartStopActivityCountChangedListener listener);

	/**
	 * Removes a listener from receiving additional callbacks.
	 * @param listener
	 */
	void removeOnStartStopActivityCountListener(OnStartStopActivityCountChangedListener listener);

	/**
	 * Returns the current count of started activities
	 * @return int
	 */
	public int getOnStartStopActivityCount();


	/**
	 * Receives a callback directly from Android informing us that an Activity was started.
	 * @param activity
	 */
	void onActivityStarted(Activity activity);

	/**
	 * Receives a callback directly from Android informing us that an Activity was stopped.
	 * @param activity
	 */
	void onActivityStopped(Activity activity);

}
