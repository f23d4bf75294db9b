package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriter;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.keyfob.KeyfobSupportedCommandsGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobSupportedCommandsDetail;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Use case for retrieving the keyfob commands supported by a vehicle.
 */
public class KeyfobSupportedCommandsGetProcessor implements Processor {
    private KeyfobSupportedCommandsGetRestMethodFactory factory;
    private KeyfobSupportedCommandsDbWriter dbWriter;

    @Inject
    KeyfobSupportedCommandsGetProcessor(KeyfobSupportedCommandsGetRestMethodFactory factory,
                                        KeyfobSupportedCommandsDbWriter dbWriter) {
        this.factory = factory;
        this.dbWriter = dbWriter;
    }

    /**
     * Fetches the supported commands for the vehicle and replaces the stored set. If the response
     * has a resource with no or an empty command list, the stored commands for this obuId are
     * deleted instead.
     */
    @Override
    public Bundle process(Bundle requestBundle, RequestProcessorCallback callback) {
        // retrieve params
        final String userId = requestBundle.getString("com.jalvono.delphi.obu.extra.userId");
        final String vehicleId = requestBundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
        final String obuId = requestBundle.getString("com.jalvono.delphi.obu.extra.obuId");

        // execute request to get the supported commands
        final RestMethodResult<KeyfobSupportedCommandsDetail> commandResult = this.factory.create(userId, vehicleId, obuId).execute();

        // persists the result
        if ((commandResult.getResource() != null)
                && (commandResult.getResource().keyfobCommands != null)
                && (!commandResult.getResource().keyfobCommands.isEmpty())) {
            // call the dbWriter!
            this.dbWriter.save(commandResult.getResource(), true);
        } else if (commandResult.getResource() != null)
            this.dbWriter.deleteAll(obuId);

        // return result from the request
        final Bundle bundle = new Bundle();
        // Server error details are added to the bundle only for a 500 that is a
        // DelphiRestMethodResult. Otherwise the bundle stays empty.
        if (commandResult.getStatusCode() == 500) {
            if (commandResult instanceof DelphiRestMethodResult<?>) {
                DelphiRestMethodResult<?> delphiRestResult = (DelphiRestMethodResult<?>) commandResult;
                RequestHelperUtil.bundleServerError(bundle, delphiRestResult.getExtra());
            }
        }

        // Status code and message are passed through unchanged.
        return callback.send(commandResult.getStatusCode(), commandResult.getStatusMsg(), bundle);
    }
}
