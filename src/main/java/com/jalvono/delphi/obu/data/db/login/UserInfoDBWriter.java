package com.jalvono.delphi.obu.data.db.login;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.settings.ObuDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.core.UserConfiguration;
import com.jalvono.delphi.obu.domain.model.core.UserInfo;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Provides functionality to persist the result of the user/authentication service
 */
public class UserInfoDBWriter {

    private ContentResolver resolver;

    private ObuDBWriter obuDBWriter;

    private DelphiRequestHelper delphiRequestHelper;

    private UserConfigurationManager userConfigurationManager;

    /**
     * Constructor.
     *
     * @param resolver
     * @param obuDBWriter
     * @param userConfigurationManager
     * @param delphiRequestHelper
     */
    @Inject
    UserInfoDBWriter(ContentResolver resolver, ObuDBWriter obuDBWriter, UserConfigurationManager userConfigurationManager,
                     DelphiRequestHelper delphiRequestHelper) {

        this.resolver = resolver;
        this.obuDBWriter = obuDBWriter;
        this.userConfigurationManager = userConfigurationManager;
        this.delphiRequestHelper = delphiRequestHelper;
    }

    /**
     * Update the database
     *
     * @param userInfo
     */
    public void updateUserInfo(UserInfo userInfo) {

        // Order matters. The OBUs must be saved before getObuTypeInfo, which queries vehicles
        // joined on obu.userId. saveVehicles must read the stored vehicles before it writes, to
        // decide whether this is a first login.
        saveUser(userInfo.userId);
        saveObus(userInfo);
        getObuTypeInfo(userInfo.userId);
        saveKeylessRidePairs(userInfo);
        saveVehicles(userInfo);
        saveUserConfigurations(userInfo);
        saveLegacyUserConfigurations(userInfo);
    }

    /**
     * Saves user information to the database.
     *
     * @param userId
     */
    public void saveUser(long userId) {

        // Upsert keyed by userId: update first, then insert only when no row matched.
        ContentValues userInfoContentValues = DelphiObuContent.UserContent.getContentValues(userId);

        // Perform upsert into UserInfo table
        int updated = resolver.update(DelphiObuContent.UserContent.CONTENT_URI,
                userInfoContentValues,
                "userId = ?",
                new String[]{String.valueOf(userId)});

        // Insert the values if update didn't take effect
        if (updated == 0) {
            resolver.insert(DelphiObuContent.UserContent.CONTENT_URI, userInfoContentValues);
        }
    }

    /**
     * Extract the ObuList from the UserInfo, and save it to the DB.
     *
     * @param userInfo
     */
    private void saveObus(UserInfo userInfo) {

        String userId = String.valueOf(userInfo.userId);

        // Every OBU for the user is removed and the list is saved again, so OBUs missing from
        // obuList are dropped. obuList must not be null.
        obuDBWriter.deleteAll(String.valueOf(userId));

        for (Obu obu : userInfo.obuList) {
            obuDBWriter.save(obu, userId);
        }
    }

