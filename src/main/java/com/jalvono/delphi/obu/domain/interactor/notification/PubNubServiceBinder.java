/*
 * Binds to PubNubService from the client side through AbstractServiceBinder and forwards calls to
 * it. bind stores the instance taken from LocalBinder and unBind clears it. Each forwarded call
 * checks isServiceConnected first, so before connect has finished, or after unbinding, calls do
 * nothing, isSubscribedToChannel returns false and getSubscribedChannelsArray returns null.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.app.Service;
import android.content.Context;
import android.os.IBinder;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.util.AbstractServiceBinder;
import com.jalvono.delphi.obu.util.ServiceBinder;

public class PubNubServiceBinder extends AbstractServiceBinder implements PubNubBinder {

	private PubNubService service;

	@Inject
	PubNubServiceBinder(Context context) {
		super(context);
	}

	@Override
	public void connect(ServiceBinder.ServiceListener serviceListener) {
		// The service class is passed on so the base class can bind to it and later call bind with
		// its IBinder.
		super.connect(PubNubService.class, serviceListener);
	}

	@Override
	public void subscribe(String[] channels) {
		// Calls made while the service is not connected are dropped without any error.
		if (isServiceConnected()) {
			service.subscribe(channels);
		}
	}

	@Override
	public void unSubscribe(String[] channels) {
		if (isServiceConnected()) {
			service.unSubscribe(channels);
		}
	}

	@Override
	public boolean isSubscribedToChannel(String channel) {
		return (isServiceConnected()) ? service.isSubscribedToChannel(channel) : false;
	}

	@Override
	public String[] getSubscribedChannelsArray() {
		return (isServiceConnected()) ? service.getSubscribedChannelsArray() : null;
	}

	@Override
	public boolean isServiceConnected() {
		return super.isServiceConnected();
	}

	@Override
	protected <T extends Service> T bind(IBinder binder) {
		// This cast holds because PubNubService.onBind always returns its LocalBinder.
		service = ((PubNubService.LocalBinder) binder).getService();
		return (T) service;
	}

	@Override
	protected void unBind() {
		service = null;
	}

    @Override
    public void changeKeys() {
        if (isServiceConnected()) {
            service.changeKeys();
        }
    }
}
