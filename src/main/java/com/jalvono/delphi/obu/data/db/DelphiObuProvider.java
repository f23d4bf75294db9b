/*
 * Maps each content URI straight to SQL on the helper's database. The first path segment names the
 * table, query adds the dtc join and the trip filter, and every write reports its changed URIs
 * through notifyChange. A write notifies at once or, when it runs inside applyBatch on the same
 * thread, adds its URIs to a per-thread set that applyBatch sends only after committing. The trip
 * filter methods append their clause and their arguments in matching order, so every caller uses
 * both together.
 */
package com.jalvono.delphi.obu.data.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves every DelphiObuContent URI (authority com.jalvono.delphi.wl.data.DelphiObuProvider).
 * <p>
 * The first path segment is either a table name or, for the join contents, a whole FROM clause.
 * trip_breadcrumbs/vehicle/{id}/start/{start}/end/{end} filters the breadcrumbs of one trip, and the
 * query parameter "limit" ("offset, count") becomes the SQL LIMIT. A query on dtc joins the
 * downloaded DTC definitions on the definition code equal to the trouble code's textLookupCode, the
 * key the trouble codes carry for looking up their texts; their code is only what the screens show,
 * and a trouble code may have none (shown as N/A) yet still have its texts.
 * <p>
 * Each write notifies its table URI, and the join URIs that read that table; writes inside
 * applyBatch notify once the batch is committed.
 */
public class DelphiObuProvider extends ContentProvider {

    private static final String TRIP_BREADCRUMBS = "trip_breadcrumbs";
    /**
     * LEFT JOIN keeps trouble codes that have no downloaded definition; their definition columns
     * read as null.
     */
    private static final String DTC_JOIN = "dtc LEFT JOIN dtcDefinition ON dtcDefinition.code = dtc.textLookupCode";
    /**
     * Join contents whose first path segment is a FROM clause; notifyChange scans these for the
     * table that was written.
     */
    private static final Uri[] JOIN_URIS = {
            DelphiObuContent.ObuObuTypePropertiesContent.CONTENT_URI,
            DelphiObuContent.ObuVehicleContent.CONTENT_URI,
            DelphiObuContent.UserVehicleInfoLocationContent.CONTENT_URI,
            DelphiObuContent.UserObuVehicleContent.CONTENT_URI};

    private DelphiObuDatabaseHelper helper;
    /**
     * Set only while applyBatch runs on this thread; binder threads may call the provider at the
     * same time, so a per-thread set keeps one batch from collecting another thread's writes.
     */
    private final ThreadLocal<Set<Uri>> batchChanges = new ThreadLocal<Set<Uri>>();

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DelphiObuDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String table = getTable(uri);
        if ("dtc".equals(table)) {
            builder.setTables(DTC_JOIN);
            // Only the projection is rewritten for the join; selection and sortOrder pass as
            // given, so a column present in both tables that is named there must be qualified by
            // the caller.
            projection = qualifyDtcColumns(projection);
        } else {
            builder.setTables(table);
        }
        String where = appendTripFilter(uri, selection);
        String[] args = appendTripArgs(uri, selectionArgs);
        // The limit parameter goes into LIMIT as written, e.g. limit=20,10 skips 20 rows and
        // returns at most 10; without it no limit applies.
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where, args, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        // A rejected row makes insert return -1 instead of throwing, which gives null and no
        // notification; naming _id as the null column lets an empty ContentValues still insert a
        // row of defaults.
        long id = helper.getWritableDatabase().insert(table, "_id", values);
        if (id < 0) {
            return null;
        }
        notifyChange(table);
        // The returned URI is built from the table name, not from the URI passed in, so an insert
        // through a trip URI returns trip_breadcrumbs/{id}.
        return ContentUris.withAppendedId(tableUri(table), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = getTable(uri);
        int count = 0;
        // One transaction for all rows; a failed row returns -1 rather than throwing, so it is
        // skipped while the others are counted and committed.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, "_id", value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies even when no row went in.
        notifyChange(table);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        int count = helper.getWritableDatabase().update(table, values, appendTripFilter(uri, selection),
                appendTripArgs(uri, selectionArgs));
        // Notifies on every call, also when no row changed.
        notifyChange(table);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        int count = helper.getWritableDatabase().delete(table, appendTripFilter(uri, selection),
                appendTripArgs(uri, selectionArgs));
        notifyChange(table);
        return count;
    }

