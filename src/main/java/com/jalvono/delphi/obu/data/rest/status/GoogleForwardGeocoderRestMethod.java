/*
 * Turns a free-text address into geocoding results through a GET request to the Google geocoder.
 * The method extends AbstractRestMethod instead of DelphiRestMethod, so it supplies its own
 * RestClient through getRestClient and is not given the session or header helpers. buildURI
 * URL-encodes the address and fills the {address} and {apiKey} placeholders. parseResponseBody
 * reads a GeocoderRestResponse and converts it with GeocoderResults.fromGeocoderRestResponse.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.rest.AbstractRestMethod;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;
import com.jalvono.delphi.obu.domain.model.status.GeocoderRestResponse;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResults;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import roboguice.util.Ln;

public class GoogleForwardGeocoderRestMethod extends AbstractRestMethod<GeocoderResults> {

  private String resourcePathUri;
  private GeocoderParam geocoderParam;
  /**
   * Returned by getRestClient, because AbstractRestMethod obtains the client from that method.
   */
  private RestClient restClient;
  private String apiKey;
  private Gson gson = new Gson();


  @Inject
  public GoogleForwardGeocoderRestMethod(RestClient restClient, @Named("GoogleForwardGeocoderResourcePath") String resourcePathUri,
                                         @Assisted(value = "geoCoderParam")  GeocoderParam geocoderParam,
                                         @Assisted(value="apiKey")  String apiKey) {
    this.restClient = restClient;
    this.resourcePathUri = resourcePathUri;
    this.geocoderParam = geocoderParam;
    this.apiKey=apiKey;
  }

  @Override
  protected String getLogTag() {
    return GoogleForwardGeocoderRestMethod.class.getSimpleName();
  }

  @Override
  protected GeocoderResults parseResponseBody(String string) {
    // Gson maps the raw JSON onto GeocoderRestResponse first, and the result is then converted to
    // the domain type.
    final GeocoderRestResponse geocoderRestResponse = gson.fromJson(string, GeocoderRestResponse.class);
    return mapGeocoderRestResponse(geocoderRestResponse);
  }

  private GeocoderResults mapGeocoderRestResponse(GeocoderRestResponse geocoderRestResponse) {
    return GeocoderResults.fromGeocoderRestResponse(geocoderRestResponse);
  }

  @Override
  protected URI buildURI() {
    String address;
    try {
      // Encoding is needed because URI.create rejects raw spaces: "1 Main St" becomes "1+Main+St",
      // and a null address makes encode throw NullPointerException.
      address = URLEncoder.encode(geocoderParam.address,"UTF-8");
    } catch (UnsupportedEncodingException e) {
      Ln.d(e, "Failed to url encode address %s", geocoderParam.address);
      // Rethrown as an unchecked IllegalArgumentException, so buildURI's signature stays free of
      // checked exceptions.
      throw new IllegalArgumentException("Failed to url encode address",e);
    }

    String resolvedPath =  resourcePathUri;
    resolvedPath = resolvedPath.replace("{address}", address);
    // The API key goes in as given, without encoding.
    resolvedPath = resolvedPath.replace("{apiKey}", apiKey);
    return URI.create(resolvedPath);
  }

  @Override
  protected Request buildRequest(URI requestUri) {
    return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
  }

  /**
   * Gives AbstractRestMethod the injected client.
   */
  @Override
  protected RestClient getRestClient() {
    return restClient;
  }
}
