/*
 * Assisted-inject factory that creates GetServiceUrlQuerystringRestMethod for a single vehicle id.
 */
package com.jalvono.delphi.obu.data.rest.dealer;

import com.google.inject.assistedinject.Assisted;

public interface GetServiceUrlQuerystringRestMethodFactory {

	public GetServiceUrlQuerystringRestMethod create(
			@Assisted("vehicleId") String vehicleId);
}
