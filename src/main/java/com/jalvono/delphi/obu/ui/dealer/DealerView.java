/*
 * Operations a dealer screen exposes to whatever drives it: showing progress, receiving search
 * results as a Bundle and the default dealer, showing error text, and signalling a list load
 * failure.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.os.Bundle;

import com.jalvono.delphi.obu.domain.model.dealer.Dealer;

public interface DealerView
{
	void showProgressIndicator(boolean show, int message, int cancelable);
	void processDealerSearchResults(Bundle results);
	void processDefaultDealerResults(Dealer dealer, boolean showConnectivityErrorActionBar);
	void showError(String content, int later);
	void showRefreshingListViewLoadError();
}
