/*
 * Assisted-inject factory for one dealer search. Callers give the filters and the page number,
 * while the page size is injected from configuration.
 */
package com.jalvono.delphi.obu.data.rest.dealer;

import com.google.inject.assistedinject.Assisted;

public interface GetDealersRestMethodFactory {

	public GetDealersRestMethod create(
			@Assisted("zipcode") String zipcode,
			@Assisted("city") String city,
			@Assisted("state") String state,
			@Assisted("dealerName") String dealerName,
			@Assisted("pageNumber") int pageNumber);
}
