/*
 * Shows an indeterminate ProgressDialog whose title, message and cancellability travel in the
 * argument Bundle under "title", "msg" and "cancellable". The factory methods build that Bundle
 * and attach the cancel listener. onCreateDialog reads the Bundle back, and onCancel forwards a
 * cancel to the listener only while the fragment is cancelable.
 */
package com.jalvono.delphi.obu.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class ProgressDialogFragment extends DialogFragment {

    public interface OnProgressDialogCancelledListener {
        public void OnProgressDialogCancelled();
    }

    private OnProgressDialogCancelledListener listener;

    public static ProgressDialogFragment newInstance(Context ctx, int titleId, int msgId, boolean isCancelable,
            OnProgressDialogCancelledListener callback) {
        String title = null;
        // Resource ids of 0 or below count as absent and leave the text null.
        if (titleId > 0) {
            title = ctx.getString(titleId);
        }
        String msg = null;
        if (msgId > 0) {
            msg = ctx.getString(msgId);
        }

        return newInstance(title, msg, isCancelable, callback);
    }

    public static ProgressDialogFragment newInstance(CharSequence title, CharSequence msg, boolean isCancelable,
            OnProgressDialogCancelledListener callback) {
        Bundle args = new Bundle();
        // Null or empty text is left out of the Bundle, so getString later returns null and the
        // dialog shows none.
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title.toString());
        }

        if (!TextUtils.isEmpty(msg)) {
            args.putString("msg", msg.toString());
        }

        args.putBoolean("cancellable", isCancelable);

        ProgressDialogFragment f = new ProgressDialogFragment();
        f.setOnCancelListener(callback);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);

        Bundle args = getArguments();
        dialog.setCanceledOnTouchOutside(false);
        if (args != null) {
            dialog.setTitle(args.getString("title"));
            dialog.setMessage(args.getString("msg"));
            dialog.setCancelable(args.getBoolean("cancellable"));
            // Both the dialog and the fragment get the flag; without arguments, both keep their
            // defaults.
            setCancelable(args.getBoolean("cancellable"));
        }

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener lives in a field, not in the Bundle, so it is set only through the factory
        // or through setOnCancelListener.
        if (listener != null && isCancelable()) {
            listener.OnProgressDialogCancelled();
        }
    }

    public void setOnCancelListener(OnProgressDialogCancelledListener callback) {
        this.listener = callback;
    }
}
