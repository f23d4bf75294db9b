/*
 * Shows a dialog that asks how to clear DTCs and reports the choice through OnClearDTCsListener.
 * newInstance keeps the listener in a field and puts the connection and display flags into the
 * fragment arguments. onCreateDialog reads those flags back and picks one of three layouts. A
 * positive button for clearing from the vehicle appears only when the device is connected and that
 * option is not hidden. The neutral button always requests local clearing, and Cancel only closes
 * the dialog.
 */
package com.jalvono.delphi.obu.ui.health;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;

public class VehicleHealthClearDTCsChooserDialog extends DialogFragment {

    public interface OnClearDTCsListener {
        void onClearLocalDTCs();
        void onClearVehicleDTCs();
    }

    private OnClearDTCsListener listener;

    /**
     * Callers must pass a non-null hideClearDtcFromVehicle, because putBoolean unboxes it.
     */
    public static VehicleHealthClearDTCsChooserDialog newInstance(Context context, OnClearDTCsListener listener,
                                                           boolean isObuConnected, Boolean hideClearDtcFromVehicle) {
        VehicleHealthClearDTCsChooserDialog f = (VehicleHealthClearDTCsChooserDialog) Fragment.instantiate(context, VehicleHealthClearDTCsChooserDialog.class.getName());
        f.setListener(listener);

        // Supply the connection state and display option as arguments.
        Bundle args = new Bundle();
        args.putBoolean("isObuConnected", isObuConnected);
        args.putBoolean("hideClearDtcFromVehicle", hideClearDtcFromVehicle);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        boolean isObuConnected = getArguments().getBoolean("isObuConnected");
        Boolean hideClearDtcFromVehicle = getArguments().getBoolean("hideClearDtcFromVehicle");

        String neutralButtonText;
        String clearDtcMessage;

        // The hide flag is checked before the connection state. For example, with the option
        // hidden and the device disconnected, this first branch wins and the hide-specific message
        // is shown.
        if(hideClearDtcFromVehicle){
            // no clear-from-vehicle button and different message
            neutralButtonText = getString(R.string.obu__common_ok);
            clearDtcMessage = getString(R.string.obu__dialog_dashboard_health_clearDialog_FordePID);
        } else if (!isObuConnected) {
            neutralButtonText = getString(R.string.obu__common_ok);
            clearDtcMessage = getString(R.string.obu__dialog_dashboard_health_clearDialogNoObu);
        } else {
            neutralButtonText = getString(R.string.obu__dialog_dashboard_health_displayOnly);
            clearDtcMessage = getString(R.string.obu__dialog_dashboard_health_clearDialog);
            // This is the only branch that adds a positive button, so clearing from the vehicle is
            // offered only while connected and not hidden.
            builder.setPositiveButton(R.string.obu__dialog_heath_clearAlerts_vehicle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The listener is held only in a field and not in the arguments, so
                            // each click handler checks it for null before calling it.
                            if (listener!=null)
                                listener.onClearVehicleDTCs();
                        }
                    });
        }

        // The neutral button is added in every branch. Its label is OK in the first two cases and
        // the display-only text when connected, yet it always calls onClearLocalDTCs.
        builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener!=null)
                    listener.onClearLocalDTCs();
            }
        });
        // The empty handler gives Cancel no action beyond closing the dialog.
        builder.setNegativeButton(R.string.obu__common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setTitle(R.string.obu__dialog_dashboard_health_clearTitle);
        builder.setMessage(clearDtcMessage);

        return builder.create();
    }

    public void setListener(OnClearDTCsListener listener) {
        this.listener = listener;
    }
}
