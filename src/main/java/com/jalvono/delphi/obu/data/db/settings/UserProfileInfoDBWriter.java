/*
 * Writes a user's profile into the user-profile content provider table, keyed by userId, and
 * copies locale, time-format, map and notification preferences from the profile into the
 * configuration managers. Each public method builds a "userId = ?" selection and calls
 * ContentResolver.update. The first two methods fall back to an insert when no row matched, so
 * they act as update-or-insert, while the REST call status method only ever updates. The outcome
 * of every write is logged and never thrown or returned, so callers cannot tell whether a row was
 * written.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.UserProfileInfoContent;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

import roboguice.util.Ln;

public class UserProfileInfoDBWriter {

    /**
     * Receives the client default locale taken from the profile in updateUserProfileInfo.
     */
    private AppConfigurationManager appConfigurationManager;
    /**
     * Receives the time format, map coordinates and notification locale and time zone taken from
     * the profile in updateUserProfileInfo.
     */
    private UserConfigurationManager userConfigurationManager;
    private ContentResolver contentResolver;

    @Inject
    public UserProfileInfoDBWriter(AppConfigurationManager appConfigurationManager, UserConfigurationManager userConfigurationManager,
                                   ContentResolver contentResolver) {
        this.appConfigurationManager = appConfigurationManager;
        this.userConfigurationManager = userConfigurationManager;
        this.contentResolver = contentResolver;
    }

    /**
     * Tries an update of the row matching the profile's userId first, then inserts when zero rows
     * changed, and afterwards pushes the profile's preferences into both configuration managers.
     */
    public void updateUserProfileInfo(UserProfileInfo userProfileInfo) {
        Uri uri = UserProfileInfoContent.CONTENT_URI;
        String selection = "userId = ?";
        String[] selectionArgs = new String[]{String.valueOf(userProfileInfo.userId)};
        // The helper takes its arguments by position, so this order must match its parameter list
        // exactly; the trailing literal arguments are passed through unchanged.
        ContentValues contentValues = UserProfileInfoContent.getContentValues(userProfileInfo.userId,
                                                                              userProfileInfo.city,
                                                                              userProfileInfo.country,
                                                                              userProfileInfo.eulaAgreed,
                                                                              userProfileInfo.firstName,
                                                                              userProfileInfo.lastName,
                                                                              userProfileInfo.mobileNumber,
                                                                              userProfileInfo.phoneNumber,
                                                                              userProfileInfo.stateProv,
                                                                              userProfileInfo.streetAddress1,
                                                                              userProfileInfo.streetAddress2,
                                                                              userProfileInfo.userEmail,
                                                                              userProfileInfo.userProfileName,
                                                                              userProfileInfo.postalCode,
                                                                              userProfileInfo.firstTimeCredentialUpdateComplete,
                                                                              userProfileInfo.passwordReset,
                                                                              0,
                                                                              200, null);
        final int rowsUpdated = contentResolver.update(uri, contentValues, selection, selectionArgs);
        // Zero rows updated means no row exists yet for this userId, so the same ContentValues are
        // inserted and the new row holds exactly the columns an update would have set.
        if (rowsUpdated == 0) {
            // A failed insert gives a null Uri here; it is only logged and execution goes on to
            // the configuration updates.
            Uri insertUri = contentResolver.insert(uri, contentValues);
            Ln.d("extractUserProfileInfo(%s, %s) record insertion %s", userProfileInfo.userId, userProfileInfo,
                 insertUri != null ? "was successful" : "failed");
        } else {
            Ln.d("extractUserProfileInfo(%s, %s) record update successful", userProfileInfo.userId, userProfileInfo);
        }

        // update client configuration based on user information
        appConfigurationManager.storeClientDefaultLocale(userProfileInfo.defaultLocale);
        // The configuration setters run whatever the database outcome was, even after a failed
        // insert, so preferences can change without a stored profile row.
        userConfigurationManager.setTimeFormat(userProfileInfo.timeFormat);
        userConfigurationManager.setUnknownMapCoordinates(userProfileInfo.defaultMapCoordinates);
        userConfigurationManager.setNotificationLocale(userProfileInfo.notificationLocale);
        userConfigurationManager.setNotificationTimeZone(userProfileInfo.notificationTimeZone);
    }

    public void updateUserProfileName(String userId, String userProfileName) {
        Uri uri = UserProfileInfoContent.CONTENT_URI;
        String selection = "userId = ?";
        String[] selectionArgs = new String[]{userId};
        // Integer.valueOf throws NumberFormatException for a null or non-numeric userId before the
        // provider is touched. For example, "42" becomes the integer 42 in the values, while the
        // selection still matches the string "42".
        ContentValues contentValues = UserProfileInfoContent.getUserProfileNameContentValues(Integer.valueOf(userId), userProfileName);
        final int rowsUpdated = contentResolver.update(uri, contentValues, selection, selectionArgs);
        if (rowsUpdated == 0) {
            // The inserted row carries only the columns produced by the profile-name helper, since
            // the same values are reused from the update.
            Uri insertUri = contentResolver.insert(uri, contentValues);
            Ln.d("extractUserProfileInfo(%s, %s) record insertion %s", userId, userProfileName,
                 insertUri != null ? "was successful" : "failed");
        } else {
            Ln.d("extractUserProfileInfo(%s, %s) record update successful", userId, userProfileName);
        }
    }

    /**
     * Update only: with no matching row, nothing is inserted and the failure is only logged.
     */
    public void updateUserProfileRestCallStatus(String userId, Integer status, Integer result, String resultMessage) {
        Uri uri = UserProfileInfoContent.CONTENT_URI;
        String selection = "userId = ?";
        String[] selectionArgs = new String[]{String.valueOf(userId)};
        // The first null and the final false are passed positionally to the helper, alongside the
        // status, result and message.
        ContentValues contentValues = UserProfileInfoContent.getUserProfileChangeContentValues(String.valueOf(userId), null, status,
                                                                                              result, resultMessage, false);
        final int rowsUpdated = contentResolver.update(uri, contentValues, selection, selectionArgs);
        if (rowsUpdated == 0) {
            Ln.d("userProfileInfo(%s, %s) record update failed", userId, resultMessage);
        } else {
            Ln.d("userProfileInfo(%s, %s) record update successful", userId, resultMessage);
        }
    }
}
