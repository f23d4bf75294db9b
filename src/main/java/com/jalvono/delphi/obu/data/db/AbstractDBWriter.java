package com.jalvono.delphi.obu.data.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.util.Ln;

/**
 * Base for writers that either write at once through insert and update, or queue operations with
 * the newXxxOperation methods and run them together through applyBatchOperations.
 */
public abstract class AbstractDBWriter implements DBWriter {

	protected final ContentResolver cr;
	/**
	 * Pending batch for this instance, with no synchronization. Anything queued but not yet
	 * applied or reset goes into the next applyBatchOperations call.
	 */
	private ArrayList<ContentProviderOperation> operations;

	@Inject
	public AbstractDBWriter(final ContentResolver cr) {
		this.cr = cr;
		operations = new ArrayList<ContentProviderOperation>();
	}

	public long insert(final Uri uri, final ContentValues values) {
		final Uri insertedUri = cr.insert(uri, values);
		// Stays -1 when the provider returns no uri for the new row.
		long inserted = -1;
		if (insertedUri != null) {
			inserted = ContentUris.parseId(insertedUri);
		}
		return inserted;
	}

	public int update(final Uri uri, final ContentValues values, final String where, final String[] selectionArgs) {
		// Number of rows changed; 0 means no row matched the selection.
		final int updated = cr.update(uri, values, where, selectionArgs);
		return updated;
	}

	/**
	 * Adds an insert operation on the designated content provider to the
	 * pending batch.
	 * 
	 * @param uri
	 *            The uri on which the insert will be performed.
	 * @param values
	 *            Values to be inserted.
	 */
	public final void newInsertOperation(final Uri uri, final ContentValues values) {
		final Builder op = ContentProviderOperation.newInsert(uri);
		if (values != null) {
			op.withValues(values);
		}
		operations.add(op.build());
	}

	/**
	 * Adds a series of insert operations on the designated content provider
	 * to the pending batch.
	 * 
	 * @param uri
	 *            The uri on which the inserts will be performed.
	 * @param valueses
	 *            list of Values sets to be inserted.
	 */
	public final void newInsertOperations(final Uri uri, final ContentValues[] valueses) {
		for (final ContentValues values : valueses) {
			newInsertOperation(uri, values);
		}
	}

	/**
	 * Adds a delete operation on the designated uri to the pending batch.
	 * 
	 * @param uri
	 *            The uri on which the delete will be performed.
	 * @param selection
	 *            A selection similar to "WHERE" in SQL.
	 * @param selectionArgs
	 *            Selection arguments.
	 */
	public final void newDeleteOperation(final Uri uri, final String selection, final String[] selectionArgs) {
		final Builder op = ContentProviderOperation.newDelete(uri);
		// A null selection adds no filter, so the delete covers whatever the uri itself addresses.
		if (selection != null) {
			op.withSelection(selection, selectionArgs);
		}
		operations.add(op.build());
	}

	/**
	 * Adds an update operation on the designated uri to the pending batch.
	 * 
	 * @param uri
	 *            The uri on which the update will be performed.
	 * @param selection
	 *            A selection similar to "WHERE" in SQL.
	 * @param selectionArgs
	 *            Selection arguments.
	 * @param values
	 *            Values to be updated.
	 */
	public final void newUpdateOperation(final Uri uri, final String selection, final String[] selectionArgs,
			final ContentValues values) {
		final Builder op = ContentProviderOperation.newUpdate(uri);
		if (selection != null) {
			op.withSelection(selection, selectionArgs);
		}
		op.withValues(values);
		operations.add(op.build());
	}

	/**
	 * Runs a batch of operations in a transaction in the underlying
	 * contentprovider.
	 * 
	 * @return result array (as specified by ContentResolver.applyBatch().
	 */
	public ContentProviderResult[] applyBatchOperations(final String authority) {
		ContentProviderResult[] results = null;
		try {
			// Operations run in the order they were queued.
			results = cr.applyBatch(authority, operations);
		} catch (final RemoteException e) {
			Ln.d(e);
		} catch (final OperationApplicationException e) {
			Ln.d(e);
		}

		// The list is cleared on success and on failure alike, so a failed batch is dropped rather
		// than kept. In that case callers get null.
		resetBatchOperations();
		return results;
	}

	/**
	 * Resets the underlying operation list.
	 */
	public void resetBatchOperations() {
		operations.clear();
	}

	protected ContentResolver getContentResolver() {
		return cr;
	}
}
