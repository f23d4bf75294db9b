/*
 * Fetches one OBU type by the type id in the input bundle and, when the response carries a
 * resource, writes it and its properties to the database through ObuTypeGetDBWriter. The status
 * code and message go to the callback without data, whether or not anything was saved.
 */
package com.jalvono.delphi.obu.domain.interactor.login;

import android.content.ContentResolver;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.login.ObuTypeGetDBWriter;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.login.ObuTypeGetRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.core.ObuType;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class ObuTypeGetProcessor implements Processor {

	private ObuTypeGetRestMethodFactory obuTypeGetRestMethodFactory;
	private final ContentResolver contentResolver;
	/**
	 * Set by process and read by saveObuTypeToDB, so the writer uses the id of the request in
	 * progress.
	 */
	private String obuTypeId;

	@Inject
	public ObuTypeGetProcessor(ContentResolver contentResolver,
			ObuTypeGetRestMethodFactory obuTypeGetRestMethodFactory) {
		this.obuTypeGetRestMethodFactory = obuTypeGetRestMethodFactory;
		this.contentResolver = contentResolver;
	}

	@Override
	public Bundle process(Bundle input, RequestProcessorCallback callback) {
		obuTypeId = input.getString("com.jalvono.delphi.obu.extra.obu.typeId");

		RestMethod<ObuType> obuTypeGetRestMethod = obuTypeGetRestMethodFactory.create(obuTypeId);

		RestMethodResult<ObuType> result = obuTypeGetRestMethod.execute();
		ObuType obuType = result.getResource();
		if (obuType != null) {
			saveObuTypeToDB(obuType);
		}
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}

	private void saveObuTypeToDB(ObuType obuType) {
		ObuTypeGetDBWriter obuTypeGetDBWriter = new ObuTypeGetDBWriter(contentResolver, obuTypeId);
		obuTypeGetDBWriter.saveObuType(obuType);
		// Old properties are deleted after the type is saved and before the new ones are written,
		// so the stored set is replaced, not merged.
		obuTypeGetDBWriter.deleteExistingObuTypeProperties();
		obuTypeGetDBWriter.saveObuTypeProperties(obuType.typeVersion, obuType.properties);
	}
}
