/*
 * Sends a Request and returns its Response. Method lists the supported HTTP verbs.
 */
package com.jalvono.delphi.obu.data.rest;

public interface RestClient {

	public enum Method { 
		GET,
		POST,
		PUT,
		DELETE;
	}
	
	Response execute(Request req);	
}
