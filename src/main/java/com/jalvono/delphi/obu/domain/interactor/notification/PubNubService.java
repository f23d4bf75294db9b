/*
 * Keeps one PubNub client alive inside a bound Android service and hands every message it receives
 * to PubNubProcessorService.dispatch along with the channel it came in on. The client is built in
 * onCreate from the injected keys, with the installation id as its UUID, and is rebuilt by
 * changeKeys. Subscribe and unsubscribe calls run on AsyncTasks so the client's network work stays
 * off the main thread. The channel callback and the connectivity receiver share the isDisconnected
 * flag, so a network change triggers a resubscribe only after the client has reported a
 * disconnect. Callers reach the instance through LocalBinder.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.Arrays;
import java.util.StringTokenizer;

import roboguice.service.RoboService;
import roboguice.util.Ln;

public class PubNubService extends RoboService {

	/**
	 * Every subscribe, unsubscribe and query method goes through this client, and changeKeys swaps
	 * it out, so a task queued before the swap may use the new client.
	 */
	private Pubnub mPubnub;

	@Inject
	private PubNubKeys pubNubKeys;
	@Inject
	private AppConfigurationManager appConfigurationManager;

	/**
	 * The channel callback sets this on disconnect and clears it on connect or reconnect, and
	 * connectivityReceiver reads it; it starts false, so a network change before any disconnect
	 * does nothing.
	 */
	private boolean isDisconnected;

	// Instance used to bind and communicate with the service
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		Ln.d("onCreate");
		// The client must exist before the receiver is registered, because the receiver may call
		// mPubnub as soon as a connectivity broadcast arrives.
		connectAndConfigure();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void connectAndConfigure() {
		// Missing keys only log a warning; the client is still built below from whatever the
		// getters return.
		if (!pubNubKeys.areSet()) {
			// TODO: Throw exception / fail build?
			Ln.w("PubNub keys are not configured for this environment.  Application will continue to function with \"Refresh\", but will receive no push notifications");
		}
		// The publish key argument is null, and the final true turns on SSL.
		mPubnub = new Pubnub(null, pubNubKeys.getSubscribeKey(), pubNubKeys.getSecretKey(),
				pubNubKeys.getCipherKey(), true);
		// The installation id gives this install a stable identity with PubNub across service
		// restarts.
		mPubnub.setUUID(appConfigurationManager.getInstallationId());
		mPubnub.setResumeOnReconnect(true);
	}

    public void changeKeys() {
        // A new client starts with no subscriptions, so channels must be subscribed again after
        // this call.
        mPubnub = null;
        connectAndConfigure();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Ln.d("onDestroy");
		// The receiver is unregistered first so no resubscribe can fire while the client is being
		// unsubscribed; the unsubscribe itself runs later on an AsyncTask.
		unregisterReceiver(connectivityReceiver);
		unsubscribeAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Ln.d("onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Ln.d("onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Binder return from onBind()
	 */
	public class LocalBinder extends Binder {
		public PubNubService getService() {
			Ln.d("returning PubNubService");
			return PubNubService.this;
		}
	}

	/**
	 * All subscriptions share this one callback, so the connection flag tracks whichever channel
	 * reported last.
	 */
	private final Callback channelCallback = new Callback() {

		/**
		 * Subscribe connection established.
		 */
		@Override
		public void connectCallback(String channel, Object msg) {
			Ln.d("CONNECTED | Channel: %s | RawMsg: %s", channel, msg.toString());
			isDisconnected = false;
		}

		/**
		 * Subscribe connection lost.
		 */
		@Override
		public void disconnectCallback(String channel, Object msg) {
			Ln.d("DISCONNECTED | Channel: %s | RawMsg: %s", channel, msg.toString());
			isDisconnected = true;
		}

		/**
		 * Subscribe reconnect
		 */
		@Override
		public void reconnectCallback(String channel, Object msg) {
			Ln.d("RE-CONNECTED | Channel: %s | RawMsg: %s", channel, msg.toString());
			isDisconnected = false;
		}

		/**
		 * Subscribe response data.
		 */
		@Override
		public void successCallback(String channel, Object rawMsg) {
			Ln.d("SUCCESS | Channel: %s | RawMsg: %s", channel, rawMsg.toString());
			// Processing is not done here; the dispatch call passes the channel and raw message
			// on, and the processor classes read the channel name as a vehicle id or user guid.
			PubNubProcessorService.dispatch(getApplicationContext(), channel, rawMsg);
		}

		/**
		 * Subscribe error.
		 */
		@Override
		public void errorCallback(String channel, PubnubError pubnubError) {
			Ln.d("PubNub ERROR reported.  Channel :  %s.  %s", channel, pubnubError.toString());
		}

	};

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Make sure we are disconnected before calling disconnectAndResubscribe()
			if (isOnline() && isDisconnected) {
				// Both conditions must hold: for example, switching from Wi-Fi to mobile data
				// while the client still reports as connected causes no resubscribe.
				mPubnub.disconnectAndResubscribe();
			}
		}
	};

	public void subscribe(String[] channels) {
		Ln.d("PubNub \"subscribe\" called.  Channels: %s", Arrays.toString(channels));
		// A null array is logged as "null" and then dropped, with no task started.
		if (channels != null) {
			new SubscribeTask().execute(channels);
		}
	}

	private class SubscribeTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... channels) {
			try {
				// A PubnubException is logged and swallowed, so the caller is never told that the
				// subscribe failed.
				mPubnub.subscribe(channels, channelCallback);
			} catch (PubnubException e) {
				Ln.e("failed to subscribe to channel");
				Ln.d(e);
			}
			return null;
		}
	}

	public void unSubscribe(String[] channels) {
		Ln.d("\"unSubscribe\".  Channels: %s", Arrays.toString(channels));
		new UnsubscribeTask().execute(channels);
	}

	private class UnsubscribeTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... channels) {
			mPubnub.unsubscribe(channels);
			return null;
		}
	}

	public void unsubscribeAll() {
		Ln.d("un-subscribing from all channels");
		new UnsubscribeAllTask().execute();
	}

	private class UnsubscribeAllTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			mPubnub.unsubscribeAll();
			return null;
		}
	}

	/* Pubnub methods that should be abstracted...not doing the work in this,
	 * so we maybe should not be extending service anyway */

	public boolean isSubscribedToChannel(String channel) {

		// Returns false for a null or empty channel, or when nothing is subscribed.
		boolean isSubscribedToChannel = false;

		if (channel != null && channel.length() != 0) {

			String channelNamesDelimeted = mPubnub.getCurrentlySubscribedChannelNames();

			if (channelNamesDelimeted != null && channelNamesDelimeted.length() != 0) {

				// The client reports its channels as one comma-joined string, which is split and
				// compared by exact equality: with "12,34", channel "34" matches but "3" does not.
				StringTokenizer tkninator = new StringTokenizer(channelNamesDelimeted, ",");

				while (tkninator.hasMoreTokens()) {

					if (tkninator.nextElement().equals(channel)) {
						isSubscribedToChannel = true;
						break;
					}
				}

			}

		}

		return isSubscribedToChannel;

	}

	public String[] getSubscribedChannelsArray() {
		return mPubnub.getSubscribedChannelsArray();
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

}
