/*
 * Looks up Android resources by name instead of by id, and reads a string in a chosen language.
 * Name lookups take the package from a known id and ask Resources.getIdentifier. A name that does
 * not resolve gives 0, and the string helpers then return an empty string.
 */
package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalvono.delphi.obu.R;

import java.util.Locale;

import roboguice.util.Ln;

public class ResourceUtil {

    public static int getResourceIdByName(Context context, String defType, String name) {
        int id = 0;
        try {
            Resources src = context.getResources();
            // The package name comes from a resource id of this app, so names are resolved in that
            // package.
            String packageName = src.getResourcePackageName(R.id.obu__package_name_id);
            id = src.getIdentifier(name, defType, packageName);
        } catch (Resources.NotFoundException e) {
            Ln.e("Resource not found: %s", name);

        }
        return id;
    }

    public static String getStringResourceByName(Context context, String name) {
        String value = "";
        int id = getResourceIdByName(context, "string", name);
        // getIdentifier returns 0 when no resource has the name.
        if (id != 0) {
            value = context.getString(id);
        }
        return value;
    }

    public static String getLocalizedStringFromStringToken(Context context, String stringToken) {
        // A token such as "a.b" becomes the resource name "obu__a_b".
        String stringName = "obu__" + stringToken.replace(".", "_");
        return getStringResourceByName(context, stringName);
    }

    public static String getStringForLanguage(Context c, int id, String language) {

        Resources standardResources = c.getResources();
        AssetManager assets = standardResources.getAssets();
        DisplayMetrics metrics = standardResources.getDisplayMetrics();
        // Copies the current configuration so that only the locale differs from the context's own.
        Configuration config = new Configuration(standardResources.getConfiguration());
        config.locale = new Locale(language);
        Resources defaultResources = new Resources(assets, metrics, config);
        try {
            return defaultResources.getString(id);
        } finally {
            // The asset manager is shared, so hand it back the context's own configuration.
            standardResources.updateConfiguration(standardResources.getConfiguration(), metrics);
        }
    }
}
