/*
 * Keeps the device's PubNub channel subscriptions in step with the signed-in user, the selected
 * vehicle and whether any activity is started. Channels to add are collected in
 * channelsPendingSubscription and sent as one batch by subscribeToPendingChannels, which connects
 * the binder first when needed and is called again from serviceListener once the connection is up.
 * Channels to drop are delayed by 30 s through the handler and tracked in
 * channelsPendingUnsubscription, so a later subscribe to the same channel cancels the removal
 * instead of subscribing again. init must run after injection; it registers the listeners that
 * drive the rest and either subscribes or tears down, depending on the PUBNUB configuration flag
 * and the keys. When the activity count falls to zero, a disconnect is posted with the same 30 s
 * delay.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.SelectedVehicleMonitor;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.util.ServiceBinder;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.util.Ln;

@Singleton
/**
 * Manages initialization, subscriptions and notifications for the PubNub service
 */
public class PubNubManager {

    /**
     * Delay in milliseconds (30000 = 30 s), used both for the background disconnect and for every
     * scheduled channel unsubscription.
     */
    private static final int DONT_SEND_TO_BACKGROUND_INTERVAL = 30000;

    /**
     * Bound to the looper of the thread that constructs the manager; every delayed disconnect and
     * unsubscribe task runs there.
     */
    private final Handler handler = new Handler();
    private final PubNubBinder pubnub;
    private final AppConfigurationManager appConfigurationManager;
    private final DelphiConfigurationManager delphiConfigurationManager;
    /**
     * Last count reported by ActivityCountMonitor; a value above zero means the app is in the
     * foreground.
     */
    private int activityCount;
    private boolean isPubNubEnabled;
    /**
     * Maps a channel name to its queued unsubscribe task so it can be cancelled; every access
     * locks on the map itself.
     */
    private final Map<String, Runnable> channelsPendingUnsubscription = new HashMap<String, Runnable>();
    /**
     * Stays empty until a vehicle is selected; otherwise it holds "v-<id>" for the current
     * vehicle.
     */
    private String selectedVehicleChannel = "";
    /**
     * Channels waiting to be sent to the binder; they are cleared only after pubnub.subscribe has
     * been called with them.
     */
    private Set<String> channelsPendingSubscription = Collections.synchronizedSet(new HashSet<String>());
    private SessionManager sessionManager;
    private SelectedVehicleMonitor selectedVehicleMonitor;
    private ActivityCountMonitor activityCountMonitor;
    private PubNubKeys pubNubKeys;
    /**
     * Runs 30 s after the app goes to the background and disconnects only if the service is still
     * connected; it is removed from the handler when the activity count rises again.
     */
    private final Runnable stopPubNubServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (pubnub.isServiceConnected()) {
                pubnub.disconnect();
            }
        }
    };

    @Inject
    /* package */PubNubManager(SessionManager sessionManager, SharedPreferences sharedPreference, PubNubBinder pubnub,
                                SelectedVehicleMonitor selectedVehicleMonitor, ActivityCountMonitor activityCountMonitor, DelphiConfigurationManager delphiConfigurationManager,
                                AppConfigurationManager appConfigurationManager) {
        this.sessionManager = sessionManager;
        this.pubnub = pubnub;
        this.selectedVehicleMonitor = selectedVehicleMonitor;
        this.activityCountMonitor = activityCountMonitor;
        this.delphiConfigurationManager = delphiConfigurationManager;
        this.appConfigurationManager = appConfigurationManager;

        // PubNubKeys is given a reference to this manager.
        pubNubKeys = new PubNubKeys(sharedPreference, this, appConfigurationManager);
    }

    /**
     * Runs after injection and again each time the PUBNUB flag switches from off to on; each run
     * registers the preference listener with the configuration manager again.
     */
    @PostInjection
    public void init() {
        Ln.d("init()");
        initListeners();

        // Cached here so that the preference listener can tell a real change from a repeated
        // write.
        isPubNubEnabled = delphiConfigurationManager.isPubNubSupported();
        delphiConfigurationManager.registerListener(permissionsChangedListener);

        // Both the flag and the keys are required; if either is missing, teardown removes the
        // listeners and disconnects.
        if (isPubNubEnabled && pubNubKeys.areSet()) {
            if (sessionManager.isSessionStarted()) {
                subscribeToUserChannel(sessionManager.getSessionUserGuid());
            }
            activityCountMonitor.addOnStartStopActivityCountListener(onStartStopActivityCountChangedListener);
            selectedVehicleMonitor.setOnSelectedVehicleChangedListener(selectedVehicleChangedListener);
            // Seeds the count so that isApplicationActive is correct before the first count
            // callback arrives.
            activityCount = activityCountMonitor.getOnStartStopActivityCount();

            if (selectedVehicleMonitor.isAnyVehicleSelected()) {
                selectedVehicleChannel = getVehicleChannelName(selectedVehicleMonitor
                        .getCurrentlySelectedVehicleId());

                // In the background the vehicle channel is not queued here; the activity count
                // listener queues it when the app returns to the foreground.
                if (isApplicationActive()) {
                    channelsPendingSubscription.add(selectedVehicleChannel);
                    subscribeToPendingChannels();
                }
            }

            Ln.d("PubNub push notifications enabled");
        } else
            teardown();
    }

    private SharedPreferences.OnSharedPreferenceChangeListener permissionsChangedListener;

    private void initListeners() {
        permissionsChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Reacts only to the "PUBNUB" key, and only when the flag actually changes, so
                // writing the same value again does nothing.
                if (key.equals("PUBNUB")) {
                    Ln.d("Shared Preferences Changed, update pubnub");
                    boolean newPubNubEnabledFlag = delphiConfigurationManager.isPubNubSupported();
                    if (isPubNubEnabled != newPubNubEnabledFlag) {
                        isPubNubEnabled = newPubNubEnabledFlag;
                        if (isPubNubEnabled) {
                            init();
                        } else {
                            teardown();
                        }
                    }
                }
            }
        };
        onStartStopActivityCountChangedListener = new ActivityCountMonitor.OnStartStopActivityCountChangedListener() {
            @Override
            public void onStartStopActivityCountChanged(int count) {
                Ln.d("activityCountListener -- onStartStopActivityCountChanged(%s) callback triggered", count);
                activityCount = count;
                // In the foreground, the pending disconnect is cancelled and the vehicle channel
                // is queued again; subscribeToPendingChannels drops it if it is already subscribed
                // or waiting for unsubscription.
                if (isApplicationActive()) {
                    handler.removeCallbacks(stopPubNubServiceRunnable);
                    channelsPendingSubscription.add(selectedVehicleChannel);
                    subscribeToPendingChannels();
                } else { // activityCount still falsy; in the background. 30s timeout
                    // A count of zero posts the delayed disconnect; if the count rises within 30
                    // s, the branch above removes it.
                    handler.postDelayed(stopPubNubServiceRunnable, DONT_SEND_TO_BACKGROUND_INTERVAL);
                }
            }
        };
        selectedVehicleChangedListener = new SelectedVehicleMonitor.OnSelectedVehicleChangedListener() {
            @Override
            public void onSelectedVehicleChanged(int vehicleId) {
                Ln.d("selectedVehicleChangedListener -- onSelectedVehicleChanged(%s) callback triggered", vehicleId);
                // Ids of zero or below are ignored and the current channel is kept. For example,
                // switching from 5 to 7 schedules "v-5" for removal in 30 s and queues "v-7" only
                // while the app is active.
                if (vehicleId > 0) {
                    scheduleChannelForUnSubscription(selectedVehicleChannel);
                    selectedVehicleChannel = getVehicleChannelName(vehicleId);
                    if (isApplicationActive()) {
                        channelsPendingSubscription.add(selectedVehicleChannel);
                        subscribeToPendingChannels();
                    }
                }
            }
        };
    }

    private SelectedVehicleMonitor.OnSelectedVehicleChangedListener selectedVehicleChangedListener;

    private ActivityCountMonitor.OnStartStopActivityCountChangedListener onStartStopActivityCountChangedListener;

    /**
     * Completes the deferred batch: when connect finishes, the channels queued while the service
     * was disconnected are sent.
     */
    private ServiceBinder.ServiceListener serviceListener = new ServiceBinder.ServiceListener() {
        @Override
        public void onServiceConnected(ServiceBinder proxy) {
            subscribeToPendingChannels();
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    /**
     * Scheduled unsubscriptions that fire after the immediate disconnect below do nothing, because
     * unSubscribeFromChannelIfSubscribed checks the connection first.
     */
    private void teardown() {
        Ln.d("teardown()");
        scheduleChannelForUnSubscription(selectedVehicleChannel);
        scheduleChannelForUnSubscription(getUserChannelName(sessionManager.getSessionUserGuid()));
        // Takes effect only while isPubNubEnabled is still true.
        unsubscribeFromSecondaryVehicleChannels();
        activityCountMonitor.removeOnStartStopActivityCountListener(onStartStopActivityCountChangedListener);
        selectedVehicleMonitor.removeOnSelectedVehicleChangedListener();
        if (pubnub.isServiceConnected()) {
            pubnub.disconnect();
        }
        Ln.d("PubNub push notifications disabled");
    }

    public void changeKeys() {
        pubnub.changeKeys();
    }

    /**
     * For example, vehicle id 42 gives "v-42"; the "v-" prefix is what PubNubProcessorService
     * strips to get the id.
     */
    private static String getVehicleChannelName(int vehicleId) {
        return getVehicleChannelName(String.valueOf(vehicleId));
    }

    private static String getVehicleChannelName(String vehicleId) {
        return String.format("v-%s", vehicleId);
    }

    /**
     * For example, guid "abc" gives "u-abc".
     */
    private static String getUserChannelName(String userGuid) {
        return String.format("u-%s", userGuid);
    }

    /**
     * Queues "u-<guid>", then schedules every other subscribed non-vehicle channel for removal.
     * For example, with {"u-old","v-3"} subscribed and guid "new", "u-old" is scheduled and
     * "u-new" is sent.
     */
    public void subscribeToUserChannel(String userGuid) {
        if (isPubNubEnabled) {
            channelsPendingSubscription.add(getUserChannelName(userGuid));
            List<String> existingUserChannels = getUserChannelsSubscribed();
            existingUserChannels.removeAll(channelsPendingSubscription);
            unsubscribeIfNecessary(existingUserChannels);
            subscribeToPendingChannels();
        }
    }

    /**
     * Each vehicle id becomes "v-<id>". Subscribed vehicle channels other than the selected vehicle
     * that are not in the pending set are scheduled for unsubscription.
     */
    public void subscribeToSecondaryVehicleChannels(String[] desiredChannels) {
        if (isPubNubEnabled) {
            for (String vehicle : desiredChannels) {
                channelsPendingSubscription.add(getVehicleChannelName(vehicle));
            }

            // clean up any channels that are no longer needed
            List<String> remainingChannels = getListOfSecondaryVehicleChannelsSubscribed();
            // Compared against the whole pending set, so a vehicle channel queued elsewhere is
            // also kept. For example, with desired ["3","4"] and subscribed secondaries
            // ["v-2","v-3"], only "v-2" is scheduled.
            remainingChannels.removeAll(channelsPendingSubscription);
            unsubscribeIfNecessary(remainingChannels);
            subscribeToPendingChannels();
        }
    }

    public void unsubscribeFromSecondaryVehicleChannels() {
        if (isPubNubEnabled) {
            List<String> channels = getListOfSecondaryVehicleChannelsSubscribed();
            unsubscribeIfNecessary(channels);
        }
    }

    /**
     * Each channel gets its own delayed task, so each can be cancelled on its own.
     */
    private void unsubscribeIfNecessary(List<String> channels) {
        if (!channels.isEmpty()) {
            for(String c : channels) {
                scheduleChannelForUnSubscription(c);
            }
        }
    }

    // list of all currently subscribed channels
    private List<String> getListOfChannelsSubscribed() {
        // The result is copied into a new ArrayList because callers remove from it and
        // Arrays.asList is fixed-size; a null array from the binder becomes an empty list.
        String[] channels = pubnub.getSubscribedChannelsArray();
        return channels != null ? new ArrayList<String>(Arrays.asList(channels)) : new ArrayList<String>();
    }
    // list of the subscribed user channels
    private List<String> getUserChannelsSubscribed() {
        List<String> channelsList = getListOfChannelsSubscribed();
        for (Iterator<String> i = channelsList.iterator(); i.hasNext();) {
            // Any channel not starting with "v" counts as a user channel.
            if (i.next().startsWith("v"))
                i.remove();
        }
        return channelsList;
    }

    /**
     * All subscribed vehicle channels except the selected vehicle channel, with null entries dropped.
     */
    private List<String> getListOfSecondaryVehicleChannelsSubscribed() {
        List<String> l = getListOfChannelsSubscribed();
        // Nulls are removed first because the startsWith call below would throw on them.
        l.removeAll(Collections.singleton(null));
        for (Iterator<String> i = l.iterator(); i.hasNext();) {
            if (!i.next().startsWith("v"))
                i.remove();
        }
        // The selected vehicle channel is left out, so secondary cleanup never unsubscribes it.
        if (selectedVehicleChannel != null) {
            l.remove(selectedVehicleChannel);
        }
        return l;
    }

    /**
     * Use "channelsPendingSubscription" to batch the channels to the PubNub Service.  This method
     * does some checking to see if the channel is already subscribed etc before they are passed
     * on the the PubNubBinder.subscribe()
     */
    private synchronized void subscribeToPendingChannels() {
        if (!isPubNubEnabled) {
            Ln.w("Possible error:  \"subscribe\" should not be called while PubNub disabled");
        } else {
            // When disconnected, the binder is only asked to connect and the pending set is left
            // intact; serviceListener calls this method again once connected.
            boolean shouldStartServiceFirst = !pubnub.isServiceConnected();
            if (!channelsPendingSubscription.isEmpty()) {
                if (shouldStartServiceFirst)
                    pubnub.connect(serviceListener);
                else {
                    List<String> currentlySubscribedChannels = getListOfChannelsSubscribed();
                    // remove any subscribed and/or unsubscribing channels
                    // IE:  VehicleChannelNew (in channelsPendingSubscription)
                    // contains VehicleChannelOld (in channelsPendingUnsubscription)
                    // cancel the unsubscription
                    for (Iterator<String> i = channelsPendingSubscription.iterator(); i.hasNext();) {
                        // A channel whose unsubscription was still queued is still subscribed, so
                        // cancelling that removal is enough. For example, switching vehicles 5 to
                        // 7 to 5 within 30 s cancels the removal of "v-5" and does not send it
                        // again.
                        String pendingChannel = i.next();
                        // Cancel any channels that were scheduledForUnsubscription
                        boolean wasCanceled = cancelScheduledChannelUnSubscription(pendingChannel);
                        // remove channel from subscription if already subscribed
                        if (wasCanceled || currentlySubscribedChannels.contains(pendingChannel)) {
                            i.remove();
                        }
                    }
                    if (!channelsPendingSubscription.isEmpty()) {
                        String[] channels = channelsPendingSubscription.toArray(new String[channelsPendingSubscription.size()]);
                        if (channels != null) {
                            pubnub.subscribe(channels);
                            // Cleared only after the batch has been handed to the binder.
                            channelsPendingSubscription.clear();
                        } else {
                            Ln.w("subscribeToPendingChannels() method called with bad data?  channelsPendingSubscription.size(): %s, channelsPendingSubscription: %s", channelsPendingSubscription.size(), channelsPendingSubscription.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the connection and the subscription first, so a task that fires after a disconnect or
     * for an unknown channel does nothing.
     */
    private synchronized void unSubscribeFromChannelIfSubscribed(String channel) {
        if (channel != null && pubnub.isServiceConnected() && pubnub.isSubscribedToChannel(channel)) {
            pubnub.unSubscribe(new String[] { channel });
        }
    }

    private boolean isApplicationActive() {
        return activityCount > 0;
    }

    /**
     * @return  true if the channel was scheduledForUnsubscription
     */
    private boolean cancelScheduledChannelUnSubscription(String channel) {
        // Removes both the map entry and the queued handler task; returns false when no removal
        // was queued for the channel.
        boolean channelWasScheduledForUnsubscription = false;
        // cancel the unsubscribe
        synchronized (channelsPendingUnsubscription) {
            // store the Runnable so we can remove it from the handler queue.
            Runnable runnable = channelsPendingUnsubscription.remove(channel);
            if (runnable != null) {
                channelWasScheduledForUnsubscription = true;
                handler.removeCallbacks(runnable);
            }
        }
        return channelWasScheduledForUnsubscription;
    }

    /**
     * Add to channelsPendingUnsubscription hashmap so that we can keep track (and potentially cancel).
     * Use the handler to call ChannelPendingUnSubscription, then remove from channelsPendingUnsubscription.
     * <p/>
     * Set a timeout (IE: for when the app is going to the background) Using DONT_SEND_TO_BACKGROUND_INTERVAL
     */
    private void scheduleChannelForUnSubscription(String channel) {
        // Posting a new task and removing the one it replaces restarts the 30 s delay for a
        // channel that is scheduled again, instead of leaving two removals queued.
        Runnable task = new ChannelPendingUnSubscription(channel);
        synchronized (channelsPendingUnsubscription) {
            handler.postDelayed(task, DONT_SEND_TO_BACKGROUND_INTERVAL);
            Runnable previous = channelsPendingUnsubscription.put(channel, task);
            if (previous != null) {
                handler.removeCallbacks(previous);
            }
        }
    }

    /**
     * Runs on the handler thread once its delay has passed.
     */
    private class ChannelPendingUnSubscription implements Runnable {

        private String channel;

        public ChannelPendingUnSubscription(String channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            unSubscribeFromChannelIfSubscribed(channel);
            // ensure cleanup
            synchronized (channelsPendingUnsubscription) {
                // Drops its own map entry so that a later subscribe does not treat the channel as
                // still waiting for unsubscription.
                channelsPendingUnsubscription.remove(channel);
            }
        }
    }
}
