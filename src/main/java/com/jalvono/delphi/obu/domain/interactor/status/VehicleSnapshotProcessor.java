/*
 * Runs one vehicle snapshot request from start to finish. It first records a starting state for
 * the vehicle and request id. When an obuId is present, it shows a toast and runs a "Snapshot"
 * polling processor. It then refreshes vehicle info unless the database says this snapshot should
 * be cancelled. Finally it records a closing state with the status code and a composed message.
 * Polling and the refresh run synchronously through injected providers with result-only callbacks,
 * and their result bundles are read for code and message. The obuId, vehicleId and userId fields
 * are filled by process and read by the helper methods, so those helpers rely on process having
 * set them first.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.status.VehicleSnapshotDBWriter;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessorProvider;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;
import com.jalvono.delphi.obu.util.AppNameUtil;

public class VehicleSnapshotProcessor implements Processor {

    private Context context;
    private PollingRequestProcessorProvider pollingRequestProcessorProvider;
    private VehicleInfoGetProcessProvider vehicleInfoGetProcessProvider;
    private VehicleSnapshotDBWriter vehicleSnapshotDBWriter;

    /**
     * Overwritten on each process call from the request strings; getFinalErrorMsg and
     * performVehicleInfoGetRequest read them instead of taking parameters.
     */
    private String obuId;
    private String vehicleId;
    private String userId;

    @Inject
    public VehicleSnapshotProcessor(Context context, PollingRequestProcessorProvider pollingRequestProcessorProvider,
                                    VehicleInfoGetProcessProvider vehicleInfoGetProcessProvider, VehicleSnapshotDBWriter vehicleSnapshotDBWriter) {
        this.context = context;
        this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
        this.vehicleInfoGetProcessProvider = vehicleInfoGetProcessProvider;
        this.vehicleSnapshotDBWriter = vehicleSnapshotDBWriter;
    }

    @Override
    public Bundle process(Bundle request, RequestProcessorCallback callback) {
        // Stays -1 when polling is skipped or succeeds and the refresh is then skipped because the
        // snapshot was cancelled; that -1 is what gets recorded and sent.
        int requestStatusCode = -1;
        String errorMsg = null;
        // Set only after polling reports success; getFinalErrorMsg uses it to choose the wording
        // of the final message.
        boolean pollingProcessorComplete = false;

        obuId = request.getString("com.jalvono.delphi.obu.extra.obuId");
        vehicleId = request.getString("com.jalvono.delphi.obu.extra.vehicleId");
        userId = request.getString("com.jalvono.delphi.obu.extra.userId");

        int snapshotRequestId = request.getInt("com.jalvono.data.request.extras.requestId");

        // Written before any toast or network work, with state 18 and code 0. The finally block
        // later writes state 32 for the same vehicle and request id.
        vehicleSnapshotDBWriter.setSnapshotRequestState(vehicleId, snapshotRequestId, null, 18, 0, null);

        boolean snapshotCancelled;
        try {
            // Without an obuId there is no toast and no polling, so pollingProcessorComplete stays
            // false and the flow goes straight to the cancellation check.
            if (obuId != null) {
                showSnapshotInProgressToast();

                Bundle pollingRequestResponse = startPollingProcessor(request);

                if (!RequestHelperUtil.isRequestSuccessful(pollingRequestResponse)) {
                    // A failed polling result becomes the current code and message. A later
                    // refresh always replaces the code, but replaces the message only if the
                    // refresh fails too.
                    requestStatusCode = pollingRequestResponse.getInt("com.jalvono.android.extras.code");
                    errorMsg = pollingRequestResponse.getString("com.jalvono.android.extras.message");
                    if (requestStatusCode == 403) {
                        // Cancel all snapshots that are currently in progress.
                        vehicleSnapshotDBWriter.cancelAllSnapshotsInProgress();
                    }
                } else {
                    pollingProcessorComplete = true;
                }
            }
            // Skip the vehicle info refresh if the pending snapshot was cancelled.
            snapshotCancelled = vehicleSnapshotDBWriter.shouldCancelSnapshot(vehicleId);
            if (!snapshotCancelled) {
                Bundle finalResultBundle = performVehicleInfoGetRequest();
                // Example: polling fails with message "X", then the refresh succeeds. The code
                // becomes the refresh's success code, the message stays "X", and polling is
                // incomplete, so getFinalErrorMsg returns "X" plus a space plus the
                // vehicle-refresh dialog text.
                requestStatusCode = finalResultBundle.getInt("com.jalvono.android.extras.code");
                // A successful refresh keeps the polling's message: it is the reason shown when
                // polling did not complete.
                if (!RequestHelperUtil.isRequestSuccessful(finalResultBundle)) {
                    errorMsg = finalResultBundle.getString("com.jalvono.android.extras.message");
                }
            }
        } finally {

            // Running in finally makes the closing state 32 get written even if polling or the
            // refresh throws. In that case the exception propagates afterwards, and the
            // cancellation cleanup and the callback are skipped.
            errorMsg = getFinalErrorMsg(requestStatusCode, errorMsg, pollingProcessorComplete);

            vehicleSnapshotDBWriter.setSnapshotRequestState(vehicleId, snapshotRequestId, null,
                    32, requestStatusCode, errorMsg);
        }

        // Reached only when the try block finished normally. Progress for a cancelled snapshot is
        // cleared after the closing state has been written.
        if (snapshotCancelled) {
            vehicleSnapshotDBWriter.clearSnapshotProgress(vehicleId);
        }

        return callback.send(requestStatusCode, errorMsg, null);
    }

    /**
     * Always returns a non-null string built from three inputs: whether the final code counts as
     * success, the pending message, and whether polling completed.
     */
    private String getFinalErrorMsg(int requestResult, String errorMsg, boolean pollingProcessorComplete) {
        StringBuilder finalErrorMsg = new StringBuilder();

        if (RequestHelperUtil.wasRequestSuccessful(requestResult)) {
            // Success with completed polling reports the data-refresh-successful text and ignores
            // any pending message.
            if (pollingProcessorComplete) {
                finalErrorMsg.append(context.getString(R.string.obu__dialog_common_dataRefreshSuccessful));
            } else {
                // Success without completed polling, no message and an obuId present falls back to
                // the generic mobile-service error text alone.
                if (errorMsg == null && obuId != null) {
                    errorMsg = context.getString(R.string.obu__error_mobileServiceErrorDescription);
                    finalErrorMsg.append(errorMsg);
                } else {
                    // Here either a message exists or obuId is null. The message, or the
                    // not-connected text with its tenant title token replaced, is followed by a
                    // space and the vehicle-refresh dialog text.
                    finalErrorMsg.append(errorMsg == null ? AppNameUtil.replaceTenantServiceTitleToken(context, R.string.obu__dialog_common_vddNotConnectedToVehicle) : errorMsg).append(" ").append(
                            context.getString(R.string.obu__dialog_common_vehicleRefreshDialog));
                }
            }

        } else {
            // On failure, a missing message falls back to the generic mobile-service error text.
            // The refresh-dialog text is appended only if polling had completed.
            if (errorMsg == null) {
                errorMsg = context.getString(R.string.obu__error_mobileServiceErrorDescription);
            }

            if (pollingProcessorComplete) {
                finalErrorMsg.append(errorMsg).append(" ").append(
                        context.getString(R.string.obu__dialog_common_vehicleRefreshDialog));
            } else {
                finalErrorMsg.append(errorMsg);
            }
        }

        return finalErrorMsg.toString();

    }

    /**
     * The info processor is given the ids as longs, while the snapshot request carries them as
     * strings. Long.parseLong throws NumberFormatException for a null or non-numeric userId or
     * vehicleId, and that exception leaves process through its finally block.
     */
    private Bundle performVehicleInfoGetRequest() {
        RequestProcessorCallback getVehicleInfoRequestCallBack = new ResultOnlyRequestProcessorCallback();

        Bundle getVehicleInfoRequestBundle = new Bundle();
        getVehicleInfoRequestBundle.putLong("com.jalvono.delphi.obu.extra.userId", Long.parseLong(userId));
        getVehicleInfoRequestBundle.putLong("com.jalvono.delphi.obu.extra.vehicleId", Long.parseLong(vehicleId));

        return vehicleInfoGetProcessProvider.get().process(getVehicleInfoRequestBundle, getVehicleInfoRequestCallBack);
    }

    /**
     * The toast is posted to a Handler on the main looper, so process can be called off the main
     * thread while the toast is still shown on the UI thread.
     */
    private void showSnapshotInProgressToast() {
        Handler h = new Handler(context.getMainLooper());

        h.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, R.string.obu__dialog_dashboard_health_refreshInProgressTitle, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies only the user and vehicle id strings from the incoming request and tags the request
     * type as "Snapshot". process reads the returned bundle's code and message to judge whether
     * polling succeeded.
     */
    private Bundle startPollingProcessor(Bundle request) {
        RequestProcessorCallback pollingRequestCallBack = new ResultOnlyRequestProcessorCallback();

        Bundle pollingRequestBundle = new Bundle();
        pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.userId", request.getString("com.jalvono.delphi.obu.extra.userId"));
        pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.vehicleId", request.getString("com.jalvono.delphi.obu.extra.vehicleId"));
        pollingRequestBundle.putString("com.jalvono.delphi.obu.extra.requests.requestType", "Snapshot");

        return pollingRequestProcessorProvider.get().process(pollingRequestBundle, pollingRequestCallBack);
    }
}
