/*
 * Drives the keyfob setup flow for one user, vehicle and OBU by reading local content through two
 * cursor loaders, then telling KeyfobActivity and a pairing listener what to do next.
 * startMonitoring loads the supported-command rows with loader 100. When those rows are missing,
 * it asks the activity to download them once, and after that to download keyless ride pairs.
 * processKeylessRidePairings loads the pairs with loader 101, copies them into a shared list and
 * destroys both loaders. It then derives a status for the current vehicle, plus a free slot based
 * on the OBU's keyfob count, and posts the matching listener callback to the given handler.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.ObuType;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRidePair;
import com.jalvono.delphi.obu.ui.keyfob.KeyfobActivity;

import java.util.ArrayList;
import java.util.List;

public class KeylessRidePairingMonitor implements PairingMonitor {

    /**
     * Derived status of the current vehicle's pairing: NONE when there is no pairing or it isn't
     * configured, CONFIGURED once configuration succeeded, and PAIRED once it is also paired.
     */
    private enum PairingStatus {
        NONE, CONFIGURED, PAIRED
    }

    /**
     * Set by the first empty result from loader 100, so that a later empty result moves on to
     * downloading pairs instead of requesting the commands again; startMonitoring resets it to
     * false.
     */
    private boolean isKeyfobSupportCommandsAlreadyDownloaded = false;

    /**
     * The context must be a KeyfobActivity, because load results and download requests cast it to
     * one; if handler or listener is null, listener notifications are dropped.
     */
    public KeylessRidePairingMonitor(Context context, LoaderManager loaderManager, PairingMonitor.OnPairingChangedListener listener,
                                     Handler handler) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.listener = listener;
        this.handler = handler;
    }

    private Handler handler;
    private Context context;
    private LoaderManager loaderManager;
    private String userId;
    private String vehicleId;
    private String obuId;
    private OnPairingChangedListener listener;
    /**
     * Pairs of this user and OBU across all vehicles, replaced on each pairs load. This same
     * instance is passed to PairingSlotList, and both classes lock on it.
     */
    private List<KeylessRidePair> keylessRidePairs = new ArrayList<>();

    @Override
    public void startMonitoring(String userId, String vehicleId, String obuId) {
        // All three ids become query selection arguments, so a null one throws before any field is
        // changed.
        if (userId == null) {
            throw new IllegalArgumentException("Something is terribly wrong, userId is null");
        }
        if (vehicleId == null) {
            throw new IllegalArgumentException("Something is terribly wrong, vehicleId is null");
        }
        if (obuId == null) {
            throw new IllegalArgumentException("Something is terribly wrong, obuId is null");
        }
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.obuId = obuId;
        this.isKeyfobSupportCommandsAlreadyDownloaded = false;
        // 100: keyfob supported commands loader
        loaderManager.initLoader(100, null, loaderCallbacks);

    }

    @Override
    public void destroyCursorLoaders() {
        // Destroys both the pairs loader and the commands loader, so no further results arrive
        // until startMonitoring or processKeylessRidePairings initialises them again.
        if (loaderManager != null) {
            loaderManager.destroyLoader(101);
            loaderManager.destroyLoader(100);
        }
    }

    @Override
    public void processKeylessRidePairings() {
        // 101: keyless ride pairs loader
        loaderManager.initLoader(101, null, loaderCallbacks);
    }


    private boolean isKeyfobSupportedCommandsExist(Cursor cursor) {
        // An empty cursor counts the same as a missing one, and either leads to the download
        // branch in onLoadFinished.
        return (cursor != null && cursor.getCount() > 0);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(context);

            if (100 == id) {
                Uri uri = DelphiObuContent.KeyfobSupportedCommandsContent.CONTENT_URI;
                String[] projection = DelphiObuContent.KeyfobSupportedCommandsContent.CONTENT_PROJECTION;
                // Argument order matches the selection placeholders: userId, obuId, vehicleId.
                String[] selectionArgs = new String[]{userId, obuId, vehicleId};

                cursorLoader.setUri(uri);
                cursorLoader.setProjection(projection);
                cursorLoader.setSelection("userId = ? AND obuId = ? AND vehicleId = ?");
                cursorLoader.setSelectionArgs(selectionArgs);
            }


            if (101 == id) {
                Uri uri = DelphiObuContent.KeylessRidePairContent.CONTENT_URI;
                String[] projection = DelphiObuContent.KeylessRidePairContent.CONTENT_PROJECTION;
                // Pairs are filtered by user and OBU only, not by vehicle, so slots taken by other
                // vehicles on the same OBU are counted when a free slot is picked.
                String[] selectionArgs = new String[]{userId, obuId};

                cursorLoader.setUri(uri);
                cursorLoader.setProjection(projection);
                cursorLoader.setSelection("userId = ? AND obuId = ?");
                cursorLoader.setSelectionArgs(selectionArgs);
            }

            // An id other than 100 or 101 returns a loader with no URI or selection set.
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            if (100 == loader.getId()) {

                if (isKeyfobSupportedCommandsExist(cursor)) {
                    // Keyfob supported commands already exist in cursor
                    KeyfobActivity keyfobActivity = (KeyfobActivity) context;
                    // Commands are present: the setup button is switched off, and the null status
                    // only hides the progress dialog, without starting configuration or pairing.
                    keyfobActivity.setSetupButtonStatus(false);

                    KeylessRidePairingMonitor.this.notifyStatus(null, null, null, false);
                } else {

                    //Check again for Supported Commands only once, if they don't still exist after the first check then move on to pairings
                    if (!isKeyfobSupportCommandsAlreadyDownloaded) {
                        isKeyfobSupportCommandsAlreadyDownloaded = true;
                        // Keyfob supported commands DON'T exist in cursor, so download them
                        KeylessRidePairingMonitor.this.notifyDownloadKeyfobSupportCommands();
                    } else {
                        KeylessRidePairingMonitor.this.notifyDownloadKeylessRidePairs();
                    }
                }
            }

            // Both loaders are destroyed before the listener is notified, so one
            // processKeylessRidePairings call leads to one pass through this branch.
            if (101 == loader.getId()) {

                // Extract all keyless ride pairs from cursor and save them to the keylessRidePairs list
                KeylessRidePairingMonitor.this.handleCursorUpdate(cursor);

                // Then clean up
                KeylessRidePairingMonitor.this.destroyCursorLoaders();

                // Now process pairings and notify listener what to do
                KeylessRidePairingMonitor.this.processPairingsAndNotify();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Rebuilds keylessRidePairs from the cursor and skips rows that the content helper maps to
     * null. A null cursor leaves the previous list untouched, while an empty cursor clears it.
     */
    private void handleCursorUpdate(Cursor cursor) {
        if (cursor != null) {
            synchronized (keylessRidePairs) {
                keylessRidePairs.clear();
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        KeylessRidePair pairing = DelphiObuContent.KeylessRidePairContent.getKeylessRidePair(cursor);
                        if (pairing != null) {
                            keylessRidePairs.add(pairing);
                        }
                        cursor.moveToNext();
                    }
                }
            }
        }
    }

    private void processPairingsAndNotify() {
        KeylessRidePair keylessRidePair = getCurrentVehiclePairing();
        // The slot list is built on every call, even when the status turns out not to be NONE, and
        // building it queries the OBU properties synchronously.
        PairingSlotList pairingSlotList = new PairingSlotList(getMaxNumberOfPairingSlots(), keylessRidePairs);
        PairingStatus status = getPairingStatus(keylessRidePair);

        // Example: with no pairing for this vehicle and slots 2 to 4 free, the listener gets
        // startConfigurationProcess(2). CONFIGURED instead passes the pairing's token to
        // startPairingProcess, and PAIRED reports the process as done.
        if (PairingStatus.NONE == status) {
            int nextAvailableSlot = pairingSlotList.getNextAvailablePairingSlot();
            notifyStatus(keylessRidePair, PairingStatus.NONE, nextAvailableSlot, false);
        } else if (PairingStatus.CONFIGURED == status) {
            notifyStatus(keylessRidePair, PairingStatus.CONFIGURED, null, false);
        } else if (PairingStatus.PAIRED == status) {
            notifyStatus(keylessRidePair, PairingStatus.PAIRED, null, false);
        }
    }

    /**
     * Returns the first pairing whose vehicle id matches the monitored one, or null when none
     * matches; any later duplicates for the same vehicle are ignored.
     */
    private KeylessRidePair getCurrentVehiclePairing() {
        KeylessRidePair currentVehiclePairing = null;
        synchronized (keylessRidePairs) {
            for (KeylessRidePair pairing : keylessRidePairs) {
                if (isPairingForCurrentVehicle(pairing)) {
                    currentVehiclePairing = pairing;
                    break;
                }
            }
        }
        return currentVehiclePairing;
    }

    private boolean isPairingForCurrentVehicle(KeylessRidePair pairing) {
        // TextUtils.equals compares by content and returns false when only one side is null.
        return (pairing != null && TextUtils.equals(vehicleId, pairing.getVehicleId()));
    }

    /**
     * Reads this OBU's type properties on the calling thread and returns their KeyfobCount, or 0
     * when there is no row or no such property. The cursor is closed on every path, including when
     * an exception is thrown.
     */
    private int getMaxNumberOfPairingSlots() {
        int keyfobCount = 0;
        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(
                    DelphiObuContent.ObuObuTypePropertiesContent.CONTENT_URI,
                    DelphiObuContent.ObuObuTypePropertiesContent.CONTENT_PROJECTION,
                    "obuId = ?",
                    new String[]{obuId},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                List<ObuType.ObuTypeProperty> obuTypeProperties = DelphiObuContent.ObuObuTypePropertiesContent.getObuTypeProperties(cursor);
                keyfobCount = extractKeyfobCountFromObuTypeProperties(obuTypeProperties);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyfobCount;
    }

    private int extractKeyfobCountFromObuTypeProperties(List<ObuType.ObuTypeProperty> obuTypeProperties) {
        int keyfobCount = 0;
        for (ObuType.ObuTypeProperty obuTypeProperty : obuTypeProperties) {
            if ("KeyfobCount".equals(obuTypeProperty.name)) {
                // The first KeyfobCount entry wins. A value that isn't a decimal integer makes
                // Integer.parseInt throw NumberFormatException, which propagates out of
                // processPairingsAndNotify.
                keyfobCount = Integer.parseInt(obuTypeProperty.value);
                break;
            }
        }
        return keyfobCount;
    }

    private void notifyDownloadKeylessRidePairs() {
        KeyfobActivity keyfobActivity = (KeyfobActivity) context;
        keyfobActivity.downloadKeylessRidePairs();
    }

    private void notifyDownloadKeyfobSupportCommands() {
        KeyfobActivity keyfobActivity = (KeyfobActivity) context;
        keyfobActivity.downloadKeyfobCommands();
    }

    /**
     * Posts at most one callback set to the handler's thread, chosen by status, and posts nothing
     * when the handler or listener is null. A null status only updates the progress dialog, and
     * slot is read only for NONE.
     */
    private void notifyStatus(final KeylessRidePair pairing, final PairingStatus status, final Integer slot, final boolean isProgressBarVisible) {

        if (status == null && handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.showProgressDialog(isProgressBarVisible);
                }
            });
        }

        if (status == PairingStatus.NONE && handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.showProgressDialog(isProgressBarVisible);
                    // Integer.MAX_VALUE is the sentinel that PairingSlotList returns when no slot
                    // is free, for example when the OBU reports a keyfob count of 0.
                    if (slot != Integer.MAX_VALUE) {
                        listener.startConfigurationProcess(slot);
                    } else {
                        listener.noObuSlotsAvailableForConfigurationPairingProcess();
                    }
                }
            });
        }

        if (status == PairingStatus.CONFIGURED && handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.showProgressDialog(isProgressBarVisible);
                    // pairing is non-null here because getPairingStatus returns CONFIGURED only
                    // for an existing pairing.
                    listener.startPairingProcess(pairing.getKeylessRideToken());
                }
            });
        }

        if (status == PairingStatus.PAIRED && handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the other branches, this one leaves the progress dialog as it is.
                    listener.configurationPairingProcessDone();
                }
            });
        }
    }

    /**
     * Example: a pairing with configuration status CONFIGURATION_COMPLETE and pairing status
     * PAIRED gives PAIRED. The same pairing with CONFIGURATION_FAILED gives NONE, whatever its
     * pairing status.
     */
    private PairingStatus getPairingStatus(KeylessRidePair pairing) {
        PairingStatus status = PairingStatus.NONE;
        if (pairing != null &&
                (pairing.getKeylessConfigurationStatus() == KeylessRidePair.KeylessConfigurationStatus.CONFIGURED
                        || pairing.getKeylessConfigurationStatus() == KeylessRidePair.KeylessConfigurationStatus.CONFIGURATION_COMPLETE)) {
            status = PairingStatus.CONFIGURED;
            if (pairing.getKeylessPairingStatus() == KeylessRidePair.KeylessPairingStatus.PAIRED) {
                status = PairingStatus.PAIRED;
            }
        }

        return status;
    }

    /**
     * Lists the free slot numbers from 1 to numberOfSlots in ascending order, always followed by
     * Integer.MAX_VALUE, so the first entry is either the lowest free slot or the sentinel.
     */
    private static class PairingSlotList {

        private List<KeylessRidePair> keylessRidePairs;
        private List<Integer> availablePairingSlots;

        public PairingSlotList(final int numberOfSlots, List<KeylessRidePair> keylessRidePairs) {
            this.keylessRidePairs = keylessRidePairs;
            availablePairingSlots = new ArrayList<>();
            List<Integer> listOfUsedSlots = getListOfUsedSlots();
            // Example: 4 slots with pairings on slots 1 and 3, where slot 3's configuration
            // failed, give used [1] and available [2, 3, 4, MAX_VALUE]; the next slot is 2.
            for (int x = 1; x <= numberOfSlots; x++) {
                if (!listOfUsedSlots.contains(x)) {
                    availablePairingSlots.add(x);
                }
            }
            // Integer.MAX_VALUE is appended as a sentinel meaning no free slot is left
            availablePairingSlots.add(Integer.MAX_VALUE);
        }

        private List<Integer> getListOfUsedSlots() {
            List<Integer> listOfUsedSlots = new ArrayList<>();
            // Locks the same list instance that the monitor fills in handleCursorUpdate.
            synchronized (keylessRidePairs) {
                for (KeylessRidePair keylessRidePair : keylessRidePairs) {
                    // Slots of pairings whose configuration failed are treated as free
                    if (!KeylessRidePair.KeylessConfigurationStatus.CONFIGURATION_FAILED.equals(keylessRidePair.getKeylessConfigurationStatus())) {
                        listOfUsedSlots.add(keylessRidePair.getSlot());
                    }
                }
            }
            return listOfUsedSlots;
        }

        private int getNextAvailablePairingSlot() {
            return availablePairingSlots.get(0);
        }
    }
}
