/*
 * Downloads a vehicle's alerts and saves them locally. Numeric user and vehicle ids from the
 * bundle feed the factory's get call. Any returned list is saved for that vehicle with the flag
 * argument set to true. The status code and message go back through the callback without data.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsGetRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class VehicleAlertsGetProcessor implements Processor {

    private final VehicleAlertsGetRestMethodFactory factory;
    private final VehicleAlertsDBWriter vehicleAlertsDBWriter;

    @Inject
    VehicleAlertsGetProcessor(VehicleAlertsGetRestMethodFactory factory, VehicleAlertsDBWriter vehicleAlertsDBWriter) {
        this.factory = factory;
        this.vehicleAlertsDBWriter = vehicleAlertsDBWriter;
    }

    @Override
    public Bundle process(final Bundle bundle, final RequestProcessorCallback callback) {
        // getLong yields 0 for a missing key, so absent ids reach the call as 0 instead of failing
        // here.
        long userId = bundle.getLong("com.jalvono.delphi.obu.extra.userId");
        long vehicleId = bundle.getLong("com.jalvono.delphi.obu.extra.vehicleId");
        VehicleAlertsGetRestMethod method = factory.create(userId, vehicleId);
        RestMethodResult<VehicleAlerts> result = method.execute();
        // As in the clear processor, the save depends on a present body, not on a 200 status.
        if (result.getResource() != null) {
            vehicleAlertsDBWriter.save(vehicleId, result.getResource().list, true);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

}
