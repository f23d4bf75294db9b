package com.jalvono.delphi.obu;

import android.compat.Compatibility;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Robolectric turns on Android's behaviour changes whatever SDK the app targets; a phone turns a change on only
 * for apps that target its SDK or later. This does so for the change the app meets: since Android 11, clearing
 * preferences tells listeners with a null key (CALLBACK_ON_CLEAR_CHANGE), but not for apps that target 10 or
 * earlier, as this one does.
 */
@Implements(value = Compatibility.class, isInAndroidSdk = false)
public class TargetSdkCompatibility extends ShadowCompatibility {

    private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        if (changeId == CALLBACK_ON_CLEAR_CHANGE) {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R;
        }
        return ShadowCompatibility.isChangeEnabled(changeId);
    }
}