    /**
     * Runs the batch in one transaction: it is committed only if every operation succeeds.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The helper hands back the same database object each time, so the inserts, updates and
        // deletes the operations call on this thread join this transaction.
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<Uri> changes = new HashSet<Uri>();
        // Published before any operation runs, so their notifyChange calls collect URIs here
        // instead of notifying.
        batchChanges.set(changes);
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            // An exception from any operation skips setTransactionSuccessful, so endTransaction
            // rolls back every operation and no URI is notified.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Removed in finally so later writes on this thread notify at once again.
            batchChanges.remove();
        }
        // Each URI is sent once even if several operations wrote its table, since the set drops
        // duplicates.
        for (Uri uri : changes) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return results;
    }

    private static String getTable(Uri uri) {
        // A URI with no path segments throws IndexOutOfBoundsException here.
        return uri.getPathSegments().get(0);
    }

    private static Uri tableUri(String table) {
        return Uri.withAppendedPath(DelphiObuContent.CONTENT_URI, table);
    }

    private static boolean isTripUri(Uri uri) {
        // Only the full seven-segment form counts, e.g.
        // trip_breadcrumbs/vehicle/5/start/100/end/200; a bare trip_breadcrumbs URI is read and
        // written without the filter.
        return TRIP_BREADCRUMBS.equals(getTable(uri)) && uri.getPathSegments().size() > 6;
    }

    private static String appendTripFilter(Uri uri, String selection) {
        if (!isTripUri(uri)) {
            return selection;
        }
        String filter = "vehicle_id = ? AND trip_start_time = ? AND trip_end_time = ?";
        // The parentheses keep an OR in the caller's selection from binding to the filter: "a = ?
        // OR b = ?" becomes "(a = ? OR b = ?) AND vehicle_id = ? ...".
        return TextUtils.isEmpty(selection) ? filter : "(" + selection + ") AND " + filter;
    }

    private static String[] appendTripArgs(Uri uri, String[] selectionArgs) {
        if (!isTripUri(uri)) {
            return selectionArgs;
        }
        ArrayList<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        // Appended after the caller's arguments because the filter's placeholders follow the
        // selection's.
        args.add(DelphiObuContent.TripBreadcrumbLocation.getVehicleId(uri));
        args.add(DelphiObuContent.TripBreadcrumbLocation.getStartTime(uri));
        args.add(DelphiObuContent.TripBreadcrumbLocation.getEndTime(uri));
        return args.toArray(new String[args.size()]);
    }

    /**
     * _id and code stand in both joined tables: they are read from dtc.
     */
    private static String[] qualifyDtcColumns(String[] projection) {
        if (projection == null) {
            // With no projection, every dtc column is returned plus the three definition texts,
            // which stay unqualified and so must each exist in just one of the two tables.
            return new String[]{"dtc.*", "title", "meaning", "customerAction"};
        }
        // Cloned so the caller's array is not changed.
        String[] qualified = projection.clone();
        for (int i = 0; i < qualified.length; i++) {
            if ("_id".equals(qualified[i]) || "code".equals(qualified[i])) {
                // The alias keeps the cursor column named as requested, e.g. "_id" becomes
                // "dtc._id AS _id"; an entry already written as dtc._id is left as it is.
                qualified[i] = "dtc." + qualified[i] + " AS " + qualified[i];
            }
        }
        return qualified;
    }

    private void notifyChange(String table) {
        Set<Uri> changes = new HashSet<Uri>();
        changes.add(tableUri(table));
        for (Uri join : JOIN_URIS) {
            // The space after the table name stops a prefix match: table dtc matches a clause
            // starting "dtc ", while table dtcDefinition does not match that start and is caught
            // only by the JOIN form; (?s) lets a clause span lines.
            if (getTable(join).matches("(?s)(" + table + " .*|.* JOIN " + table + " .*)")) {
                changes.add(join);
            }
        }
        // The dtc join has no URI of its own and is read through the dtc URI, so a write to dtc or
        // dtcDefinition also notifies the dtc table URI.
        if (DTC_JOIN.matches("(?s)(" + table + " .*|.* JOIN " + table + " .*)")) {
            changes.add(tableUri("dtc"));
        }
        // Inside applyBatch on this thread the URIs wait for the commit; otherwise they are sent
        // now.
        Set<Uri> batch = batchChanges.get();
        if (batch != null) {
            batch.addAll(changes);
            return;
        }
        for (Uri uri : changes) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
