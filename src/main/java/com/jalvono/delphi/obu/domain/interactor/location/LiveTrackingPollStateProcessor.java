/*
 * Runs one blocking live-tracking session for a vehicle. It reads the stored live-tracking state
 * and, if that state is enabled, fetches the latest location through
 * GetLatestVehicleLocationProcessor once per requested interval. Fetching stops when polling is
 * switched off, tracking is disabled, the duration runs out, or a fetch fails. Two content
 * observers are registered before the loop and removed in a finally block; from background threads
 * they refresh the volatile pollingEnabled flag and the enabled field of the shared
 * liveTrackingState. After a final fetch, tracking is switched off through
 * LiveTrackingUpdateStateProcessor if it expired or that fetch failed, and the outcome goes to the
 * caller's callback.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import roboguice.util.Ln;

public class LiveTrackingPollStateProcessor implements Processor {
	private Context context;
	private ContentResolver resolver;
	private GetLatestVehicleLocationProcessor getLatestVehicleLocationProcessor;
	private LiveTrackingUpdateStateProcessor liveTrackingUpdateStateProcessor;
	private LatestVehicleLocationDbWriter latestVehicleLocationDbWriter;

	private long lastPollTimestamp;
	private long liveTrackingDurationInMillis;
	private LiveTrackingState liveTrackingState;
	private ContentObserver liveTrackingPollingStateObserver;
	private ContentObserver liveTrackingLiveTrackingStateObserver;
	private volatile boolean pollingEnabled;

	@Inject
	public LiveTrackingPollStateProcessor(Context context, ContentResolver resolver,
										  GetLatestVehicleLocationProcessor getLatestVehicleLocationProcessor,
										  LiveTrackingUpdateStateProcessor liveTrackingUpdateStateProcessor,
										  LatestVehicleLocationDbWriter latestVehicleLocationDbWriter) {
		this.context = context;
		this.resolver = resolver;
		this.getLatestVehicleLocationProcessor = getLatestVehicleLocationProcessor;
		this.liveTrackingUpdateStateProcessor = liveTrackingUpdateStateProcessor;
		this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
	}

	@Override
	public Bundle process(Bundle requestBundle, RequestProcessorCallback requestProcessorCallback) {
		int userId = requestBundle.getInt("com.jalvono.delphi.obu.extra.userId");
		int vehicleId = requestBundle.getInt("com.jalvono.delphi.obu.extra.vehicleId");
		int obuId = requestBundle.getInt("com.jalvono.delphi.obu.extra.obuId");
		int liveTrackingDuration = requestBundle.getInt("com.jalvono.delphi.obu.extra.livetrackingDuration");
		int liveTrackingInterval = requestBundle.getInt("com.jalvono.delphi.obu.extra.livetrackingInterval");
		// duration is given in minutes
		liveTrackingDurationInMillis = liveTrackingDuration * 60 * 1000;
		// Kept in a field because the expiry check, the state observer and
		// createLiveTrackingUpdateStateBundle all read it after this point.
		liveTrackingState = latestVehicleLocationDbWriter.getLiveTrackingState(vehicleId);
		Bundle resultBundle = null;
		if (liveTrackingState == null) {
			Ln.d("no liveTrackingState found in database");
			// With no stored state, -1 and the "unable" text are reported, and no observers are
			// registered.
			resultBundle = requestProcessorCallback.send(-1, context.getString(R.string.obu__dialog_location_liveTracking_unable), null);
		} else {
			// Read even when tracking is disabled; while polling runs, the polling observer keeps
			// this flag current.
			pollingEnabled = queryPollingState(vehicleId);
			if (liveTrackingState.enabled) {
				Ln.d("LiveTracking is enabled, starting polling...");
				// Registered before the loop so changes made during polling are seen. Each
				// register method throws IllegalStateException if its field is still set, so the
				// finally block must null both fields for this instance to run again.
				registerLiveTrackingPollingStateObserver(vehicleId);
				registerLiveTrackingStateObserver(vehicleId);
				try {
					Bundle requestBundleToPoll = new Bundle();
					requestBundleToPoll.putInt("com.jalvono.delphi.obu.extra.userId", userId);
					requestBundleToPoll.putInt("com.jalvono.delphi.obu.extra.obuId", obuId);
					requestBundleToPoll.putInt("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
					// Blocks the calling thread until the loop ends and the final fetch returns.
					resultBundle = pollLiveTrackingLocation(liveTrackingInterval, requestBundleToPoll);
				} finally {
					unregisterObserver(liveTrackingPollingStateObserver);
					liveTrackingPollingStateObserver = null;
					unregisterObserver(liveTrackingLiveTrackingStateObserver);
					liveTrackingLiveTrackingStateObserver = null;
				}
				// Only the final fetch's status is checked here. A session stopped by the polling
				// flag or by a disabled state, before expiry and with a 200 fetch, leaves the
				// stored state unchanged.
				if ((isLiveTrackingEnabled() && isLiveTrackingExpired()) ||
						RequestHelperUtil.getStatusCode(resultBundle) != 200) {
					disableLiveTrackingState(createLiveTrackingUpdateStateBundle(userId, vehicleId));
				}
				Ln.d("LiveTracking complete");
			} else {
				Ln.d("LiveTracking is not enabled, exiting processor");
			}
			// When tracking was not enabled, resultBundle is still null, so 200 with no message is
			// reported.
			int code = 200;
			String statusMsg = null;
			if (resultBundle != null) {
				code = RequestHelperUtil.getStatusCode(resultBundle);
				statusMsg = RequestHelperUtil.getStatusMsg(resultBundle);
			}
			resultBundle = requestProcessorCallback.send(code, statusMsg, null);
		}
		return resultBundle;
	}

	/**
	 * A failed update is only logged; the result the caller receives is unchanged.
	 */
	private void disableLiveTrackingState(Bundle requestBundle) {
		Bundle resultBundle = liveTrackingUpdateStateProcessor.process(requestBundle, new ResultOnlyRequestProcessorCallback());
		if (RequestHelperUtil.getStatusCode(resultBundle) != 200) {
			Ln.d("failed to update Live Tracking with new state: %s", requestBundle);
		}
	}

	/**
	 * Uses the plain keys LiveTrackingUpdateStateProcessor reads back, with enabled forced to
	 * false on the clone.
	 */
	private Bundle createLiveTrackingUpdateStateBundle(int userId, int vehicleId) {
		LiveTrackingState newLiveTrackingState = liveTrackingState.clone();
		newLiveTrackingState.enabled = false;
		Bundle requestBundle = new Bundle();
		requestBundle.putInt("userId", userId);
		requestBundle.putInt("vehicleId", vehicleId);
		requestBundle.putParcelable("liveTrackingState", newLiveTrackingState);
		return requestBundle;
	}

	/**
	 * The loop wakes every second but fetches only when shouldPollNow allows it; a non-200 fetch
	 * breaks out early. A fetch always follows the loop, and its bundle is returned; if that
	 * bundle is null, a 200 status bundle is returned instead.
	 */
	private Bundle pollLiveTrackingLocation(int liveTrackingInterval, Bundle requestBundle) {
		while (continueLiveTracking()) {
			if (shouldPollNow(liveTrackingInterval)) {
				int resultCode = RequestHelperUtil.getStatusCode(getLatestVehicleLocationProcessor.process(requestBundle, new ResultOnlyRequestProcessorCallback()));
				if (resultCode != 200) {
					break;
				}
			}
			// The one-second sleep also limits how quickly observer updates stop the loop.
			SystemClock.sleep(1000L);
		}
		Bundle resultBundle = getLatestVehicleLocationProcessor.process(requestBundle, new ResultOnlyRequestProcessorCallback());
		if (resultBundle == null) {
			resultBundle = new ResultOnlyRequestProcessorCallback().send(200, null, null);
		}
		return resultBundle;
	}

	/**
	 * lastPollTimestamp starts at 0 and persists on the instance, so the first check polls at
	 * once. For example, with an interval of 15 and the last poll at t, this returns true once the
	 * time reaches t + 15000, then restarts the wait from then.
	 */
	private boolean shouldPollNow(int liveTrackingInterval) {
		long timeNow = System.currentTimeMillis();
		boolean shouldPoll;
		// interval is given in seconds
		if ((timeNow - lastPollTimestamp) >= liveTrackingInterval * 1000) {
			lastPollTimestamp = timeNow;
			shouldPoll = true;
		} else {
			shouldPoll = false;
		}
		return shouldPoll;
	}

	private boolean continueLiveTracking() {
		return pollingEnabled && isLiveTrackingEnabled() && !isLiveTrackingExpired();
	}

	/**
	 * Time used before this start (secondsElapsedSinceEnabled, in seconds) is added to the wall
	 * time since startTimestampInMillis. For example, 120 s earlier plus 60,000 ms now is 180,000,
	 * which exceeds a 2-minute limit of 120,000, so tracking is expired.
	 */
	private boolean isLiveTrackingExpired() {
		long millisecondsSinceEnabled = (long) liveTrackingState.secondsElapsedSinceEnabled * 1000L;
		long millisecondsStartTimestamp = liveTrackingState.startTimestampInMillis;
		long millisecondsElapsed = System.currentTimeMillis() - millisecondsStartTimestamp;
		return (millisecondsSinceEnabled + millisecondsElapsed) > liveTrackingDurationInMillis;
	}

	/**
	 * Synchronized to pair with the block in the state observer that writes enabled.
	 */
	private synchronized boolean isLiveTrackingEnabled() {
		boolean liveTrackingEnabled = false;
		if (liveTrackingState != null) {
			liveTrackingEnabled = liveTrackingState.enabled;
		}
		return liveTrackingEnabled;
	}

	private void registerLiveTrackingPollingStateObserver(final int vehicleId) {

		if (liveTrackingPollingStateObserver != null) {
			throw new IllegalStateException("LiveTrackingPolling ContentObserver already exists.");
		}

		// Each change notification under the live-tracking URI, including descendants, re-queries
		// the polling flag on a new thread.
		liveTrackingPollingStateObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				Ln.d("StatusContentObserver onChange(%s)", selfChange);

				new Thread(new Runnable() {
					@Override
					public void run() {
						pollingEnabled = queryPollingState(vehicleId);
					}
				}).start();
			}
		};

		resolver.registerContentObserver(DelphiObuContent.LiveTrackingContent.CONTENT_URI, true, liveTrackingPollingStateObserver);
	}

	private void registerLiveTrackingStateObserver(final int vehicleId) {

		if (liveTrackingLiveTrackingStateObserver != null) {
			throw new IllegalStateException("LiveTrackingState ContentObserver already exists. Please check the state of your Fragment");
		}

		// Watches the alert-configuration URI; on change it re-reads the state and copies only
		// enabled into the shared field under the instance lock. A null read leaves the field
		// untouched.
		liveTrackingLiveTrackingStateObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				Ln.d("AlertConfigurationContentObserver onChange(%s)", selfChange);

				new Thread(new Runnable() {
					@Override
					public void run() {
						LiveTrackingState newLiveTrackingState = latestVehicleLocationDbWriter.getLiveTrackingState(vehicleId);
						if (newLiveTrackingState != null) {
							synchronized (LiveTrackingPollStateProcessor.this) {
								liveTrackingState.enabled = newLiveTrackingState.enabled;
							}
						}
					}
				}).start();
			}
		};

		resolver.registerContentObserver(DelphiObuContent.AlertConfigurationContent.CONTENT_URI, true, liveTrackingLiveTrackingStateObserver);
	}

	/**
	 * True only when the first matching row's "polling" column equals 1; a null cursor or no row
	 * gives false. The cursor is closed in every case.
	 */
	private boolean queryPollingState(int vehicleId) {
		Cursor cursor = null;
		boolean polling;
		try {
			Uri uri = DelphiObuContent.LiveTrackingContent.CONTENT_URI;
			String selection = "vehicleId = ?";
			String[] selectionArgs = {String.valueOf(vehicleId)};
			cursor = resolver.query(uri, null, selection, selectionArgs, null);

			if (cursor != null && cursor.moveToFirst()) {
				int pollingStateIdx = cursor.getColumnIndex("polling");
				polling = cursor.getInt(pollingStateIdx) == 1;
			} else {
				polling = false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return polling;
	}

	/**
	 * Accepts null so the finally block in process can call it unconditionally.
	 */
	private void unregisterObserver(ContentObserver observer) {
		if (observer != null) {
			resolver.unregisterContentObserver(observer);
		}
	}
}
