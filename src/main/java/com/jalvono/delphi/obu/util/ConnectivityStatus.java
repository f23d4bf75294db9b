/*
 * Answers whether the device has a network connection by asking the system ConnectivityManager on
 * each isOnline call; nothing is cached.
 */
package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

/**
 * Tells whether the device has a network connection right now.
 */
public class ConnectivityStatus {

    private Context context;

    @Inject
    public ConnectivityStatus(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the info is null and counts as offline; an active network that is
        // still connecting also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
