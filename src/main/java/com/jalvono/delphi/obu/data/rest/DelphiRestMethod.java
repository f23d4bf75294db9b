/*
 * Application layer over AbstractRestMethod. The method signs its own requests with the session
 * token, adds the default headers just before sending, and inspects each real reply in three ways.
 * A 403 expires the session, a returned Authorization token renews it, and a Measurement-System
 * header updates the user setting. Every result is then rebuilt as a DelphiRestMethodResult that
 * carries the ServerError read from the headers.
 */
package com.jalvono.delphi.obu.data.rest;

import android.text.TextUtils;

import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DelphiRestMethod<T extends Resource> extends AbstractRestMethod<T> implements RequestSigner,
		ResponseSignatureExtractor {

	private RestClient restClient;
	private SessionManager sessionManager;
	private HeaderConfigurator headerConfigurator;
	private ServerErrorHelper serverErrorHelper;
	private UserConfigurationManager userConfigurationManager;

	public DelphiRestMethod(
			RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigurator, ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userManager) {
		this.restClient = restClient;
		this.sessionManager = sessionManager;
		this.headerConfigurator = headerConfigurator;
		this.serverErrorHelper = serverErrorHelper;
		this.userConfigurationManager = userManager;
	}

	/**
	 * Leaves every collaborator null. Of these, only sessionManager is null-checked before use.
	 */
	protected DelphiRestMethod() {
	}

	@Override
	protected RestClient getRestClient() {
		return restClient;
	}

	@Override
	protected RequestSigner getRequestSigner() {
		return this;
	}

	@Override
	protected Response doRequest(Request req) {
		// Runs after authorize has added Authorization, because execute signs before calling
		// doRequest. None of the default header names clash with that header.
		headerConfigurator.addDefaultHeaders(req);
		return super.doRequest(req);
	}

	@Override
	protected RestMethodResult<T> buildResult(Response response) {
		// Session and header handling run before the body is parsed, so the session is renewed or
		// expired even when parsing later fails.
		if (response.statusCode > 0) {
			updateOrExpireSession(response);
			applyResponseHeaderInfo(response);
		}
		RestMethodResult<T> result = super.buildResult(response);
		return buildResultWithServerError(result,response.headers);
	}

	protected void authorise(Request req, String token) {
		if (req != null && !TextUtils.isEmpty(token)) {
			List<String> value = new ArrayList<String>(1);
			// For example, the token "abc" becomes the value "WRAP access_token = abc", which
			// getAuthorizationToken strips back to "abc".
			value.add("WRAP access_token = " + token);
			req.addHeader("Authorization", value);
		}
	}

	public String extractAuthorization(Response response) {
		return getAuthorizationToken(response.headers);
	}
	
	@Override
	public void authorize(Request req) {
		// Requests go out unsigned when there is no valid session.
		if ((sessionManager != null) && sessionManager.isSessionValid()) {
			authorise(req, sessionManager.getSessionToken());
		}
	}

	private void updateOrExpireSession(Response response) {
		if ((sessionManager != null)&&(sessionManager.isSessionStarted())) {
			// This applies only to a started session. A 403 expires it, and any other status
			// renews it when the reply carries a non-empty token.
			if(response.statusCode==403){
				sessionManager.expireSession();
			} else{
				String authTokenReturned = extractAuthorization(response);
				if(!TextUtils.isEmpty(authTokenReturned)){
					sessionManager.updateSession(authTokenReturned);
				}
			}
		}
	}

	private void applyResponseHeaderInfo(Response response) {
		// Header map keys are case-sensitive, so two spellings are tried. Only the first value of
		// the list is used.
		List<String> measurementSystemHeader = response.headers.get("Measurement-System");
		if(measurementSystemHeader == null){
			measurementSystemHeader = response.headers.get("measurement-system");
		}
		if(measurementSystemHeader != null && measurementSystemHeader.size()>0){
			String valueString = measurementSystemHeader.get(0);
			if(!TextUtils.isEmpty(valueString)){
				userConfigurationManager.setMeasurementSystem(valueString);
			}
		}
	}
	
	private DelphiRestMethodResult<T> buildResultWithServerError(RestMethodResult<T> result, Map<String,List<String>> headers){
		
		ServerError serverError = serverErrorHelper.extractServerError(headers);
		
		// A non-empty formatted server error replaces the message from the base result, while the
		// status code and resource are kept unchanged.
		String statusMsg = (TextUtils.isEmpty(serverError.getErrorMessagesFormatted())) ? 
				result.getStatusMsg() : serverError.getErrorMessagesFormatted();
		
			DelphiRestMethodResult<T> delphiResult = new DelphiRestMethodResult<T>(
					result.getStatusCode(),statusMsg,result.getResource(),headers,serverError);
		
		return delphiResult;
	}
	
	private String getAuthorizationToken(Map<String, List<String>> headers) {
		String authTokenReturned = null;
		List<String> aList = headers.get("Authorization");
		if(aList == null){
			aList = headers.get("authorization");
		}
		if (aList != null && aList.size() > 0) {
			String sometoken = aList.get(0);
			if (!TextUtils.isEmpty(sometoken)) {
				String prefixString = "WRAP access_token = ";
				// Drops as many leading characters as the prefix has, which is 20. "WRAP
				// access_token = abc" yields "abc", and a value shorter than 20 characters throws
				// StringIndexOutOfBoundsException.
				authTokenReturned = sometoken.substring(prefixString.length());
			}
		}
		return authTokenReturned;
	}

}
