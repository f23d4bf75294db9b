/*
 * Writes the list of eco-drive category types. save turns each entry into a row map and registers
 * bulk inserts, preceded by a delete on the same table when the save was user initiated, then
 * applies the batch.
 */
package com.jalvono.delphi.obu.data.db.ecodrive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;

/**
 * class to write to the EcoDriveCategoryType table
 *
 */
public class EcoDriveCategoryTypeDbWriterImpl extends AbstractDBWriter implements EcoDriveCategoryTypeDbWriter {

	private static final Uri CONTENT_URI = DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_URI;

	@Inject
	public EcoDriveCategoryTypeDbWriterImpl(ContentResolver resolver) {
		super(resolver);
	}

	@Override
	public void save(EcoDriveCategoryTypes data, boolean userInitiated) {

		// When userInitiated is false no delete is registered, so the new rows are added to
		// whatever the table already holds.
		if(userInitiated) {
			newDeleteOperation(CONTENT_URI, "", new String[]{});
		}

		newInsertOperations(DelphiObuContent.EcoDriveCategoryTypeContent.CONTENT_URI, convertToContentValues(data));

		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");

	}

	/**
	 * Builds one map per list entry in list order, writing the model's order field to the
	 * sortOrder column; an empty list yields an empty array.
	 */
	protected ContentValues[] convertToContentValues(EcoDriveCategoryTypes ecoDrivesCategoryTypes) {
		ContentValues[] categoryTypesContentValuesArray = new ContentValues[ecoDrivesCategoryTypes.categoryTypes.size()];
		for(int i = 0; i < ecoDrivesCategoryTypes.categoryTypes.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("typeId", ecoDrivesCategoryTypes.categoryTypes.get(i).typeId);
			cv.put("displayName", ecoDrivesCategoryTypes.categoryTypes.get(i).displayName);
			cv.put("sortOrder", ecoDrivesCategoryTypes.categoryTypes.get(i).order);
			categoryTypesContentValuesArray[i] = cv;
		}
		return categoryTypesContentValuesArray;
	}

}
