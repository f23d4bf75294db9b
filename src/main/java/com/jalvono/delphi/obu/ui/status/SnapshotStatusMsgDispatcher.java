/*
 * Turns the stored result of a vehicle data refresh into feedback for the user. dispatch asks
 * SnapshotStatusUtil for the result message of the given vehicle, read from the cursor. The
 * message is shown as a long toast when it equals the refresh-successful string, and otherwise as
 * an error alert dialog. Both are shown through the caller's DialogMessageInterface. The injected
 * Context is used only for strings and for building the dialog.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.DialogMessageInterface;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

public class SnapshotStatusMsgDispatcher {
	private Context context;

	@Inject
	public SnapshotStatusMsgDispatcher(Context context) {
		this.context = context;
	}
	public void dispatch(DialogMessageInterface dispatcher, Cursor cursor, String vehicleId) {
		dispatchSnapshotResultMessage(dispatcher, cursor, vehicleId);
	}

	private void dispatchSnapshotResultMessage(DialogMessageInterface dispatcher, Cursor cursor, String vehicleId) {
		String snapshotRequestResult = SnapshotStatusUtil.retrieveSnapshotResultMsg(cursor, context, vehicleId);
		// A null message means there is nothing to report, so neither a toast nor a dialog is
		// shown.
		if(snapshotRequestResult != null) {
			if(refreshWasSucessful(snapshotRequestResult)) {
				dispatchSnapshotResultToast(dispatcher, snapshotRequestResult);
			} else {
				dispatchSnapshotResultDialog(dispatcher, snapshotRequestResult);
			}

		}
	}

	/**
	 * Success is found by exact comparison with the localized success string, so any other text,
	 * whatever its meaning, goes to the error dialog.
	 */
	private boolean refreshWasSucessful(String snapshotRequestResult) {
		return snapshotRequestResult.equals(context.getString(R.string.obu__dialog_common_dataRefreshSuccessful));
	}

	private void dispatchSnapshotResultDialog(DialogMessageInterface dispatcher, String snapshotRequestResult) {
		@SuppressWarnings("deprecation")
		DialogFragment dialogFragment = AlertDialogFragment.builder(context)
				.title(R.string.obu__error_vehicleRefreshTitle)
				.message(snapshotRequestResult)
				.positive(R.string.obu__common_ok, null)
				.build();
		// Shown under the fixed tag "ALERT_DIALOG", with the result message as the body and an OK
		// button.
		dispatcher.showDialog(dialogFragment, "ALERT_DIALOG");
	}

	private void dispatchSnapshotResultToast(DialogMessageInterface dispatcher, String snapshotRequestResult) {
		dispatcher.showToast(snapshotRequestResult, Toast.LENGTH_LONG);
	}
}
