/*
 * Lets the host push another page of results, or a load failure, into the results list.
 */
package com.jalvono.delphi.obu.ui.dealer;

import com.jalvono.delphi.obu.domain.model.dealer.Dealers;

public interface DealerSearchResultsView {
    void setListViewLoadError();
    void addDealers(Dealers additionalDealers);
}
