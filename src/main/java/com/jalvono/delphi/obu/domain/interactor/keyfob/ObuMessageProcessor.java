/*
 * Declares a processor of OBU messages that reports each result to the listener set through
 * setListener: either a decoded keyless ride response with its count, or a failure.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideResponse;
import com.jalvono.delphi.obu.domain.model.keyfob.ObuMessageException;

public interface ObuMessageProcessor {

    public interface OnObuMessageProcessedListener {
        void onMessageProcessed(KeylessRideResponse response, Count count);

        void onMessageProcessedFailed(ObuMessageException e);
    }

    void setListener(OnObuMessageProcessedListener listener);
}
