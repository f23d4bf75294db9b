/*
 * Read-only view of a decrypted payload and the count carried with it.
 */
package com.jalvono.delphi.obu.bluetooth.ott;

import com.jalvono.delphi.obu.bluetooth.Count;

public interface Result {
	public byte[] getPayload();
	public Count getCount();
}
