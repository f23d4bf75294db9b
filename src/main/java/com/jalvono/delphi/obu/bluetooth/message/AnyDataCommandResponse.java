/*
 * Marker for responses that AnyDataMessageParser.parse can build and return.
 */
package com.jalvono.delphi.obu.bluetooth.message;

public interface AnyDataCommandResponse extends Response {

}
