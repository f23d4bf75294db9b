package com.jalvono.delphi.obu.domain.interactor.location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingGetStateRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Retrieves the live tracking status from the server
 */
public class LiveTrackingGetStateProcessor implements Processor {

    private final Context context;
    private final LiveTrackingGetStateRestMethodFactory liveTrackingGetStateRestMethodFactory;
    private final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter;


    /**
     * Constructs a new processor.
     *
     * @param liveTrackingGetStateRestMethodFactory The factory for getting/creating a "get live tracking state" rest method
     * @param latestVehicleLocationDbWriter The database access, for updating the live tracking state
     * @param context The context for accessing string resources, etc.
     */
    @Inject
    public LiveTrackingGetStateProcessor(final Context context,
                                         final LiveTrackingGetStateRestMethodFactory liveTrackingGetStateRestMethodFactory,
                                         final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter) {
        this.context = context;
        this.liveTrackingGetStateRestMethodFactory = liveTrackingGetStateRestMethodFactory;
        this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
    }




    /**
     * Brackets the request with two resource-state writes, so database observers see the fetch
     * start and finish. The closing write carries the server status code whether or not a state
     * came back.
     */
    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {
        // Reads the unprefixed key names; a missing key yields 0, which is passed on unchecked.
        final int userId = extras.getInt("userId");
        final int vehicleId = extras.getInt("vehicleId");

        // first, mark our state as "resource is busy"
        this.latestVehicleLocationDbWriter.updateLiveTrackingStateResourceState(vehicleId, 4, 0, null);

        // second, attempt to retrieve the state from the server
        final RestMethod<LiveTrackingState> getStateRestMethod = this.liveTrackingGetStateRestMethodFactory.create(userId, vehicleId);
        // Runs synchronously, so the busy state written above stays in place for the whole
        // request.
        final RestMethodResult<LiveTrackingState> getStateRestMethodResult = getStateRestMethod.execute();

        // third, if a state was returned, store it in the database for display
        String statusMsg = null;
        // On success statusMsg stays null, so both the database and the callback get no message. A
        // non-null message therefore only ever accompanies a missing state.
        if (getStateRestMethodResult.getResource() != null) {
            this.latestVehicleLocationDbWriter.updateOrInsertLiveTrackingState(vehicleId, System.currentTimeMillis(),
                            getStateRestMethodResult.getResource());
        }

        // otherwise, report the status message, falling back to a default one
        else {
            statusMsg = getStateRestMethodResult.getStatusMsg();
            // An empty server message is replaced as well, so a failure always carries text for
            // display.
            if (TextUtils.isEmpty(statusMsg)) {
                statusMsg = this.context.getString(R.string.obu__dialog_location_liveTracking_failedRetrieveState);
            }
        }

        // lastly, update the state of the resource, whether we had a failure or not
        this.latestVehicleLocationDbWriter.updateLiveTrackingStateResourceState(vehicleId,
                        0, getStateRestMethodResult.getStatusCode(),
                        statusMsg);

        // return result to the UI
        return callback.send(getStateRestMethodResult.getStatusCode(), statusMsg, null);
    }
}
