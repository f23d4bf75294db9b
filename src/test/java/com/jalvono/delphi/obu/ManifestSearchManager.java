package com.jalvono.delphi.obu;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * On a phone the system reads an activity's searchable configuration from its android.app.searchable meta-data,
 * and a SearchView given it sends a submitted query to that activity as ACTION_SEARCH; Robolectric's SearchManager
 * knows no searchable activity, so a query would go nowhere. This reads the manifest's meta-data as Android does.
 */
@Implements(SearchManager.class)
public class ManifestSearchManager {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            XmlResourceParser xml = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA)
                    .loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
            return xml == null ? null : ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context), ClassParameter.from(XmlPullParser.class, xml),
                    ClassParameter.from(ComponentName.class, componentName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
