/*
 * Runs content provider queries off the calling thread through an AsyncQueryHandler and passes
 * each finished cursor to one listener, held by weak reference. Whichever listener is set when a
 * result arrives receives it, so setListener may be called before or while a query runs.
 */
package com.jalvono.delphi.obu.data.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class AsyncQuery {

	public interface AsyncQueryListener {
		public void onQueryComplete(int token, Object cookie, Cursor cursor);
	}

	private AsyncQueryHandler asyncQueryHandler;
	/**
	 * Weak, so the listener can be garbage collected while a query is pending; a null or cleared
	 * reference means the result is discarded.
	 */
	private WeakReference<AsyncQueryListener> listenerRef;

	public AsyncQuery(final ContentResolver cr) {
		asyncQueryHandler = new AsyncQueryHandler(cr) {

			@Override
			protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
				AsyncQueryListener listener = null;
				if (listenerRef != null) {
					listener = listenerRef.get();
				}

				if (listener != null) {
					listener.onQueryComplete(token, cookie, cursor);
				} else {
					// No listener will own this cursor, so it is closed here.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		};
	}

	public void setListener(final AsyncQueryListener listener) {
		if (listener == null) {
			listenerRef = null;
		} else {
			listenerRef = new WeakReference<AsyncQueryListener>(listener);
		}
	}

	public void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs, final String orderBy) {
		asyncQueryHandler.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
	}
}
