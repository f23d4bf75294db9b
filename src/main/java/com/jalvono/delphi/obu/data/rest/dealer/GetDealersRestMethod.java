/*
 * Searches dealers page by page with a GET request and parses the reply into Dealers. The page
 * size comes from configuration. The zipcode, city, state, dealer name and page number come from
 * GetDealersRestMethodFactory for each search. buildURI puts the page size into the path template,
 * then appends only the filters that were given. parseResponseBody reads dates in ISO 8601 form.
 */
package com.jalvono.delphi.obu.data.rest.dealer;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.dealer.Dealers;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;

import roboguice.util.Ln;

public class GetDealersRestMethod extends DelphiRestMethod<Dealers> {

	private String resourcePath;
	private String zipcode;
	private String city;
	private String state;
	private String dealerName;
	/**
	 * The page size comes from the "getDealersPageSize.default" binding, so every search uses the
	 * same value and callers choose only the page number.
	 */
	private int pageSize;
	private int pageNumber;

	@Inject
	GetDealersRestMethod(RestClient restClient,
			SessionManager sessionManager,
			HeaderConfigurator headerConfigurator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("GetDealersResourcePath") String resourcePath,
			@Named("getDealersPageSize.default") int pageSize,
			@Assisted("zipcode") String zipcode,
			@Assisted("city") String city,
			@Assisted("state") String state,
			@Assisted("dealerName") String dealerName,
			@Assisted("pageNumber") int pageNumber) {
		super(restClient, sessionManager, headerConfigurator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.zipcode = zipcode;
		this.city = city;
		this.state = state;
		this.dealerName = dealerName;
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
	}

	@Override
	protected String getLogTag() {
		return GetDealersRestMethod.class.getSimpleName();
	}

	@Override
	protected URI buildURI() {
		// Filters are joined with "&", so they extend a query that the template itself already
		// opens.
		StringBuilder sb = new StringBuilder(resourcePath.replace("{pageSize}", String.valueOf(pageSize)));

		try {
			// TextUtils.isEmpty treats null and "" alike, so a blank filter adds no parameter at
			// all. URLEncoder uses form encoding; for example, city "San Jose" becomes
			// "&city=San+Jose".
			if (!TextUtils.isEmpty(zipcode)) {
				sb.append("&zipcode=").append(URLEncoder.encode(zipcode, "UTF-8"));
			}

			if (!TextUtils.isEmpty(city)) {
				sb.append("&city=").append(URLEncoder.encode(city, "UTF-8"));
			}

			if (!TextUtils.isEmpty(state)) {
				sb.append("&state=").append(URLEncoder.encode(state, "UTF-8"));
			}

			if (!TextUtils.isEmpty(dealerName)) {
				sb.append("&dealerName=").append(URLEncoder.encode(dealerName, "UTF-8"));
			}

			// The page number is sent only from 2 upward; 0, 1 and negative values add nothing.
			// For example, page 3 adds "&pageNumber=3".
			if (pageNumber >= 2) {
				sb.append("&pageNumber=").append(pageNumber);
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch does not run in
			// practice. If it did, the URI would keep only the parameters appended before the
			// failure.
			Ln.e(e);
		}

		// URI.create throws IllegalArgumentException on an illegal string. The encoded filter
		// values stay legal, so only the template could cause that.
		return URI.create(sb.toString());
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
	}

	@Override
	protected Dealers parseResponseBody(String responseBody) {
		// The registered adapter makes every Date field in the dealer data read as ISO 8601 text.
		// A new Gson is built on each call.
		JsonDeserializer<Date> deser = JsonUtil.getISO8601JsonDeserializer();

		Gson gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, deser).create();

		return gsonBuilder.fromJson(responseBody, Dealers.class);
	}
}
