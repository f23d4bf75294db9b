/*
 * Sends a hotspot configuration to the backend and reports the outcome through the callback.
 * process builds an ObuHotspotConfig from the request extras, gets a RestMethod for it from the
 * injected factory, runs it, and passes on only its status code and message. Nothing is stored
 * locally.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigSetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class ObuHotspotConfigSetProcessor implements Processor {

    private ObuHotspotConfigSetRestMethodFactory obuHotspotConfigSetRestMethodFactory;

    @Inject
    public ObuHotspotConfigSetProcessor(ObuHotspotConfigSetRestMethodFactory obuHotspotConfigSetRestMethodFactory) {
        this.obuHotspotConfigSetRestMethodFactory = obuHotspotConfigSetRestMethodFactory;
    }

    @Override
    public Bundle process(Bundle extras, RequestProcessorCallback callback) {
        ObuHotspotConfig obuHotspotConfig = new ObuHotspotConfig(extras);
        RestMethod obuTypeGetRestMethod = obuHotspotConfigSetRestMethodFactory.create(obuHotspotConfig);
        RestMethodResult result = obuTypeGetRestMethod.execute();
        // The response resource is never read, and the callback gets a null payload argument.
        return callback.send(result.getStatusCode(), result.getStatusMsg(),null);


    }
}
