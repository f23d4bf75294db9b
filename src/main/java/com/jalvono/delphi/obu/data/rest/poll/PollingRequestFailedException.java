/*
 * Checked exception carrying only a message that describes a failed polling request.
 */
package com.jalvono.delphi.obu.data.rest.poll;

public class PollingRequestFailedException extends Exception {

    public PollingRequestFailedException(String errorMsg) {
        super(errorMsg);
    }

}
