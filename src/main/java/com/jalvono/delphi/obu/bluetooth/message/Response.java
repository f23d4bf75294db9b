/*
 * Response types fill themselves from payload bytes, and AnyDataMessageParser treats a null return
 * as rejection.
 */
package com.jalvono.delphi.obu.bluetooth.message;

public interface Response extends Message {
	public Response parseBytes(byte[] bytes);
}
