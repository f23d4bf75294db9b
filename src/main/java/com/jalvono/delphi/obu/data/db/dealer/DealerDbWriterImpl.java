/*
 * Stores one dealer per user through a ContentResolver. save converts the Dealer into a column
 * map, can first register a delete of that user's existing dealer rows, then registers the insert
 * and applies the batch against the DelphiObuProvider authority. A separate path writes only the
 * service URL query string into the vehicle reference table, matching the row by user and vehicle.
 */
package com.jalvono.delphi.obu.data.db.dealer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.core.Brand;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;

/**
 *  Dealer insert/update implementation
 *
 */
public class DealerDbWriterImpl extends AbstractDBWriter implements DealerDbWriter{

	private static final Uri CONTENT_URI = DelphiObuContent.DealerContent.CONTENT_URI;

    @Inject
	public DealerDbWriterImpl(ContentResolver resolver) {
		super(resolver);
	}

	@Override
	public void save(String userId, Dealer dealer, boolean deletePrevious) {
		// A null dealer with deletePrevious true only clears the user's rows; with deletePrevious
		// false nothing is written.
		if (dealer == null) {
			if (deletePrevious) {
				newDeleteOperation(CONTENT_URI, "userId = ?", new String[]{userId});
				applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
			}
			return;
		}
		
		// The delete is registered ahead of the insert, so the userId filter that removes the old
		// rows is set up before the new row is added.
		if (deletePrevious) {
			newDeleteOperation(CONTENT_URI, "userId = ?", new String[]{userId});
		}
		ContentValues cv = convertToContentValues(userId, dealer);
		newInsertOperation(CONTENT_URI, cv);

		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
	}

	@Override
	public void updateDealerServiceUrlQuerystring(
			final String userId, 
			final String vehicleId,
			final String serviceUrlQuerystring) {
		
		Uri uri = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
		String where = "userId = ? And vehicleId = ?";
		String[] selectionArgs = { userId, vehicleId };
		// Only the query string argument is filled in and the other four are passed as null; the
		// row is selected by both userId and vehicleId.
		ContentValues values = DelphiObuContent.VehicleReferenceContent.getContentValues(null, null, null, null, serviceUrlQuerystring);
		update(uri, values, where, selectionArgs);
	}

	private ContentValues convertToContentValues(String userId, Dealer dealer) {
		ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		cv.put("oemDealerId", dealer.oemDealerId);
		cv.put("dealerId", dealer.dealerId);
		cv.put("dealerName", dealer.dealerName);
		cv.put("address1", dealer.address1);
		cv.put("address2", dealer.address2);
		cv.put("address3", dealer.address3);
		cv.put("city", dealer.city);
		cv.put("state", dealer.state);
		cv.put("zip", dealer.zip);
		cv.put("phone", dealer.phone);
		cv.put("websiteUrl", dealer.websiteUrl);
		cv.put("serviceSchedulingUrl", dealer.serviceSchedulingUrl);
		cv.put("latitude", dealer.latitude);
		cv.put("longitude", dealer.longitude);
		// lastUpdated is written as epoch milliseconds; when the date is null the map simply has
		// no lastUpdated entry.
		if(null != dealer.lastUpdated)
			cv.put("lastUpdated", dealer.lastUpdated.getTime());
		
		// The whole Brand object is kept in one text column as Gson JSON.
		cv.put("brand", new Gson().toJson(dealer.brand, Brand.class));
		
		return cv;
	}
}
