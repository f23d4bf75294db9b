package com.jalvono.delphi.obu.data.db.dealer;

import com.jalvono.delphi.obu.domain.model.dealer.Dealer;

/**
 *  Dealer insert/update interface
 *
 */
public interface DealerDbWriter {

	/**
	 * persist the provided dealer in the database.
	 * @param 	userId
	 * @param	dealer
	 * @param	deletePrevious
	 */
	void save(String userId, Dealer dealer, boolean deletePrevious);
	
	/**
	 * Sets the service URL query string on the vehicle reference row for this user and vehicle.
	 */
	void updateDealerServiceUrlQuerystring(final String userId, final String vehicleId, final String serviceUrlQuerystring);
}
