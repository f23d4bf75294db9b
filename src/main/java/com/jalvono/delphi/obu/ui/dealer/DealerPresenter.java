/*
 * Contract of the dealer screen's presenter: attach and detach bracket the view callbacks, and
 * request methods start server calls whose results come back through DealerView.
 */
package com.jalvono.delphi.obu.ui.dealer;

import com.jalvono.delphi.obu.domain.model.dealer.Dealer;

public interface DealerPresenter {

    public void attach(DealerView dealerView);

    public void detach();

    public void searchForDealers(String dealerName, String city, String state, String zipcode);

    public void performNextPageSearch();

    public void setDefaultDealer(String userId, Dealer defaultDelaer);

    public void refreshDefaultDealer(String userId);

    public Dealer queryForDefaultDealer(String userId);

    public String getServiceUrlQuerystring(String userId, String vehicleId);

}
