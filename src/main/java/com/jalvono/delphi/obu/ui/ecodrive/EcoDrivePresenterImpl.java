/*
 * Feeds an EcoDriveActivity with eco-drive data from two sources: reactive streams from the
 * eco-drive and current-vehicle providers, and service requests whose results come back through
 * the request manager's callbacks. attach binds the activity and registers for request results.
 * init starts monitoring the chosen vehicle and sends the category-type and info requests. detach
 * unbinds the activity and destroy cancels the streams. A successful category-type request
 * triggers the data request for whichever vehicle is selected at that moment, and stream updates
 * reach the view through UpdateView on the injected handler's thread.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveProvider;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryType;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveInfo;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.RequestManager;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.Collections;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EcoDrivePresenterImpl implements ProcessOnRequestFinishedCallbacks, EcoDrivePresenter {

    private final Context context;
    private final DelphiRequestHelper requestHelper;
    private final UserConfigurationManager userConfigurationManager;
    private final ExternalConfigurationManager externalConfigurationManager;
    private EcoDriveProvider ecoDriveProvider;
    private CurrentVehicleProvider currentVehicleProvider;
    private Handler handler;

    /**
     * Kept so that destroy can cancel both streams started in init; each stays null until init
     * runs, hence the null checks there.
     */
    private Subscription ecoDriveSubscription;
    private Subscription currentVehicleSubscription;

    /**
     * Field-injected, so it is set only after the constructor returns; attach, detach and init use
     * it, and the constructor does not.
     */
    @Inject
    private RequestManager requestManager;
    private EcoDriveActivity view;
    /**
     * Integer.MIN_VALUE stands for "no category-type request awaited". attach, detach and a
     * handled category-type result each reset it to that value.
     */
    private int currentGetEcoDriveCategoryTypesRequestId;
    private int currentGetEcoDriveInfoReqestId;

    /**
     * Replaced on each current-vehicle update, so the data request sent once category types arrive
     * uses the latest vehicle.
     */
    private Vehicle selectedVehicle;

    @Inject
    public EcoDrivePresenterImpl(Context context, DelphiRequestHelper requestHelper, UserConfigurationManager userConfigurationManager,
                                 ExternalConfigurationManager externalConfigurationManager, EcoDriveProvider ecoDriveProvider, CurrentVehicleProvider currentVehicleProvider,
                                 @MainHandler Handler handler) {
        this.context = context;
        this.requestHelper = requestHelper;
        this.userConfigurationManager = userConfigurationManager;
        this.externalConfigurationManager = externalConfigurationManager;
        this.ecoDriveProvider = ecoDriveProvider;
        this.currentVehicleProvider = currentVehicleProvider;
        this.handler = handler;
    }

    @Override
    public void attach(EcoDriveActivity ecoDriveActivity) {
        this.view = ecoDriveActivity;
        this.currentGetEcoDriveCategoryTypesRequestId = Integer.MIN_VALUE;
        // Register as called back objects when service is finished
        this.requestManager.setCallbackObject(this);
        // The manager gets the activity as its context and this presenter as the object it reports
        // results to; detach clears both again.
        this.requestManager.setContext(this.view);
        this.requestHelper.addOnRequestFinishedListener(this.requestManager);
    }

    @Override
    public void detach() {
        // The dialog is hidden while the view is still referenced, because after the next line the
        // presenter has no view to call.
        if (view != null)
            view.showProgressDialog(false);

        this.view = null;
        this.currentGetEcoDriveCategoryTypesRequestId = Integer.MIN_VALUE;
        this.requestHelper.removeOnRequestFinishedListener(this.requestManager);
        this.requestManager.setCallbackObject(null);
        this.requestManager.setContext(null);
    }

    public void destroy() {
        if (ecoDriveSubscription != null) {
            ecoDriveSubscription.unsubscribe();
        }
        if (currentVehicleSubscription != null) {
            currentVehicleSubscription.unsubscribe();
            currentVehicleSubscription = null;
        }
    }

    @Override
    public void init(Vehicle selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
        // Monitoring is keyed by vehicle id; the current-vehicle stream below switches it whenever
        // the vehicle changes.
        ecoDriveProvider.monitor(selectedVehicle.vehicleId);
        ecoDriveSubscription = ecoDriveProvider
                .getEcoDriveData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new EcoDrivePresenterImpl.UpdateView())
                .subscribe();

        currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.handlerThread(handler))
                .doOnNext(new Action1<Vehicle>() {
                    @Override
                    public void call(Vehicle vehicle) {
                        // Both the stored vehicle and the monitored id follow each update, so
                        // later data requests and stream data refer to the new vehicle.
                        EcoDrivePresenterImpl.this.selectedVehicle = vehicle;
                        EcoDrivePresenterImpl.this.ecoDriveProvider.monitor(EcoDrivePresenterImpl.this.selectedVehicle.vehicleId);
                    }
                }).subscribe();


        // Initiate the request to the service
        this.requestHelper.addOnRequestFinishedListener(requestManager);
        // Only the category-type request is sent here; the eco-drive data request follows from
        // onRequestSuccessful once this one succeeds.
        this.currentGetEcoDriveCategoryTypesRequestId = this.requestHelper.getEcoDriveCategoryTypes();
        // The info page address is read from external configuration for the backend and passed to
        // the info request.
        String uri = externalConfigurationManager.retrieveConfigurationValueForBackend(ExternalConfigurationKey.EcoDriveInfoTab);
        this.currentGetEcoDriveInfoReqestId = this.requestHelper.getEcoDriveInfo(uri);
    }

    /**
     * Both bodies are empty, so these two callbacks change nothing; results are handled in
     * onRequestSuccessful and onRequestFailed.
     */
    @Override
    public void processOnRequestSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {
    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestId, int resultCode, Bundle payload) {
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // Results are routed by id. Category types lead to a data request, and the id is reset so
        // a later result with the old id takes another branch. The info result goes to the view.
        // Anything else, such as the data request whose id is not stored, only hides the progress
        // dialog.
        if (requestId == currentGetEcoDriveCategoryTypesRequestId) {
            requestHelper.getEcoDriveData(selectedVehicle.vehicleId);
            // Set the request id back to a default (null)
            currentGetEcoDriveCategoryTypesRequestId = Integer.MIN_VALUE;
        } else if (requestId == currentGetEcoDriveInfoReqestId) {
            // The info arrives as a Parcelable stored under this extra key in the payload.
            EcoDriveInfo ecoDriveInfo = payload.getParcelable("com.jalvono.delphi.obu.extra.ecoDrive.infoResult");
            view.updateEcoDriveInfo(ecoDriveInfo);
        } else {
            this.view.showProgressDialog(false);
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // A toast appears only for a non-empty status message, but the progress dialog is hidden
        // for every failure.
        String errorMessage = RequestHelperUtil.getStatusMsg(payload);
        if (!TextUtils.isEmpty(errorMessage)) {
            view.showToast(errorMessage, Toast.LENGTH_SHORT);
        }
        this.view.showProgressDialog(false);
    }

    @Override
    public boolean isEnableProcessingCommonErrorTypes(int requestId) {
        return true;
    }

    /**
     * Runs on the handler's thread for each EcoDrive the provider emits, and does nothing while no
     * view is attached.
     */
    private class UpdateView implements Action1<EcoDrive> {
        @Override
        public void call(EcoDrive newEcoDrive) {
            if (view != null) {
                // Data counts as real only when it is non-null, has an id other than -1, has a
                // vehicle id and has a last-modified time after the epoch. Anything else is
                // replaced by the placeholder below.
                if (newEcoDrive != null && newEcoDrive.id != -1 && newEcoDrive.vehicleId != null && newEcoDrive.lastModified.getTime() > 0) {
                    // Trips are sorted in place by their natural order before the view sees them.
                    Collections.sort(newEcoDrive.trips);
                    view.update(newEcoDrive, userConfigurationManager);
                } else {
                    // Specify all the categories but initialise all their scores to 100 and good goodness
                    EcoDrive ecoDriveInit = new EcoDrive();
                    ecoDriveInit.init();
                    // Placeholder categories come from the known category types, one per map
                    // entry. Each type is copied with its order, id and display name, so the
                    // breakdown graph still places it by that order.
                    Map<String, EcoDriveCategoryType> categoryTypeMap = ecoDriveProvider.queryEcoDriveCategoryTypes();
                    for (Map.Entry<String, EcoDriveCategoryType> entry : categoryTypeMap.entrySet()) {
                        EcoDriveCategoryType categoryType = entry.getValue();
                        ecoDriveInit.categories.add(new EcoDriveCategory(null, null, categoryType.typeId, 100, EcoDriveTypes.GoodnessTypes.good, 100, new EcoDriveCategoryType(categoryType.order, categoryType.typeId, categoryType.displayName)));
                    }
                    view.update(ecoDriveInit, userConfigurationManager);
                }
            }
        }
    }
}
