/*
 * Marker interface with no methods, shared by the command and response types in this package.
 */
package com.jalvono.delphi.obu.bluetooth.message;

public interface Message {
	
}
