/*
 * Operations for a channel-subscription service connection: connect and disconnect through a
 * service listener, subscribe and unsubscribe channel arrays, query subscriptions, and change
 * keys.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import com.jalvono.delphi.obu.util.ServiceBinder;

public interface PubNubBinder {

	public boolean isSubscribedToChannel(final String channel);
	public String[] getSubscribedChannelsArray();
	public boolean isServiceConnected();

	public void subscribe(String[] channels);
	public void unSubscribe(String[] channels);
	public void changeKeys();

	public void connect(ServiceBinder.ServiceListener serviceListener);
	public void disconnect();
}
