/*
 * Unchecked exception for OBU message failures; the second constructor keeps a cause so stack
 * traces chain.
 */
package com.jalvono.delphi.obu.domain.model.keyfob;

public class ObuMessageException extends RuntimeException {
    public ObuMessageException(String detailMessage) {
        super(detailMessage);
    }

    public ObuMessageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
