/*
 * Assisted-inject factory that creates SetDefaultDealerRestMethod from a user id and the Dealer to
 * store.
 */
package com.jalvono.delphi.obu.data.rest.dealer;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;

public interface SetDefaultDealerRestMethodFactory {

	public SetDefaultDealerRestMethod create(
			@Assisted("userId") String userId,
			@Assisted("dealer")Dealer dealer);
}
