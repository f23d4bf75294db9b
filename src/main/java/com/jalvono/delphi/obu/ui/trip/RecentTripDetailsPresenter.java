/*
 * Contract the trip details fragment drives: init with the ids, attach and detach around
 * visibility, destroy last, and the map click.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.content.Context;
import android.os.Bundle;

public interface RecentTripDetailsPresenter {

    void init(Bundle bundle);
    
    void attach(RecentTripDetailsView view);
    
    void detach();

    void destroy();

    void onViewTripClicked(Context context, String ignitionCycleId);
}
