/*
 * Builds AlertDialogFragment's alert dialog with a labelled check box in place of an inflated
 * layout. The builder stores the label's string resource id in the arguments and the change
 * listener in a field, and createView builds the check box from both when the dialog is made. As
 * with the parent, a fragment recreated by the system keeps the label but loses the listener.
 */
package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * An {@link AlertDialogFragment} that shows a labelled check box below its message.
 */
public class CheckBoxDialogFragment extends AlertDialogFragment {

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public static Builder builder(Context context) {
        return new Builder(context, new CheckBoxDialogFragment());
    }

    @Override
    protected View createView() {
        // This replaces the parent's layout inflation, so a viewId or textViewImeAction set on the
        // builder has no effect on this dialog.
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(getArguments().getInt("checkboxLabel"));
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        return checkBox;
    }

    /**
     * Builder whose methods return this type, so {@link #checkbox} can follow them.
     */
    public static class Builder extends AlertDialogFragment.Builder {

        /**
         * This is the same fragment the parent builder holds, kept under its subclass type so
         * checkbox can set the listener field.
         */
        private final CheckBoxDialogFragment fragment;

        Builder(Context context, CheckBoxDialogFragment fragment) {
            super(context, fragment);
            this.fragment = fragment;
        }

        /**
         * Only the resource-id overloads are redeclared; the String overloads still return the
         * parent Builder, and checkbox cannot be chained after them.
         */
        @Override
        public Builder title(int titleId) {
            super.title(titleId);
            return this;
        }

        @Override
        public Builder message(int messageId) {
            super.message(messageId);
            return this;
        }

        @Override
        public Builder positive(int textId, DialogInterface.OnClickListener listener) {
            super.positive(textId, listener);
            return this;
        }

        @Override
        public Builder negative(int textId, DialogInterface.OnClickListener listener) {
            super.negative(textId, listener);
            return this;
        }

        public Builder checkbox(int labelId, CompoundButton.OnCheckedChangeListener listener) {
            args.putInt("checkboxLabel", labelId);
            fragment.checkedChangeListener = listener;
            return this;
        }
    }
}
