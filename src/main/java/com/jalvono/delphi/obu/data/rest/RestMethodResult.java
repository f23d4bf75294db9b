/*
 * Outcome of a REST call: status code, message, parsed resource and response headers. In
 * AbstractRestMethod, -1 marks a body that failed to decode or parse, a non-positive code marks no
 * reply, and the resource is null on 404 or failure.
 */
package com.jalvono.delphi.obu.data.rest;

import java.util.List;
import java.util.Map;

public class RestMethodResult<T extends Resource> {

	private int statusCode = 0;
	private String statusMsg;
	private T resource;
	private Map<String, List<String>> headers;

	public RestMethodResult(int statusCode, String statusMsg, T resource, Map<String, List<String>> headers) {
		this.statusCode = statusCode;
		this.statusMsg = statusMsg;
		this.resource = resource;
		this.headers = headers;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public T getResource() {
		return resource;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}
}
