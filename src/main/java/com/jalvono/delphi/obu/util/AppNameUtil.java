package com.jalvono.delphi.obu.util;

import android.content.Context;

import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;

import roboguice.RoboGuice;

/**
 * Fills the {tenantServiceTitle} placeholder of a text with the tenant's service title from the
 * external configuration.
 */
public class AppNameUtil {

    public static String replaceTenantServiceTitleToken(Context context, int stringResId) {
        return replaceTenantServiceTitleToken(context, context.getString(stringResId));
    }

    public static String replaceTenantServiceTitleToken(Context context, String text) {
        // The application's injector is used, since the context may be a plain base context.
        ExternalConfigurationManager externalConfigurationManager = RoboGuice.getInjector(context.getApplicationContext())
                .getInstance(ExternalConfigurationManager.class);
        return text.replace("{tenantServiceTitle}",
                externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.TenantServiceTitle));
    }
}
