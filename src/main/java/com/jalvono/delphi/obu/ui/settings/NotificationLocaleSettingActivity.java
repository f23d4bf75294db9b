/*
 * Hosts the notification language screen: it places NotificationLocaleSettingFragment in the
 * content area and sets the toolbar title. startActivity puts the available locale codes into the
 * intent, and onCreate hands the intent extras to the fragment as its arguments, where the
 * fragment reads the same key back.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.localization.LocaleCode;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationLocaleSettingActivity extends DelphiMenuActivity {

    public static void startActivity( Context context, List<LocaleCode> localeCodes ) {
        Intent intent = new Intent( context, NotificationLocaleSettingActivity.class );
        // The cast checks only for ArrayList at run time, so a caller passing any other List
        // implementation gets a ClassCastException here.
        intent.putParcelableArrayListExtra( "com.jalvono.delphi.obu.extra.localeCodes", (ArrayList<? extends Parcelable>) localeCodes );
        context.startActivity( intent );
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Notification Language Settings Screen";
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and replacing it again would rebuild it.
        if ( savedInstanceState == null ) {
        @SuppressLint("CommitTransaction")
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace( R.id.obu__fragment_content, Fragment.instantiate( getApplicationContext(),
                NotificationLocaleSettingFragment.class.getName(), getIntent().getExtras() ) ).addToBackStack( null ).commitAllowingStateLoss();
        }

        // Runs on every creation, including recreation, so the title is always set.
        setTitlesAndFontAfterToolbarRendered( getString( R.string.obu__page_userSettings_notificationLanguage ), null );
    }
}
