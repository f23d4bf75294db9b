/*
 * Fetches the diagnostic trouble codes of one vehicle health report and returns them to the
 * requester. The user, vehicle and report ids are read as strings and passed to the factory's
 * call. The result is not stored locally. Instead, it is placed in a new data bundle together with
 * any server error details, and the callback sends that bundle with the status.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.alert.VehicleHealthReportGetRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.VehicleHealthReportGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class VehicleHealthReportGetProcessor implements Processor {

    private VehicleHealthReportGetRestMethodFactory factory;

    @Inject
    VehicleHealthReportGetProcessor(VehicleHealthReportGetRestMethodFactory factory) {
        this.factory = factory;
    }

    @Override
    public Bundle process(final Bundle bundle, final RequestProcessorCallback callback) {
        String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = bundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
        String healthReportId = bundle.getString("com.jalvono.delphi.obu.extra.healthReportId");
        VehicleHealthReportGetRestMethod method = factory.create(userId, vehicleId, healthReportId);
        RestMethodResult<DiagnosticTroubleCodes> result = method.execute();
        Bundle data = new Bundle();
        // The cast requires the call to return a DelphiRestMethodResult. Any other result type
        // throws ClassCastException here.
        RequestHelperUtil.bundleServerError(data, ((DelphiRestMethodResult) result).getExtra());
        // The resource is stored even when it is null, so the key is always present in the
        // returned bundle.
        data.putParcelable("com.jalvono.delphi.extra.dtcs.object", result.getResource());
        return callback.send(result.getStatusCode(), result.getStatusMsg(), data);
    }

}
