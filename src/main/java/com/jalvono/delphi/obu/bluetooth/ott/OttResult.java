/*
 * Pairs a decrypted payload with its message count for OttMessageEncryptor.decrypt; both are
 * stored and returned as given, without copying.
 */
package com.jalvono.delphi.obu.bluetooth.ott;

import com.jalvono.delphi.obu.bluetooth.Count;

public class OttResult implements Result {
	private byte[] payload;
	private Count count;
	
	public OttResult(byte[] payload, Count count) {
		super();
		this.payload = payload;
		this.count = count;
	}
	
	@Override
	public byte[] getPayload() {
		return payload;
	}

	@Override
	public Count getCount() {
		return count;
	}

}
