/*
 * Clears a set of vehicle alerts on the server and stores whatever alert list the server returns.
 * The writer turns the alert ids from the bundle into alert objects. These are passed with the
 * user and vehicle ids to the factory's call. Any returned list is saved for that vehicle before
 * the status code and message go back through the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsClearRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.alert.VehicleAlerts;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;

public class VehicleAlertsClearProcessor implements Processor {

    private final VehicleAlertsClearRestMethodFactory factory;
    private final VehicleAlertsDBWriter dbWriter;

    @Inject
    VehicleAlertsClearProcessor(VehicleAlertsClearRestMethodFactory factory, VehicleAlertsDBWriter dbWriter) {
        this.dbWriter = dbWriter;
        this.factory = factory;

    }

    @Override
    public Bundle process(final Bundle bundle, final RequestProcessorCallback callback) {
        String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
        ArrayList<String> alertIds = bundle.getStringArrayList("com.jalvono.delphi.obu.extra.vehicleAlert.ids");
        // The writer is used twice: first to turn the ids into the alert objects sent with the
        // call, and afterwards to save the server's reply.
        RestMethod<VehicleAlerts> method = factory.create(userId, vehicleId, dbWriter.getVehicleAlerts(alertIds));
        RestMethodResult<VehicleAlerts> result = method.execute();
        // Saving depends only on a body being present, not on the status code, so a non-200 reply
        // that carries a body is saved as well.
        if (result.getResource() != null) {
            dbWriter.save(vehicleId, result.getResource().list, true);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }

}
