package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Intent helpers.
 */
public class IntentUtil {

    /**
     * Opens the dealer's service scheduling page in a browser.
     */
    public static Intent createServiceAppointmentIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * True when some activity can handle the intent, so startActivity will not throw.
     */
    public static boolean isAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
