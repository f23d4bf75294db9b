/*
 * Singleton that fills request headers. Each value is wrapped in a one-element list by
 * createHeaderValue. Because Request.addHeader replaces any earlier header of the same name,
 * calling one of these twice leaves a single value. addDefaultHeaders is called for every
 * DelphiRestMethod send, while the other methods are opt-in per request.
 */
package com.jalvono.delphi.obu.data.rest;

import android.os.Build;
import android.text.format.Time;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class HeaderConfiguratorImpl implements HeaderConfigurator {


	private AppConfigurationManager appConfigurationManager;
	private String delphiRestVersion;

	@Inject
	HeaderConfiguratorImpl(AppConfigurationManager appConfigurationManager,@Named("delphi.rest.version")String delphiRestVersion ) {
		super();
		this.appConfigurationManager = appConfigurationManager;
		this.delphiRestVersion = delphiRestVersion;
	}

	public void addDefaultHeaders(Request req){
		req.addHeader("Content-Type", createHeaderValue("application/json"));
		req.addHeader("accept", createHeaderValue("application/json"));
		req.addHeader("Client-Technology", createHeaderValue("Android"));
		// Without the configuration manager, the Device-Id, Client-Version and Client-LanguageCode
		// headers are omitted while the rest are still added.
		if(appConfigurationManager!=null){
			req.addHeader("Device-Id", createHeaderValue(appConfigurationManager.getInstallationId()));
			req.addHeader("Client-Version", createHeaderValue(appConfigurationManager.getAppVersionName()));
			req.addHeader("Client-LanguageCode", createHeaderValue(appConfigurationManager.retrieveAppLocale()));
		}
		
		// The time zone ID is read on every call, so a zone change on the device shows up on the
		// next request.
		req.addHeader("Client-TimeZone", createHeaderValue(Time.getCurrentTimezone()));
		req.addHeader("Delphi-Rest-Version",createHeaderValue(delphiRestVersion));

	}
	
	/**
	 * A new list is built on each call, so no two requests or headers share a value list.
	 */
	public List<String> createHeaderValue(String value){
		List<String> someList = new ArrayList<String>();
		someList.add(value);
		return someList;
	}

	public void addDeviceNameHeaderToRequest(Request req) {
		// Joins manufacturer and model with one space, giving values such as "Maker Model".
		req.addHeader("Device-Name", createHeaderValue(Build.MANUFACTURER +" "+ Build.MODEL));
		
	}
	
	public void addGzipInHeader(Request req) {
		req.addHeader("Accept-Encoding", createHeaderValue("gzip"));
	}
	
	public void addETagHeaderToRequest(Request req,String eTag) {
		// Lets the server answer 304 Not Modified when its current ETag matches the given one.
		req.addHeader("If-None-Match", createHeaderValue(eTag));
	}
}
