/*
 * Wraps a byte array as a Resource; the constructor stores the array reference as given, without a
 * copy.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

@SuppressWarnings({"PublicField"})
public class ByteArrayResource implements Resource {

	public final byte[] byteArray;

	public ByteArrayResource(byte[] byteArray) {
		this.byteArray = byteArray;
	}
	
}
