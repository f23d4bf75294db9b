/*
 * Operations that add standard, device-name, gzip and ETag headers to an outgoing Request.
 */
package com.jalvono.delphi.obu.data.rest;

public interface HeaderConfigurator {
	
	public void addDefaultHeaders(Request req);
	
	public void addDeviceNameHeaderToRequest(Request req);
	
	public void addGzipInHeader(Request req);
	
	public void addETagHeaderToRequest(Request req,String eTag);
}
