package com.jalvono.delphi.obu.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Shows an {@link AlertDialog} made from the title, message, buttons and optional layout given to its
 * {@link Builder}. The texts are kept in the arguments; the listeners are kept in fields, so a fragment
 * recreated by the system comes back with buttons that only dismiss the dialog.
 */
public class AlertDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnShowListener showListener;
    private int editorActionViewId;
    private TextView.OnEditorActionListener editorActionListener;

    /**
     * @param context used only to read string resources, so the application context will do
     */
    public static Builder builder(Context context) {
        return new Builder(context, new AlertDialogFragment());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("msg"));
        // A button whose text is null is left out.
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), positiveListener);
        }
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), negativeListener);
        }
        if (args.getString("neutral") != null) {
            builder.setNeutralButton(args.getString("neutral"), neutralListener);
        }
        View view = createView();
        if (view != null) {
            builder.setView(view);
        }

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(showListener);
        return dialog;
    }

    /**
     * @return the view shown below the message, or null for none
     */
    protected View createView() {
        int viewId = getArguments().getInt("viewId");
        if (viewId == 0) {
            return null;
        }
        View view = LayoutInflater.from(getActivity()).inflate(viewId, null);
        if (editorActionListener != null) {
            ((TextView) view.findViewById(editorActionViewId)).setOnEditorActionListener(editorActionListener);
        }
        return view;
    }

    /**
     * DialogFragment sets itself as the dialog's cancel listener, so the builder's listener is called
     * from here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Sets up an {@link AlertDialogFragment}. Resource ids are read with the builder's context when given.
     * The dialog cannot be cancelled unless {@link #cancellable} says so.
     */
    public static class Builder {

        private final Context context;
        private final AlertDialogFragment fragment;
        final Bundle args = new Bundle();

        Builder(Context context, AlertDialogFragment fragment) {
            this.context = context;
            this.fragment = fragment;
            fragment.setCancelable(false);
        }

        public Builder title(int titleId) {
            return title(context.getString(titleId));
        }

        public Builder title(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder message(int messageId) {
            return message(context.getString(messageId));
        }

        public Builder message(String message) {
            args.putString("msg", message);
            return this;
        }

        public Builder positive(int textId, DialogInterface.OnClickListener listener) {
            return positive(context.getString(textId), listener);
        }

        /**
         * @param text the button text; null leaves the button out
         */
        public Builder positive(String text, DialogInterface.OnClickListener listener) {
            args.putString("positive", text);
            fragment.positiveListener = listener;
            return this;
        }

        public Builder negative(int textId, DialogInterface.OnClickListener listener) {
            return negative(context.getString(textId), listener);
        }

        /**
         * @param text the button text; null leaves the button out
         */
        public Builder negative(String text, DialogInterface.OnClickListener listener) {
            args.putString("negative", text);
            fragment.negativeListener = listener;
            return this;
        }

        public Builder neutral(int textId, DialogInterface.OnClickListener listener) {
            args.putString("neutral", context.getString(textId));
            fragment.neutralListener = listener;
            return this;
        }

        public Builder cancellable(boolean cancellable, DialogInterface.OnCancelListener listener) {
            fragment.setCancelable(cancellable);
            fragment.cancelListener = listener;
            return this;
        }

        /**
         * @param layoutId layout inflated into the dialog below the message
         */
        public Builder viewId(int layoutId) {
            args.putInt("viewId", layoutId);
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            fragment.showListener = listener;
            return this;
        }

        /**
         * @param viewId id of a TextView in the {@link #viewId} layout that gets the listener
         */
        public Builder textViewImeAction(int viewId, TextView.OnEditorActionListener listener) {
            fragment.editorActionViewId = viewId;
            fragment.editorActionListener = listener;
            return this;
        }

        public AlertDialogFragment build() {
            fragment.setArguments(args);
            return fragment;
        }
    }
}
