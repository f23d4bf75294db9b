/*
 * Template for one REST call. execute builds the URI, turns it into a Request, lets an optional
 * signer authorize it, sends it through the subclass's RestClient and converts the Response into a
 * RestMethodResult. Subclasses supply the URI, the request, the body parser, the client and the
 * log tag. buildResult treats a positive status as a received reply, gunzips the body when the
 * headers say so, and parses the body unless the status is 404.
 */
package com.jalvono.delphi.obu.data.rest;

import com.jalvono.delphi.obu.util.GzipUtil;
import com.jalvono.delphi.obu.util.log.Logger;

import java.net.URI;

import roboguice.util.Ln;

public abstract class AbstractRestMethod<T extends Resource> implements RestMethod<T> {

	@Override
	public RestMethodResult<T> execute() {
		Request req = buildRequest(buildURI());
		if (getRequestSigner() != null) {
			getRequestSigner().authorize(req);
		}
		Response response = doRequest(req);
		RestMethodResult<T> result = buildResult(response);
		return result;
	}

	protected abstract String getLogTag();

	protected abstract Request buildRequest(URI uri);

	protected abstract URI buildURI();

	protected abstract T parseResponseBody(String body);

	protected abstract RestClient getRestClient();

	/**
	 * Returns null by default, so execute skips signing unless a subclass overrides this.
	 */
	protected RequestSigner getRequestSigner() {
		return null;
	}

	protected RestMethodResult<T> buildResult(Response response) {
		T resource = null;
		int sc = response.statusCode;
		String statusMsg = "";
		// A non-positive status means no reply was received. Only failedMessage is then reported,
		// and the resource stays null.
		if (sc > 0) {
			try {
				String body = null;
				if(GzipUtil.hasGzipInHeader(response)){
					body = GzipUtil.decompress(response.body);
				}else{
					body = new String(response.body);
				}
				
				logResponse(sc, body);
				// A 404 body is still decoded and logged but not parsed, so the result's resource
				// is null.
				if(sc != 404){
					resource = parseResponseBody(body);
				}
			} catch (Exception ex) {
				// Any decoding or parsing failure turns the status into -1 and uses the exception
				// text as the message. For example, a 200 reply with a malformed body yields
				// status -1.
				sc = -1;
				statusMsg = ex.getMessage();
				Ln.e("Error parsing REST response body: %s", statusMsg);
			}
		} else {
			statusMsg = response.failedMessage;
		}

		RestMethodResult<T> result = new RestMethodResult<T>(sc, statusMsg, resource, response.headers);

		return result;
	}

	protected Response doRequest(Request req) {
		logRequest(req);
		Response response = getRestClient().execute(req);
		return response;
	}

	private void logRequest(Request req) {
		StringBuffer sb = new StringBuffer();
		sb.append("Request: ").append(req.getMethod().toString()).append(" ").append(req.getRequestUri().toASCIIString());
		Logger.debug(getLogTag(), sb.toString());
	}

	private void logResponse(int code, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append("Response: status=").append(code).append(", body=").append(msg);
		Logger.debug(getLogTag(), sb.toString());
	}

}
