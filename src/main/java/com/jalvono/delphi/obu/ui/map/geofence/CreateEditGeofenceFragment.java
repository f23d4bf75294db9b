/*
 * Lets the user place a circle or a four-corner shape over a map, converts it from screen pixels
 * to map coordinates, and sends an add, update or delete request for one vehicle's geofence.
 * onCreate parses the arguments, which decide between editing and creating, the starting shape and
 * the camera target; onCreateView builds the map and overlay views; onActivityCreated shows the
 * active shape view and starts a loader that draws the vehicle's other geofences. Because
 * extractArguments sets activeShapeType before onCreateView reads it, and setGeofenceView needs
 * getView(), the lifecycle order matters. Request ids survive recreation so that onResume can
 * reattach the listener and handleRequest can act on the result.
 */
package com.jalvono.delphi.obu.ui.map.geofence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.location.geofence.OutlineCoordinatesJsonConverter;
import com.jalvono.delphi.obu.domain.model.location.Geofence;
import com.jalvono.delphi.obu.domain.model.location.OutlineCoordinates;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.graphics.Point;
import com.jalvono.delphi.obu.ui.map.AbstractSupportMapFragment;
import com.jalvono.delphi.obu.ui.map.overlay.CircularGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.GeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.overlay.PolygonGeofenceOverlay;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.ui.map.widget.CircularGeofenceView;
import com.jalvono.delphi.obu.ui.map.widget.GeofenceView;
import com.jalvono.delphi.obu.ui.map.widget.RectangularGeofenceView;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.DensityUtil;
import com.jalvono.delphi.obu.util.ThemeUtil;
import com.jalvono.delphi.obu.util.TwoButtonToggleController;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to create or edit a Geofence.
 */
