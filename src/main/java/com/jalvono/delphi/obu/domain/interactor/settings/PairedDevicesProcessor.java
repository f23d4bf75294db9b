/*
 * Fetches the devices paired with an OBU from the backend and stores them locally. process reads
 * the user and OBU ids from the extras and runs the list REST method. A non-null response is saved
 * through PairedDevicesDbWriter.save with the flag true, the same save call the unpair processor
 * makes. Status code and message then go to the callback.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.PairedDevicesDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.PairedDevicesRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class PairedDevicesProcessor implements Processor {
    
    private final PairedDevicesDbWriter pairedDevicesDbWriter;
    private final PairedDevicesRestMethodFactory factory;
    
    @Inject
    public PairedDevicesProcessor(PairedDevicesDbWriter pairedDevicesDbWriter,
            PairedDevicesRestMethodFactory factory) {
        this.pairedDevicesDbWriter = pairedDevicesDbWriter;
        this.factory = factory;
    }
    
    @Override
    public Bundle process(Bundle extras, RequestProcessorCallback callback) {
        // Bundle.getString yields null for a missing key, and that null is passed to the factory
        // unchanged.
        String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        String obuId = extras.getString("com.jalvono.delphi.obu.extra.obuId");
        RestMethodResult<PairedDevices> result = factory.create(userId, obuId).execute();
        PairedDevices responsePairedDevices = result.getResource();

        if (responsePairedDevices != null) {
            pairedDevicesDbWriter.save(responsePairedDevices, true);
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
    }
}
