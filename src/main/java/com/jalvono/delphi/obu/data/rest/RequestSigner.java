/*
 * Hook that adds authorization data to a request before it is sent.
 */
package com.jalvono.delphi.obu.data.rest;

public interface RequestSigner {
	public void authorize(Request request);
}
