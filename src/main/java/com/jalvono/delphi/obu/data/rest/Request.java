/*
 * HTTP request value built through Builder. A new Builder defaults to GET, an empty header map and
 * an empty body. The body is copied on the way in and on the way out, but the header map is held
 * by reference, and addHeader can still change it after build.
 */
package com.jalvono.delphi.obu.data.rest;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Request {

	private URI requestUri;
	private RestClient.Method method;
	private Map<String, List<String>> headers;
	private byte[] body;

	/**
	 * The builder's header map is taken as-is, so two Requests built from one Builder share and
	 * change the same map.
	 */
	Request(Builder builder) {
		this.method = builder.method;
		this.requestUri = builder.requestUri;
		this.headers = builder.headers;
		this.body = builder.body;
	}

	public RestClient.Method getMethod() {
		return method;
	}
	public URI getRequestUri() {
		return requestUri;
	}
	public Map<String, List<String>> getHeaders() {
		return headers;
	}
	public byte[] getBody() {
		// Returns a fresh copy, so callers cannot alter the stored body.
		return duplicate(body);
	}

	public void addHeader(String name, List<String> value) {
		// Creates the map on first use if it is absent. Builder always supplies one, so this
		// applies only to a null map.
		if(headers==null){
			headers = new HashMap<String,List<String>>();
		}
		// put replaces any existing values under the same name instead of appending to them.
		headers.put(name, value);
	}

	public static class Builder {
		private URI requestUri;
		private RestClient.Method method;
		private Map<String, List<String>> headers;
		private byte[] body;

		public Builder(URI requestUri) {
			this.requestUri = requestUri;
			this.method = RestClient.Method.GET;
			this.headers = new HashMap<String,List<String>>(0);
			this.body = new byte[0];
		}

		public Builder method(RestClient.Method method) {
			// A null method is ignored and the previous choice, GET by default, is kept.
			if(method!=null){
				this.method = method;
			}
			return this;
		}

		public Builder body(byte[] body) {
			byte[] copy = duplicate(body);
			
			// duplicate returns null only for a null input, so a null body keeps the previous
			// body, which is empty by default.
			if(copy!=null){
				this.body  = copy;
				
			}
			return this;
		}

		public Request build() {
			return new Request(this);
		}

	}

	private static byte[] duplicate(byte[] src) {
		byte[] copy = null;
		if (src != null) {
			copy = new byte[src.length];
			System.arraycopy(src, 0, copy, 0, src.length);
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Request:\n");
		b.append("\trequestUri: ").append(requestUri).append("\n");
		b.append("\tmethod: ").append(method).append("\n");
		b.append("\theaders: ").append(headers).append("\n");
		// Decodes the body with the platform default charset.
		b.append("\tbody: [").append(new String(body)).append("]");
		return b.toString();
	}
}
