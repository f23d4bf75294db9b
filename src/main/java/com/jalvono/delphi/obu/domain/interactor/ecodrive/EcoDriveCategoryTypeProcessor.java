/*
 * Downloads the eco-drive category types and stores them. process ignores the request bundle and
 * executes the REST method from the factory. Whenever a resource comes back, whatever the status
 * code, it saves that resource through the DB writer. The callback receives only the status and
 * the message.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveCategoryTypeDbWriter;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveCategoryTypeRestMethod;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveCategoryTypeRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryTypes;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class EcoDriveCategoryTypeProcessor implements Processor {

	private final GetEcoDriveCategoryTypeRestMethodFactory factory;
	private final EcoDriveCategoryTypeDbWriter ecoDriveCategoryTypeDbWriter;

	@Inject
	EcoDriveCategoryTypeProcessor(GetEcoDriveCategoryTypeRestMethodFactory factory,
			EcoDriveCategoryTypeDbWriter ecoDriveCategoryTypeDbWriter) {
		super();
		this.factory = factory;
		this.ecoDriveCategoryTypeDbWriter = ecoDriveCategoryTypeDbWriter;
	}

	@Override
	public Bundle process(Bundle bundle, RequestProcessorCallback callback) {
		GetEcoDriveCategoryTypeRestMethod method = factory.create();
		RestMethodResult<EcoDriveCategoryTypes> result = method.execute();
		// Unlike the dealer processors, the save is gated on a non-null resource rather than on
		// status 200.
		if (result.getResource() != null) {
			ecoDriveCategoryTypeDbWriter.save(result.getResource(), true);
		}
		// A null payload means callers cannot get the category types from here and must read them
		// from the store.
		return callback.send(result.getStatusCode(), result.getStatusMsg(), null);
	}

}
