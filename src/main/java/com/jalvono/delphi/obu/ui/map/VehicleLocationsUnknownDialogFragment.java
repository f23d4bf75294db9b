/*
 * Dialog listing vehicles whose location is unknown, one row per vehicle with its title and
 * subtitle. newInstance stores the list in the fragment arguments, so it survives fragment
 * recreation, and onCreateDialog reads it back and shows it through a private ArrayAdapter inside
 * an AlertDialog with a title and an OK button. Rows are disabled, so the list is for reading
 * only.
 */
package com.jalvono.delphi.obu.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;

import java.util.ArrayList;
import java.util.List;

public class VehicleLocationsUnknownDialogFragment extends DialogFragment {
    private static String UNKNOWN_VEHICLE_LOCATIONS = "unknownVehicles";

    public static VehicleLocationsUnknownDialogFragment newInstance(ArrayList<VehicleDescription> description) {
        VehicleLocationsUnknownDialogFragment frag = new VehicleLocationsUnknownDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(UNKNOWN_VEHICLE_LOCATIONS, description);
        frag.setArguments(args);

        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the fragment being built through newInstance, which is what puts the list
        // under this key.
        ArrayList<VehicleDescription> unknownVehicleLocations = getArguments().getParcelableArrayList(UNKNOWN_VEHICLE_LOCATIONS);

        final Context context = getActivity();
        final ArrayAdapter adapter = new UnknownVehicleLocationsAdapter(context, unknownVehicleLocations);

        // Both listeners are null: tapping a row does nothing, and OK just dismisses the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.obu__page_vehicleLocations_locationsUnknown))
                .setAdapter(adapter, null)
                .setPositiveButton(context.getString(R.string.obu__common_ok), null)
                .create();
        return dialog;
    }

    /**
     * {@link android.widget.ListAdapter} instance to display
     * the list of unknown locations vehicles in the map view.
     */
    private class UnknownVehicleLocationsAdapter extends ArrayAdapter<VehicleDescription> {

        private final LayoutInflater inflater;

        public UnknownVehicleLocationsAdapter(Context context, List<VehicleDescription> values) {
            // The layout id given to super goes unused by the overridden getView, which inflates
            // the same layout itself.
            super(context, R.layout.location_vehicle_locations_unknown_list_item, values);

            // keep the inflater around for use later
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A recycled row is reused when the list offers one; only otherwise is a new row
            // inflated, without a parent.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.location_vehicle_locations_unknown_list_item, null);
            }

            final VehicleDescription vehicleDescription = getItem(position);

            if (vehicleDescription != null && rowView != null) {
                final TextView titleView = (TextView)rowView.findViewById(R.id.obu__vehicle_location_unknown_vehicle_name);
                final TextView descriptionView = (TextView)rowView.findViewById(R.id.obu__vehicle_location_unknown_vehicle_description);
                titleView.setText(vehicleDescription.getTitle());
                descriptionView.setText(vehicleDescription.getSubtitle());
            }

            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows report disabled so they cannot be selected or clicked.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Must agree with isEnabled; returning true would let the list skip the per-row
            // isEnabled check.
            return false;
        }
    }
}
