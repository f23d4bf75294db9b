/*
 * Shows a vehicle's alerts in a list, lets the user select and clear them, and tracks an on-demand
 * vehicle snapshot. onCreate reads the user, vehicle and OBU ids from the arguments and starts
 * loader 1. onActivityCreated hands a copy of the arguments to the injected presenter, and
 * onResume/onPause attach and detach both the presenter and the request-finished listener. The
 * presenter drives the screen through the VehicleAlertsView methods. Snapshot and clear requests
 * go through the request helper, with their ids kept in static fields so failures can be matched,
 * while loader 1 results drive the snapshot progress indicator and timestamp labels.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.alert.AlertTypes;
import com.jalvono.delphi.obu.domain.model.status.SnapshotTimestamp;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.BindableAdapter;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.health.VehicleHealthActivity;
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;
import com.jalvono.delphi.obu.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleAlertFragment extends DelphiRoboFragment implements
	LoaderManager.LoaderCallbacks<Cursor>, VehicleAlertsView {

  private AlertAdapter alertAdapter;
  private ListView listView;
  private TextView noAlertsMessage;
  private Button clearButton;
  /**
   * These ids come from the fragment arguments in onCreate and stay null when there are none; they
   * feed the snapshot request, the clear request and the loader selection.
   */
  private String userId;
  private String vehicleId;
  private String obuId;
  private TextView snapshotDate;
  private TextView snapshotTime;

  /**
   * Being static, this one value is shared by every instance of the fragment; onRequestFailed
   * compares incoming request ids against it.
   */
  public static int clearSelectedAlertsRequestId;

  @Inject
  private DelphiRequestHelper requestHelper;

  @Inject
  private VehicleAlertPresenter vehicleAlertPresenter;

  @Inject
  private SnapshotStatusMsgDispatcher snapshotStatusMsgDispatcher;

  @Inject
  private UserConfigurationManager userConfigurationManager;

  /**
   * Static like clearSelectedAlertsRequestId and set when the take-snapshot menu item is chosen,
   * so a failure of that request can be recognised.
   */
  public static int snapshotRequestId;
  /**
   * Stays null until onCreateOptionsMenu runs, which is why setSnapShotInProgress checks it before
   * looking up the snapshot item.
   */
  private Menu actionBar;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the fragment's onCreateOptionsMenu is never invoked and the take-snapshot
    // item never appears.
    this.setHasOptionsMenu(true);
    Bundle args = getArguments();

    if (args != null) {
      this.userId = args.getString("userId");
      this.vehicleId = args.getString("vehicleId");
      this.obuId = args.getString("obuId");
    }
    // Loader 1 watches the snapshot request for this vehicle
    getLoaderManager().restartLoader(1, null, this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.basecarstatus_fragment, menu);
    actionBar = menu;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The presenter receives the fragment arguments (via createBundle), not the saved instance
    // state, despite its parameter name.
    vehicleAlertPresenter.init(createBundle());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case R.id.obu__basecar_menuitem_take_snapshot:
        // Progress for this request is not shown here; the menu item's spinner is switched only
        // from loader 1 results in onLoadFinished.
        snapshotRequestId = requestHelper.startVehicleSnapshotRequest(vehicleId, userId, obuId);
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Attaching here and detaching in onPause means the presenter holds this view, and the
    // listener is registered, only between onResume and onPause.
    vehicleAlertPresenter.attach(this);
    requestHelper.addOnRequestFinishedListener(getRequestManager());
    // The timestamp is re-read on every resume as well as after each loader result that shows no
    // snapshot in progress.
    retrieveAndSetSnapshotTimestamp();
  }

  private void retrieveAndSetSnapshotTimestamp() {
    String timeFormat = userConfigurationManager.getTimeFormat();
    SnapshotTimestamp snapshotTimestamp = new SnapshotTimestamp(getActivity(), timeFormat, vehicleId);
    setSnapshotTimestamp(snapshotTimestamp.getSnapshotDate(), snapshotTimestamp.getSnapshotTime());
  }

  /**
   * Both labels are assigned in onCreateView, so this must not run before the view hierarchy
   * exists.
   */
  private void setSnapshotTimestamp(String snapshotTimestampDate, String snapshotTimestampTime) {
    snapshotDate.setText(snapshotTimestampDate);
    snapshotTime.setText(snapshotTimestampTime);
  }

  @Override
  public void onPause() {
    super.onPause();
    vehicleAlertPresenter.detach();
    requestHelper.removeOnRequestFinishedListener(getRequestManager());
  }

  /**
   * Copies the argument mappings into a new Bundle so the presenter gets its own instance rather
   * than the fragment's arguments object.
   */
  private Bundle createBundle() {
    Bundle bundle = new Bundle();
    bundle.putAll(getArguments());
    return bundle;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.vehicle_alerts_fragment, container, false);
    alertAdapter = new AlertAdapter(getActivity());
    listView = (ListView) root.findViewById(R.id.alert_list);

    // The header is added before setAdapter and marked not selectable; it shifts every list
    // position by one.
    View header = inflater.inflate(R.layout.vehicle_alerts_header, listView, false);
    listView.addHeaderView(header, null, false);
    listView.setAdapter(alertAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are read through parent.getAdapter(), which accounts for the header: with one
        // header, position 1 is the first alert, whereas alertAdapter.getItem(1) would return the
        // second.
        VehicleAlertListItem item = (VehicleAlertListItem) parent.getAdapter().getItem(position);
        vehicleAlertPresenter.onAlertClicked(item.vehicleAlertFormatted.getAlertId());
      }
    });
    noAlertsMessage = (TextView) root.findViewById(R.id.no_alerts_message);

    clearButton = (Button) root.findViewById(R.id.clear_alerts);
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        vehicleAlertPresenter.onClearClicked();
      }
    });
    snapshotDate = (TextView) root.findViewById(R.id.snapshot_refresh_date);
    snapshotTime = (TextView) root.findViewById(R.id.snapshot_refresh_time);
    return root;
  }

  @Override
  public void addAlerts(List<VehicleAlertListItem> items) {
    // Replacing the list also hides the clearing progress dialog shown after a confirmed delete; a
    // failed clear hides it in onRequestFailed instead.
    alertAdapter.setItems(items);
    showClearAlertsProgressDialog(false);
  }

  /**
   * true shows and false hides the same non-cancellable dialog, titled with the clear-alerts
   * string.
   */
  private void showClearAlertsProgressDialog(boolean show) {
    showNonCancellableProgressDialog(show, R.string.obu__dialog_dashboard_alerts_clearAlerts,
      R.string.obu__dialog_dashbaord_alerts_delete);
  }

  @Override
  public void showNoAlertsMessage() {
    // Hiding the list hides its header as well, and disabling the clear button stops a clear from
    // being started while nothing is listed.
    listView.setVisibility(View.GONE);
    noAlertsMessage.setVisibility(View.VISIBLE);
    clearButton.setEnabled(false);
  }

  @Override
  public void showListView() {
    listView.setVisibility(View.VISIBLE);
    noAlertsMessage.setVisibility(View.GONE);
    clearButton.setEnabled(true);
  }

  @Override
  public void confirmDeleteAlerts(final ArrayList<String> selectedAlertIds) {
    // Back, outside touch or Cancel just close the dialog; only OK with a non-empty id list starts
    // the request and shows the progress dialog.
    AlertDialogFragment dialog = AlertDialogFragment.builder(getActivity())
        .title(R.string.obu__dialog_dashboard_alerts_clearAlerts)
        .cancellable(true, null)
        .negative(R.string.obu__common_cancel, null)
        .message(R.string.obu__dialog_dashboard_alerts_confirmDelete)
        .positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (selectedAlertIds != null && selectedAlertIds.size() > 0) {
              // The returned id is stored so onRequestFailed can hide the progress dialog and
              // report an error for this particular request.
              clearSelectedAlertsRequestId = requestHelper.clearSelectedAlertsById(userId, vehicleId, selectedAlertIds);
              showClearAlertsProgressDialog(true);
            }
          }
        })
        .build();
    showDialog(dialog, "CLEAR_ALERTS_DIALOG");
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Context context = getActivity();
    CursorLoader loader = null;
    // Without an attached activity there is no context for the loader, so null is returned, as it
    // is for any id other than 1.
    if (null == context)
    {
      return loader;
    }

    loader = new CursorLoader(context);
    switch (id) {
      case 1:{
        loader.setUri(DelphiObuContent.SnapshotRequestContent.CONTENT_URI);
        loader.setProjection(DelphiObuContent.SnapshotRequestContent.CONTENT_PROJECTION);
        // Limits rows to this fragment's vehicle, passing the id as a selection argument rather
        // than building it into the query text.
        loader.setSelection("vehicleId = ?");
        loader.setSelectionArgs(new String[] { vehicleId });
        break;
      }
      default:
        loader = null;
        break;
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    switch (loader.getId()) {
      case 1: {
        // While a snapshot is still in progress only the menu spinner changes; the status message
        // and timestamp are refreshed only once a load reports it is no longer in progress.
        boolean snapShotInProgress = SnapshotStatusUtil.checkSnapshotRequestInProgress(requestHelper, cursor);
        setSnapShotInProgress(snapShotInProgress);
        if (!snapShotInProgress) {
          snapshotStatusMsgDispatcher.dispatch(this, cursor, vehicleId);
          retrieveAndSetSnapshotTimestamp();
        }
        break;
      }
    }

  }

  /**
   * Puts a progress layout in place of the snapshot item while a snapshot runs and restores the
   * plain item with null; it does nothing if the menu or item does not exist yet, as when a load
   * finishes before onCreateOptionsMenu.
   */
  private void setSnapShotInProgress(boolean snapShotInProgress) {
    if(actionBar != null) {
      MenuItem item = actionBar.findItem(R.id.obu__basecar_menuitem_take_snapshot);
      if(item != null) {
        if (snapShotInProgress)
        {
          item.setActionView(R.layout.action_bar_progress);
        }
        else
        {
          item.setActionView(null);
        }
      }
    }
  }

  /**
   * No reference to the cursor is kept past onLoadFinished, so there is nothing to release here.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> arg0) {
  }

  /**
   * Success needs nothing here: addAlerts hides the clearing dialog, and snapshot state comes from
   * loader 1.
   */
  @Override
  public void onRequestSuccessful(int requestId, int requestCode, Bundle resultData) {
  }

  @Override
  public void onRequestFailed(int requestId, int requestCode, Bundle resultData) {
    // Only failures of the two requests this fragment started are reported; any other id returns
    // early. The progress dialog is hidden for a snapshot failure too, even if it is not showing.
    if (requestId == snapshotRequestId || requestId == clearSelectedAlertsRequestId) {
      showClearAlertsProgressDialog(false);
    }
    else
    {
      return;
    }
    // Falls back to a generic message when the result carries no status text, so the dialog never
    // shows an empty message.
    String error = RequestHelperUtil.getStatusMsg(resultData);
    if (TextUtils.isEmpty(error)) {
      error = getString(R.string.obu__dialog_common_unknownErrorOccurred);
    }

    AlertDialogFragment dialog = AlertDialogFragment.builder(getActivity().getApplicationContext())
        .title(R.string.obu__common_error)
        .message(error)
        .positive(R.string.obu__common_ok, null)
        .build();
    showDialog(dialog, "AlertDialog");
  }

  private class AlertAdapter extends BindableAdapter<VehicleAlertListItem>
  {
    /**
     * The adapter owns this list: setItems copies the given elements in, so later changes to the
     * caller's list do not reach the adapter until setItems is called again.
     */
    private List<VehicleAlertListItem> items = new ArrayList<VehicleAlertListItem>();

    public AlertAdapter(Context context) {
      super(context);
    }

    public void setItems(List<VehicleAlertListItem> items) {
      this.items.clear();
      this.items.addAll(items);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      // The id is simply the position, so ids are not stable across setItems calls.
      return position;
    }

    @Override
    public VehicleAlertListItem getItem(int position) {
      return items.get(position);
    }

    /**
     * Caches the row's child views in a ViewHolder set as the view's tag, which bindView reads
     * back instead of searching the hierarchy on every bind.
     */
    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
      View view = inflater.inflate(R.layout.vehicle_alerts_list_item, container, false);
      assert view != null;

      ViewHolder holder = new ViewHolder();
      holder.header = (TextView) view.findViewById(R.id.alert_header);
      holder.date = (TextView) view.findViewById(R.id.alert_date);
      holder.icon = (ImageView) view.findViewById(R.id.alert_icon);
      holder.description = (TextView) view.findViewById(R.id.alert_description);
      holder.time = (TextView) view.findViewById(R.id.alert_time);
      holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
      holder.moreDetailsLink = (TextView) view.findViewById(R.id.more_details_link);
      holder.moreDetailsRightArrow = (TextView) view.findViewById(R.id.more_details_right_arrow);

      view.setTag(holder);

      return view;
    }

    @Override
    public void bindView(final VehicleAlertListItem item, int position, View view) {
      // Rows are recycled, so every field, including checked state, text colour, link visibility
      // and icon, is set on each bind.
      ViewHolder holder = (ViewHolder) view.getTag();

      holder.header.setText(item.vehicleAlertFormatted.getAlertHeader());
      holder.date.setText(item.vehicleAlertFormatted.getAlertDate());

      holder.description.setText(item.vehicleAlertFormatted.getAlertTrigger());

      holder.time.setText(item.vehicleAlertFormatted.getAlertTime());
      holder.checkBox.setChecked(item.isChecked);

      if (item.vehicleAlertFormatted.isUrgent()) {
        holder.description.setTextColor(ThemeUtil.getColorByAttr(getContext(), R.attr.textColorWarning));
      } else {
        holder.description.setTextColor(ThemeUtil.getColorByAttr(getContext(), R.attr.textColorPrimary));
      }

      if(item.vehicleAlertFormatted.hasMoreDetails()) {
        holder.moreDetailsLink.setVisibility(View.VISIBLE);
        holder.moreDetailsLink.setPaintFlags(holder.moreDetailsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.moreDetailsRightArrow.setVisibility(View.VISIBLE);
        // MAINTENANCE_DUE, FORD_SYNC and OIL_LIFE open the maintenance fragment in the hosting
        // activity, which must be a VehicleAlertActivity for the cast to succeed; HEALTH starts
        // VehicleHealthActivity with the report id; any other type does nothing on click.
        holder.moreDetailsLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (item.type == AlertTypes.VehicleAlertTypes.MAINTENANCE_DUE || item.type == AlertTypes.VehicleAlertTypes.FORD_SYNC ||
                    item.type == AlertTypes.VehicleAlertTypes.OIL_LIFE) {
              VehicleAlertActivity alertActivity = (VehicleAlertActivity) getActivity();
              alertActivity.loadMaintenanceFragment(item.vehicleAlertFormatted);
            } else if (item.type == AlertTypes.VehicleAlertTypes.HEALTH) {
              Intent intent = new Intent(getContext(), VehicleHealthActivity.class);
              intent.putExtra("healthReportId", item.vehicleAlertFormatted.getHealthReportId());
              startActivity(intent);
            }
          }
        });
      } else {
        // Both link views are hidden here so a recycled row does not keep the previous alert's
        // link.
        holder.moreDetailsLink.setVisibility(View.GONE);
        holder.moreDetailsRightArrow.setVisibility(View.GONE);
      }

      // getIconResId gives -1 for an unknown type and 0 when the theme lacks the attribute; any
      // non-positive value clears the image so a recycled row does not keep an old icon.
      int resId = item.getIconResId(getActivity());
      if (resId > 0) {
        holder.icon.setImageResource(resId);
      } else {
        holder.icon.setImageDrawable(null);
      }
    }
  }

  /**
   * Holds one row's child views, stored as that row's tag by newView.
   */
  private static class ViewHolder {
    TextView header;
    TextView date;
    ImageView icon;
    TextView description;
    TextView time;
    CheckBox checkBox;
    TextView moreDetailsLink;
    TextView moreDetailsRightArrow;
  }
}