public class CreateEditGeofenceFragment extends AbstractSupportMapFragment implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback,
        OnMapReadyCallback {

    /**
     * Tags the address search started from the search menu item so onActivityResult can recognise
     * its result.
     */
    private static final int REQUEST_CODE_SEARCH_BY_ADDRESS = 1;

    /**
     * Loader ID for the geofences of the vehicle.
     */
    private static final int LOADER_ID_GEOFENCE = 1;

    /**
     * Starts the add, update and delete requests, reports whether they are still running, and
     * holds the listener registration for their results.
     */
    @Inject
    private DelphiRequestHelper requestHelper;

    @Inject
    private UserConfigurationManager userConfigurationManager;

	/**
	 * Fragment tag for the error dialog that handleRequest shows when a request returns a message.
	 */
	private static final String TAG_ERROR_DIALOG = "ERROR_DIALOG";

	/**
	 * Bundle keys for the user-entered state that onSaveInstanceState writes and onActivityCreated
	 * restores.
	 */
	private static final String EXTRA_IS_EDITING_SHAPE = "geofence_is_editing_shape";
	private static final String EXTRA_GEOFENCE_NAME = "geofence_name";
	private static final String EXTRA_GEOFENCE_TYPE = "geofence_type";

	/**
	 * Bundle keys that keep the three request ids across recreation, so a pending request can
	 * still be matched to its result.
	 */
	private static final String REQUEST_ID_EXTRA_ADD_GEOFENCE = "requestId_addGeofence";
	private static final String REQUEST_ID_EXTRA_UPDATE_GEOFENCE = "requestId_updateGeofence";
	private static final String REQUEST_ID_EXTRA_DELETE_GEOFENCE = "requestId_deleteGeofence";


	/**
	 * Both ids arrive as string arguments and are parsed in extractArguments, which throws when
	 * either is missing; they are sent as strings with every request, and vehicleId also filters
	 * the loader query.
	 */
	private int vehicleId;
	private int userId;
	/**
	 * Zero when the argument is absent; a positive value means an existing geofence is edited, and
	 * its overlay is skipped when the others are drawn.
	 */
	private int geofenceId;
	private String geofenceName;
	/**
	 * Defaults to true and is copied unchanged into the Geofence that is sent; this screen never
	 * changes it.
	 */
	private boolean geofenceEnabled;
	/**
	 * Read as an int argument, 0 when absent, and used only to pick the starting zoom when an
	 * existing circle is edited.
	 */
	private float geofenceRadius;
	/**
	 * True exactly when geofenceId is greater than zero; it selects update over add, shows the
	 * delete item, and chooses layout-based camera fitting.
	 */
	private boolean isEditingGeofence;

	/**
	 * Coordinates of the Geofence being edited; only applicable after the GoogleMap object is available.
	 */
	private OutlineCoordinates outlineCoordinates;

	/**
	 * Coordinates used to pan/zoom the map when creating a new Geofence; only applicable after the GoogleMap object is available.
	 */
	private LatLng target;
	/**
	 * Set only when the target falls back to a camera location argument or to the configured
	 * default, and overwritten by an address search; otherwise it stays at its default of zero.
	 */
	private float zoom;

	/**
	 * Holds the map view at index 0, beneath the shape views, crosshair and toggles; its size also
	 * drives the first camera fit when editing.
	 */
	private RelativeLayout container;
	/**
	 * Hidden while the shape is being edited and shown otherwise.
	 */
	private View crosshair;
	/**
	 * The FIRST button means circle and the SECOND means polygon, as
	 * getGeofenceTypeForCheckedState and getCheckedWhichStateForShapeType map them.
	 */
	TwoButtonToggleController shapeToggleController;

	/**
	 * Starts from the arguments, may be replaced by the saved state, and afterwards changes only
	 * through setGeofenceView.
	 */
	private ShapeType activeShapeType;
	/**
	 * One of the two overlay views from the layout, null until setGeofenceView first runs; its
	 * class decides which kind of geofence is built on save.
	 */
	private GeofenceView activeGeofenceView;
	/**
	 * Non-null while the contextual edit bar is open; only whether it is null is saved across
	 * recreation.
	 */
	private ActionMode editShapeActionMode;

	/**
	 * Each id stays 0 until its request starts; handleRequest ignores results whose id matches
	 * none of the three.
	 */
	private int requestId_addGeofence;
	private int requestId_updateGeofence;
	private int requestId_deleteGeofence;


	/**
	 * List of Geofence overlays currently added to the GoogleMap object. Used to clear them when the map needs to be refreshed.
	 */
	private List<GeofenceOverlay> geofenceOverlays;

	/**
	 * Null arguments become an empty bundle, but extractArguments still throws unless the user and
	 * vehicle ids are present. Rotation and tilt gestures and the compass are turned off, and the
	 * map options are stored in the same bundle that becomes the fragment's arguments.
	 */
	public static CreateEditGeofenceFragment newInstance(Bundle arguments) {
		if (arguments == null) {
			arguments = new Bundle();
		}

		GoogleMapOptions options = new GoogleMapOptions();
		options.rotateGesturesEnabled(false);
		options.compassEnabled(false);
		options.tiltGesturesEnabled(false);
		bundleGoogleMapOptions(arguments, options);

		CreateEditGeofenceFragment fragment = new CreateEditGeofenceFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to run before onCreateView, which sets the toggle state from activeShapeType.
		extractArguments();

		geofenceOverlays = new ArrayList<GeofenceOverlay>();

		// Check for saved request Ids
		if (savedInstanceState != null) {
			// Each id is restored only if its key exists, so a missing key leaves the field at 0;
			// the -1 default is used only when the stored value is not an int.
			if (savedInstanceState.containsKey(REQUEST_ID_EXTRA_ADD_GEOFENCE)) {
				requestId_addGeofence = savedInstanceState.getInt(REQUEST_ID_EXTRA_ADD_GEOFENCE, -1);
			}
			if (savedInstanceState.containsKey(REQUEST_ID_EXTRA_UPDATE_GEOFENCE)) {
				requestId_updateGeofence = savedInstanceState.getInt(REQUEST_ID_EXTRA_UPDATE_GEOFENCE, -1);
			}
			if (savedInstanceState.containsKey(REQUEST_ID_EXTRA_DELETE_GEOFENCE)) {
				requestId_deleteGeofence = savedInstanceState.getInt(REQUEST_ID_EXTRA_DELETE_GEOFENCE, -1);
			}
		}

		// onMapReady runs later with the map; until then googleMap is not assigned by this class,
		// so map-dependent steps wait for that callback or check isMapLibraryAvailable.
		getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap newGoogleMap) {
		// Editing waits for a layout pass, because fitting the stored shape needs the container's
		// pixel size; creating moves the camera at once to target and zoom. Either way, a long
		// press on the map opens shape editing.
		newGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap = newGoogleMap;
		if (isEditingGeofence) {
			container.getViewTreeObserver().addOnGlobalLayoutListener(getGeofenceViewGlobalLayoutListener());
		} else {
			moveCamera(getUpdate(target, zoom));
		}

		googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {
				setEditShapeEnabled(true);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map view from the superclass is inserted at index 0 of the inflated container, so
		// every other child draws on top of it.
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.location_geofence_create_fragment, container, false);

		// Hide the two drawable views during initialization
		view.findViewById(R.id.circular_geofence_view).setVisibility(View.GONE);
		view.findViewById(R.id.rectangular_geofence_view).setVisibility(View.GONE);

		this.container = (RelativeLayout) view.findViewById(android.R.id.content);
		this.container.addView(mapView, 0);

		crosshair = view.findViewById(R.id.crosshair);

		ToggleButton circleToggle = (ToggleButton) view.findViewById(R.id.circle_toggle);
		ToggleButton squareToggle = (ToggleButton) view.findViewById(R.id.square_toggle);
		shapeToggleController = new TwoButtonToggleController(circleToggle, squareToggle);
		// Starts the toggles on the shape chosen in extractArguments; switching later only swaps
		// which view is shown, and the shape drawn in the other view is not converted.
		shapeToggleController.setChecked(getCheckedWhichStateForShapeType(activeShapeType));
		shapeToggleController.setOnCheckedChangeListener(new TwoButtonToggleController.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(TwoButtonToggleController.WHICH which) {
				setGeofenceView(getGeofenceTypeForCheckedState(which));
			}
		});

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save off anything that was user entered in case we are recreated (or orientation change)
		outState.putString(EXTRA_GEOFENCE_NAME, geofenceName);
		// Only a flag is kept; onActivityCreated passes it to setEditShapeEnabled, which opens a
		// new action mode.
		outState.putBoolean(EXTRA_IS_EDITING_SHAPE, editShapeActionMode != null);
		// Stored by enum name and read back with ShapeType.valueOf, so this requires
		// activeShapeType to be non-null.
		outState.putString(EXTRA_GEOFENCE_TYPE, activeShapeType.name());

		// Persist request Ids to restore their status upon recreation
		outState.putInt(REQUEST_ID_EXTRA_ADD_GEOFENCE, requestId_addGeofence);
		outState.putInt(REQUEST_ID_EXTRA_UPDATE_GEOFENCE, requestId_updateGeofence);
		outState.putInt(REQUEST_ID_EXTRA_DELETE_GEOFENCE, requestId_deleteGeofence);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setActivityTitle();

		// Stays false on a fresh start, so the first pass stops any editable mode and shows the
		// toggles and crosshair.
		boolean editShapeModedEnabled = false;
		if (savedInstanceState != null) {
			// Restore saved values
			geofenceName = savedInstanceState.getString(EXTRA_GEOFENCE_NAME);
			editShapeModedEnabled = savedInstanceState.getBoolean(EXTRA_IS_EDITING_SHAPE);
			activeShapeType = ShapeType.valueOf(savedInstanceState.getString(EXTRA_GEOFENCE_TYPE));
		}

		// Needs getView() to be non-null, which holds here because onActivityCreated follows
		// onCreateView.
		setGeofenceView(activeShapeType);
		setEditShapeEnabled(editShapeModedEnabled);

		// Enable action menu bar
		setHasOptionsMenu(true);

		// Loads every geofence of the vehicle; onLoadFinished redraws them as overlays each time
		// the cursor is delivered.
		getLoaderManager().initLoader(LOADER_ID_GEOFENCE, null, this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu, and with it save, delete and search, is inflated only when the map is
		// available; the save icon is tinted with the theme's accent colour.
		if (isMapLibraryAvailable()) {
			inflater.inflate(R.menu.geofence_create_fragment, menu);
			// Set save icon color
			ThemeUtil.tintMenuIconByColor(getActivity(), menu.findItem(R.id.save), ThemeUtil.getColorByAttr(getActivity(), R.attr.colorAccent));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.delete);
		if (item != null) {
			// Delete is shown only when an existing geofence is edited, since a new one has no id
			// to delete.
			item.setVisible(isEditingGeofence);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true; // assume true to save repetition
		switch (item.getItemId()) {
            case R.id.save:
                // The name dialog opens prefilled with the current name, which is null when
                // creating and nothing has been saved yet.
                showSaveGeofenceDialog(geofenceName);
                break;
            case R.id.delete:
                showConfirmDeleteGeofenceDialog();
                break;
            case R.id.search:
                if (isMapLibraryAvailable()) {
                    // The search screen receives the current camera centre; its result comes back
                    // through onActivityResult.
                    SearchByAddressActivity.startActivityForResult(this, REQUEST_CODE_SEARCH_BY_ADDRESS,
							convertToLatLon(googleMap.getCameraPosition().target));
                }
                break;
            case R.id.edit_shape:
                // Does the same as a long press on the map.
                setEditShapeEnabled(true);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
        // If any of the three requests is still running, the listener is registered again so its
        // result reaches handleRequest; if none is, any progress dialog left from before the pause
        // is hidden.
        boolean requestInProgress = false;

        requestInProgress |= requestHelper.isRequestInProgress(requestId_addGeofence);
        requestInProgress |= requestHelper.isRequestInProgress(requestId_updateGeofence);
		requestInProgress |= requestHelper.isRequestInProgress(requestId_deleteGeofence);

        if (requestInProgress) {
            requestHelper.addOnRequestFinishedListener(getRequestManager());
        } else {
			hideNonCancellableProgressDialog();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, startSaveGeofenceRequest and deleteGeofence,
		// so no listener stays attached while paused.
		requestHelper.removeOnRequestFinishedListener(getRequestManager());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful search moves the camera; a cancelled search leaves it unchanged.
		if (requestCode == REQUEST_CODE_SEARCH_BY_ADDRESS && resultCode == Activity.RESULT_OK) {
			handleAddressSearchResult(data);
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Hide the toolbar
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		mode.getMenuInflater().inflate(R.menu.context_menu_geofence_edit, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// No implementation
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The delete item throws away the edits with cancelEditableMode before finishing the mode;
        // finishing then reaches onDestroyActionMode, which stops editable mode. Other items are
        // consumed but leave the mode open.
        if (item.getItemId() == R.id.delete) {
            discardEditShape();
            mode.finish();
        }
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears editShapeActionMode and stops editable mode, then brings back the toolbar hidden
		// in onCreateActionMode.
		setEditShapeEnabled(false);

		// Show the toolbar
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
	}

	@Override
	public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
		// Success and failure share handleRequest, where the status message, not the callback,
		// decides between an error dialog and closing the screen.
		handleRequest(requestId, payload);
	}

	@Override
	public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
		// Failures take the same path as successes; the result code is not read.
		handleRequest(requestId, payload);
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Do we have the Activity available?
		// Start building else return a null object
		Context context = getActivity();
        switch (id) {
            case LOADER_ID_GEOFENCE:
                if (context != null) {
                    CursorLoader loader = new CursorLoader(context);
                    loader.setUri(DelphiObuContent.GeofenceContent.CONTENT_URI);
                    loader.setProjection(DelphiObuContent.GeofenceContent.CONTENT_PROJECTION);
                    // The placeholder is bound to vehicleId as a string, so only this vehicle's
                    // geofences are returned.
                    loader.setSelection("vehicleID = ?");
                    loader.setSelectionArgs(new String[]{String.valueOf(vehicleId)});
                    return loader;
                }
                break;
            default:
                break;
        }

		return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        int id = loader.getId();
        switch (id) {
            case LOADER_ID_GEOFENCE:
                if (isMapLibraryAvailable()) {
                    // Clearing first keeps a reload from stacking duplicate overlays on the map.
                    clearGeofenceOverlaysFromMap();
                    addGeofenceOverlaysToMap(c);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // No implementation; not needed
    }

	private void handleRequest(int actionId, Bundle extras) {
        // Results of other requests sharing the helper are ignored unless their id matches one of
        // this screen's three.
        if (actionId == requestId_addGeofence || actionId == requestId_updateGeofence || actionId == requestId_deleteGeofence) {
			hideNonCancellableProgressDialog();

			// The server status message comes first; only when it is empty is the error extra
			// mapped, -2 to a connection failure and -1 to a generic error, while any other code
			// leaves the message empty and the screen closes as on success.
			String alertMsg = RequestHelperUtil.getStatusMsg(extras);
			if (TextUtils.isEmpty(alertMsg) && extras.containsKey("com.jalvono.android.extras.error")) {
				int errorCode = extras.getInt("com.jalvono.android.extras.error");
                switch (errorCode) {
                    case -2:
                        alertMsg = getString(R.string.obu__common_connection_failed);
                        break;
                    case -1:
                        alertMsg = getString(R.string.obu__common_error);
                        break;
                    default:
                        break;
                }
			}
			if (!TextUtils.isEmpty(alertMsg)) {
				// Final copies let the click listener below see this result's id and payload.
				final int requestId = actionId;
				final Bundle payload = extras;
				DialogFragment dialog = AlertDialogFragment.builder(getActivity())
						.title(R.string.obu__common_error)
						.message(alertMsg)
						.positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// After OK, a failed delete closes the screen; an add or update
								// rejected with status 400 reopens the name dialog with the last
								// name; any other error only dismisses, so the drawn shape stays
								// editable.
								if (requestId == requestId_deleteGeofence) {
									getActivity().finish();
								} else if (isValidationErrorResponse(payload)) {
									showSaveGeofenceDialog(geofenceName);
								}
							}
						}).build();
				showDialog(dialog, TAG_ERROR_DIALOG);
			} else {
				// An empty message means the request succeeded or had an unmapped error code;
				// either way the host activity finishes.
				getActivity().finish();
			}
		}
	}

	/**
	 * Checks whether the status code on the response is a validation error (400).
	 *
	 * @param bundle
	 *            the response with the code
	 * @return true if the status code is 400, false otherwise
	 */
	private boolean isValidationErrorResponse(Bundle bundle) {
		// Status 400 is the only code treated as a validation error that lets the user retry the
		// name.
		return RequestHelperUtil.getStatusCode(bundle) == 400;
	}

	private void setActivityTitle() {
		// The host activity is cast to CreateEditGeofenceActivity, so another host would throw
		// ClassCastException; a detached fragment skips the title.
		CreateEditGeofenceActivity activity = (CreateEditGeofenceActivity) getActivity();
		if (null != activity) {
			if (isEditingGeofence) {
				// The geofence name is passed as a second title part only when editing; creating
				// passes null.
				activity.setActivityTitle(getString(R.string.obu__page_location_geofence_editGeofence), geofenceName);
            }
			else {
				activity.setActivityTitle(getString(R.string.obu__page_location_geofence_createGeofence), null);
            }
		}
	}

	private void showKeyboard(final View view) {
		// Show the keyboard after a short delay so the dialog is displayed first
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				if (null != getActivity()){
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 200L);
	}

	private void hideNonCancellableProgressDialog() {
        // Passing false hides the dialog that the save and delete paths show with true.
        showNonCancellableProgressDialog(false, 0, 0);
	}

	private void extractArguments() {
		if (null != getArguments()) {
			Bundle arguments = getArguments();

			// Both ids are strings parsed with Integer.parseInt, so a non-numeric value throws
			// NumberFormatException and a missing one throws IllegalStateException. When the
			// arguments are null nothing is set, though newInstance always supplies a bundle.
			String userIdString = arguments.getString("extra_user_id");
			if (userIdString != null) {
				userId = Integer.parseInt(userIdString);
			} else {
				throw new IllegalStateException("Please provide a valid userId");
			}

			String vehicleIdString = arguments.getString("extra_vehicle_id");
			if (vehicleIdString != null) {
				vehicleId = Integer.parseInt(vehicleIdString);
			} else {
				throw new IllegalStateException("Please provide a valid vehicleId");
			}

			geofenceId = arguments.getInt("extra_geofence_id", 0);

			geofenceName = arguments.getString("extra_geofence_name");
			geofenceEnabled = arguments.getBoolean("extra_geofence_enabled", true);
			// Read with getInt and widened to float; 0 when the argument is missing.
			geofenceRadius = arguments.getInt("extra_geofence_radius");

			isEditingGeofence = (geofenceId > 0);

			outlineCoordinates = arguments.getParcelable("extra_geofence_location");
			// A null object means no coordinates were sent
            // More than one coordinate means it's a POLYGON
			activeShapeType = (outlineCoordinates != null && outlineCoordinates.size() > 1) ? ShapeType.POLYGON : ShapeType.CIRCULAR;

			LatLon mapLocation;
			switch (activeShapeType) {
                case CIRCULAR:
                    // A circle's only coordinate is its centre, so that becomes the camera target;
                    // a polygon is centred on its centroid instead.
                    target = (outlineCoordinates != null) ? MapUtil.convertLatLonToLatLng(outlineCoordinates.get(0)) : null;
                    break;
                case POLYGON:
                    target = (outlineCoordinates != null) ? MapUtil.convertLatLonToLatLng(outlineCoordinates.getCentroid()) : null;
                    break;
                default:
                    break;
            }
			// Without an outline the target falls back to the camera location argument, then to
			// the configured default location; only this path sets zoom.
			if (target == null) {
				mapLocation = arguments.getParcelable("extra_map_camera_location");
                if (mapLocation == null) {
                    mapLocation = userConfigurationManager.getUnknownMapCoordinates();
                }

                target = new LatLng(mapLocation.latitude, mapLocation.longitude);
                zoom = mapLocation.zoomLevel;
            }
		}
	}

	private void setGeofenceView(ShapeType shapeType) {
		// The previous view is hidden but keeps its shape, so toggling back shows it as it was
		// left.
		if (activeGeofenceView != null) {
			activeGeofenceView.setVisibility(View.GONE);
		}

		switch (shapeType) {
            case CIRCULAR:
                activeGeofenceView = (GeofenceView) getView().findViewById(R.id.circular_geofence_view);
                break;
            case POLYGON:
                activeGeofenceView = (GeofenceView) getView().findViewById(R.id.rectangular_geofence_view);
                break;
            default:
                break;
        }

		// Both enum values are covered by the switch, so activeGeofenceView is set here and only
		// getView() being null could stop it.
		activeGeofenceView.setVisibility(View.VISIBLE);
		activeShapeType = shapeType;
	}

	private void showSaveGeofenceDialog(final String defaultName) {
		DialogInterface.OnClickListener positiveOnClickLister = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The name is read from the dialog's field when OK is pressed; saveGeofence then
				// drops blank names without warning.
				EditText geofenceNameEditText = (EditText) ((Dialog) dialogInterface).findViewById(R.id.edit);
				if (geofenceNameEditText != null && geofenceNameEditText.getText() != null) {
					saveGeofence(geofenceNameEditText.getText().toString());
				}
			}
		};

		//noinspection SuspiciousNameCombination
		DialogFragment dialogFragment = AlertDialogFragment.builder(getActivity())
				.title(R.string.obu__page_location_geofence_saveGeofence)
                .viewId(R.layout.geofence_edit_view)
				.positive(R.string.obu__common_ok, positiveOnClickLister)
                .negative(R.string.obu__common_cancel, null)
				.showListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						final AlertDialog dialog = (AlertDialog) dialogInterface;
						// OK starts enabled only when a non-empty name was passed in; from then on
						// the watcher below keeps it in step with the typed text.
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(defaultName));

						EditText geofenceNameEditText = (EditText) dialog.findViewById(R.id.edit);
						if (geofenceNameEditText != null) {
							// The text is set before the watcher is added, so filling the field
							// does not run the watcher; the cursor goes to the end of the name.
							geofenceNameEditText.setText(defaultName);
							geofenceNameEditText.requestFocus();
							geofenceNameEditText.setSelection(geofenceNameEditText.getText().length());
						}

						// Add the listener only now that the editText has its text populated
						geofenceNameEditText.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								// No implementation
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// No implementation
							}

							@Override
							public void afterTextChanged(Editable editable) {
								// Trimming means a name made only of spaces keeps OK disabled; for
								// example "  A " enables it and is saved as "A".
								boolean okButtonEnabled = editable.toString().trim().length() > 0;
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(okButtonEnabled);
							}
						});

						// Opens the keyboard on the focused name field after the short delay in
						// showKeyboard.
						showKeyboard(geofenceNameEditText);
					}
				})
				.textViewImeAction(R.id.edit, new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
						boolean consume = false;
						// A hardware Enter key arrives as IME_NULL with a key event; it is saved on
						// key down only, and the matching key up is consumed.
						if (actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							// For example, pressing a hardware Enter key gives a down event, which
							// is turned into IME_ACTION_DONE and saves, then an up event, which
							// returns here consumed and does nothing.
							if (event.getAction() != KeyEvent.ACTION_DOWN) {
								return true;
							}
							actionId = EditorInfo.IME_ACTION_DONE;
						}
						switch (actionId) {
                            // Only the done action saves from the keyboard; other actions return
                            // false and keep their default handling.
                            case EditorInfo.IME_ACTION_DONE:
                            case KeyEvent.KEYCODE_ENTER:
                                consume = true;
                                if (textView != null && textView.getText() != null) {
                                    saveGeofence(textView.getText().toString());
                                }
                                break;
                            default:
                                break;
                        }
						return consume;
					}
				})
                .build();
		// The name dialog is shown under a fixed fragment tag.
		dialogFragment.show(getFragmentManager(), "DIALOG_SAVE_GEOFENCE");
	}

	/**
	 * Editing sends an update with geofenceId and storing its id, creating sends an add and stores
	 * that id; the Geofence is built from the current map projection, so the map must be ready.
	 * The listener is registered after the request starts.
	 */
	private void startSaveGeofenceRequest() {
		if (isEditingGeofence) {
			requestId_updateGeofence = requestHelper.updateGeofence(String.valueOf(vehicleId), String.valueOf(userId),
					String.valueOf(geofenceId), createGeofenceTransferObject());
		} else {
			requestId_addGeofence = requestHelper.addGeofence(String.valueOf(vehicleId), String.valueOf(userId),
					createGeofenceTransferObject());
		}
		requestHelper.addOnRequestFinishedListener(getRequestManager());
	}

	private void showConfirmDeleteGeofenceDialog() {
		// Deletion goes through a confirmation; only OK calls deleteGeofence, and cancel does
		// nothing.
		DialogFragment dialog = AlertDialogFragment.builder(getActivity())
				.message(R.string.obu__dialog_location_geofence_confirmDelete)
				.positive(R.string.obu__common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						deleteGeofence();
					}
				})
                .negative(R.string.obu__common_cancel, null)
				.build();

		showDialog(dialog, "DIALOG");
	}

	private void deleteGeofence() {
		// The listener is registered before the request starts, and the progress dialog stays
		// until handleRequest or onResume hides it.
		requestHelper.addOnRequestFinishedListener(getRequestManager());
		requestId_deleteGeofence = requestHelper.deleteGeofence(String.valueOf(vehicleId), String.valueOf(userId), String.valueOf(geofenceId));
		showNonCancellableProgressDialog(true, 0, R.string.obu__page_location_geofence_progressDelete);
	}

	/**
	 * Saves the geofence under the passed in name and shows a progress dialog.
	 *
	 * @param geofenceName Geofence Name
	 */
	private void saveGeofence(String geofenceName) {
		// A null or blank name does nothing; otherwise the trimmed name is kept in the field so it
		// survives recreation and can prefill a retry after a validation error.
		if (geofenceName != null && !TextUtils.isEmpty(geofenceName.trim())) {
			// Stored before the request so createGeofenceTransferObject, which reads the field,
			// sends the trimmed name.
			this.geofenceName = geofenceName.trim();
			startSaveGeofenceRequest();
			// The progress dialog cannot be cancelled, so the user waits for handleRequest to
			// close it.
			showNonCancellableProgressDialog(true, 0, R.string.obu__page_location_geofence_progressSave);
		}
	}

	private Geofence createGeofenceTransferObject() {
		// Stays 0 for a polygon; a circle sets it to the view's radius converted to meters.
		int radius = 0;
		Geofence.Type geofenceType;
		OutlineCoordinates outlineCoordinates;
		// The view's class, not activeShapeType, decides the type: a circle becomes one centre
		// coordinate plus a radius, a rectangle becomes its four corners as a POLYGON.
		if (CircularGeofenceView.class.isInstance(activeGeofenceView)) {
			outlineCoordinates = convertLatLngToTransferObjectMap(getCenter());
			radius = getRadius();
			geofenceType = Geofence.Type.CIRCLE;
		} else if (RectangularGeofenceView.class.isInstance(activeGeofenceView)) {
			outlineCoordinates = convertRectanglePointsToLatLngTransferObjectMap(getRectanglePoints());
			geofenceType = Geofence.Type.POLYGON;
		} else {
			throw new IllegalArgumentException("Bad GeofenceView state");
		}

		// The id inside the object is always 0; an update passes geofenceId as a separate
		// argument.
		return new Geofence(0, vehicleId, geofenceEnabled, geofenceName, geofenceType, radius, outlineCoordinates);
	}

	// Estimates the ground distance in meters of a radius in pixels at the current camera position,
	// rounded to the nearest meter
	private int convertRadiusPixelToMeters(float radiusPx) {
        int radiusMeter;
        if (isMapLibraryAvailable()) {
            double latitude = googleMap.getCameraPosition().target.latitude;
            float zoomLevel = googleMap.getCameraPosition().zoom;

            // The pixel radius is cut to an int and converted to dp before the ground distance is
            // worked out for the camera's latitude and zoom; adding 0.5 before the int cast
            // rounds, so 152.6 m becomes 153 and 152.4 m becomes 152.
            int radiusDp = DensityUtil.convertPixelToDip(getResources().getDisplayMetrics(), (int) radiusPx);
            radiusMeter = (int) (MapUtil.calculateGroundDistanceDp(latitude, zoomLevel, radiusDp) + 0.5);
        } else {
            // Without the map, the radius is reported as 0 meters.
            radiusMeter = 0;
        }
		return radiusMeter;
	}

	private float getMapZoomForViewSize(double latitude, float radius, int viewSizePixels) {
		TypedValue typedValue = new TypedValue();
		getResources().getValue(R.dimen.obu__geofence_coverage_factor, typedValue, true);
		// The coverage factor is read as a float resource through TypedValue; halving turns the
		// view size into a radius, so a 1080 px side with a factor of 0.8 gives 432 px, which is
		// converted to dp before the zoom is computed from the latitude and geofence radius.
		int coverage = (int) ((viewSizePixels * typedValue.getFloat()) / 2.0f);
		int coverageDp = DensityUtil.convertPixelToDip(getResources().getDisplayMetrics(), coverage);
		return (float) MapUtil.calculateMapZoom(latitude, radius, coverageDp);
	}

	private int getRadius() {
		// The cast only works while the circular view is active, which
		// createGeofenceTransferObject checks before calling this.
		return convertRadiusPixelToMeters(((CircularGeofenceView) activeGeofenceView).getRadius());
	}

	private LatLng getCenter() {
		// The view's centre pixel is projected to a map coordinate, so the camera position at save
		// time decides where the geofence is placed.
		return convertPointToLatLng(((CircularGeofenceView) activeGeofenceView).getCenter());
	}

	private Point[] getRectanglePoints() {
		// The cast only works while the rectangular view is active, which
		// createGeofenceTransferObject checks before calling this.
		return ((RectangularGeofenceView) activeGeofenceView).getPoints();
	}

	private LatLon convertPointToLatLon(Point rectanglePoint) {
        LatLon returnCoords;
        if (isMapLibraryAvailable()) {
            // fromScreenLocation uses the map's current camera, so the same pixel maps to
            // different coordinates after the camera moves.
            LatLng returnGoogleForm = googleMap.getProjection().fromScreenLocation(rectanglePoint);
            returnCoords = new LatLon(returnGoogleForm.latitude, returnGoogleForm.longitude);
        } else {
            // Without the map the result is null, and that null goes into the outline as it is.
            returnCoords = null;
        }
		return returnCoords;
	}

	/**
	 * Same projection as convertPointToLatLon, but keeps the maps library's LatLng type for the
	 * circle centre.
	 */
	private LatLng convertPointToLatLng(Point rectanglePoint) {
        LatLng returnCoords;
        if (isMapLibraryAvailable()) {
            returnCoords = googleMap.getProjection().fromScreenLocation(rectanglePoint);
        } else {
            returnCoords = null;
        }
		return returnCoords;
	}

	private OutlineCoordinates convertLatLngToTransferObjectMap(LatLng circularPoint) {
		// A circle's outline holds exactly one coordinate, its centre.
		OutlineCoordinates coordinates = new OutlineCoordinates();
		coordinates.add(MapUtil.convertLatLngToLatLon(circularPoint));
		return coordinates;
	}

	private OutlineCoordinates convertRectanglePointsToLatLngTransferObjectMap(Point[] rectanglePoints) {
		List<LatLon> latLngs = new ArrayList<LatLon>();
		// Exactly the first four points are used in order; an array shorter than four throws
		// ArrayIndexOutOfBoundsException and any extra points are ignored.
		latLngs.add(convertPointToLatLon(rectanglePoints[0]));
		latLngs.add(convertPointToLatLon(rectanglePoints[1]));
		latLngs.add(convertPointToLatLon(rectanglePoints[2]));
		latLngs.add(convertPointToLatLon(rectanglePoints[3]));

		OutlineCoordinates coordinates = new OutlineCoordinates();
		coordinates.addAll(latLngs);
		return coordinates;
	}

	private void setEditShapeEnabled(boolean editShapeModeEnabled) {
		// While editing, the shape toggles and the crosshair are hidden; they come back when
		// editing ends.
		shapeToggleController.setVisibility(editShapeModeEnabled ? View.GONE : View.VISIBLE);
		crosshair.setVisibility(editShapeModeEnabled ? View.GONE : View.VISIBLE);

		if (editShapeModeEnabled) {
			activeGeofenceView.startEditableMode();
		} else {
			activeGeofenceView.stopEditableMode();
		}

		if (editShapeModeEnabled) {
			// A second enable while the bar is open does not start a second action mode, though
			// startEditableMode runs again.
			if (editShapeActionMode == null) {
				editShapeActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
			}
		} else {
			// Disabling only drops the reference and does not finish the mode; finishing comes
			// from the user, and onDestroyActionMode calls back here with false.
			editShapeActionMode = null;
		}
	}

	private void discardEditShape() {
		// The edits are cancelled before the action mode finishes, so the stopEditableMode that
		// follows keeps nothing of the discarded changes.
		activeGeofenceView.cancelEditableMode();
	}

	private void handleAddressSearchResult(Intent data) {
        if (isMapLibraryAvailable()) {
            // The current zoom is kept unless it is 5 or lower, then 12 is used; for example zoom
            // 3 becomes 12 and zoom 15 stays 15.
            setZoom(googleMap.getCameraPosition().zoom);
            if (isZoomedOutTooFar()) {
                setZoom(12.0f);
            }
            // Latitude and longitude default to 0 when missing, are narrowed to float, and the
            // camera animates there rather than jumping.
            animateCamera(getUpdate(getLatLong((float) data.getDoubleExtra("com.jalvono.delphi.obu.extra.lat", 0), (float) data.getDoubleExtra("com.jalvono.delphi.obu.extra.lon", 0)), zoom));
		}
	}

	private LatLng getLatLong(float lat, float lng) {
		return new LatLng(lat, lng);
	}

	private boolean isZoomedOutTooFar() {
		// The limit is inclusive, so zoom exactly 5 also counts as too far out.
		return googleMap.getCameraPosition().zoom <= 5.0f;
	}

	private void setZoom(float zoom) {
		this.zoom = zoom;
	}

	private LatLon convertToLatLon(LatLng latLng) {
		return new LatLon(latLng.latitude, latLng.longitude);
	}

	private ViewTreeObserver.OnGlobalLayoutListener getGeofenceViewGlobalLayoutListener() {
		return new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    // Runs on every layout pass until the container has a non-zero size, then removes
			    // itself so the camera is fitted only once.
			    if (null == container || !isMapLibraryAvailable()) {
                    return;
                }

                int minLength = Math.min(container.getWidth(), container.getHeight());
                if (minLength > 0) {
                    // The camera is moved only once, so remove the listener as soon as the view has a size
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // API 16 renamed the removal method; the older name is used below that
                        // level.
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (ShapeType.CIRCULAR.equals(activeShapeType)) {
                        // A circle gets a zoom computed from its radius and the container's
                        // shorter side, so the whole circle fits in either orientation.
                        float zoom = getMapZoomForViewSize(target.latitude, geofenceRadius, minLength);
                        moveCamera(getUpdate(target, zoom));
                    } else {
						// The padding dimension is rounded to the nearest pixel before the camera
						// is fitted to the outline's bounds.
						int padding = (int) (getResources().getDimension(R.dimen.obu__map_bounds_padding) + 0.5f);
						moveCamera(getUpdate(getOutlineCoordinateBounds(), padding));
						// The corners are set after moveCamera, so they are projected with the new
						// camera and line up with the stored outline.
						if (RectangularGeofenceView.class.isInstance(activeGeofenceView)) {
							((RectangularGeofenceView) activeGeofenceView).setPoints(getOutlineCoordinatePoints());
                        }
                    }
                }
			}
		};
	}

	/* Wrapper methods around the GoogleMap camera API. */
	private void moveCamera(CameraUpdate update) {
		googleMap.moveCamera(update);
	}

	private void animateCamera(CameraUpdate update) {
		googleMap.animateCamera(update);
	}

	private CameraUpdate getUpdate(LatLng latLng, float zoom) {
		return CameraUpdateFactory.newLatLngZoom(latLng, zoom);
	}

	private CameraUpdate getUpdate(LatLngBounds latLngBounds, int padding) {
		return CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
	}

    /**
     * Each row other than the edited geofence becomes an overlay; a CIRCLE uses the first outline
     * coordinate as centre, and any other type is drawn as a polygon. A disabled geofence is still
     * added, only hidden, and Geofence.Type.valueOf throws on an unknown type string.
     */
    private void addGeofenceOverlaysToMap(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int idColumnIndex = cursor.getColumnIndex("geofenceID");
            int nameColumnIndex = cursor.getColumnIndex("name");
            int radiusColumnIndex = cursor.getColumnIndex("radius_meters");
            int geofenceTypeColumnIndex = cursor.getColumnIndex("geofenceTypeEnum");
            int outlineCoordinatesColumnIndex = cursor.getColumnIndex("coordinates_outline");
            int enabledColumnIndex = cursor.getColumnIndex("enabled");
            // Each added overlay is kept in geofenceOverlays so clearGeofenceOverlaysFromMap can
            // remove it on the next load.
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(idColumnIndex);
                // Don't display the current geofence as it will be hidden behind the new geofence.
                if (id != geofenceId) {
                    String name = cursor.getString(nameColumnIndex);
                    int radius = cursor.getInt(radiusColumnIndex);
                    boolean enabled = (cursor.getInt(enabledColumnIndex) == 1);
                    Geofence.Type type = Geofence.Type.valueOf(cursor.getString(geofenceTypeColumnIndex));
                    //noinspection ConstantConditions
                    OutlineCoordinates outlineCoordinates = new OutlineCoordinatesJsonConverter(cursor.getString(outlineCoordinatesColumnIndex))
                            .toOutlineCoordinates();

                    GeofenceOverlay geofenceOverlay = null;

                    if (Geofence.Type.CIRCLE.equals(type)) {
                        geofenceOverlay = CircularGeofenceOverlay
                                .builder()
                                .id(id)
                                .name(name)
                                .radius(radius)
                                .center(MapUtil.convertLatLonToLatLng(outlineCoordinates.get(0)))
                                .visible(enabled)
                                .strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
                                .borderColor(getResources().getColor(R.color.obu__geofence_border_color))
                                .fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
                                .pinResourceId(R.drawable.pin_geofence)
                                .build();
                    } else {
                        geofenceOverlay = PolygonGeofenceOverlay
                                .builder()
                                .id(id)
                                .add(outlineCoordinates)
                                .name(name)
                                .visible(enabled)
                                .strokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width))
                                .borderColor(getResources().getColor(R.color.obu__geofence_border_color))
                                .fillColor(getResources().getColor(R.color.obu__geofence_fill_color))
                                .pinResourceId(R.drawable.pin_geofence)
                                .build();
                    }

                    if (geofenceOverlay != null) {
                        geofenceOverlay.add(googleMap);
                        geofenceOverlays.add(geofenceOverlay);
                    }
                }

                // The row advances whether or not it was drawn, so skipping the edited geofence
                // cannot stall the loop.
                cursor.moveToNext();
            }
        }
    }

	private void clearGeofenceOverlaysFromMap() {
		// Every tracked overlay is taken off the map, then the list is emptied so the next load
		// starts from nothing.
		for (GeofenceOverlay geofenceOverlay : geofenceOverlays) {
			geofenceOverlay.remove();
		}

		geofenceOverlays.clear();
	}

	private ShapeType getGeofenceTypeForCheckedState(TwoButtonToggleController.WHICH checkedWhich) {
		// Any value other than FIRST maps to POLYGON.
		return checkedWhich == TwoButtonToggleController.WHICH.FIRST ? ShapeType.CIRCULAR : ShapeType.POLYGON;
	}

	private TwoButtonToggleController.WHICH getCheckedWhichStateForShapeType(ShapeType shapeType) {
		// Any type other than CIRCULAR, including null, maps to the SECOND button.
		return ShapeType.CIRCULAR.equals(shapeType) ? TwoButtonToggleController.WHICH.FIRST : TwoButtonToggleController.WHICH.SECOND;
	}

	private LatLngBounds getOutlineCoordinateBounds() {
		// Only reached for a polygon, whose outline has more than one point;
		// LatLngBounds.Builder.build throws IllegalStateException if no point was included.
		LatLngBounds.Builder builder = LatLngBounds.builder();

		for (LatLon coord : outlineCoordinates) {
			builder.include(new LatLng(coord.latitude, coord.longitude));
		}

		return builder.build();
	}

	private Point[] getOutlineCoordinatePoints() {
		// Each outline coordinate is projected to a screen pixel with the current camera, keeping
		// its order, so the result is only valid after the camera has been fitted.
		Point[] points = new Point[outlineCoordinates.size()];
		for (int n = 0; n < outlineCoordinates.size(); n++) {
			points[n] = new Point(googleMap.getProjection().toScreenLocation(MapUtil.convertLatLonToLatLng(outlineCoordinates.get(n))));
		}

		return points;
	}

	/**
	 * CIRCULAR pairs with the circular view and a CIRCLE geofence; POLYGON pairs with the
	 * rectangular view and a POLYGON geofence.
	 */
	private enum ShapeType {
		CIRCULAR,
		POLYGON,
	}
}
