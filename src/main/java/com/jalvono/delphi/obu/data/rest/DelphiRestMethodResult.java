/*
 * RestMethodResult that also carries the ServerError extracted from the response headers. getExtra
 * exposes that error to callers.
 */
package com.jalvono.delphi.obu.data.rest;

import java.util.List;
import java.util.Map;

public class DelphiRestMethodResult<T extends Resource> extends RestMethodResult<T> {
	
	private ServerError extra;
	public DelphiRestMethodResult(int statusCode, String statusMsg, T resource, Map<String, List<String>> headers,ServerError extra) {
		super(statusCode, statusMsg, resource, headers);
		this.extra=extra;
	}
	
	public ServerError getExtra(){
		return this.extra;

		
	}
}
