/*
 * Fetches the list of supported locale codes from the server and reports the outcome through the
 * request callback. If the response carries a resource, its supportedLocales list goes into the
 * result bundle. Either way, the status code and message are forwarded.
 */
package com.jalvono.delphi.obu.domain.interactor.localization;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.localization.SupportedLocalesGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.localization.LocaleCodes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.util.ArrayList;

/**
 * Processor for retrieving the supported locales.
 */
public class SupportedLocalesGetProcessor implements Processor {

    private SupportedLocalesGetRestMethodFactory supportedLocalesGetRestMethodFactory;

    @Inject
    public SupportedLocalesGetProcessor(final SupportedLocalesGetRestMethodFactory supportedLocalesGetRestMethodFactory) {
        this.supportedLocalesGetRestMethodFactory = supportedLocalesGetRestMethodFactory;
    }

    @Override
    public Bundle process(final Bundle extras, final RequestProcessorCallback callback) {
        // A new REST method is built on every call, so no request state carries over between
        // invocations, and the extras are not read.
        RestMethod<LocaleCodes> restMethod = supportedLocalesGetRestMethodFactory.create();
        RestMethodResult<LocaleCodes> restMethodResult = restMethod.execute();

        Bundle data = new Bundle();

        LocaleCodes localeCodes = restMethodResult.getResource();
        if (localeCodes != null) {
            // The raw cast requires supportedLocales to be an ArrayList at runtime; any other List
            // type would throw ClassCastException here.
            data.putParcelableArrayList("com.jalvono.delphi.obu.extra.localeCodes", (ArrayList) localeCodes.supportedLocales);
        }

        return callback.send(restMethodResult.getStatusCode(), restMethodResult.getStatusMsg(), data);
    }
}
