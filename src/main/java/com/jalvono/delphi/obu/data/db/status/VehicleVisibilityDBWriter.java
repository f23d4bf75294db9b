/*
 * Stores and reads each vehicle's visibility flag in the vehicle reference rows, selected by
 * vehicle id. The list form of save queues one update per vehicle and applies them all in a single
 * batch. The single-item form issues one direct update. getVehicleVisibility queries the same rows
 * and reads the flag back as an integer, closing the cursor itself.
 */
package com.jalvono.delphi.obu.data.db.status;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.status.VehicleVisibility;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class VehicleVisibilityDBWriter {

	private ContentResolver resolver;

	@Inject
	public VehicleVisibilityDBWriter(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public void save(List<VehicleVisibility> vehicleVisibilityList) {
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

		// An empty list gives an empty batch. Vehicles with no matching row are left unchanged,
		// because only updates are queued.
		for (VehicleVisibility vehicleVisibility : vehicleVisibilityList) {
			contentProviderOperations.add(ContentProviderOperation.newUpdate(DelphiObuContent.VehicleReferenceContent.CONTENT_URI)
					.withValues(getContentValues(vehicleVisibility.visible))
					.withSelection("vehicleId = ?", new String[] { vehicleVisibility.vehicleId })
					.build()
			);
		}

		applyOperations(contentProviderOperations);
	}

	public void save(final VehicleVisibility clickRequest){
		Uri uri = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
		String selection = "vehicleId = ?";
		String[] selectionArgs = new String[] { clickRequest.vehicleId };
		ContentValues cv = new ContentValues();
		cv.put("visibility", clickRequest.visible);
		// Unlike the batch form, this call has no catch, so any exception from update reaches the
		// caller.
		resolver.update(uri,cv,selection,selectionArgs);
	}
	
	public boolean getVehicleVisibility(String vehicleId){
		Cursor cursor = createVehicleVisibilityCursor(vehicleId);
		try{
			// Returns from inside try; the finally block still runs and closes the cursor, which
			// may be null when the query gave none.
			return extractVehicleVisibilityFromCursor(cursor);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
	}
	
	private Cursor createVehicleVisibilityCursor(String vehicleId){
		Uri URI = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
		String[] projection = DelphiObuContent.VehicleReferenceContent.CONTENT_PROJECTION;
		String selection = "vehicleId=?";
		String[] selectionArgs = new String[]{vehicleId};
		final Cursor cursor = resolver.query(URI, projection, selection, selectionArgs, null);
		return cursor;
	}
	
	private boolean extractVehicleVisibilityFromCursor(Cursor cursor){
		boolean result = false;
		// Only the first row is read. The result is true only when visibility equals 1, and false
		// for a null cursor, no rows or any other value.
		if(cursor!=null && cursor.moveToFirst()){
			result = cursor.getInt(cursor.getColumnIndex("visibility"))==1 ? true : false;
		}
		return result;
	}
	
	private static ContentValues getContentValues(final boolean visibility) {
		final ContentValues cv = new ContentValues();
		cv.put("visibility", visibility);
		return cv;

	}

	private void applyOperations(ArrayList<ContentProviderOperation> contentProviderOperations) {
		try {
			// Exceptions are logged and not rethrown, so the caller is not told that the batch
			// failed.
			resolver.applyBatch("com.jalvono.delphi.wl.data.DelphiObuProvider", contentProviderOperations);
		}
		catch (Exception e) {
			Ln.d(e);
		}
	}

}
