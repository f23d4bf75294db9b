/*
 * Drives live tracking for the selected vehicle between a LiveTrackingView, the request helper and
 * three Rx streams. init subscribes once to state, resource-status and current-vehicle updates,
 * all delivered on the main thread. attach and detach bind the view and a connectivity receiver.
 * Each state update is compared with lastLiveTrackingState to detect a switch to enabled or
 * disabled, which starts or stops polling and a one-second countdown thread. The countdown thread
 * and most dialogs post their UI work through a shared Handler, and isViewAttached gates view
 * calls made after detach.
 */
package com.jalvono.delphi.obu.ui.map.location.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.ResourceStatus;
import com.jalvono.delphi.obu.domain.interactor.vehicle.CurrentVehicleProvider;
import com.jalvono.delphi.obu.domain.model.core.Vehicle;
import com.jalvono.delphi.obu.domain.model.location.LiveTrackingState;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.map.location.model.LiveTrackingStateProvider;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.AppNameUtil;
import com.jalvono.delphi.obu.util.CheckBoxDialogFragment;
import com.jalvono.delphi.obu.util.ConnectivityStatus;

import roboguice.util.Ln;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LiveTrackingPresenterImpl implements LiveTrackingPresenter {
  /**
   * Placeholder until the first state update, so lastLiveTrackingState is non-null from
   * construction on and clone and enabled reads never see null.
   */
  private static final LiveTrackingState INVALID_LIVETRACKING_STATE = new LiveTrackingState(-1, "", "", -1, -1, false, -1.0F,
      -1L);

  /**
   * Created on the thread that builds the presenter; the countdown thread posts label updates
   * through it instead of touching the view directly.
   */
  private final Handler handler = new Handler();
  private final Context context;
  private final ContentResolver resolver;
  private final DelphiRequestHelper requestHelper;
  private final LiveTrackingStateProvider stateProvider;
  private final CurrentVehicleProvider currentVehicleProvider;
  private final ConnectivityStatus connectivityStatus;
  private final UserConfigurationManager userConfigurationManager;

  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      onConnectivityActionChanged();
    }
  };

  private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

  /**
   * True between startLiveTrackingPolling and stopLiveTrackingPolling; the connectivity receiver
   * and status updates check it to avoid double starts.
   */
  private boolean polling;
  /**
   * Kept so onRequestFailed reacts only to failures of the current polling request.
   */
  private int pollingRequestId;

  private LiveTrackingView view;

  private String userId;
  private String selectedVehicleId;
  private String selectedVehicleObuId;

  private Thread liveTrackingCountdownThread;
  /**
   * Loop condition of the countdown thread; it is cleared before interrupting so the loop ends
   * even if the interrupt misses a sleep.
   */
  private boolean countdownTimerThreadEnabled;

  private Subscription liveTrackingStateSubscription;
  private Subscription resourceStatusSubscription;
  private Subscription currentVehicleSubscription;

  private LiveTrackingState lastLiveTrackingState;

  @Inject
  public LiveTrackingPresenterImpl(Context context, ContentResolver resolver, DelphiRequestHelper requestHelper,
      LiveTrackingStateProvider stateProvider, CurrentVehicleProvider currentVehicleProvider,
      ConnectivityStatus connectivityStatus, UserConfigurationManager userConfigurationManager) {
    this.context = context;
    this.resolver = resolver;
    this.requestHelper = requestHelper;
    this.stateProvider = stateProvider;
    this.currentVehicleProvider = currentVehicleProvider;
    this.connectivityStatus = connectivityStatus;
    this.userConfigurationManager = userConfigurationManager;

    lastLiveTrackingState = INVALID_LIVETRACKING_STATE;
  }

  @Override
  public void init(Bundle arguments) {
    // Runs the setup only while no state subscription exists, so repeated init calls do not
    // subscribe twice; destroy resets it and allows a new setup.
    if (shouldLoadLiveTrackingState()) {
      loadFragmentBundleArguments(arguments);

      // Requests the current state from the server while the provider starts watching the same
      // user and vehicle, so the stream below receives the answer.
      requestHelper.getLiveTrackingState(Integer.parseInt(userId), Integer.parseInt(selectedVehicleId));
      stateProvider.monitor(userId, selectedVehicleId);

      // The first two streams are consumed on a new thread and the third on the io scheduler, but
      // all three are delivered on the main thread, so the handlers below read and write presenter
      // fields on one thread.
      liveTrackingStateSubscription = stateProvider.getLiveTrackingStateUpdates()
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(new ProcessStateAndNotifyView())
          .subscribe();

      resourceStatusSubscription = stateProvider.getLiveTrackingResourceStatusUpdates()
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(new ProcessStatusAndNotifyView())
          .subscribe();

      currentVehicleSubscription = currentVehicleProvider.getCurrentVehicleUpdates()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(new ProcessSelectedVehicleChange())
          .subscribe();
    }
  }

  private boolean shouldLoadLiveTrackingState() {
    return liveTrackingStateSubscription == null;
  }

  /**
   * userId and vehicleId are required, but obuId may be absent, which later blocks enabling and
   * forces incoming states to disabled. With null arguments the ids stay unset and the parseInt
   * calls in init fail.
   */
  private void loadFragmentBundleArguments(Bundle arguments) {
    if (arguments != null) {
      userId = arguments.getString("userId");
      if (userId == null) {
        throw new IllegalStateException("Please provide a valid userId");
      }

      selectedVehicleId = arguments.getString("vehicleId");
      if (selectedVehicleId == null) {
        throw new IllegalStateException("Please provide a valid vehicleId");
      }

      selectedVehicleObuId = arguments.getString("obuId");
    }
  }

  @Override
  public void attach(LiveTrackingView view) {
    this.view = view;

    // Resets the label right away; the actual value arrives later through the handler post.
    updateCountdownTimer("00:00");

    // Registering here and unregistering in detach ties the receiver to the view lifetime, so
    // detach must follow an attach.
    registerConnectivityBroadcastObserver();
  }

  @Override
  public void detach() {
    // Stops the countdown thread while no view is shown; onConnectivityActionChanged cannot resume
    // it until attach registers the receiver again.
    if (polling) {
      stopLiveTrackingPolling();
    }

    unregisterConnectivityBroadcastObserver();

    view = null;
  }

  @Override
  public void destroy() {
    if (liveTrackingStateSubscription != null) {
      liveTrackingStateSubscription.unsubscribe();
      liveTrackingStateSubscription = null;
    }

    if (resourceStatusSubscription != null) {
      resourceStatusSubscription.unsubscribe();
      resourceStatusSubscription = null;
    }

    if (currentVehicleSubscription != null) {
      currentVehicleSubscription.unsubscribe();
      currentVehicleSubscription = null;
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem livetrackingMenuItem = menu.findItem(R.id.obu__location_menuitem_livetracking);
    if (livetrackingMenuItem != null) {
      // The check mark mirrors the last server state, not the user's pending request.
      livetrackingMenuItem.setChecked(lastLiveTrackingState.enabled);
    }
  }

  @Override
  public boolean onOptionsItemSelected(int menuId) {
    // Returns true only for the live tracking item, so other items fall through to the caller.
    boolean isMenuClicked = true;
    switch (menuId) {
      case R.id.obu__location_menuitem_livetracking:

        toggleLiveTracking();
        break;
      default:
        isMenuClicked = false;
        break;
    }
    return isMenuClicked;
  }

  @Override
  public void disableLiveTracking() {
    // Offline, only a toast is shown and local state is left as is; online, polling stops at once
    // rather than waiting for the server to confirm.
    if (isOnline()) {
      stopLiveTrackingPolling();
      sendLiveTrackingDisableRequest();

      if (isViewAttached()) {
        view.showToast(R.string.obu__dialog_location_liveTracking_disablingLivetracking, Toast.LENGTH_SHORT);
      }
    } else {
      if (isViewAttached()) {
        view.showToast(R.string.obu__dialog_location_liveTracking_disablingLivetrackingNoConnectivity,
            Toast.LENGTH_SHORT);
      }
    }

    if (isViewAttached()) {
      view.activateSelectedMarker(selectedVehicleId);
    }
  }

  private void toggleLiveTracking() {
    // Decides from the last received state, the same flag that sets the menu check mark.
    if (!lastLiveTrackingState.enabled) {
      enableLiveTracking();
    } else {
      disableLiveTracking();
    }
  }

  private void enableLiveTracking() {
    // A vehicle without an obu cannot be tracked, so only an explanatory dialog is shown.
    if (selectedVehicleObuId != null) {
      if (isOnline()) {
        // When the warning is due, the enable request is sent from the dialog's OK button instead.
        if (userConfigurationManager.shouldShowLiveTrackingWarning()) {
          showLivetrackingWarningDialog();
        } else {
          sendLiveTrackingEnableRequest();
        }
      } else {
        view.showNoConnectivityToast();
      }
    } else {
      showOkDialog(R.string.obu__common_liveTracking, AppNameUtil.replaceTenantServiceTitleToken(context,
          R.string.obu__dialog_location_liveTracking_noObu), null);
    }
  }

  private boolean isOnline() {
    return connectivityStatus.isOnline();
  }

  private void registerConnectivityBroadcastObserver() {
    if (context != null) {
      context.registerReceiver(connectivityReceiver, connectivityFilter);
    }
  }

  private void unregisterConnectivityBroadcastObserver() {
    if (context != null) {
      context.unregisterReceiver(connectivityReceiver);
    }
  }

  private void onConnectivityActionChanged() {
    // Only acts while the server reports live tracking enabled: polling resumes when the device
    // comes back online and stops with a toast when it goes offline.
    if (lastLiveTrackingState.enabled) {
      if (isOnline() && !polling) {
        startLiveTrackingPolling();
      } else if (!isOnline() && polling) {
        stopLiveTrackingPolling();

        if (isViewAttached()) {
          view.showToast(R.string.obu__dialog_location_liveTracking_lostConnectivity, Toast.LENGTH_LONG);
        }
      }
    }
  }

  @Override
  public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {}

  @Override
  public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
    if (requestId == pollingRequestId) {
      // -2 marks a cancelled request, which needs no error dialog
      if (resultCode != -2) {
        String msg = RequestHelperUtil.getStatusMsg(payload);

        if (TextUtils.isEmpty(msg)) {
          msg = context.getString(R.string.obu__dialog_location_liveTracking_stoppedUnexpectedly);
        }

        view.showDialog(createErrorDialog(context.getString(R.string.obu__common_liveTracking), msg), "ERROR_DIALOG");
      }

      // Resets the provider's state for the vehicle, then stops local polling and closes the
      // panel, whether or not a dialog was shown.
      stateProvider.resetLiveTrackingState(selectedVehicleId);

      stopLiveTrackingPolling();

      if (isViewAttached()) {
        view.closeSlidingPanel();
      }
    }
  }

  private void startLiveTrackingPolling() {
    // Offline, nothing changes and polling stays off until the connectivity receiver sees the
    // network again.
    if (isOnline()) {
      polling = true;
      stateProvider.updatePollingState(true);
      startCountdownThread();

      // The returned id replaces the previous one, so only failures of the newest polling request
      // are handled.
      this.pollingRequestId = requestHelper.startLiveTracking(Integer.parseInt(selectedVehicleObuId),
          Integer.parseInt(userId), Integer.parseInt(selectedVehicleId), 10, 5);
    }
  }

  /**
   * The countdown thread is interrupted so it ends without waiting for its current sleep. Dropping
   * the reference lets startCountdownThread create a new one.
   */
  private void stopLiveTrackingPolling() {
    polling = false;
    stateProvider.updatePollingState(false);
    updateCountdownTimer("00:00");

    countdownTimerThreadEnabled = false;
    if (liveTrackingCountdownThread != null) {
      liveTrackingCountdownThread.interrupt();
    }
    liveTrackingCountdownThread = null;
  }

  public void sendLiveTrackingEnableRequest() {
    // Cloning keeps every other field of the last state and changes only the threshold and the
    // enabled flag. Polling itself starts only when a state update reports the switch to enabled.
    LiveTrackingState newState = lastLiveTrackingState.clone();
    newState.durationThreshold = 10;
    newState.enabled = true;

    requestHelper.updateLiveTrackingState(Integer.parseInt(userId), Integer.parseInt(selectedVehicleId),
        newState);

    if (isViewAttached()) {
      view.showToast(R.string.obu__dialog_location_liveTracking_enableAction, Toast.LENGTH_SHORT);
    }
  }

  private void sendLiveTrackingDisableRequest() {
    // Same as the enable request but with enabled false; the caller has already stopped polling
    // locally.
    LiveTrackingState newState = lastLiveTrackingState.clone();
    newState.durationThreshold = 10;
    newState.enabled = false;

    requestHelper.updateLiveTrackingState(Integer.parseInt(userId), Integer.parseInt(selectedVehicleId), newState);
  }

  public void updateLiveTrackingStatus(ResourceStatus resourceStatus) {
    if (isViewAttached() && resourceStatus != null) {
      // The two checks reduce to a positive status meaning in progress; zero or negative counts as
      // finished.
      boolean isResourceTransactionInProgress = (resourceStatus.getStatus() >= 0)
          && (resourceStatus.getStatus() != 0);

      // The progress bar is hidden while offline even if a request is still pending.
      boolean showProgressBar = isResourceTransactionInProgress && isOnline();
      view.showProgressBar(showProgressBar);

      if (!isResourceTransactionInProgress) {
        boolean requestCompleteSuccess = (resourceStatus.getResultCode() == 200);

        if (requestCompleteSuccess) {
          // On success the countdown is (re)started if the server state is enabled and polling;
          // startCountdownThread does nothing when a thread already runs.
          if (lastLiveTrackingState.enabled && polling) {
            startCountdownThread();
          }
        } else {
          String msg = resourceStatus.getResultMsg();
          // A failure without a message is dropped without a dialog or column reset.
          if (!TextUtils.isEmpty(msg)) {
            showLiveTrackingError(msg);
          }
        }
      }
    }
  }

  private void showLiveTrackingError(final String errorMsg) {
    // Both steps run in a later pass of the handler's message loop rather than inside the current
    // status callback.
    handler.post(new Runnable() {
      @Override
      public void run() {
        showLivetrackingRequestFailedDialog(errorMsg);
        resetLiveTrackingDBResourceColumnStatus();
      }
    });
  }

  private void resetLiveTrackingDBResourceColumnStatus() {
    // Clears the resource columns only in alert configuration rows of the selected vehicle whose
    // alert type is LIVETRACKING.
    DelphiObuContent.clearAllResourceColumns(resolver, DelphiObuContent.AlertConfigurationContent.CONTENT_URI,
        "vehicleId = ? AND alertType = ?", new String[] { selectedVehicleId, "LIVETRACKING" });
  }

  public void showLivetrackingRequestFailedDialog(String errorMessage) {
    if (isViewAttached()) {
      view.showDialog(createErrorDialog(context.getString(R.string.obu__common_liveTracking), errorMessage),
          "ERROR_DIALOG");
    }
  }

  private DialogFragment createErrorDialog(String title, String errorMessage) {
    return AlertDialogFragment.builder(context)
        .title(title)
        .message(errorMessage)
        .positive(R.string.obu__common_ok, null)
        .cancellable(true, null)
        .build();
  }

  private void startCountdownThread() {
    // Keeps a single countdown thread; the null check works because every start and stop happens
    // on the main thread.
    if (liveTrackingCountdownThread == null) {
      countdownTimerThreadEnabled = true;
      liveTrackingCountdownThread = new Thread() {
        @Override
        public void run() {
          try {
            long slip = 0;
            while (countdownTimerThreadEnabled) {
              long start = System.currentTimeMillis();
              // Sleeps less after a late tick: if a tick took 1230 ms, slip becomes 230 and the
              // next sleep is 770 ms. Slip changes only when a tick runs over 1000 ms.
              sleep(1000L - slip);

              // Checked again after the sleep so no label update is posted once polling has
              // stopped.
              if (countdownTimerThreadEnabled) {
                updateCountdownTimer(null);

                long elapsedTime = System.currentTimeMillis() - start;
                if (elapsedTime > 1000L) {
                  slip = elapsedTime % 1000L;
                }
              }
            }

            // Clears the field only if it still points to this thread, so a thread started after a
            // stop is not dropped.
            if (liveTrackingCountdownThread == this) {
              liveTrackingCountdownThread = null;
            }
          } catch (Exception e) {
            Ln.e(e, "Exception occured while in liveTrackingCountdownThread");
          }
        }
      };

      liveTrackingCountdownThread.start();
    }
  }

  private void updateCountdownTimer(final String defaultValue) {
    handler.post(new Runnable() {
      @Override
      public void run() {

        if (context != null) {
          // A null argument means compute from the last state; a null result (disabled or expired)
          // leaves the label unchanged.
          String countdownValue = (defaultValue != null) ? defaultValue : calculateCountdownValue();

          if (countdownValue != null) {
            if (isViewAttached()) {
              view.updateCountdownLabel(countdownValue);
            }
          }
        }
      }
    });
  }

  private String calculateCountdownValue() {
    String countdownValue = null;
    if (lastLiveTrackingState != null && lastLiveTrackingState.enabled) {
      // Example: 90.5 seconds elapsed on the server gives 90500 ms; with 2000 ms passed since
      // startTimestampInMillis the remainder is (600000 - 90500 - 2000) / 1000 = 507 s, shown as
      // 8:27.
      int serverElapsedTimeMSec = (int) (lastLiveTrackingState.secondsElapsedSinceEnabled * 1000.0F);
      long serverElapsedTimestamp = lastLiveTrackingState.startTimestampInMillis;

      // Live tracking runs for at most ten minutes
      int livetrackingTimeleftTotalSecs = (600000 - serverElapsedTimeMSec - ((int) (System
          .currentTimeMillis() - serverElapsedTimestamp))) / 1000;

      int countdownMins = livetrackingTimeleftTotalSecs / 60;
      int countdownSecs = livetrackingTimeleftTotalSecs % 60;

      // A negative remainder means the window has passed, and no value is returned.
      if (livetrackingTimeleftTotalSecs >= 0) {
        countdownValue = String.format("%d:%02d", countdownMins, countdownSecs);
      }
    }
    return countdownValue;
  }

  private void showLivetrackingWarningDialog() {
    // One-element array so the anonymous listeners can share and change the checkbox value.
    final boolean[] isCheckboxChecked = { false };
    DialogFragment dialog = CheckBoxDialogFragment.builder(context)
        .title(R.string.obu__common_liveTracking)
        .message(R.string.obu__dialog_location_liveTracking_warning)
        .positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Ticking the checkbox stores false, so later enables skip this dialog and send the
            // request directly.
            userConfigurationManager.setShowLiveTrackingWarning(!isCheckboxChecked[0]);
            sendLiveTrackingEnableRequest();
          }
        })
        .negative(R.string.obu__common_cancel, null)
        .checkbox(R.string.obu__page_location_liveTracking_doNotShowAgain, new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isCheckboxChecked[0] = isChecked;
          }
        })
        .cancellable(false, null)
        .build();

    view.showDialog(dialog, "LiveTrackingWarningDialog");
  }

  private void showOkDialog(int titleResId, String message, DialogInterface.OnClickListener onOkListener) {
    if (isViewAttached()) {
      DialogFragment dialog = AlertDialogFragment.builder(context)
          .title(titleResId)
          .message(message)
          .positive(R.string.obu__common_ok, onOkListener)
          .cancellable(true, null)
          .build();

      view.showDialog(dialog, "ALERT_DIALOG");
    }
  }

  public boolean isViewAttached() {
    return view != null;
  }

  /**
   * Compares each incoming state with the last one for the same vehicle. Only an off-to-on or
   * on-to-off change starts or stops polling; a state for another vehicle only replaces the stored
   * one.
   */
  private class ProcessStateAndNotifyView implements Action1<LiveTrackingState> {
    @Override
    public void call(LiveTrackingState newState) {
      // If this live tracking state belongs to a vehicle without an obu, make sure it's not enabled
      if ((selectedVehicleObuId == null) && (newState != null)) {
        newState.enabled = false;
      }

      if (liveTrackingHasBeenEnabled(newState)) {
        startLiveTrackingPolling();

        if (isViewAttached()) {
          view.setCurrentVehicleLiveTracking(true);
          view.showLiveTrackingPanel();
          view.activateSelectedMarker(selectedVehicleId);
          view.onLiveTrackingStarted();
        }
      } else if (liveTrackingHasBeenDisabled(newState)) {
        stopLiveTrackingPolling();

        if (isViewAttached()) {
          view.setCurrentVehicleLiveTracking(false);
          view.showSelectedVehiclePanel();
        }
      }

      // A null update is ignored here, so the last state stays valid for the next comparison.
      if (newState != null) {
        lastLiveTrackingState = newState;
      }

      if (isViewAttached()) {
        // Refreshes the menu after each update so the check mark follows the new state.
        view.invalidateOptionsMenu();
      }
    }

    private boolean liveTrackingHasBeenEnabled(LiveTrackingState newState) {
      return (lastLiveTrackingState != null) && (newState != null)
          && (lastLiveTrackingState.vehicleId == newState.vehicleId) && !lastLiveTrackingState.enabled
          && newState.enabled;
    }

    private boolean liveTrackingHasBeenDisabled(LiveTrackingState newState) {
      return (lastLiveTrackingState != null) && (newState != null)
          && (lastLiveTrackingState.vehicleId == newState.vehicleId) && lastLiveTrackingState.enabled
          && !newState.enabled;
    }
  }

  private class ProcessStatusAndNotifyView implements Action1<ResourceStatus> {
    @Override
    public void call(ResourceStatus resourceStatus) {
      updateLiveTrackingStatus(resourceStatus);
    }
  }

  /**
   * Switches the tracked vehicle, points the provider at it and requests its state; userId stays
   * the one from init.
   */
  private class ProcessSelectedVehicleChange implements Action1<Vehicle> {
    @Override
    public void call(Vehicle currentVehicle) {
      selectedVehicleId = currentVehicle.vehicleId;
      selectedVehicleObuId = currentVehicle.connectedObuId;

      stateProvider.monitor(userId, selectedVehicleId);

      requestHelper.getLiveTrackingState(Integer.parseInt(userId), Integer.parseInt(selectedVehicleId));
    }
  }
}
