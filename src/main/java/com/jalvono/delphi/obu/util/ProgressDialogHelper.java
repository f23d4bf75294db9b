/*
 * Shows or hides a single non-cancellable progress dialog in a FragmentManager under the tag
 * TAG_PROGRESS. Dependencies arrive by injection through the private constructor. Each call posts
 * its work to the given Handler, so the fragment transactions run on that handler's thread in the
 * order of the calls.
 */
package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.inject.Inject;

public class ProgressDialogHelper {

    private final static String TAG_PROGRESS = ProgressDialogHelper.class.getName();

    private FragmentManager manager;
    private Context context;
    private Handler mainHandler;

    @Inject
    private ProgressDialogHelper(Context applicationContext, FragmentManager manager, Handler mainHandler) {
        // Keeps only the application context, which is used just to resolve string resources.
        this.context = applicationContext.getApplicationContext();
        this.manager = manager;
        this.mainHandler = mainHandler;
    }

    public void showNonCancellableProgressDialog(final boolean show, int titleResId, int msgResId) {
        String title = null;
        // Ids of 0 or below mean no title or no message.
        if (titleResId > 0) {
            title = this.context.getString(titleResId);
        }
        String message = null;
        if (msgResId > 0) {
            message = this.context.getString(msgResId);
        }

        showNonCancellableProgressDialog(show, title, message);
    }

    public void showNonCancellableProgressDialog(final boolean show, final String title, final String message) {
        Runnable runn = new Runnable() {

            @Override
            public void run() {
                if (show) {
                    // The tag lookup stops a second show from adding another dialog while one is
                    // present.
                    if (manager.findFragmentByTag(TAG_PROGRESS) == null) {
                        ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance(title, message, false, null);
                        FragmentTransaction tx = manager.beginTransaction();
                        tx.add(dialogFragment, TAG_PROGRESS);
                        tx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        // Allowing state loss lets the show go ahead even after the activity has
                        // saved its state; executePendingTransactions makes the fragment findable
                        // by its tag at once.
                        tx.commitAllowingStateLoss();
                        manager.executePendingTransactions();
                    }
                } else {
                    ProgressDialogFragment dialogFragment = (ProgressDialogFragment) manager.findFragmentByTag(TAG_PROGRESS);
                    if (dialogFragment != null) {
                        dialogFragment.dismissAllowingStateLoss();
                    }
                }
            }
        };

        mainHandler.post(runn);
    }

}
