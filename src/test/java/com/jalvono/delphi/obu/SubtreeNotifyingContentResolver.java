package com.jalvono.delphi.obu;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * On Android a change to a URI also reaches the observers of every URI below it (the system's observer tree
 * notifies the whole subtree of the changed node); Robolectric's resolver tells only the observers of the URI
 * itself and of the URIs above it. The app relies on it: the trip map watches
 * trip_breadcrumbs/vehicle/{id}/start/{start}/end/{end} while the provider tells of changes to trip_breadcrumbs.
 */
@Implements(ContentResolver.class)
public class SubtreeNotifyingContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri watched = ReflectionHelpers.getField(entry, "uri");
            ContentObserver watcher = ReflectionHelpers.getField(entry, "observer");
            if (watcher != observer && uri.getAuthority().equals(watched.getAuthority())
                    && watched.getPath().startsWith(uri.getPath() + "/")) {
                watcher.dispatchChange(false, uri);
            }
        }
    }
}
