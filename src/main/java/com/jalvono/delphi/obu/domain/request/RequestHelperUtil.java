/*
 * Static helpers that write and read the shared result keys of a request's result Bundle, combine
 * several result bundles into one message and status code, and read a user's profile flags from
 * the content provider. The bundle writers are called by the request processor callbacks, and the
 * getters decode the same keys on the receiving side, so each key string must stay identical
 * between a writer and its reader.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

import java.net.HttpURLConnection;
import java.util.List;

public final class RequestHelperUtil {

	private RequestHelperUtil() {
		// This prevents anyone from accidentally instantiating this class
		throw new AssertionError();
	}

	public static void bundleRequestId(final Bundle resultBundle, final int requestId) {
		resultBundle.putInt("com.jalvono.android.extras.requestId", requestId);
	}

	public static void bundleStatusCode(final Bundle resultBundle, final int resultCode) {
		resultBundle.putInt("com.jalvono.android.extras.code", resultCode);
	}

	public static boolean wasRequestSuccessful(final int resultCode) {
		// Integer division keeps the whole 2xx range: 204 / 100 == 2 gives true, 304 is accepted
		// explicitly, 302 gives false, and the failure code -1 gives -1 / 100 == 0, which is
		// false.
		return (resultCode / 100 == 2 || resultCode == 304);
	}

	public static void bundleRequestSuccessful(final Bundle resultBundle, final boolean state) {
		resultBundle.putBoolean("com.jalvono.android.extras.statusSuccessful", state);
	}

	public static void bundleStatusMsg(final Bundle resultBundle, final String message) {
		// A null message writes nothing, so any message already in the bundle stays in place.
		if (message != null) {
			resultBundle.putString("com.jalvono.android.extras.message", message);
		}
	}

	public static void bundleOriginalIntent(final Bundle resultBundle, final Intent originalIntent) {
		resultBundle.putParcelable("com.jalvono.android.extras.original.intent", originalIntent);
	}

	public static void bundleServerError(final Bundle resultBundle, final ServerError serverError) {
		resultBundle.putParcelable("com.jalvono.delphi.obu.serverError", serverError);
	}

	public static int getStatusCode(final Bundle bundle) {
		// A bundle without this key yields 0, which the aggregators below treat as a non-200
		// result.
		return bundle.getInt("com.jalvono.android.extras.code");
	}

	public static boolean isRequestSuccessful(final Bundle bundle) {
		// Defaults to false when the flag was never written.
		return bundle.getBoolean("com.jalvono.android.extras.statusSuccessful", false);
	}

	public static String getStatusMsg(final Bundle bundle) {
		return bundle.getString("com.jalvono.android.extras.message");
	}

	public static ServerError getServerError(final Bundle bundle) {
		return bundle.getParcelable("com.jalvono.delphi.obu.serverError");
	}

	/**
	 * Gets a message to display from a callback bundle list, joining the
	 * messages of the unsuccessful results.
	 */
	public static String getFinalCallbackMsg(final List<Bundle> resultBundleList) {
		// Starts empty, so an empty list or a list with only 200 results returns "".
		String callbackMsg = "";
		for (final Bundle resultBundle : resultBundleList) {
			// The separator is added before the current bundle is checked. Example: codes and
			// messages (200,"a"), (500,"b"), (404,"c") give "" and then "b", and then "b c".
			if (!TextUtils.isEmpty(callbackMsg)) {
				callbackMsg += " ";
			}
			// Only show results which did not return successfully
			if (RequestHelperUtil.getStatusCode(resultBundle) != HttpURLConnection.HTTP_OK
				&& RequestHelperUtil.getStatusMsg(resultBundle) != null) {
				callbackMsg += RequestHelperUtil.getStatusMsg(resultBundle);
			}
		}
		return callbackMsg;
	}

	/**
	 * Gets a status code to display from a callback bundle list: the last
	 * unsuccessful status code, or 200 if there is none.
	 */
	public static int getFinalStatusCode(final List<Bundle> resultBundleList) {
		// Stays 200 when every bundle is 200 or the list is empty.
		int finalStatusCode = HttpURLConnection.HTTP_OK;
		for (final Bundle resultBundle : resultBundleList) {
			// Only show results which did not return successfully
			if (RequestHelperUtil.getStatusCode(resultBundle) != HttpURLConnection.HTTP_OK) {
				// A later non-200 result overwrites an earlier one. For codes 500, 200, 404 the
				// result is 404.
				finalStatusCode = RequestHelperUtil.getStatusCode(resultBundle);
			}
		}
		return finalStatusCode;
	}

	public static UserProfileInfo getCurrentUserProfileBooleanValues(final ContentResolver contentResolver, final String userId) {
		// The defaults of a new UserProfileInfo are returned when the query yields a null cursor
		// or no matching row.
		UserProfileInfo userProfileInfo = new UserProfileInfo();
		Cursor cursor = contentResolver.query(DelphiObuContent.UserProfileInfoContent.CONTENT_URI, DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION,
			"userId = ?", new String[] {userId}, null);
		if (cursor != null) {
			try {
				// Only the first row for the user id is read; any further rows are ignored.
				if (cursor.moveToFirst()) {
					userProfileInfo.eulaAgreed = DelphiObuContent.UserProfileInfoContent.isEulaAccepted(cursor);
					userProfileInfo.firstTimeCredentialUpdateComplete = DelphiObuContent.UserProfileInfoContent.isFirstTimeCredentialUpdateCompleted(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return userProfileInfo;
	}
}
