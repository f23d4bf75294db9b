/*
 * Turns an address into locations, or a location into addresses, trying the device's native
 * geocoder first and Google's REST geocoding second. Both sources are used only when the
 * configured map provider is "Google", compared without regard to case. That setting is read once,
 * at construction. GeocoderParam, built from the request bundle, selects the mode and carries the
 * address or location and the result limit. The results, which may be null, go into the returned
 * bundle; the code is 200 with a null message unless a REST call ran.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.GoogleForwardGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.GoogleReverseGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.NativeLocalGeocoder;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

/**
 * Processes forward and reverse geocoder requests.
 */
public class GeocoderProcessor implements Processor {

    private final NativeLocalGeocoder nativeGeocoder;

    private final GoogleReverseGeocoderRestMethodFactory googleReverseGeocoderRestMethodFactory;

    private final GoogleForwardGeocoderRestMethodFactory googleForwardGeocoderRestMethodFactory;

    private Context context;

    /**
     * Fixed at construction, so a later change of map provider does not affect an existing
     * instance.
     */
    private boolean useGoogleMapsProvider = false;

    /**
     * Instantiates a new geocoder processor.
     */
    @Inject
    public GeocoderProcessor(Context context, NativeLocalGeocoder nativeGeocoder,
                             GoogleReverseGeocoderRestMethodFactory googleReverseGeocoderRestMethodFactory,
                             GoogleForwardGeocoderRestMethodFactory googleForwardGeocoderRestMethodFactory,
                             UserConfigurationManager userConfigurationManager) {
        this.context = context;
        this.nativeGeocoder = nativeGeocoder;
        this.googleReverseGeocoderRestMethodFactory = googleReverseGeocoderRestMethodFactory;
        this.googleForwardGeocoderRestMethodFactory = googleForwardGeocoderRestMethodFactory;

        String mapProvider = userConfigurationManager.getMapProvider();
        // A null or empty provider setting yields false.
        useGoogleMapsProvider = !TextUtils.isEmpty(mapProvider) && mapProvider.equalsIgnoreCase("Google");
    }

    /**
     * Process the geocoder request.
     */
    @Override
    public Bundle process(Bundle data, RequestProcessorCallback callback) {
        GeocoderParam param = new GeocoderParam(data);

        // These defaults are reported whenever no REST call runs. That includes a non-Google
        // provider, which returns 200 with null results.
        int lastProcessResultCode = 200;
        String lastProcessResultMsg = null;

        GeocoderResults geocoderResults = null;

        // Use native device geocoding service
        if (nativeGeocoder.isPresent() && useGoogleMapsProvider) {
            if (param.reverseGeocoderMode) {
                geocoderResults = nativeGeocoder.reverseGeocodeLocation(param.location, param.maxResults);
            } else {
                geocoderResults = nativeGeocoder.forwardGeocodeAddress(param.address, param.maxResults);
            }
        }
        // So if hardware geocoding wasn't enabled or returned nothing, use REST
        if (geocoderResults == null || geocoderResults.isEmpty()) {
            RestMethodResult<GeocoderResults> restMethodResults = null;
            if (param.reverseGeocoderMode) {
                if (useGoogleMapsProvider) {
                    // The API key comes from a string resource.
                    restMethodResults = googleReverseGeocoderRestMethodFactory.create(param,
                            context.getString(R.string.android_dev_console_api_key)).execute();
                }
            } else {
                if (useGoogleMapsProvider) {
                    restMethodResults = googleForwardGeocoderRestMethodFactory.create(param,
                            context.getString(R.string.android_dev_console_api_key)).execute();
                }
            }

            // A REST result replaces the results, status code and message. For example, an empty
            // native result followed by a failed REST call reports the REST failure code.
            if (restMethodResults != null) {
                geocoderResults = restMethodResults.getResource();
                lastProcessResultCode = restMethodResults.getStatusCode();
                lastProcessResultMsg = restMethodResults.getStatusMsg();
            }
        }
        // Construct callback bundle
        Bundle resources = new Bundle();
        // May store null when neither source produced results.
        resources.putParcelable("com.jalvono.delphi.extra.geocoderResults", geocoderResults);
        return callback.send(lastProcessResultCode, lastProcessResultMsg, resources);
    }
}
