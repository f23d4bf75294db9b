/*
 * Declares no methods. DelphiRestMethod implements it while defining extractAuthorization itself.
 */
package com.jalvono.delphi.obu.data.rest;

public interface ResponseSignatureExtractor {
	
}
