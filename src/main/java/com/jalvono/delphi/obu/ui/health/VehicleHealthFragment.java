/*
 * Shows a vehicle's diagnostic trouble codes as a list under a snapshot date and time header, and
 * lets the user refresh the snapshot, scan the vehicle, or clear codes. The injected presenter
 * pushes formatted codes in through the VehicleHealthView callbacks, while menu actions start
 * requests through DelphiRequestHelper and keep the returned request ids in fields, so that
 * onRequestSuccessful and onRequestFailed can tell which result is theirs. A cursor loader with id
 * 2 watches this vehicle's snapshot request rows to drive the action bar progress spinner and the
 * timestamp. The lifecycle sets the order: onCreate reads arguments and starts the loader,
 * onActivityCreated initialises the presenter, onResume attaches it and registers for request
 * results, onPause undoes both, and onDestroy releases the presenter's subscriptions.
 */
package com.jalvono.delphi.obu.ui.health;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCode;
import com.jalvono.delphi.obu.domain.model.status.DiagnosticTroubleCodes;
import com.jalvono.delphi.obu.domain.model.status.SnapshotTimestamp;
import com.jalvono.delphi.obu.domain.model.status.VehicleHealthFormatted;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleHealthFragment extends DelphiRoboFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, VehicleHealthView {

    /**
     * Created in onCreateView; addVehicleHealthItems replaces its whole contents on each update
     * from the presenter.
     */
    private VehicleHealthAdapter adapter;
    private ListView listView;
    private TextView snapshotDate;
    private TextView snapshotTime;
    private TextView noCodesMessage;
    /**
     * The options menu, kept from onCreateOptionsMenu; it stays null until the menu is built,
     * which is why setSnapShotInProgress checks it.
     */
    private Menu actionBar;

    @Inject
    private UserConfigurationManager userConfigurationManager;

    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;

    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;

    @Inject
    private VehicleHealthPresenter presenter;
    /**
     * Taken from the fragment arguments; userId and vehicleId are required whenever arguments
     * exist, obuId may be null (scan is then refused and the clear chooser is told no OBU is
     * present), and a non-empty healthReportId triggers a report fetch in onCreate.
     */
    private String userId;
    private String vehicleId;
    private String obuId;
    private String healthReportId;

    /**
     * Each id is -1 until its request starts; the helper's returned id is stored here and compared
     * with the id passed to the request callbacks. All six are saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private int requestId_clearDisplayDtc = -1;
    private int requestId_clearVehicleDtc = -1;
    private int requestId_downloadDtcCatalog = -1;
    private int requestId_scanVehicleDtc = -1;
    private int requestId_snapshot = -1;
    private int requestId_getVehicleHealthReport = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // With no arguments at all, every id field stays null and no exception is thrown.
        Bundle args = getArguments();
        if (args != null){
            userId = args.getString("userId");
            if (userId == null){
                throw new IllegalStateException("Please provide a valid userId");
            }
            vehicleId = args.getString("vehicleId");
            if (vehicleId == null){
                throw new IllegalStateException("Please provide a valid vehicleId");
            }
            obuId = args.getString("obuId");
            healthReportId = args.getString("healthReportId");
        }

        // Restoring the ids lets a request started before the fragment was recreated still match
        // its callback, and still keep the progress dialog up in onResume.
        if (savedInstanceState != null) {
            requestId_clearDisplayDtc = savedInstanceState.getInt("REQUEST_ID_CLEAR_DISPLAY_DTC", -1);
            requestId_clearVehicleDtc = savedInstanceState.getInt("REQUEST_ID_CLEAR_VEHICLE_DTC", -1);
            requestId_scanVehicleDtc = savedInstanceState.getInt("REQUEST_ID_SCAN_DTC", -1);
            requestId_downloadDtcCatalog = savedInstanceState.getInt("REQUEST_ID_DOWNLOAD_DTC_CATALOG", -1);
            requestId_snapshot = savedInstanceState.getInt("REQUEST_ID_SNAPSHOT", -1);
            requestId_getVehicleHealthReport = savedInstanceState.getInt("REQUEST_ID_GET_VEHICLE_HEALTH_REPORT", -1);
        }

        // Loader id 2 must match the case handled in onCreateLoader and onLoadFinished;
        // restartLoader rebuilds the query for the current vehicleId.
        getLoaderManager().restartLoader(2, null, this);

        // The report is fetched only when one was asked for and the saved request is not still
        // running, so recreating the fragment does not send a second fetch.
        if (!TextUtils.isEmpty(healthReportId) && !requestHelper.isRequestInProgress(requestId_getVehicleHealthReport)){
            getVehicleHealthReport();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.health_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.vehicle_health_list);

        // The header is added as a non-selectable first row, which shifts every adapter index by
        // one in the list view; scrollListViewToFirstDtcMatch adds that one back.
        View headerView = inflater.inflate(R.layout.health_header, listView, false);
        listView.addHeaderView(headerView, null, false);

        // The cast means the hosting activity must be a VehicleHealthActivity, otherwise this
        // throws ClassCastException.
        adapter = new VehicleHealthAdapter((VehicleHealthActivity) getActivity(), R.layout.health_list_item, new ArrayList<VehicleHealthFormatted>());
        listView.setAdapter(adapter);
        
        snapshotDate = (TextView) view.findViewById(R.id.snapshot_refresh_date);
        snapshotTime = (TextView) view.findViewById(R.id.snapshot_refresh_time);
        noCodesMessage = (TextView) view.findViewById(R.id.no_health_codes_message);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter reads the same arguments and throws if vehicleId is missing.
        presenter.init(getArguments());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The view is attached before anything else here, so presenter updates are only delivered
        // to a resumed fragment.
        presenter.attach(this);
        retrieveAndSetSnapshotTimestamp();
        // The listener is registered here and removed in onPause, so request callbacks arrive only
        // while the fragment is resumed.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // The blocking dialog is shown again if any tracked request except the snapshot is still
        // running; snapshot progress is shown in the action bar instead.
        showNonCancellableProgressDialog(
                requestHelper.isRequestInProgress(requestId_clearDisplayDtc) ||
                requestHelper.isRequestInProgress(requestId_clearVehicleDtc) ||
                requestHelper.isRequestInProgress(requestId_scanVehicleDtc) ||
                requestHelper.isRequestInProgress(requestId_downloadDtcCatalog) ||
                requestHelper.isRequestInProgress(requestId_getVehicleHealthReport),
                        R.string.obu__common_pleaseWait,
                        R.string.obu__dialog_dashboard_health_refreshInProgressTitle);
    }
    /**
     * Rebuilds the header from the stored snapshot for vehicleId, formatted with the user's time
     * format; it is called on resume and after each snapshot request finishes.
     */
    private void retrieveAndSetSnapshotTimestamp() {
        String timeFormat = userConfigurationManager.getTimeFormat();
        SnapshotTimestamp snapshotTimestamp = new SnapshotTimestamp(getActivity(), timeFormat, vehicleId);
        
        setSnapshotTimestamp(snapshotTimestamp.getSnapshotDate(), snapshotTimestamp.getSnapshotTime());
    }
    
    private void setSnapshotTimestamp(String snapshotDate, String snapshotTime) {
        this.snapshotDate.setText(snapshotDate);
        this.snapshotTime.setText(snapshotTime);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        presenter.detach();
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_vehicle_health_fragment, menu);

        actionBar = menu;
        MenuItem performScanMenuItem = actionBar.findItem(R.id.scan_dtc);
        // The scan item is hidden when the configuration says DTC queries are not supported.
        performScanMenuItem.setVisible(delphiConfigurationManager.isDtcQuerySupported());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.obu__snapshot_refresh:
            // No dialog is shown for a refresh; its progress appears through the loader as an
            // action bar spinner.
            requestId_snapshot = requestHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
            break;
        case R.id.scan_dtc:
            // A scan is refused while a snapshot refresh is running, and also when no obuId was
            // given; otherwise the user must first confirm a warning.
            if (requestHelper.isRequestInProgress(requestId_snapshot)) {
                showToast(R.string.obu__dialog_dashboard_health_unableToScanRefreshInProgress, Toast.LENGTH_LONG);
            } else if (obuId == null){
                showToast(AppNameUtil.replaceTenantServiceTitleToken(getActivity(),
                        R.string.obu__dialog_dashboard_health_unableToScanTroubleCodes), Toast.LENGTH_LONG);
            } else {
                showScanVehicleDTCsWarningDialog();
            }
            break;

        case R.id.clear_dtc:
            // Clearing is refused while a snapshot refresh is running.
            if (requestHelper.isRequestInProgress(requestId_snapshot)) {
                showToast(R.string.obu__dialog_dashboard_health_unableToClearTroubleCodes, Toast.LENGTH_LONG);
            } else {
                // The chooser is told whether an OBU id exists and whether clearing from the
                // vehicle should be hidden.
                showClearDTCsChooserDialog(obuId != null, delphiConfigurationManager.isHideClearDtcFromVehicle());
            }
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
    /**
     * Display a warning to users before scanning the vehicle for DTCs.
     */
    private void showScanVehicleDTCsWarningDialog() {
        // The scan starts only from the OK button; Cancel just closes the dialog.
        showDialog(AlertDialogFragment.builder(getActivity())
                .title(R.string.obu__page_dashboard_health_troubleCodeScanLabel)
                .message(R.string.obu__dialog_dashboard_health_scanWarningDialog)
                .positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scanVehicleDTCs();
                    }
                })
                .negative(R.string.obu__common_cancel, null)
                .build(), "scanVehicleDTCsWarningDialog");
    }

    /**
     * Display a DialogFragment, asking users which DTCs they want to clear.
     */
    private void showClearDTCsChooserDialog(boolean isObuConnected, Boolean hideClearDtcFromVehicle) {
        // Clearing from the vehicle goes through a second warning dialog, while clearing the
        // displayed codes starts at once.
        VehicleHealthClearDTCsChooserDialog.OnClearDTCsListener listener = new VehicleHealthClearDTCsChooserDialog.OnClearDTCsListener() {
            @Override
            public void onClearVehicleDTCs() {
                showClearVehicleDTCsWarningDialog();
            }
            @Override
            public void onClearLocalDTCs() {
                clearDisplayDTCs();
            }
        };

        DialogFragment chooserFrag = VehicleHealthClearDTCsChooserDialog.newInstance(getActivity(), listener,
                isObuConnected, hideClearDtcFromVehicle);

        showDialog(chooserFrag, "clearDTChooserDialog");
    }
    /**
     * Display a warning to users before clearing DTCs from the selected vehicle.
     */
    private void showClearVehicleDTCsWarningDialog() {
        showDialog(AlertDialogFragment.builder(getActivity())
                .title(R.string.obu__dialog_dashboard_health_clearTitle)
                .message(R.string.obu__dialog_dashboard_health_clearWarning)
                .positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearVehicleDTCs();
                    }
                })
                .negative(R.string.obu__common_cancel, null)
                .build(), "ClearVehicleDTCsWarningDialog");
    }
    
    /* Request helper methods for initiating the various requests available to health screen */

    private void clearDisplayDTCs() {
        // Long.valueOf throws NumberFormatException if userId or vehicleId is not numeric. The
        // last argument selects display-only clearing; clearVehicleDTCs passes the vehicle
        // variant.
        requestId_clearDisplayDtc = requestHelper.clearAllDTCs(Long.valueOf(userId),
                Long.valueOf(vehicleId), "deleteDTCDisplay");

        // The dialog stays up until onRequestSuccessful or onRequestFailed sees this request id.
        showNonCancellableProgressDialog(true,
            R.string.obu__common_pleaseWait,
            R.string.obu__dialog_dashboard_health_clearingTroubleCodes);
    }

    private void clearVehicleDTCs() {
        requestId_clearVehicleDtc = requestHelper.clearAllDTCs(Long.valueOf(userId),
                Long.valueOf(vehicleId), "deleteDTCVehicle");

        showNonCancellableProgressDialog(true,
            R.string.obu__common_pleaseWait,
            R.string.obu__dialog_dashboard_health_clearVehicleStatus);
    }

    private void scanVehicleDTCs() {
        // Unlike the clear requests, the string ids are passed as they are, with null as the third
        // argument.
        requestId_scanVehicleDtc = requestHelper.scanVehicleDTCs(userId, vehicleId, null);

        showNonCancellableProgressDialog(true,
                R.string.obu__common_pleaseWait,
                R.string.obu__dialog_dashboard_health_scanStatus);
    }

    private void getVehicleHealthReport() {
        // No dialog is opened here, but onResume shows one while this request runs, and its
        // success also scrolls the list.
        requestId_getVehicleHealthReport = requestHelper.getVehicleHealthReport(userId, vehicleId, healthReportId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("REQUEST_ID_CLEAR_DISPLAY_DTC", requestId_clearDisplayDtc);
        outState.putInt("REQUEST_ID_CLEAR_VEHICLE_DTC", requestId_clearVehicleDtc);
        outState.putInt("REQUEST_ID_SCAN_DTC", requestId_scanVehicleDtc);
        outState.putInt("REQUEST_ID_DOWNLOAD_DTC_CATALOG", requestId_downloadDtcCatalog);
        outState.putInt("REQUEST_ID_SNAPSHOT", requestId_snapshot);
        outState.putInt("REQUEST_ID_GET_VEHICLE_HEALTH_REPORT", requestId_getVehicleHealthReport);
    }
    
    @Override
    public void addVehicleHealthItems(List<VehicleHealthFormatted> items) {
        // The list is rebuilt from scratch each time; an empty result hides the list and shows the
        // no-codes message instead.
        adapter.clear();
        for (VehicleHealthFormatted item : items) {
            adapter.add(item);
        }
        if (adapter.isEmpty()){
            showNoCodesMessage();
        } else {
            showListView();
        }
        adapter.notifyDataSetChanged();
    }
    
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        noCodesMessage.setVisibility(View.GONE);
    }

    private void showNoCodesMessage() {
        listView.setVisibility(View.GONE);
        noCodesMessage.setVisibility(View.VISIBLE);
    }
    
    @Override
    public String getTimeFormat(){
        return userConfigurationManager.getTimeFormat();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        CursorLoader c = new CursorLoader(context);
        switch (id) {
        case 2:
            c.setUri(DelphiObuContent.SnapshotRequestContent.CONTENT_URI);
            c.setProjection(DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION);
            // vehicleId is bound as a selection argument rather than joined into the SQL string.
            String selection = "vehicleId = ?";
            c.setSelection(selection);
            c.setSelectionArgs(new String[] {vehicleId});
            break;
        }
        return c;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
        case 2:
            // The action bar spinner follows the request state; once nothing is in progress, the
            // snapshot status message is dispatched and the header timestamp is refreshed. This
            // also runs on the first load.
            boolean isInProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(requestHelper, c);
            setSnapShotInProgress(isInProgress);
            if (!isInProgress){
                snapshotStatusMsgDispatcher.dispatch(this, c, vehicleId);
                retrieveAndSetSnapshotTimestamp();
            }
            break;
        }
    }
    
    /**
     * Swaps the refresh item's action view for a progress layout, or restores it, and does nothing
     * before the menu exists.
     */
    private void setSnapShotInProgress(boolean show) {
        if (actionBar != null) {
            MenuItem menuItem = actionBar.findItem(R.id.obu__snapshot_refresh);
            if (menuItem != null) {
                if (show) {
                    MenuItemCompat.setActionView(menuItem, R.layout.action_bar_progress);
                } else {
                    MenuItemCompat.setActionView(menuItem, null);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }
    
    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // The blocking dialog is closed for every tracked request except the snapshot, which never
        // opened one.
        if (requestId == requestId_clearDisplayDtc || requestId == requestId_clearVehicleDtc ||
            requestId == requestId_scanVehicleDtc || requestId == requestId_downloadDtcCatalog ||
            requestId == requestId_getVehicleHealthReport) {

            showNonCancellableProgressDialog(false, 0, 0);
        }
        if (requestId == requestId_getVehicleHealthReport) {
            scrollListViewToFirstDtcMatch(payload);
        }
    }

    private void scrollListViewToFirstDtcMatch(Bundle payload){
        // The report's codes are checked in their own order, and for each one the adapter is
        // searched from the top; the first report code with any match decides. For example, report
        // codes [P0300, P0171] against list codes [P0171, P0420, P0300] match P0300 at index 2, so
        // the list scrolls to position 3.
        DiagnosticTroubleCodes dtcList = payload.getParcelable("com.jalvono.delphi.extra.dtcs.object");
        List<VehicleHealthFormatted> listDtcFormatted = adapter.getData();
        int firstDtcListIndexMatch = -1;

        if (dtcList != null){
            for (DiagnosticTroubleCode availableDtc : dtcList.list){
                for (int i = 0; i < listDtcFormatted.size(); i++) {
                    if (availableDtc.code.equals(listDtcFormatted.get(i).getCode())){
                        firstDtcListIndexMatch = i;
                        break;
                    }
                }
                if (firstDtcListIndexMatch != -1){
                    break;
                }
            }
        }

        // Scroll to the DTC if a match was found, accounting for the header view in the list
        if (firstDtcListIndexMatch != -1){
            listView.smoothScrollToPositionFromTop(firstDtcListIndexMatch + 1, 0);
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        if (requestId == requestId_clearDisplayDtc || requestId == requestId_clearVehicleDtc
                || requestId == requestId_scanVehicleDtc || requestId == requestId_downloadDtcCatalog
                || requestId == requestId_getVehicleHealthReport) {
            showNonCancellableProgressDialog(false, 0, 0);
            // A result code of -2 closes the dialog without showing any error.
            if (resultCode != -2) {
                String errorMsg = RequestHelperUtil.getStatusMsg(payload);
                // When the payload carries no status message, a fixed message is chosen for each
                // request type; the health report fetch has no fallback, so it fails with no error
                // dialog unless the payload supplied a message.
                if (TextUtils.isEmpty(errorMsg)) {
                    if (requestId == requestId_clearDisplayDtc) {
                        errorMsg = getString(R.string.obu__dialog_dashboard_health_failedToClearDisplayDTCs);
                    } else if (requestId == requestId_clearVehicleDtc) {
                        errorMsg = getString(R.string.obu__dialog_dashboard_health_failedToClearVehicleDTCs);
                    } else if (requestId == requestId_scanVehicleDtc) {
                        errorMsg = getString(R.string.obu__dialog_dashboard_health_failedToScanVehicleDTCs);
                    } else if (requestId == requestId_downloadDtcCatalog) {
                        errorMsg = getString(R.string.obu__dialog_dashboard_health_failedToDownloadDTCCatalog);
                    }
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    showDialog(AlertDialogFragment.builder(getActivity())
                            .title(getString(R.string.obu__common_error)).message(errorMsg)
                            .positive(R.string.obu__common_ok, null).build(), "ERROR_DIALOG");
                }
            }
        }
    }

}
