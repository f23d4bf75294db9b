/*
 * Assisted-inject factory that creates GetDefaultDealerRestMethod for one user id.
 */
package com.jalvono.delphi.obu.data.rest.dealer;

import com.google.inject.assistedinject.Assisted;

public interface GetDefaultDealerRestMethodFactory {

	public GetDefaultDealerRestMethod create(
			@Assisted("userId") String userId);
}
