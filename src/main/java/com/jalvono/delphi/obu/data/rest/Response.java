/*
 * Raw HTTP reply passed from a RestClient to buildResult. A positive statusCode means the server
 * answered. Otherwise failedMessage, which only the four-argument constructor sets, explains the
 * failure. The constructors copy the body array, but all fields stay public and writable.
 */
package com.jalvono.delphi.obu.data.rest;

import java.util.List;
import java.util.Map;


public class Response {

	public int statusCode;
	public Map<String, List<String>> headers;
	public byte[] body;
	public String failedMessage;

	protected Response(int statusCode, Map<String, List<String>> headers, byte[] body) {
		this.statusCode = statusCode;
		this.headers = headers;
		// Copying keeps later changes to the caller's array out of this Response. A null body
		// stays null.
		this.body = duplicate(body);
	}

	protected Response(int statusCode, Map<String, List<String>> headers, byte[] body, String failedMessage) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = duplicate(body);
		this.failedMessage = failedMessage;
	}

	private byte[] duplicate(byte[] src) {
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
		b.append("Response:\n");
		b.append("\tstatusCode: ").append(statusCode).append("\n");
		b.append("\tfailedMessage: ").append(failedMessage).append("\n");
		b.append("\theaders: ").append(headers).append("\n");
		// Prints "null" for a missing body instead of failing, and otherwise decodes it with the
		// platform default charset.
		b.append("\tbody: [").append(body == null ? "null" : new String(body)).append("]");
		return b.toString();
	}
}
