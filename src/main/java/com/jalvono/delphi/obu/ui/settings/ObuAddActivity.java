/*
 * Hosts the add-module screen: startActivity launches it with no extras, and onCreate places
 * ObuAddFragment in the content area on first creation and sets the toolbar title.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

public class ObuAddActivity extends DelphiMenuActivity {

    public static void startActivity( Context context ) {
        Intent intent = new Intent( context, ObuAddActivity.class );
        context.startActivity( intent );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The transaction is begun on every creation but committed only when there is no saved
        // state; on recreation it stays uncommitted and the restored fragment remains.
        @SuppressLint("CommitTransaction")
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The intent extras become the fragment arguments. commitAllowingStateLoss lets the commit
        // run after state is saved, and Back closes the screen.
        if ( savedInstanceState == null ) {
            // When launched through startActivity the intent has no extras, so getExtras returns
            // null and the fragment gets null arguments.
            fragmentTransaction.replace( R.id.obu__fragment_content, Fragment.instantiate( getApplicationContext(),
                    ObuAddFragment.class.getName(), getIntent().getExtras() ) ).addToBackStack( null ).commitAllowingStateLoss();
        }

        // Runs on every creation, so the title is set again after recreation.
        setTitlesAndFontAfterToolbarRendered( getString( R.string.obu__common_addModule ), null );
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Add Module Screen";
    }

}
