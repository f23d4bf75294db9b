package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideUtil;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobCommandsMonitor;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Watches the stored supported commands for a user, vehicle and obu through a loader. It keeps
 * them in memory so generalized commands can be matched to the exact command the vehicle supports.
 */
public class KeylessRideKeyfobCommandMonitor implements KeyfobCommandsMonitor {

	private Context context;
	private LoaderManager loaderManager;
	private KeyfobCommandsMonitorListener listener;

	/**
	 * All reads and writes synchronize on this list.
	 */
	private List<KeylessRideCommand> supportedCommandLabels = new ArrayList<KeylessRideCommand>();

	public KeylessRideKeyfobCommandMonitor(Context context, 
			LoaderManager loaderManager, KeyfobCommandsMonitorListener listener) {
		this.context = context;
		this.loaderManager = loaderManager;
		this.listener = listener;
	}

	@Override
	public void startMonitoring(String userId, String vehicleId, String obuId) {
		// The loader id is this instance's hashCode, and restartLoader replaces any earlier query
		// for this monitor with the new ids.
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putString("vehicleId", vehicleId);
		args.putString("obuId", obuId);

		// start or update the loader
		this.loaderManager.restartLoader(this.hashCode(), args, this.loaderCallbacks);
	}

	/**
	 * Returns the supported command that equals the default command built for the generalized
	 * command, or null if none matches or nothing has loaded yet.
	 */
	@Override
	public KeylessRideCommand getSupportedCommand(KeylessRideCommand.KeylessRideGeneralizedCommand generalizedCommand) {

		KeylessRideCommand matchingSupportedCommand = null;

		// allocate a new KeylessRideCommand based on the generalized command
		KeylessRideCommand defaultCommand = KeylessRideUtil.createDefaultKeylessRideCommand(generalizedCommand);

		// find a matching command in our supported set
		synchronized(this.supportedCommandLabels) {
			for (KeylessRideCommand supportedCommand : this.supportedCommandLabels) {
				if (supportedCommand.equals(defaultCommand)) {
					matchingSupportedCommand = supportedCommand;
					break;
				}
			}
		}

		return matchingSupportedCommand;
	}

	/**
	 * Initialize the loader callbacks for loading the keyfob commands for a specific user, vehicle, and obu.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
			new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			// ensure we were passed a userId
			String userId = args.getString("userId");
			// userId and vehicleId are required. obuId is not checked.
			if (userId == null) {
				throw new IllegalArgumentException("Please set a userId");
			}
			// ensure we were passed a vehicleId
			String vehicleId = args.getString("vehicleId");
			if (vehicleId == null) {
				throw new IllegalArgumentException("Please set a vehicleId");
			}

			// retrieve the obuId
			String obuId = args.getString("obuId");

			// configure the masks and projections
			String mSelection = "userId = ? AND vehicleId = ? AND obuId = ?";
			String[] mSelectionArgs = {String.valueOf(userId), String.valueOf(vehicleId), String.valueOf(obuId)};

			CursorLoader loader = new CursorLoader(KeylessRideKeyfobCommandMonitor.this.context);
			loader.setUri(DelphiObuContent.KeyfobSupportedCommandsContent.CONTENT_URI);
			loader.setProjection(DelphiObuContent.KeyfobSupportedCommandsContent.CONTENT_PROJECTION);
			loader.setSelection(mSelection);
			loader.setSelectionArgs(mSelectionArgs);

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			Ln.d("onLoadFinished(%s, %s)", loader, data);
			handleCursorLoadFinished(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	/**
	 * Rebuilds the list from scratch on every load. Rows missing a label function or payload, or
	 * that yield no command, are skipped. An empty cursor clears the list and still notifies the
	 * listener. A null cursor leaves the list and listener untouched.
	 */
	private void handleCursorLoadFinished(Cursor cursor) {

		if (cursor != null) {
			cursor.moveToFirst();

			// find the columns that contain our labels and payload.
			int columnLabelFunction = cursor.getColumnIndex("labelFunction");
			int columnPayloadLabel = cursor.getColumnIndex("commandPayload");

			// iterate through each of the labels and fill up our array
			synchronized(this.supportedCommandLabels) {
				this.supportedCommandLabels.clear();
				while (!cursor.isAfterLast()) {

					// extract the compare values
					String labelFunction = cursor.getString(columnLabelFunction);
					String commandPayloadBase64 = cursor.getString(columnPayloadLabel);

					// make sure they are populated
					if (!TextUtils.isEmpty(labelFunction) && !TextUtils.isEmpty(commandPayloadBase64)) {

						// allocate a KeylessRideCommand from the label function/payload
						KeylessRideCommand keylessRideCommand = KeylessRideUtil.createKeylessRideCommandBasedOnLabelFunction(labelFunction, commandPayloadBase64);

						// add them to our list
						if (keylessRideCommand != null) {
							this.supportedCommandLabels.add(keylessRideCommand);
						}

					} else {
						// skip rows without a label function or payload
						Ln.d("failed to add labelFunction '%s' and commandPayload '%s'", labelFunction, commandPayloadBase64);
					}

					cursor.moveToNext();
				}
			}

			// send the monitoring listener a notification that the monitor has been updated
			if (this.listener != null) {
				// The listener is notified after the lock is released.
				this.listener.onCommandsUpdated();
			}
		}
	}
}
