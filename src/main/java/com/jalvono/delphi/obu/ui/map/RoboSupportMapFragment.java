/*
 * Base map fragment that adds RoboGuice member injection to the Play Services SupportMapFragment
 * and forwards dialog and toast requests to its host activity. Injection runs in two stages: plain
 * members in onCreate, and view members in onViewCreated once the view exists. onAttach only
 * accepts a host that is both an AppCompatActivity and a DialogMessageInterface, and keeps it
 * until onDetach. The options-menu callbacks do nothing, so subclasses that call super, such as
 * AbstractSupportMapFragment, add their items on top of an empty base.
 */
package com.jalvono.delphi.obu.ui.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.jalvono.delphi.obu.ui.DialogMessageInterface;

import roboguice.RoboGuice;

public class RoboSupportMapFragment extends SupportMapFragment implements DialogMessageInterface {

    private AppCompatActivity mActivity;

    private DialogMessageInterface dialogMessageInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so @Inject fields such as a subclass's RequestManager are
        // already set when the subclass's own onCreate code after its super call uses them.
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RoboGuice.getInjector(getActivity()).injectViewMembers(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Both checks run before super.onAttach, so an unsuitable host fails with
        // IllegalStateException and the fragment never attaches.
        if (!(activity instanceof AppCompatActivity)) {
            throw new IllegalStateException(RoboSupportMapFragment.class.getSimpleName()
                    + " must be attached to a SherlockActionBarActivity.");
        }

        mActivity = (AppCompatActivity)activity;

        if (activity instanceof DialogMessageInterface) {
            dialogMessageInterface = (DialogMessageInterface) activity;
        } else {
            throw new IllegalStateException(this.getClass().getSimpleName()
                    + " must be attached to a DialogMessageInterface.");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Let the garbage collector get the chance to get rid of these
        mActivity = null;
        dialogMessageInterface = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // no need to add items yet
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // nothing to do, maybe let subclass override
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // False reports the item as not handled, so the activity or other fragments can process
        // it.
        return false;
    }

    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        // Forwards to the host stored in onAttach; the field is null before attach and after
        // detach, so these calls only work while attached.
        dialogMessageInterface.showDialog(dialog, tag);
    }

    @Override
    public void showToast(int msgRscId, int duration) {
        dialogMessageInterface.showToast(msgRscId, duration);
    }

    @Override
    public void showToast(String msg, int duration) {
        dialogMessageInterface.showToast(msg, duration);
    }

    @Override
    public void showNoConnectivityToast() {
        dialogMessageInterface.showNoConnectivityToast();
    }

    @Override
    public void showNonCancellableProgressDialog(boolean showOrHide, int titleResId, int messageResId) {
        dialogMessageInterface.showNonCancellableProgressDialog(showOrHide, titleResId, messageResId);
    }

    @Override
    public void showNonCancellableProgressDialog(boolean showOrHide, String title, String message) {
        dialogMessageInterface.showNonCancellableProgressDialog(showOrHide, title, message);
    }
}
