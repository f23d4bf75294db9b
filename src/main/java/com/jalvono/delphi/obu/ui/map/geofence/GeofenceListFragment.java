/*
 * Shows one vehicle's geofences in a list fed by a cursor loader over the geofence content URI,
 * filtered by the vehicle ID from the fragment arguments. A tap on a row's checkbox reads that
 * row, builds a Geofence with the opposite enabled flag and sends it through the injected request
 * helper. The returned request ID is kept in a static field so a non-cancellable progress dialog
 * can be shown again on resume and hidden when a matching success or failure callback arrives. A
 * tap on a row or on the create button opens CreateEditGeofenceActivity, passing the vehicle,
 * user, camera target and row fields as Bundle extras. The request listener is added in onResume
 * and removed in onPause.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.location_geofence_list_fragment)
public class GeofenceListFragment extends DelphiRoboFragment implements
		android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Caches a row's child views so bindView can skip findViewById; newView stores it as the row
	 * view's tag and bindView reads it back.
	 */
	protected static class RowViewHolder {
		public CheckBox mCheckBox;
		public TextView mTextView;
		public ImageView mImageView;
	}

	/**
	 * Built with a null cursor and auto-requery off, so rows appear only after onLoadFinished
	 * hands a cursor to changeCursor.
	 */
	private class CustomCursorAdapter extends ResourceCursorAdapter {

		public CustomCursorAdapter(Context context, int layout) {
			super(context, layout, null, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The tag is always a RowViewHolder because every row passed here was created by
			// newView below.
			final RowViewHolder holder = (RowViewHolder) view.getTag();
			final CheckBox listCheck = holder.mCheckBox;
			final TextView listText = holder.mTextView;

			int columnIndex = cursor.getColumnIndex("name");
			String name = cursor.getString(columnIndex);

			listText.setText(name);

			columnIndex = cursor.getColumnIndex("geofenceID");
			int geofenceId = cursor.getInt(columnIndex);

			// store the geofence ID in hidden tag field
			listText.setTag(Integer.valueOf(geofenceId));

			columnIndex = cursor.getColumnIndex("enabled");
			int enabled = cursor.getInt(columnIndex);

			// Any nonzero stored value counts as enabled, e.g. 1 gives a checked box and 0 an
			// unchecked one.
			listCheck.setChecked(enabled != 0);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View rowView = View.inflate(context, R.layout.location_geofence_list_item, null);

			final RowViewHolder holder = new RowViewHolder();
			holder.mCheckBox = (CheckBox) rowView.findViewById(R.id.obu__listview_checkbox);
			holder.mTextView = (TextView) rowView.findViewById(R.id.obu__listview_textview);
			holder.mImageView = (ImageView) rowView.findViewById(R.id.obu__listview_editbtn);
			
			// One listener serves every row; it finds its row from the clicked checkbox's parent,
			// not from captured state.
			holder.mCheckBox.setOnClickListener(mOnCheckBoxClickListener);

			rowView.setTag(holder);

			return rowView;

		}

		private View.OnClickListener mOnCheckBoxClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final View parent = (View) v.getParent();
				// Maps the checkbox's parent row back to its adapter position so the matching
				// cursor row can be read.
				final int position = listView.getPositionForView(parent);

				// For a cursor adapter the item is the shared cursor moved to that position, so
				// the reads below come from the clicked row.
				final Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				if (null != cursor) {
					int columnIndex = -1;

					final int id;
					boolean enabled;
					final String name;
					final Geofence.Type type;
					final OutlineCoordinates location;
					final int radius;

					columnIndex = cursor.getColumnIndex("geofenceID");
					id = cursor.getInt(columnIndex);

					columnIndex = cursor.getColumnIndex("enabled");
					int enableValue = cursor.getInt(columnIndex);

					enabled = enableValue != 0;

					columnIndex = cursor.getColumnIndex("name");
					name = cursor.getString(columnIndex);

					columnIndex = cursor.getColumnIndex("geofenceTypeEnum");
					String string = cursor.getString(columnIndex);
					// valueOf throws IllegalArgumentException if the stored text is not exactly
					// one of the enum constant names.
					type = Geofence.Type.valueOf(string);

					columnIndex = cursor.getColumnIndex("radius_meters");
					radius = cursor.getInt(columnIndex);

					columnIndex = cursor.getColumnIndex("coordinates_outline");
					String outlinePointDataString = cursor.getString(columnIndex);
					OutlineCoordinatesJsonConverter jsonConverter = new OutlineCoordinatesJsonConverter(
						outlinePointDataString);
					location = jsonConverter.toOutlineCoordinates();

					// invert the enabled flag on the toggle button
					final Geofence geofence = new Geofence(-1, Integer.parseInt(vehicleId), !enabled, name, type, radius,
						location);

					// Stored in the static field so the request callbacks and onResume can
					// recognise this request.
					geoFenceUpdatedRequestId = requestHelper
						.updateGeofence(vehicleId, userId, String.valueOf(id), geofence);

					// Temporary holder
					RowViewHolder holder = new RowViewHolder();
					// Called on the clicked checkbox itself, so this finds v; by the time onClick
					// runs the box already shows its new state.
					holder.mCheckBox = (CheckBox) v.findViewById(R.id.obu__listview_checkbox);
					// Assume geofence disabled.
					dialogStatus = GEOFENCE_DISABLE;

					// An unchecked box that was just clicked is now checked, so the dialog reads
					// the enable message; dialogStatus must be set before showProgressDialog,
					// which picks its text from it.
					if (holder.mCheckBox.isChecked()) {
						dialogStatus = GEOFENCE_ENABLE;
					}
					showProgressDialog(true);
				}
			}
		};
	}

	private CustomCursorAdapter mListAdapter;

	private String vehicleId;
	private String userId;
	private ListView listView;

	private LatLon target;
	private boolean loaderInitialized = false;
	/**
	 * Values for dialogStatus; they only choose which progress message showProgressDialog
	 * displays.
	 */
	private final static int GEOFENCE_ENABLE = 0;
	private final static int GEOFENCE_DISABLE = 1;
	/** -1 means no dialog is created yet */
	private int dialogStatus = -1;

	/** Set request id to 0 by default */
	public static int geoFenceUpdatedRequestId;
	/**
	 * Supplies the geofence update call, the in-progress check and the finished-listener
	 * registration used by this fragment.
	 */
	@Inject
	private DelphiRequestHelper requestHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the pending request ID and dialog choice so onResume can redisplay the right
		// progress message after recreation.
		if (savedInstanceState != null) {
			geoFenceUpdatedRequestId = savedInstanceState.getInt("geoFenceUpdatedRequestId");
			dialogStatus = savedInstanceState.getInt("geofence_dialog_action");
		}

		final Bundle args = getArguments();
		// The arguments must be set, since a null Bundle here throws; vehicleId becomes the
		// loader's selection argument.
		vehicleId = args.getString("vehicleId");
		userId = args.getString("userId");
		target = args.getParcelable("extra_map_camera_location");

		if (!loaderInitialized) {
			// restartLoader with ID 1 drops any existing loader with that ID and starts a fresh
			// query for this vehicle.
			getLoaderManager().restartLoader(1, null, this);
		}

		mListAdapter = new CustomCursorAdapter(getActivity(), R.layout.location_geofence_list_item);

		if (getActivity() instanceof DelphiMenuActivity && !TextUtils.isEmpty(vehicleId)) {
			((DelphiMenuActivity) getActivity()).updateActivityTitleWithSelectedVehicleId(vehicleId, false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("geoFenceUpdatedRequestId", geoFenceUpdatedRequestId);
		savedInstanceState.putInt("geofence_dialog_action", dialogStatus);
	}

	@Override
	public void onPause() {
		super.onPause();
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onResume() {
		super.onResume();
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		// Shows the dialog again if the saved request is still running and hides it otherwise,
		// using the restored dialogStatus for its text.
		showProgressDialog(requestHelper.isRequestInProgress(geoFenceUpdatedRequestId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.location_geofence_list_fragment, container, false);

		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(mListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startGeofenceFragmentForEditing(position);
			}
		});

		TextView mainHeading = (TextView) view.findViewById(R.id.geofence_list_activity_titleview);
		mainHeading.setText(R.string.obu__page_location_geofence_list_mainHeading);

		final Button createNewGeofence = (Button) view.findViewById(R.id.obu__create_new_geofence);

		createNewGeofence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Caps a vehicle at six geofences: with six rows getCount is 6, so the max-count
				// dialog appears instead.
				if (mListAdapter.getCount() < 6) {
					startGeofenceFragment();
				} else {
					showMessageDialog(R.string.obu__dialog_location_geofence_createTitle,
						R.string.obu__dialog_location_geofence_maxCountReached);
				}
			}
		});

		return view;
	}

	@Override
	public void onRequestSuccessful(int requestId, int operation, Bundle result) {
		// Results of other requests handled by the helper are ignored; only the stored update
		// request closes the dialog.
		if (requestId == geoFenceUpdatedRequestId) {
			showProgressDialog(false);
		}
	}

	@Override
	public void onRequestFailed(int requestId, int operation, Bundle results) {
		if (requestId == geoFenceUpdatedRequestId) {
			showProgressDialog(false);
			final String msg = RequestHelperUtil.getStatusMsg(results);
			if (!TextUtils.isEmpty(msg)) {
				AlertDialogFragment dialog = AlertDialogFragment.builder(getActivity())
					.title(getString(R.string.obu__common_error)).message(msg)
					.positive(R.string.obu__common_ok, null).build();
				showDialog(dialog, "error_dialog");
			}
			// Rebinding takes each checkbox state from the unchanged cursor, so a box the user
			// toggled goes back to the stored enabled value after a failure.
			mListAdapter.notifyDataSetChanged();
		}
	}

	public void startGeofenceFragment() {
		// Passes ID -1 and an empty name, the same defaults startGeofenceFragmentForEditing keeps
		// when it reads no row.
		final Bundle args = addGeofenceFragmentArguments(prepareBundleArguments(), -1, "");
		CreateEditGeofenceActivity.startActivity(getActivity(), args);
	}

	public void startGeofenceFragmentForEditing(int position) {
		int geofenceId = -1;
		String name = "";
		boolean enableValue = false;
		int radius = 0;
		OutlineCoordinates outlineCoordinates = null;

		// With a negative position or no cursor the defaults stay: ID -1, empty name, disabled,
		// radius 0 and a null outline.
		if (position > -1) {
			Cursor data = (Cursor) listView.getItemAtPosition(position);
			if (data != null) {
				int columnIndex = -1;
				columnIndex = data.getColumnIndex("geofenceID");
				geofenceId = data.getInt(columnIndex);

				columnIndex = data.getColumnIndex("name");
				name = data.getString(columnIndex);

				columnIndex = data.getColumnIndex("enabled");
				int enableInt = data.getInt(columnIndex);
				enableValue = enableInt != 0;

				columnIndex = data.getColumnIndex("radius_meters");
				radius = data.getInt(columnIndex);

				columnIndex = data.getColumnIndex("coordinates_outline");
				String outlineCoordinatesString = data.getString(columnIndex);
				OutlineCoordinatesJsonConverter jsonConverter = new OutlineCoordinatesJsonConverter(
					outlineCoordinatesString);
				outlineCoordinates = jsonConverter.toOutlineCoordinates();

			}
		}

		final Bundle args = addGeofenceFragmentArguments(prepareBundleArguments(), geofenceId, name, enableValue,
			radius, outlineCoordinates);
		CreateEditGeofenceActivity.startActivity(getActivity(), args);
	}

	public Bundle addGeofenceFragmentArguments(final Bundle args, final int id, final String name) {

		args.putInt("extra_geofence_id", id);
		args.putString("extra_geofence_name", name);

		return args;
	}

	/**
	 * Writes the same ID and name keys as the shorter overload, plus enabled flag, radius and
	 * outline.
	 */
	public Bundle addGeofenceFragmentArguments(final Bundle args, final int id, final String name,
		final boolean enabled, final int radius, final OutlineCoordinates location) {

		args.putInt("extra_geofence_id", id);
		args.putString("extra_geofence_name", name);

		args.putBoolean("extra_geofence_enabled", enabled);
		args.putInt("extra_geofence_radius", radius);
		args.putParcelable("extra_geofence_location", location);

		return args;
	}

	/**
	 * Makes a new Bundle on each call, so each started activity gets its own copy of the camera
	 * target, vehicle ID and user ID.
	 */
	public Bundle prepareBundleArguments() {
		final Bundle args = new Bundle();
		args.putParcelable("extra_map_camera_location", target);
		args.putString("extra_vehicle_id", vehicleId);
		args.putString("extra_user_id", userId);

		return args;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		// The application context is used so the loader does not hold onto the activity.
		Context context = getActivity().getApplicationContext();
		Loader<Cursor> loader = null;

		if (context != null) {
			loader = new CursorLoader(context);

			// Only loader ID 1 gets the geofence URI, projection and vehicle filter; onCreate
			// starts only that ID.
			if (id == 1) {
				((CursorLoader) loader).setUri(DelphiObuContent.GeofenceContent.CONTENT_URI);
				((CursorLoader) loader).setProjection(DelphiObuContent.GeofenceContent.CONTENT_PROJECTION);
				// The placeholder is bound to vehicleId, so the list shows only that vehicle's
				// geofences.
				String where = "vehicleID = ?";
				((CursorLoader) loader).setSelection(where);
				((CursorLoader) loader).setSelectionArgs(new String[] { vehicleId });
			}
			loaderInitialized = true;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {

		if (objectLoader.getId() == 1) {
			// changeCursor closes the cursor it replaces, so each new load result takes over the
			// list.
			mListAdapter.changeCursor(cursor);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> objectLoader) {
		if (objectLoader.getId() == 1) {
			// Drops the cursor the loader is about to release so the list stops reading from it.
			mListAdapter.changeCursor(null);
		}
	}

	private void showMessageDialog(int titleId, int messageId) {
		final AlertDialogFragment dialog = AlertDialogFragment.builder(getActivity()).title(titleId)
			.message(messageId).positive(R.string.obu__common_ok, null).cancellable(true, null).build();
		super.showDialog(dialog, "ALERT_DIALOG");
	}

	private void showProgressDialog(boolean show) {
		// Anything other than GEOFENCE_ENABLE, including -1 before any toggle, selects the disable
		// message.
		super.showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, dialogStatus == GEOFENCE_ENABLE ?
			R.string.obu__page_location_geofence_progressEnable : R.string.obu__page_location_geofence_progressDisable);
	}
}