    /**
     * Fill ObuType Information in for the ObuVehicle objects.
     *
     * @param userId
     */
    private void getObuTypeInfo(long userId) {

        // Get the vehicle identifications
        Cursor cursor = resolver.query(
                DelphiObuContent.ObuVehicleContent.CONTENT_URI,
                DelphiObuContent.ObuVehicleContent.CONTENT_PROJECTION,
                "obu.userId = ?",
                new String[]{String.valueOf(userId)},
                null);

        // Iterate over the cursors
        if (cursor != null) {

            try {

                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body
                // never runs.
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    String obuTypeId = cursor.getString(cursor.getColumnIndex("typeId"));
                    String obuType = cursor.getString(cursor.getColumnIndex("type"));

                    // A type is requested only when the row has a typeId but no stored type. A
                    // typeId shared by several rows is requested once per row.
                    if (TextUtils.isEmpty(obuType) && !TextUtils.isEmpty(obuTypeId)) {
                        delphiRequestHelper.getObuType(obuTypeId);
                    }

                    cursor.moveToNext();
                }

            } finally {
                cursor.close();
            }
        }
    }

    /**
     * If the user has no selected vehicle, or the {@code isFirstLogin} flag is {@code true},
     * selects the first vehicle with a connected device, or else the first vehicle in the list.
     *
     * @param userInfo
     */
    private void setDefaultSelectedVehicleIfRequired(UserInfo userInfo, boolean isFirstLogin) {

        // On first login a vehicle is picked even if one is already selected.
        if (!hasSelectedVehicle(userInfo.userId) || isFirstLogin) {

            List<VehicleIdentification> currentVehicleIdentifications = getCurrentVehicleIdentification(String.valueOf(userInfo.userId));

            // A vehicle with a connected device takes precedence over list order.
            for (VehicleIdentification vehicleIdentification : currentVehicleIdentifications) {
                if (!TextUtils.isEmpty(vehicleIdentification.connectedDeviceId)) {
                    String defaultVehicleId = vehicleIdentification.vehicleId;
                    updateVehicleSelected(userInfo.userId, defaultVehicleId);
                    return;
                }
            }

            // With no stored vehicles nothing is selected.
            if (currentVehicleIdentifications.size() > 0) {
                String defaultVehicle = currentVehicleIdentifications.get(0).vehicleId;
                updateVehicleSelected(userInfo.userId, defaultVehicle);
            }
        }
    }

    /**
     * Get current list of vehicles in the database that are not in the new list
     *
     * @param newVehicleList
     * @param currentVehicleList
     * @return the list of vehicles to be deleted from the DB
     */
    private List<VehicleIdentification> getDeleteVehicleList(List<VehicleIdentification> newVehicleList,
                                                             List<VehicleIdentification> currentVehicleList) {

        List<VehicleIdentification> deleteList = new ArrayList<VehicleIdentification>();

        // A null list yields nothing to delete. A non-null empty new list marks every stored
        // vehicle with an id for deletion.
        if (newVehicleList == null || currentVehicleList == null) {
            return deleteList;
        }

        for (VehicleIdentification currentVehicle : currentVehicleList) {

            String currentVehicleId = currentVehicle.vehicleId;

            // Stored vehicles without an id are never deleted, since the delete selects by
            // vehicleId.
            if (TextUtils.isEmpty(currentVehicleId)) {
                continue;
            }

            // check if the list of new vehicles contains this current vehicle
            boolean vehicleFound = false;

            for (VehicleIdentification newVehicle : newVehicleList) {
                if (currentVehicleId.equals(newVehicle.vehicleId)) {
                    vehicleFound = true;
                    break;
                }
            }

            // vehicle is not found in the new list, so we add it to the delete
            // list
            if (!vehicleFound) {
                deleteList.add(currentVehicle);
            }
        }

        return deleteList;
    }

    /**
     * Get vehicles list to be inserted into the DB.
     *
     * @param newVehicleList
     * @param currentVehicleList
     * @return the list of vehicles to be added to the DB
     */
    private List<VehicleIdentification> getInsertVehicleList(List<VehicleIdentification> newVehicleList,
                                                             List<VehicleIdentification> currentVehicleList) {

        List<VehicleIdentification> insertList = new ArrayList<VehicleIdentification>();

        if (newVehicleList == null || currentVehicleList == null) {
            return insertList;
        }

        for (VehicleIdentification newVehicle : newVehicleList) {

            String newVehicleId = newVehicle.vehicleId;

            // check if the new vehicle already exists in the current vehicle
            // list
            boolean vehicleFound = false;

            // A new vehicle with a null id never matches, so it is always inserted.
            if (newVehicleId != null) {
                for (VehicleIdentification currentVehicle : currentVehicleList) {

                    if (newVehicleId.equals(currentVehicle.vehicleId)) {
                        vehicleFound = true;
                        break;
                    }
                }
            }

            // vehicle is not found in current list, so we know this is a
            // new vehicle and we add it to the insert list
            if (!vehicleFound) {
                insertList.add(newVehicle);
            }
        }

        return insertList;
    }

    /**
     * Get vehicles list to be update in the DB.
     *
     * @param newVehicleList
     * @param currentVehicleList
     * @return the list of vehicles to be updated in the DB
     */
    private List<VehicleIdentification> getUpdateVehicleList(List<VehicleIdentification> newVehicleList,
                                                             List<VehicleIdentification> currentVehicleList) {

        List<VehicleIdentification> updateList = new ArrayList<VehicleIdentification>();

        if (newVehicleList == null || currentVehicleList == null) {
            return updateList;
        }

        // check each new vehicle to see if it matches the current vehicle list
        for (VehicleIdentification newVehicle : newVehicleList) {

            String newVehicleId = newVehicle.vehicleId;

            // A new vehicle with a null id is never an update; getInsertVehicleList takes it
            // instead.
            if (newVehicleId == null) {
                continue;
            }

            for (VehicleIdentification currentVehicle : currentVehicleList) {

                // if found in current list but not the same, we add it to the
                // update list
                if (newVehicleId.equals(currentVehicle.vehicleId) && !newVehicle.equals(currentVehicle)) {

                    updateList.add(newVehicle);
                    break;
                }
            }
        }

        return updateList;
    }

    /**
     * Add vehicle information into DB.
     *
     * @param userId
     * @param vehicleIdentifications
     * @param operations
     * @param isFirstLogin
     */
    private void addInsertVehicleOperations(long userId,
                                            List<VehicleIdentification> vehicleIdentifications, ArrayList<ContentProviderOperation> operations, boolean isFirstLogin) {

        // Each vehicle adds two operations: the vehicle row and an unselected reference row.
        for (VehicleIdentification vehicleIdentification : vehicleIdentifications) {

            // Add Vehicle Content
            operations.add(ContentProviderOperation
                    .newInsert(DelphiObuContent.VehicleContent.CONTENT_URI)
                    .withValues(
                            DelphiObuContent.VehicleContent.getContentValues(String.valueOf(userId),
                                    vehicleIdentification)).build());

            // Add Vehicle Reference Content
            insertVehicleReferenceOperation(userId, vehicleIdentification, operations, isFirstLogin);
        }
    }

    /**
     * Add vehicle information to be updated into the DB.
     *
     * @param userId
     * @param vehicleIdentifications
     * @param operations
     */
    private void addUpdateVehicleOperations(long userId,
                                            List<VehicleIdentification> vehicleIdentifications,
                                            ArrayList<ContentProviderOperation> operations) {

        Uri contentUri = DelphiObuContent.VehicleContent.CONTENT_URI;

        // The update selects on vehicleId only and leaves reference rows untouched.
        for (VehicleIdentification vehicleIdentification : vehicleIdentifications) {

            String vehicleId = vehicleIdentification.vehicleId;

            String[] whereArgs = {vehicleId};

            ContentValues cv = DelphiObuContent.VehicleContent.getContentValues(
                    String.valueOf(userId), vehicleIdentification);

            operations.add(ContentProviderOperation
                    .newUpdate(contentUri)
                    .withSelection("vehicleId = ?", whereArgs)
                    .withValues(cv).build());
        }
    }

    /**
     * Add vehicle delete into DB based on a vehicle id.
     * @param vehicleIdentifications
     * @param operations
     */
    private void addDeleteVehicleOperations(List<VehicleIdentification> vehicleIdentifications,
                                            ArrayList<ContentProviderOperation> operations) {

        Uri contentUri = DelphiObuContent.VehicleContent.CONTENT_URI;

        // Only the vehicle row is deleted here; its reference rows are not touched by this batch.
        for (VehicleIdentification vehicleIdentification : vehicleIdentifications) {

            String vehicleId = vehicleIdentification.vehicleId;

            String[] whereArgs = {vehicleId};

            operations.add(ContentProviderOperation.newDelete(contentUri).withSelection("vehicleId = ?", whereArgs).build());
        }
    }

    /**
     * Determines whether or not the provided user has a selected vehicle.
     *
     * @param userId
     * @return true if the user has a selected vehicle, false otherwise
     */
    private boolean hasSelectedVehicle(long userId) {

        boolean hasSelectedVehicle = false;

        String[] projection = DelphiObuContent.VehicleReferenceContent.CONTENT_PROJECTION;
        Uri contentUri = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
        String[] whereArgs = {String.valueOf(userId)};

        final Cursor cursor = resolver.query(
                contentUri,
                projection,
                "userId = ? AND selected = 1",
                whereArgs,
                null);

        if (cursor == null) {
            return hasSelectedVehicle;
        }

        try {
            // Any matching row counts as a selection.
            if (cursor.moveToFirst()) {
                hasSelectedVehicle = true;
            }

        } finally {
            cursor.close();
        }

        return hasSelectedVehicle;
    }

    /**
     * Updates the selected vehicle identification.
     *
     * @param userId
     * @param vehicleId
     */
    private void updateVehicleSelected(long userId, String vehicleId) {

        String user = String.valueOf(userId);

        // remove the last selected
        Uri contentUri = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
        String where = "userId = ?";
        String[] whereArgs = {user};

        // Sets selected to 0 on every reference of the user first, so at most one stays selected
        // afterwards.
        ContentValues cv = DelphiObuContent.VehicleReferenceContent.getContentValues(null, null, 0, null, null);

        resolver.update(contentUri, cv, where, whereArgs);

        // update the new vehicle
        where += " And vehicleId = ?";
        String[] whereArgs2 = {user, vehicleId};

        cv = DelphiObuContent.VehicleReferenceContent.getContentValues(null, null, 1, null, null);

        int recordsUpdated = resolver.update(contentUri, cv, where, whereArgs2);

        Ln.d("setSelectedVehicle(%s, %s) record updated %s", userId, vehicleId, recordsUpdated > 0 ? "was successful" : "failed");
    }

    /**
     * Get the vehicles currently in the data base
     *
     * @param userId
     * @return the list of the VehicleIdentification stored in the database
     */
    private List<VehicleIdentification> getCurrentVehicleIdentification(String userId) {

        // Get the vehicles
        Uri contentUri = DelphiObuContent.VehicleContent.CONTENT_URI;
        String[] projection = DelphiObuContent.VehicleContent.CONTENT_PROJECTION;
        String where = "userId = ?";
        String[] whereArgs = {userId};
        List<VehicleIdentification> vehicleIndentifications = new ArrayList<VehicleIdentification>();

        final Cursor cursor = resolver.query(contentUri, projection, where, whereArgs, null);

        // iterate over the cursors
        if (cursor != null) {

            try {
                // Column indexes are looked up once, before iterating the rows.
                if (cursor.moveToFirst()) {

                    int vehicleIdIdx = cursor.getColumnIndex("vehicleId");
                    int makeIdx = cursor.getColumnIndex("make");
                    int modelIdx = cursor.getColumnIndex("model");
                    int vinIdx = cursor.getColumnIndex("vin");
                    int yearIdx = cursor.getColumnIndex("year");
                    int connectedObuIdIdx = cursor.getColumnIndex("configuredObuId");
                    int friendlyNameIdx = cursor.getColumnIndex("friendlyName");
                    int isVinEditableIdx = cursor.getColumnIndex("vinEditable");
                    int isMMYEditableIdx = cursor.getColumnIndex("mmyEditable");
                    int nicknameIdx = cursor.getColumnIndex("nickname");
                    int descriptionIdx = cursor.getColumnIndex("description");

                    while (cursor.isAfterLast() == false) {

                        String vehicleId = cursor.getString(vehicleIdIdx);
                        String model = cursor.getString(modelIdx);
                        String vin = cursor.getString(vinIdx);

                        String yearStr = cursor.getString(yearIdx);
                        Integer year;

                        // A null or empty year becomes null. Any other value is parsed, so
                        // non-numeric text throws NumberFormatException.
                        if (TextUtils.isEmpty(yearStr)) {
                            year = null;
                        } else {
                            year = new Integer(cursor.getString(yearIdx));
                        }
                        String connectedObuId = cursor.getString(connectedObuIdIdx);
                        String friendlyName = cursor.getString(friendlyNameIdx);
                        // Flags are stored as integers, and any non-zero value means true.
                        boolean isVinEditable = cursor.getInt(isVinEditableIdx) != 0;
                        boolean isMMYEditable = cursor.getInt(isMMYEditableIdx) != 0;
                        String nickname = cursor.getString(nicknameIdx);
                        String description = cursor.getString(descriptionIdx);

                        VehicleIdentification vi = new VehicleIdentification(vehicleId,
                                cursor.getString(makeIdx),
                                model,
                                vin,
                                year,
                                connectedObuId,
                                friendlyName,
                                isVinEditable,
                                isMMYEditable,
                                nickname,
                                description);

                        vehicleIndentifications.add(vi);

                        cursor.moveToNext();
                    }
                }

            } finally {
                cursor.close();
            }
        }

        return vehicleIndentifications;
    }

    /**
     * Inserts a new, unselected vehicle reference to the vehicle identification, which is
     * made visible when this is the user's first login
     */
    private void insertVehicleReferenceOperation(long userId, VehicleIdentification vehicleIdentification,
                                                 ArrayList<ContentProviderOperation> operations, boolean isFirstLogin) {

        if (vehicleIdentification != null) {

            Uri contentUri = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;

            String vehicleId = vehicleIdentification.vehicleId;

            // not selected
            Integer selected = 0;

            // The reference starts unselected and is visible only on first login. Selection is
            // made later by setDefaultSelectedVehicleIfRequired.
            Integer visible = isFirstLogin ? 1 : 0;

            ContentValues cv = DelphiObuContent.VehicleReferenceContent.getContentValues(String.valueOf(userId), vehicleId, selected, visible, null);

            operations.add(ContentProviderOperation.newInsert(contentUri).withValues(cv).build());
        }
    }

    /**
     * Save the KeylessRidePairs associated with this userinfo
     *
     * @param userInfo
     */
    private void saveKeylessRidePairs(UserInfo userInfo) {

        /** Clean up old keyless ride pairs **/
        resolver.delete(DelphiObuContent.KeylessRidePairContent.CONTENT_URI,
                "userId = ?",
                new String[]{String.valueOf(userInfo.userId)});

        // All pairs for the user were deleted above, so this replaces them. keylessRidePairList
        // must not be null; an empty list still calls bulkInsert with an empty array.
        ContentValues[] keylessRideCVs = new ContentValues[userInfo.keylessRidePairList.size()];

        int idx = 0;
        for (KeylessRidePair keylessRidePair : userInfo.keylessRidePairList) {

            ContentValues cv = DelphiObuContent.KeylessRidePairContent.getContentValues(
                    String.valueOf(userInfo.userId),
                    keylessRidePair.getVehicleId(),
                    keylessRidePair.getObuId(),
                    keylessRidePair.getSlot(),
                    keylessRidePair.getKeylessConfigEnum(),
                    keylessRidePair.getKeylessRideEndPoint(),
                    keylessRidePair.getKeylessRideToken(),
                    keylessRidePair.getKeylessConfigurationStatus(),
                    keylessRidePair.getKeylessPairingStatus());

            // Add the content values for the KeylessRidePair
            keylessRideCVs[idx++] = cv;
        }

        // Bulk insert the KeylessRidePair content values
        resolver.bulkInsert(DelphiObuContent.KeylessRidePairContent.CONTENT_URI, keylessRideCVs);
    }

    /**
     * Saves and synchronizes vehicle information.
     *
     * @param userInfo
     */
    private void saveVehicles(UserInfo userInfo) {

        List<VehicleIdentification> currentVehicleIdentifications = getCurrentVehicleIdentification(String.valueOf(userInfo.userId));

        // "First login" here means only that no vehicles are stored for this user, e.g. after the
        // vehicles were removed.
        boolean isFirstLogin = currentVehicleIdentifications.isEmpty();

        // The insert, update and delete lists are all computed against the same snapshot, taken
        // before any write.
        List<VehicleIdentification> insertVehicleIds = getInsertVehicleList(userInfo.vehicleIdentificationList, currentVehicleIdentifications);

        List<VehicleIdentification> updateVehicleIds = getUpdateVehicleList(userInfo.vehicleIdentificationList, currentVehicleIdentifications);

        List<VehicleIdentification> deleteVehicleIds = getDeleteVehicleList(userInfo.vehicleIdentificationList, currentVehicleIdentifications);

        // Batch update database
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        addInsertVehicleOperations(userInfo.userId, insertVehicleIds,
                operations, isFirstLogin);

        addUpdateVehicleOperations(userInfo.userId, updateVehicleIds,
                operations);

        addDeleteVehicleOperations(deleteVehicleIds, operations);

        // An empty batch is not sent to the provider.
        if (operations.size() > 0) {
            try {
                // The authority must match the provider that serves these content URIs. Failures
                // are only logged, and the selection step below still runs.
                resolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", operations);
            } catch (RemoteException e) {
                Ln.e("Failed to apply database operations");
                Ln.d(e);
            } catch (OperationApplicationException e) {
                Ln.e("Failed to apply operations");
                Ln.d(e);
            }
        }

        // Runs after the batch, so references inserted by it can be selected.
        setDefaultSelectedVehicleIfRequired(userInfo, isFirstLogin);
    }

    /**
     * Save the user configurations.
     *
     * @param userInfo
     */
    private void saveUserConfigurations(UserInfo userInfo) {

        // Each value is passed to the configuration manager as received, including nulls.
        userConfigurationManager.setTenant(userInfo.tenant);
        userConfigurationManager.setUserTheme(userInfo.theme);
        userConfigurationManager.setObuIdentifier(userInfo.obuIdentifier);
        userConfigurationManager.setMapProvider(userInfo.mapProvider);
        userConfigurationManager.setCopyrightNotice(userInfo.copyrightNotice);
    }

    /**
     * Save the legacy user configurations.
     *
     * @param userInfo
     */
    private void saveLegacyUserConfigurations(UserInfo userInfo) {

        // Replaces the user's stored configurations with one insert per entry.
        // userConfigurationList must not be null.
        resolver.delete(
                DelphiObuContent.UserConfigurationContent.CONTENT_URI,
                "userId = ?",
                new String[]{String.valueOf(userInfo.userId)});

        for (UserConfiguration userConfiguration : userInfo.userConfigurationList) {

            ContentValues cv = DelphiObuContent.UserConfigurationContent.getContentValues(
                    String.valueOf(userInfo.userId),
                    userConfiguration.getConfigId(),
                    userConfiguration.getConfigName(),
                    userConfiguration.getConfigValue());

            resolver.insert(DelphiObuContent.UserConfigurationContent.CONTENT_URI, cv);
        }

    }
}
