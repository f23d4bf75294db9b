/*
 * Sets a new default dealer on the server and then refreshes the service URL query string for each
 * of the user's vehicles. On 200, process saves the returned dealer and loads the vehicles through
 * VehicleGateway. For each vehicle it runs GetServiceUrlQuerystringProcessor synchronously with a
 * ResultOnlyRequestProcessorCallback and appends that call's status and message to
 * resultBundleList. buildFinalCallback then reduces the list to one status code and message via
 * RequestHelperUtil and sends them to the caller's callback. The list is instance state, and
 * entries added by earlier process calls on the same instance remain in it.
 */
package com.jalvono.delphi.obu.domain.interactor.dealer;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.dealer.DealerDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.dealer.SetDefaultDealerRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.SetDefaultDealerRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import java.util.ArrayList;
import java.util.List;

public class SetDefaultDealerProcessor implements Processor {

    /**
     * Holds one result bundle per vehicle processed, in vehicle order; buildFinalCallback reads
     * every entry.
     */
    private final List<Bundle> resultBundleList = new ArrayList<Bundle>();
    private final SetDefaultDealerRestMethodFactory factory;
    private final DealerDbWriter dealerDbWriter;
    private final VehicleGateway vehicleGateway;
    private final GetServiceUrlQuerystringProcessorProvider getServiceUrlQuerystringProcessorProvider;

    @Inject
    SetDefaultDealerProcessor(SetDefaultDealerRestMethodFactory factory,
                              final DealerDbWriter dealerDbWriter, VehicleGateway vehicleGateway,
                              GetServiceUrlQuerystringProcessorProvider getServiceUrlQuerystringProcessorProvider) {
        this.factory = factory;
        this.dealerDbWriter = dealerDbWriter;
        this.vehicleGateway = vehicleGateway;
        this.getServiceUrlQuerystringProcessorProvider = getServiceUrlQuerystringProcessorProvider;
    }

    @Override
    public Bundle process(final Bundle bundle,
                          final RequestProcessorCallback callback) {
        final String userId = bundle.getString("com.jalvono.delphi.obu.extra.userId");
        final Dealer newDefaultDealer = bundle
                .getParcelable("com.jalvono.delphi.extra.dealer.object");
        final SetDefaultDealerRestMethod method = factory.create(userId,
                newDefaultDealer);
        final RestMethodResult<Dealer> result = method.execute();
        // A failed set-default call is reported to the callback with its own status; on success
        // only the per-vehicle results feed buildFinalCallback.
        if (result.getStatusCode() == 200) {
            dealerDbWriter.save(userId, result.getResource(), true);

            // PullVehicles
            List<Vehicle> vehicleList = vehicleGateway.queryAndCreateVehicles(userId);
            for (final Vehicle vehicle : vehicleList) {
                callGetServiceUrlQuerystringProcessor(userId, vehicle.vehicleId);
            }
        } else {
            return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
        }

        // Reached only after a 200, so the caller sees the aggregated vehicle results rather than
        // the set-default status itself.
        return buildFinalCallback(callback);
    }

    /**
     * No status is checked here, so a failing vehicle does not stop the loop; its code just joins
     * the list.
     */
    private void callGetServiceUrlQuerystringProcessor(String userId, String vehicleId) {
        Bundle resultBundle = retrieveServiceUrlQuerystringFromServer(userId,
                vehicleId);
        processResults(resultBundle);
    }

    private Bundle retrieveServiceUrlQuerystringFromServer(String userId,
                                                           String vehicleId) {
        // The processor's return value is whatever this callback's send returns, and
        // processResults reads the code and message keys from it.
        RequestProcessorCallback retrieveServiceUrlQuerystringRequestCallBack = new ResultOnlyRequestProcessorCallback();
        Bundle retrieveServiceUrlQuerystringRequestBundle = new Bundle();
        // These keys must match the ones GetServiceUrlQuerystringProcessor reads, or it receives
        // null ids.
        retrieveServiceUrlQuerystringRequestBundle.putString("com.jalvono.delphi.obu.extra.userId",
                userId);
        retrieveServiceUrlQuerystringRequestBundle.putString(
                "com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
        // Each vehicle gets a processor freshly resolved through the provider's injector lookup.
        return getServiceUrlQuerystringProcessorProvider.get().process(
                retrieveServiceUrlQuerystringRequestBundle,
                retrieveServiceUrlQuerystringRequestCallBack);
    }

    private void processResults(final Bundle resultBundle) {

        // Get the result from the bundle
        int resultStatusCode = resultBundle.getInt("com.jalvono.android.extras.code");
        String resultStatusMsg = resultBundle.getString("com.jalvono.android.extras.message");

        // Re-sending code and message through a new ResultOnlyRequestProcessorCallback gives every
        // list entry the same form, whatever else the returned bundle held.
        resultBundleList.add(new ResultOnlyRequestProcessorCallback().send(resultStatusCode, resultStatusMsg, null));

    }

    private Bundle buildFinalCallback(
            final RequestProcessorCallback finalCallback) {
        // The per-vehicle codes and messages are combined into one final code and message by
        // RequestHelperUtil.
        int finalStatusCode = RequestHelperUtil
                .getFinalStatusCode(resultBundleList);
        String finalCallbackMsg = RequestHelperUtil
                .getFinalCallbackMsg(resultBundleList);
        return finalCallback.send(finalStatusCode, finalCallbackMsg, null);
    }
}
