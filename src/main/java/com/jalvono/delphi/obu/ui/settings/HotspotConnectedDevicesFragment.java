/*
 * Lists the devices connected to one OBU's Wi-Fi hotspot in a templated web view. When the
 * activity is created, it asks the request helper for the clients from the server and restarts a
 * cursor loader over the local hotspot-clients table for that OBU. Each load puts the client list
 * and its count into the template map and reloads the page. The menu action asks the OBU itself
 * instead, after looking up the vehicle configured with it. The two stored request ids let the
 * result callbacks and onResume decide whether the progress dialog is shown.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotClients;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;

import java.util.HashMap;
import java.util.Map;

public class HotspotConnectedDevicesFragment extends AbstractVelocityWebviewFragment<HotspotConnectedDevicesFragment>
	implements LoaderManager.LoaderCallbacks<Cursor> {

	private String obuId;
	private String userId;
	private Map<String, Object> velocityObjectMap;
	/**
	 * Start at 0 and are restored with 0 as the default. Being public and static, they are shared
	 * by all instances.
	 */
	public static int gethotspotClientsFromServerRequestId = 0;
	public static int gethotspotClientsFromObuRequestId = 0;
	@Inject private DelphiRequestHelper requestHelper;

	@Override
	public String getLogTag() {
		return HotspotConnectedDevicesFragment.class.getSimpleName();
	}

	@Override
	protected String getTemplateFilename() {
		return "hotspot_connected_devices.vtl";
	}

	@Override
	protected String getStylesheetFilename() {
		return "settings.css";
	}

	@Override
	protected Map<String, Object> getVelocityObjectMap() {
		return velocityObjectMap;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        if (savedInstanceState != null) {
			gethotspotClientsFromServerRequestId = savedInstanceState.getInt("get_hotspot_clients_from_server", 0);
			gethotspotClientsFromObuRequestId = savedInstanceState.getInt("get_hotspot_clients_from_obu", 0);
		}
		// A null user id stops the fragment at creation.
		userId = ((HotspotConnectedDevicesActivity)getActivity()).getAuthenticatedUserId();		
        if (userId == null) {
        	throw new IllegalStateException (	"Please provide a valid userId");
        }	
        
        Bundle bundle = this.getArguments();
		// The obuId check runs only when arguments exist. Without arguments, obuId stays null, and
		// the menu handler answers that case with a toast.
		if (bundle != null) {
			obuId = bundle.getString("obuId");
			if (obuId == null) {
				throw new IllegalStateException (	"Please provide a valid obuId");
			}
		}	        
		
		// Created here, before any load, so onLoadFinished always has a map to fill.
		velocityObjectMap = new HashMap<String, Object>();
    } 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The server fetch runs on every activity creation, including after a recreation, so the
		// list is refreshed each time.
		super.onActivityCreated(savedInstanceState);
		//Force refresh
        retrieveHotspotClientsFromServer();

	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_wificonnecteddevices_fragment, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Returns true whether or not a request was sent, so the item is treated as handled
	        // either way.
	        case R.id.obu__retrieve_wifi_connected_devices:
				if (obuId == null) {
					showToast(R.string.obu__page_settings_wifi_hotspot_retrieveClientsFailedNoModuleErrorMessage,
							Toast.LENGTH_LONG);
				} else {
					retrieveHotspotClientsFromOBU();
				}
				return true;
			default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Creates a request to retrieve the connected devices from the OBU.
	 * For this, it needs the vehicleId, userId, and obuId.
	 */
	private void retrieveHotspotClientsFromOBU() {
		// A null vehicle id means no vehicle row has this OBU configured. The user then gets a
		// toast, and no request is sent.
		String vehicleId = getConnectedVehicleId(obuId);
		if (vehicleId == null) {
			showToast(AppNameUtil.replaceTenantServiceTitleToken(getActivity(), R.string.obu__page_settings_wifi_hotspot_retrieveClientsFailedNoVehicleErrorMessage),
					Toast.LENGTH_LONG);
		} else {
			// Differs from the server fetch by passing the vehicle id and the "getWifiClientsObu"
			// action.
			gethotspotClientsFromObuRequestId = requestHelper.getHotspotClients(userId, vehicleId, obuId,
					"getWifiClientsObu");
			showNonCancellableProgressDialog(true, R.string.obu__common_pleaseWait,
					R.string.obu__page_settings_wifi_hotspot_retrieving_devices_progress_message);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onResume() {
		super.onResume();
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		// After a recreation, the restored ids keep the dialog shown while either request is still
		// running.
		showProgressDialog(requestHelper.isRequestInProgress(gethotspotClientsFromServerRequestId) || 
			requestHelper.isRequestInProgress(gethotspotClientsFromObuRequestId));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		outState.putInt("get_hotspot_clients_from_server", gethotspotClientsFromServerRequestId);
		outState.putInt("get_hotspot_clients_from_obu", gethotspotClientsFromObuRequestId);
	}		

	private void retrieveHotspotClientsFromServer() {
		showProgressDialog(true);
		gethotspotClientsFromServerRequestId  = requestHelper.getHotspotClients(userId, null, obuId, "getWifiClientsServer");
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		
		// Re-queries the local table for this OBU, sorted by client name.
		getLoaderManager().restartLoader(1, null, this);

	}	

	private void showProgressDialog(boolean show) {
		super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait,
				R.string.obu__page_settings_wifi_hotspot_retrieving_devices_progress_message);
	}
		
	@Override
	public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
		// Either request finishing hides the dialog, even while the other one is still pending.
		if (requestId == gethotspotClientsFromServerRequestId ||
			requestId == gethotspotClientsFromObuRequestId) {
			showProgressDialog(false);
		}
	}
	
	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle payload)  {
		if (requestId == gethotspotClientsFromServerRequestId ||
			requestId == gethotspotClientsFromObuRequestId) {
			showProgressDialog(false);
			// Any result code other than -2 leads to a toast with the status message.
			if (resultCode != -2) {
				//For retrieveHotspotClientsFromServer, file not found is not reported.
				if (requestId == gethotspotClientsFromServerRequestId ||
					requestId == gethotspotClientsFromObuRequestId) {
					handleFailedRequest(payload);
				}
			}
		}
	}

	private void handleFailedRequest(Bundle payload) {
		String statusMessage = RequestHelperUtil.getStatusMsg(payload);
		// A missing or empty status message falls back to the generic unknown-error text.
		if (TextUtils.isEmpty(statusMessage)) {
			statusMessage = getString(R.string.obu__dialog_common_unknownErrorOccurred);
		}
		showToast(statusMessage, Toast.LENGTH_LONG);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		
		CursorLoader cursorLoader = new CursorLoader(context);
		
		switch (id) {
			case 1:
				cursorLoader.setUri(DelphiObuContent.HotspotClientsContent.CONTENT_URI);
				cursorLoader.setProjection(DelphiObuContent.HotspotClientsContent.CONTENT_PROJECTION);
				cursorLoader.setSelection("obuId = ?");
				cursorLoader.setSelectionArgs(new String [] {obuId});
				cursorLoader.setSortOrder("clientName ASC");
				break;
			default: 
				break;
		}		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 1) {
			// The count comes from the same list, so the count on the page matches its rows.
			ObuHotspotClients hotspotClients = DelphiObuContent.HotspotClientsContent.getHotspotClients(cursor);
			velocityObjectMap.put("obuHotspotClients", hotspotClients.hotSpotClients);
			velocityObjectMap.put("obuHotspotClientCount", hotspotClients.hotSpotClients.size());
				
			super.generateVelocityTemplate();
			super.reloadWebViewContent();
		}		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}


	/**
	 * @return vehicleId of the connected vehicle.
	 */
	public String getConnectedVehicleId(String obuId) {
		// Returns null when the query gives no cursor or no vehicle has configuredObuId equal to
		// obuId. When several rows match, only the first row's vehicleId is used. The cursor is
		// closed in the finally block even if reading throws.
		String vehicleId = null;

		ContentResolver cr = getContext().getContentResolver();
		Uri uri = DelphiObuContent.VehicleContent.CONTENT_URI;
		String[] columns = DelphiObuContent.VehicleContent.CONTENT_PROJECTION;
		String where = "configuredObuId = ?";
		String[] params = {obuId};
		Cursor result = cr.query(uri, columns, where, params, null);

		if (result != null) {
			try {
				if (result.moveToFirst()) {
					int vehicleIdIdx = result.getColumnIndex("vehicleId");
					vehicleId = result.getString(vehicleIdIdx);
				}
			} finally {
				result.close();
			}			
		}
		return vehicleId;
	}
}
