/*
 * Submits a user's vehicle identification to a REST endpoint and stores the identification found
 * in the returned vehicle snapshot. Before saving, the request's vehicleId and connectedDeviceId
 * are written onto the returned object. The stored record therefore keeps those two values from
 * the request, not the ones the server sent. The callback receives only the REST status code and
 * message.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.VehicleIdentificationDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.VehicleIdentificationSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.VehicleIdentification;
import com.jalvono.delphi.obu.domain.model.status.VehicleSnapshot;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class VehicleIdentificationSetProcessor implements Processor {
    private VehicleIdentificationSetRestMethodFactory vehicleIdentificationSetRestMethodFactory;
    private VehicleIdentificationDBWriter vehicleIdentificationDBWriter;

    /**
     * Instantiates a new vehicle identification set processor.
     */
    @Inject
    public VehicleIdentificationSetProcessor(
            VehicleIdentificationSetRestMethodFactory vehicleIdentificationSetRestMethodFactory,
            VehicleIdentificationDBWriter vehicleIdentificationDBWriter) {
        this.vehicleIdentificationSetRestMethodFactory = vehicleIdentificationSetRestMethodFactory;
        this.vehicleIdentificationDBWriter = vehicleIdentificationDBWriter;
    }

    /* (non-Javadoc)
     * @see com.jalvono.delphi.obu.domain.request.Processor#process(android.os.Bundle, com.jalvono.delphi.obu.domain.request.RequestProcessorCallback)
     */
    @Override
    public Bundle process(Bundle data, RequestProcessorCallback callback) {
        String userId = data.getString("com.jalvono.delphi.obu.extra.userId");
        // getSerializable gives null when the key is missing; the value is passed to the factory
        // as it is.
        VehicleIdentification vehicleIdentificationFromRequest = (VehicleIdentification) data.getSerializable(
                "BUNDLE_KEY_VehicleIdentification");
        RestMethod<VehicleSnapshot> vidSetRestMethod = vehicleIdentificationSetRestMethodFactory.create(userId,
                vehicleIdentificationFromRequest);

        RestMethodResult<VehicleSnapshot> result = vidSetRestMethod.execute();
        // Only status 200 with a snapshot triggers the database write; any other outcome leaves
        // storage untouched.
        if (result.getStatusCode() == 200 && result.getResource() != null) {

            VehicleIdentification vId = result.getResource().vehicleIdentification;
            // The copy step runs only when both the request and the response carry an
            // identification; otherwise the response value is saved as returned.
            if (vehicleIdentificationFromRequest != null && vId != null) {
                manaullyInjectVehicleId(vehicleIdentificationFromRequest.vehicleId, vId);
                setResultConnectedDeviceId(vehicleIdentificationFromRequest, vId);
            }
            // Saves even when the copy step was skipped.
            saveVehicleIdentificationToDB(userId, vId);
        }

        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

    /**
     * Copies the connected device id of the request vid onto the result vid.
     */
    private void setResultConnectedDeviceId(VehicleIdentification requestVid, VehicleIdentification resultVid) {
        // Mutates the response object in place, so the saved record carries the request's device
        // id.
        resultVid.connectedDeviceId = requestVid.connectedDeviceId;
    }

    /**
     * Sets the vehicleId from the request into the vehicleIdentification object for persistence
     */
    private void manaullyInjectVehicleId(String exchangeVehicleId, VehicleIdentification vehicleIdentification) {
        // Overwrites whatever vehicleId the server returned with the one from the request.
        vehicleIdentification.vehicleId = exchangeVehicleId;
    }

    /**
     * Saves the vehicle identification result to the DB.
     */
    private void saveVehicleIdentificationToDB(String userId, VehicleIdentification vehicleIdentification) {
        vehicleIdentificationDBWriter.save(userId, vehicleIdentification);
    }
}
