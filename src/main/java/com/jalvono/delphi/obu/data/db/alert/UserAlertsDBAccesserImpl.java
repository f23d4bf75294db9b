/*
 * Stores user alerts through the content resolver and reads them back as UserAlert objects. Bulk
 * saves and deletes queue operations in the inherited batch and run them in one
 * applyBatchOperations call, which also empties the batch. addOrUpdate instead issues each update
 * or insert at once. Both paths map alerts to columns with convertToContentValues, and both
 * queries turn cursor rows into alerts with createAlertsFromCursor.
 */
package com.jalvono.delphi.obu.data.db.alert;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;

import java.util.ArrayList;
import java.util.List;

public class UserAlertsDBAccesserImpl extends AbstractDBWriter implements UserAlertsDBAccesser {

	private static final Uri CONTENT_URI = DelphiObuContent.UserAlertContent.CONTENT_URI;
	private static final String[] PROJECTION = DelphiObuContent.UserAlertContent.CONTENT_PROJECTION;

	@Inject
	public UserAlertsDBAccesserImpl(final ContentResolver cr) {
		super(cr);
	}

	/**
	 * With deleteOnly true, every row of the user is deleted before the inserts in the same batch,
	 * so the list replaces the user's alerts; with false the alerts are only added. A null list
	 * with deleteOnly true just deletes.
	 */
	public void save(final String userId, final List<UserAlert> userAlerts, final boolean deleteOnly) {
		// Optionally delete all alerts of the user, then insert the given ones
		if (deleteOnly) {
			newDeleteOperation(CONTENT_URI, "userId = ?", new String[] { userId });
		}

		if (userAlerts != null) {
			final ContentValues[] valueses = convertToContentValuesArray(userAlerts);
			newInsertOperations(CONTENT_URI, valueses);
		}
		// The batch results are not checked, and the batch is emptied whether or not it succeeded.
		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
	}

	@Override
	public void save(final Long userId, final List<UserAlert> userAlerts, final boolean deleteOnly) {
		save(String.valueOf(userId), userAlerts, deleteOnly);
	}

	@Override
	public void addOrUpdate(final Long userId, final List < UserAlert > userMessages ) {
		addOrUpdate(userId.toString(), userMessages);
	}

	public void addOrUpdate(final String userId, final List < UserAlert > userMessages) {
		// Build list operation. NOTE: We're not worry about transaction here
		for (final UserAlert userAlert : userMessages) {
			// Matches by guid: an update touching zero rows means no row with that guid exists, so
			// the alert is inserted instead; otherwise the existing row is overwritten. These
			// calls run one by one, not as one transaction.
			if (update(CONTENT_URI, convertToContentValues(userAlert), "guid = ?", new String[] {userAlert.guid}) == 0) {
				// Add only if updated is failed
				insert(CONTENT_URI, convertToContentValues(userAlert));
			}
		}
	}


	@Override
	public void delete(String guid) {
		newDeleteOperation(CONTENT_URI, "guid = ? ", new String[] { guid });
		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
	}

	private ContentValues convertToContentValues(final UserAlert userAlert) {
		ContentValues values = new ContentValues();
		values.put("guid", userAlert.guid);
		values.put("userId", userAlert.userId);
		values.put("userGuid", userAlert.userGuid);
		values.put("token", userAlert.token);
		values.put("timestamp", userAlert.timestamp);
		// A null enum leaves its column out of the values, so an update keeps the stored value for
		// that column.
		if (userAlert.userMessageType != null) {
			values.put("userMessageType", userAlert.userMessageType.name());
		}
		values.put("titleToken", userAlert.titleToken);
		if (userAlert.entityType != null) {
			values.put("entityType", userAlert.entityType.name());
		}
		values.put("vehicleId", userAlert.vehicleId);
		values.put("limitValue", userAlert.limitValue);
		values.put("units", userAlert.units);
		values.put("nextRemindBy", userAlert.nextRemindBy);
		return values;
	}

	private ContentValues[] convertToContentValuesArray(final List<UserAlert> userAlerts) {
		int count = 0;
		final ContentValues[] valueses = new ContentValues[userAlerts.size()];

		for (final UserAlert userAlert : userAlerts) {
			final ContentValues values = convertToContentValues(userAlert);
			valueses[count++] = values;
		}
		return valueses;
	}

	@Override
	public List<UserAlert> queryUserMessages(final String userId) {
		final Uri uri = DelphiObuContent.UserAlertContent.CONTENT_URI;
		final String[] projection = DelphiObuContent.UserAlertContent.CONTENT_PROJECTION;
		final String selection = "userId = ?";
		final String[] selectionArgs = new String[] { userId };
		// Newest alerts come first.
		final String orderBy = "timestamp DESC";

		final Cursor cursor = cr.query(uri, projection, selection, selectionArgs, orderBy);

		try {
			// The list is built before the finally block closes the cursor, so the alerts outlive
			// it.
			return createAlertsFromCursor(cursor);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<UserAlert> queryUserMessagesByEntityType(final String userId, final UserAlert.EntityType entityType) {
		final Uri uri = DelphiObuContent.UserAlertContent.CONTENT_URI;
		final String[] projection = DelphiObuContent.UserAlertContent.CONTENT_PROJECTION;
		final String selection = "userId = ? AND entityType = ?";
		// entityType must be non-null because its name is bound. Enums are matched by name, the
		// same form convertToContentValues stores. Results come oldest first.
		final String[] selectionArgs = new String[] { userId, entityType.name() };
		final String orderBy = "timestamp";

		final Cursor cursor = cr.query(uri, projection, selection, selectionArgs, orderBy);

		try {
			return createAlertsFromCursor(cursor);

		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Create alerts from a cursor.
	 *
	 * @param cursor
	 *            The cursor containing user alerts
	 * @return Return user alerts in a list.
	 */
	private List<UserAlert> createAlertsFromCursor(final Cursor cursor) {
		final List<UserAlert> alerts = new ArrayList<UserAlert>();
		// A null cursor or one with no rows yields an empty list rather than null.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				final UserAlert curAlert = DelphiObuContent.UserAlertContent.getUserAlert(cursor);
				alerts.add(curAlert);
				cursor.moveToNext();
			}
		}
		return alerts;
	}


}
