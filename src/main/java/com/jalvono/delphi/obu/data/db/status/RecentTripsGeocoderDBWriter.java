/*
 * Batches address updates for the location rows of one recent trip and applies them in a single
 * content provider batch. Callers set vehicleId and ignitionCycleId first, then call addBatch once
 * per geocoded address and location type, then call saveBatch. The app locale is read once at
 * construction and written with every address. The operation list is injected and is only appended
 * to here.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResult;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class RecentTripsGeocoderDBWriter {
    private ContentResolver contentResolver;
    private String vehicleId;
    private String ignitionCycleId;
    private String language;
    private List<ContentProviderOperation> contentProviderOperationList;

    @Inject
    public RecentTripsGeocoderDBWriter(final AppConfigurationManager appConfigurationManager,
                                       final ContentResolver contentResolver,
                                       final ArrayList<ContentProviderOperation> contentProviderOperationList) {
        this.contentResolver = contentResolver;
        this.contentProviderOperationList = contentProviderOperationList;
        // The locale is read only here, so a later locale change is not reflected by this
        // instance.
        this.language = appConfigurationManager.retrieveAppLocale();
    }

    /**
     * Adds an update of a Recent Trip Vehicle Location record to the content provider operations batch to be
     * written later on
     */
    public void addBatch(final GeocoderResult geocodedAddress, final String locationType) {
        Uri recentTripLocationURI = DelphiObuContent.RecentTripVehicleLocationContent.CONTENT_URI;
        // The same language value goes into every update built by this writer.
        ContentValues cv = DelphiObuContent.RecentTripVehicleLocationContent.getAddressContentValues(this.language, geocodedAddress);
        String where = "vehicleId = ? AND ignitionCycleId = ? AND locationType = ?";
        // vehicleId and ignitionCycleId are read when the operation is built, so they must be set
        // before calling addBatch.
        String[] arguments = { vehicleId, ignitionCycleId, locationType };

        contentProviderOperationList.add(ContentProviderOperation.newUpdate(recentTripLocationURI)
            .withValues(cv)
            .withSelection(where, arguments)
            .build());
    }

    /** Applies the batched operations to the DB */
    public void saveBatch() {
        try {
            // An empty list skips the provider call entirely.
            if (!contentProviderOperationList.isEmpty()) {
                // The cast holds because the constructor receives an ArrayList.
                contentResolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", (ArrayList<ContentProviderOperation>) contentProviderOperationList);
            }
        } catch (Exception ex) {
            Ln.e("An error occurred while trying to save the geocoded addresses for the recent trip.");
            Ln.d(ex, "IgnitionCycleId: %s VehicleId: %s", this.ignitionCycleId, this.vehicleId);
        }
    }

    public void setVehicleId(final String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setIgnitionCycleId(final String ignitionCycleId) {
        this.ignitionCycleId = ignitionCycleId;
    }
}
