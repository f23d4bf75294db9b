/*
 * Sends one vehicle alert configuration to a REST endpoint and mirrors the outcome in the local
 * database. When the request marks the call as an enable/disable toggle, the stored row is first
 * updated with an in-progress flag. After the call the row is either confirmed from the server's
 * copy or reset to the opposite of the requested flag. A non-toggle save instead replaces the
 * stored configuration with the one the server returned. Every path ends by sending the REST
 * status code and message through the callback with no resource bundle.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.VehicleAlertConfigurationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfiguration;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class VehicleAlertConfigurationSetProcessor implements Processor {

    private VehicleAlertConfigurationSetRestMethodFactory vehicleAlertConfigurationSetRestMethodFactory;
    private VehicleAlertConfigurationDBWriter vehicleAlertConfigurationDBWriter;

    @Inject
    public VehicleAlertConfigurationSetProcessor(
            VehicleAlertConfigurationSetRestMethodFactory vehicleAlertConfigurationSetRestMethodFactory,
            VehicleAlertConfigurationDBWriter vehicleAlertConfigurationDBWriter) {
        this.vehicleAlertConfigurationSetRestMethodFactory = vehicleAlertConfigurationSetRestMethodFactory;
        this.vehicleAlertConfigurationDBWriter = vehicleAlertConfigurationDBWriter;
    }

    /* (non-Javadoc)
     * @see com.jalvono.delphi.obu.domain.request.Processor#process(android.os.Bundle, com.jalvono.delphi.obu.domain.request.RequestProcessorCallback)
     */
    @Override
    public Bundle process(Bundle data, RequestProcessorCallback callback) {

        String userId = data.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = data.getString("com.jalvono.delphi.obu.extra.vehicleId");
        VehicleAlertConfiguration vehicleAlertConfiguration = data.getParcelable("com.jalvono.delphi.obu.extra.vehicleAlertConfigurationParcelable");
        // Bundle.getBoolean returns false when the key is absent, so a request without this extra
        // takes the full-save path.
        Boolean isForEnableability = data.getBoolean("com.jalvono.delphi.obu.extra.vehicleAlertConfigurationEnableability");
        // Optimistic write before the network call, marked in progress, so the new flag is stored
        // while the request runs.
        if (isForEnableability) {
            updateAlertConfigurationEnableabilityToDB(vehicleId, vehicleAlertConfiguration, true);
            Ln.d("Temp update EnableFlag %s is: %d", vehicleAlertConfiguration.id, (vehicleAlertConfiguration.enabled ? 1 : 0));
        }
        RestMethod<VehicleAlertConfiguration> vehicleAlertConfigurationSetRestMethod =
                vehicleAlertConfigurationSetRestMethodFactory.create(userId, vehicleId, vehicleAlertConfiguration);
        RestMethodResult<VehicleAlertConfiguration> result = vehicleAlertConfigurationSetRestMethod.execute();

        // Update the db with the resulting configuration and vehicleId
        if (result.getStatusCode() == 200 && result.getResource() != null) {

            if (isForEnableability) {
                // Confirms the toggle with the server's returned values and clears the in-progress
                // mark by passing false.
                updateAlertConfigurationEnableabilityToDB(vehicleId, result.getResource(), false);
            } else {
                saveAlertConfigurationToDB(vehicleId, result.getResource());
            }
        } else {
            // A failed non-toggle save changes nothing in the database, since no optimistic write
            // was made for it.
            if (isForEnableability) {
                Ln.d("Revert update EnableFlag %s is: %d", vehicleAlertConfiguration.id, (vehicleAlertConfiguration.enabled ? 1 : 0));
                revertAlertConfigurationEnableability(vehicleId, vehicleAlertConfiguration);
            }
        }
        // Reports the REST outcome only; the saved configuration is not put in the returned
        // bundle.
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

    /**
     * Writes the negation of the requested flag and clears the in-progress mark. For example, a
     * request that set enabled=true writes false back, on the assumption that the value before the
     * toggle was the opposite one.
     */
    private void revertAlertConfigurationEnableability(String vehicleId, VehicleAlertConfiguration vehicleAlertConfiguration) {
        vehicleAlertConfigurationDBWriter.updateEnableAbility(vehicleId, vehicleAlertConfiguration.id, !vehicleAlertConfiguration.enabled, vehicleAlertConfiguration.tableId, false);
    }

    /**
     * Clearing by vehicle and configuration id first keeps repeated saves of the same
     * configuration from leaving duplicate rows.
     */
    private void saveAlertConfigurationToDB(String vehicleId, VehicleAlertConfiguration vehicleAlertConfiguration) {
        // clear the vehicle alert configuration before adding the single alert configuration
        vehicleAlertConfigurationDBWriter.clearConfiguration(vehicleId, vehicleAlertConfiguration.id);

        // create a VehicleAlertConfigurations collection with the single alert configuration.
        VehicleAlertConfigurations vehicleAlertConfigurations = addVehicleConfigurationToList(vehicleAlertConfiguration);

        // save the configurations to the DB
        vehicleAlertConfigurationDBWriter.save(vehicleId, vehicleAlertConfigurations);
    }

    private void updateAlertConfigurationEnableabilityToDB(String vehicleId, VehicleAlertConfiguration vehicleAlertConfiguration, boolean inprogress) {
        vehicleAlertConfigurationDBWriter.updateEnableAbility(vehicleId, vehicleAlertConfiguration.id, vehicleAlertConfiguration.enabled, vehicleAlertConfiguration.tableId, inprogress);
    }

    /**
     * Wraps the single configuration in a one-element list inside VehicleAlertConfigurations,
     * because the writer's save takes that collection type.
     */
    private VehicleAlertConfigurations addVehicleConfigurationToList(VehicleAlertConfiguration vehicleAlertConfiguration) {
        List<VehicleAlertConfiguration> vehicleAlertConfigurationList = new ArrayList<VehicleAlertConfiguration>();
        vehicleAlertConfigurationList.add(vehicleAlertConfiguration);
        VehicleAlertConfigurations vehicleAlertConfigurations = new VehicleAlertConfigurations(0, vehicleAlertConfigurationList);
        return vehicleAlertConfigurations;
    }
}
