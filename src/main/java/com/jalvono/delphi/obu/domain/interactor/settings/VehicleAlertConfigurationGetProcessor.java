/*
 * Downloads a vehicle's alert configuration, keeps the stored alert type catalog in step with it,
 * and saves the configuration unless a needed catalog download fails. process runs the
 * configuration REST method and records its status as a bundle. When a configuration comes back,
 * process compares its catalog version with the stored catalog's version and language. A mismatch
 * runs AlertTypeCatalogGetProcessor, whose bundle is recorded too, and a non-200 download blocks
 * the save. RequestHelperUtil then folds the recorded bundles into one reply.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.VehicleAlertConfigurationDBWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.settings.AlertCatalog;
import com.jalvono.delphi.obu.domain.model.settings.VehicleAlertConfigurations;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class VehicleAlertConfigurationGetProcessor implements Processor {
    private VehicleAlertConfigurationGetRestMethodFactory vehicleAlertConfigurationGetRestMethodFactory;
    private VehicleAlertConfigurationDBWriter vehicleAlertConfigurationDBWriter;
    private AlertTypeCatalogGetProcessor alertTypeCatalogGetProcessor;
    /**
     * Read once at construction, so the language compared against the stored catalog is the locale
     * this instance was created with.
     */
    private final String locale;
    /**
     * Status bundles for one call: one for the configuration fetch, plus one when a catalog
     * download runs. buildFinalCallback reads this list to form the reply.
     */
    private List<Bundle> resultBundleList;

    @Inject
    public VehicleAlertConfigurationGetProcessor(AppConfigurationManager appConfigurationManager,
                                                 VehicleAlertConfigurationGetRestMethodFactory vehicleAlertConfigurationGetRestMethodFactory,
                                                 VehicleAlertConfigurationDBWriter vehicleAlertConfigurationDBWriter,
                                                 AlertTypeCatalogGetProcessor alertTypeCatalogGetProcessor) {
        this.vehicleAlertConfigurationGetRestMethodFactory = vehicleAlertConfigurationGetRestMethodFactory;
        this.vehicleAlertConfigurationDBWriter = vehicleAlertConfigurationDBWriter;
        this.alertTypeCatalogGetProcessor = alertTypeCatalogGetProcessor;
        locale = appConfigurationManager.retrieveAppLocale();
    }

    @Override
    public Bundle process(Bundle extras, RequestProcessorCallback callback) {
        resultBundleList = new ArrayList<Bundle>();  /* init in case there was some residual content from previous processing */
        String userId = extras.getString("com.jalvono.delphi.obu.extra.userId");
        String vehicleId = extras.getString("com.jalvono.delphi.obu.extra.vehicleId");
        RestMethod<VehicleAlertConfigurations> vehicleAlertConfigurationGetRestMethod = vehicleAlertConfigurationGetRestMethodFactory.create(userId, vehicleId);
        RestMethodResult<VehicleAlertConfigurations> result = vehicleAlertConfigurationGetRestMethod.execute();
        // The configuration's own status is recorded before any catalog work, so it is in the list
        // even when no resource came back.
        resultBundleList.add(new ResultOnlyRequestProcessorCallback().send(result.getStatusCode(), result.getStatusMsg(), null));
        boolean shouldSaveAlertConfigutationToDB = true;

        if (result.getResource() != null) {
            if (shouldDownloadNewCatalog(result.getResource().version, locale)) {
                Bundle downloadResult = downloadNewAlertTypeCatalog(userId);
                resultBundleList.add(downloadResult);

                // Example: the stored catalog is version 3 in "en" and the response names version
                // 4. The download runs, and if it returns 500 the stored configuration is left as
                // it was.
                int downloadStatusCode = RequestHelperUtil.getStatusCode(downloadResult);
                if (downloadStatusCode != HttpURLConnection.HTTP_OK) {
                    shouldSaveAlertConfigutationToDB = false;
                }
            }
            if (shouldSaveAlertConfigutationToDB) {
                saveAlertConfigurationToDB(vehicleId, result.getResource());
            }
        }

        return buildFinalCallback(callback);
    }

    private Bundle downloadNewAlertTypeCatalog(String userId) {
        Ln.i("Initiating download of AlertTypeCatalog");
        Bundle bundle = new Bundle();
        bundle.putString("com.jalvono.delphi.obu.extra.userId", userId);
        // A result-only callback is used so the catalog outcome comes back as a Bundle that can be
        // added to resultBundleList.
        return alertTypeCatalogGetProcessor.process(bundle, new ResultOnlyRequestProcessorCallback());
    }

    private boolean shouldDownloadNewCatalog(int catalogVersion, String language) {
        AlertCatalog alertCatalog = vehicleAlertConfigurationDBWriter.getAlertCatalog();

        // Either difference returns true: the same version in another language, or the same
        // language with another version.
        return alertCatalog.version != catalogVersion || !alertCatalog.language.equals(language);
    }

    private void saveAlertConfigurationToDB(String vehicleId, VehicleAlertConfigurations vehicleAlertConfigurations) {
        // clearAllConfigurations is called before save with the same vehicle id, so the save is
        // the last write for that vehicle in this call.
        vehicleAlertConfigurationDBWriter.clearAllConfigurations(vehicleId);
        vehicleAlertConfigurationDBWriter.save(vehicleId, vehicleAlertConfigurations);
    }

    private Bundle buildFinalCallback(RequestProcessorCallback finalCallback) {
        // Both values are derived from every bundle in resultBundleList, the configuration result
        // and any catalog result; the combining rule lives in RequestHelperUtil.
        int finalStatusCode = RequestHelperUtil.getFinalStatusCode(resultBundleList);
        String finalCallbackMsg = RequestHelperUtil.getFinalCallbackMsg(resultBundleList);
        return finalCallback.send(finalStatusCode, finalCallbackMsg, null);
    }
}
