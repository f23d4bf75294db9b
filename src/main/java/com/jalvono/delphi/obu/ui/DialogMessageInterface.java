package com.jalvono.delphi.obu.ui;

import android.support.v4.app.DialogFragment;

/**
 * This abstracts away sending message to the user via Toasts or DialogFragments.
 */
public interface DialogMessageInterface {

    /**
     * DelphiActivity replaces any fragment already shown with the same tag.
     */
    void showDialog(DialogFragment dialog, String tag);

    void showToast(int msgResId, int duration);

    void showToast(String msg, int duration);

    void showNoConnectivityToast();

    /**
     * DelphiActivity treats resource ids below 1 as no title or message.
     */
    void showNonCancellableProgressDialog(boolean show, int titleResId, int msgResId);

    void showNonCancellableProgressDialog(boolean show, String title, String message);

}
