package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.LatestVehicleLocationDbWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.location.livetracking.GetLatestVehicleLocationRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.location.LatestVehicleLocation;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Retrieves the latest location of the vehicle.
 */
public class GetLatestVehicleLocationProcessor implements Processor {
    private final GetLatestVehicleLocationRestMethodFactory getLatestVehicleLocationRestMethodFactory;
    private final LatestVehicleLocationDbWriter             latestVehicleLocationDbWriter;
    private final VehicleLocationDBWriter                   vehicleLocationDBWriter;


    /**
     * Creates a new processor to retrieve the latest location of the
     * vehicle.
     *
     * @param getLatestVehicleLocationRestMethodFactory
     *            The factory for getting the latest vehicle location
     * @param latestVehicleLocationDbWriter
     *            The writer for the latest vehicle location
     * @param vehicleLocationDBWriter
     *            The regular vehicle location writer
     */
    @Inject
    public GetLatestVehicleLocationProcessor(
                    final GetLatestVehicleLocationRestMethodFactory getLatestVehicleLocationRestMethodFactory,
                    final LatestVehicleLocationDbWriter latestVehicleLocationDbWriter,
                    final VehicleLocationDBWriter vehicleLocationDBWriter) {
        this.getLatestVehicleLocationRestMethodFactory = getLatestVehicleLocationRestMethodFactory;
        this.latestVehicleLocationDbWriter = latestVehicleLocationDbWriter;
        this.vehicleLocationDBWriter = vehicleLocationDBWriter;
    }


    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {
        // Ids are read as ints; a missing key yields 0, which is passed on unchecked.
        final int userId = extras.getInt("com.jalvono.delphi.obu.extra.userId");
        final int obuId = extras.getInt("com.jalvono.delphi.obu.extra.obuId");
        final int vehicleId = extras.getInt("com.jalvono.delphi.obu.extra.vehicleId");

        // The request is keyed by user and obu, while storage below is keyed by vehicle, so all
        // three extras must describe the same vehicle.
        final RestMethod<LatestVehicleLocation> getLatestVehicleLocationRestMethod = this.getLatestVehicleLocationRestMethodFactory.create(userId,
                        obuId);
        final RestMethodResult<LatestVehicleLocation> getLatestVehicleLocationResult = getLatestVehicleLocationRestMethod.execute();

        final LatestVehicleLocation latestVehicleLocation = getLatestVehicleLocationResult.getResource();

        // Both writes depend on a returned resource. On failure neither the location nor the live
        // tracking state changes, and only the status reaches the callback.
        if (latestVehicleLocation != null) {
            // The location is routed by the tracking state carried in this same response, so a
            // switch in tracking takes effect with this fetch.
            saveVehicleLocation(vehicleId, latestVehicleLocation);

            updateLiveTrackingState(vehicleId, latestVehicleLocation);
        }

        return callback.send(getLatestVehicleLocationResult.getStatusCode(), getLatestVehicleLocationResult.getStatusMsg(), null);
    }

    /**
     * Stores the vehicle location.
     *
     * @param vehicleId The vehicle for the location
     * @param latestVehicleLocation The location data that we got from the backend
     */
    private void saveVehicleLocation(final int vehicleId, final LatestVehicleLocation latestVehicleLocation) {
        // currentLiveTrackingState must be non-null here; a response with a location but no state
        // throws at this line.
        if (latestVehicleLocation.currentLiveTrackingState.enabled) {
            // while live tracking, update the live tracking location
            this.latestVehicleLocationDbWriter.updateLiveTrackingVehicleLocation(vehicleId, latestVehicleLocation);
        } else {
            // otherwise store it as a regular vehicle location
            this.vehicleLocationDBWriter.save(vehicleId, latestVehicleLocation, false);
        }
    }


    /**
     * Updates the live tracking state in the database
     *
     * @param vehicleId The vehicle id for which we're getting the live tracking state
     * @param latestVehicleLocation The location data that we got from the backend
     */
    private void updateLiveTrackingState(final int vehicleId, final LatestVehicleLocation latestVehicleLocation) {
        // The timestamp is the device clock at the moment of storing, not a time sent by the
        // server.
        this.latestVehicleLocationDbWriter.updateOrInsertLiveTrackingState(vehicleId, System.currentTimeMillis(),
                        latestVehicleLocation.currentLiveTrackingState);
    }
}
