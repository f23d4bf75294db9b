/*
 * Geocodes a free-text address query and replaces the stored search results with the answer.
 * SearchQuery unpacks the request, GeocoderProcessor does the lookup, and the results are sorted
 * by ascending distance from the origin when one was given. They are then converted to content
 * values and saved through AddressSearchDBWriter. The geocoder's status, message and bundle are
 * passed on to the caller's callback.
 */
package com.jalvono.delphi.obu.domain.interactor.location;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.location.AddressSearchDBWriter;
import com.jalvono.delphi.obu.data.db.status.GeocoderResultsMapper;
import com.jalvono.delphi.obu.domain.interactor.status.GeocoderProcessor;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResultsSorterFactory;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

public class SearchAddressProcessor implements Processor {

	private GeocoderProcessor geocoder;
	private AddressSearchDBWriter dbWriter;
	private GeocoderResultsSorterFactory sorterFactory;

	@Inject
	SearchAddressProcessor(GeocoderProcessor geocoderProcessor, AddressSearchDBWriter dbWriter, GeocoderResultsSorterFactory sorterFactory) {
		this.geocoder = geocoderProcessor;
		this.dbWriter = dbWriter;
		this.sorterFactory = sorterFactory;
	}

	@Override
	public Bundle process(Bundle requestBundle, RequestProcessorCallback requestProcessorCallback) {

		// get search query as object
		SearchQuery searchQuery = new SearchQuery(requestBundle);

		Bundle geocoderBundle = createGeocoderProcessorBundle(searchQuery);
		Bundle geocoderResultBundle = geocoder.process(geocoderBundle, new ResultOnlyRequestProcessorCallback());
		int geocodeStatus = RequestHelperUtil.getStatusCode(geocoderResultBundle);
		String statusMsg = RequestHelperUtil.getStatusMsg(geocoderResultBundle);
		// Only a 200 clears the old results, so after a failed search the previous results stay
		// stored.
		if (geocodeStatus == 200) {
			// delete previous search result and save new one
			dbWriter.clear();
			GeocoderResults results = geocoderResultBundle.getParcelable("com.jalvono.delphi.extra.geocoderResults");
			// A null origin skips sorting, and results are saved in geocoder order.
			if (shouldSortGeocoderResults(searchQuery)) {
				results = sortResultsByDistanceFromOrigin(searchQuery.origin, results);
			}
			dbWriter.save(new GeocoderResultsMapper(results).toContentValuesArray());
		}

		// Sent whatever the status, with the geocoder's own bundle as data.
		return requestProcessorCallback.send(geocodeStatus, statusMsg, geocoderResultBundle);
	}

	private Bundle createGeocoderProcessorBundle(SearchQuery searchQuery) {
		return GeocoderParam.toBundle(searchQuery.query, searchQuery.maxResult, searchQuery.origin);
	}

	private boolean shouldSortGeocoderResults(SearchQuery searchQuery) {
		return searchQuery.origin != null;
	}

	private GeocoderResults sortResultsByDistanceFromOrigin(LatLon origin, GeocoderResults results) {
		return sorterFactory.create(results).sortResultsByDistanceFromOriginAscendingly(origin);
	}
}
