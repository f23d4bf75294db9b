/*
 * Tracks the selected vehicle id for the logged-in user by watching the vehicle-reference content
 * URI. Setting a listener registers a content observer and runs an immediate query. Each later
 * content change re-queries on the injected handler and calls the single listener only when the id
 * differs. Removing the listener unregisters the observer. The last known id stays cached and
 * stays readable after removal.
 */
package com.jalvono.delphi.obu.domain.interactor.monitor;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import roboguice.util.Ln;

public class SelectedVehicleMonitorImpl implements SelectedVehicleMonitor {

	static final Uri MONITORING_CONTENT_URI = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;

	private ContentResolver resolver;
	private Handler handler;
	private ContentObserver selectedVehicleObserver;

	private OnSelectedVehicleChangedListener listener;

	/**
	 * Zero means no vehicle is selected; the getters report this cached value rather than
	 * querying.
	 */
	private int selectedVehicleId = 0;
	private SessionManager sessionManager;

	@Inject
	public SelectedVehicleMonitorImpl(ContentResolver resolver, Handler handler, SessionManager sessionManager) {
		this.resolver = resolver;
		this.handler = handler;
		this.sessionManager = sessionManager;
	}

	@Override
	public void setOnSelectedVehicleChangedListener(OnSelectedVehicleChangedListener listener) {
		Ln.d("setOnSelectedVehicleChangedListener()");

		this.listener = listener;
		if ( this.listener != null ) {
			registerContentObserver(createContentObserver());
			forceUpdate();
		} else {
			unregisterContentObserver();
		}
	}

	@Override
	public void removeOnSelectedVehicleChangedListener() {
		Ln.d("removeOnSelectedVehicleChangedListener()");

		this.listener = null;
		unregisterContentObserver();
	}

	@Override
	public boolean isAnyVehicleSelected() {
		return (selectedVehicleId > 0);
	}

	@Override
	public int getCurrentlySelectedVehicleId() {
		return selectedVehicleId;
	}

	/**
	 * Only one observer at a time. The true flag also delivers changes for URIs below the
	 * monitored one.
	 */
	protected void registerContentObserver(ContentObserver contentObserver) {
		if ( selectedVehicleObserver != null ) {
			throw new IllegalStateException("ContentObserver already registered. Please un register your ContentObserver first.");
		}

		this.selectedVehicleObserver = contentObserver;
		resolver.registerContentObserver(MONITORING_CONTENT_URI, true, selectedVehicleObserver);
	}


	protected void unregisterContentObserver() {
		if ( selectedVehicleObserver != null ) {
			resolver.unregisterContentObserver(selectedVehicleObserver);
			selectedVehicleObserver = null;
		}
	}


	protected ContentObserver createContentObserver() {
		return new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				handleOnChange();
			}
		};
	}

	private void forceUpdate() {
		// force the content observer to query for info again
		handleOnChange();
	}

	/**
	 * Example: cached 0, query returns 42, so the cache becomes 42 and the listener gets 42. A
	 * repeat query returning 42 does nothing.
	 */
	private void handleOnChange() {
		int newSelectedVehicleId = getSelectedVehicleId();
		Ln.d("handleOnChange() called.  Vehicle IDs:  old=%s new=%s", selectedVehicleId, newSelectedVehicleId);

		if ( newSelectedVehicleId != selectedVehicleId ) {
			selectedVehicleId = newSelectedVehicleId;
			if ( listener != null ) {
				listener.onSelectedVehicleChanged(selectedVehicleId);
			}
		}
	}

	/**
	 * Returns 0 when the content lookup yields null or an empty string. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private int getSelectedVehicleId() {
		int selectedVehicleId = 0;

		// only return selected vehicle ids that are associated w/ the current logged in user
		Long currentUserId = sessionManager.getSessionUserId();
		String vehicleId = DelphiObuContent.VehicleReferenceContent.getSelectedVehicleId(resolver, currentUserId);
		if ( !TextUtils.isEmpty(vehicleId) ) {
			selectedVehicleId = Integer.parseInt(vehicleId);
		}
		return selectedVehicleId;
	}
}
