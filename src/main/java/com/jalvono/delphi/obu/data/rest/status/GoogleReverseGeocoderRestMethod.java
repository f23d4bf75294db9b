/*
 * Turns a latitude and longitude into geocoding results through a GET request to the Google
 * geocoder. The method extends AbstractRestMethod and supplies its own RestClient through
 * getRestClient. buildURI reads the coordinates from geocoderParam.location and fills them and the
 * API key into the injected template. parseResponseBody reads a GeocoderRestResponse and converts
 * it with GeocoderResults.fromGeocoderRestResponse.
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

import java.net.URI;

public class GoogleReverseGeocoderRestMethod extends AbstractRestMethod<GeocoderResults> {

  private String resourcePathUri;
  private GeocoderParam geocoderParam;
  private RestClient restClient;
  private String apiKey;
  private Gson gson = new Gson();


  @Inject
  public GoogleReverseGeocoderRestMethod(RestClient restClient,
                                         @Named("GoogleReverseGeocoderResourcePath") String resourcePathUri,
                                         @Assisted(value = "geoCoderParam")  GeocoderParam geocoderParam,
                                         @Assisted(value="apiKey")  String apiKey) {
    this.restClient = restClient;
    this.resourcePathUri = resourcePathUri;
    this.geocoderParam = geocoderParam;
    this.apiKey=apiKey;
  }

  @Override
  protected String getLogTag() {
    return GoogleReverseGeocoderRestMethod.class.getSimpleName();
  }

  @Override
  protected GeocoderResults parseResponseBody(String string) {
    // Gson fills GeocoderRestResponse, and the result is then converted to GeocoderResults.
    final GeocoderRestResponse geocoderRestResponse = gson.fromJson(string, GeocoderRestResponse.class);
    return mapGeocoderRestResponse(geocoderRestResponse);
  }

  private GeocoderResults mapGeocoderRestResponse(GeocoderRestResponse geocoderRestResponse) {
    return GeocoderResults.fromGeocoderRestResponse(geocoderRestResponse);
  }

  @Override
  protected URI buildURI() {
    String resolvedPath =  resourcePathUri;
    // Double.toString may write small values in exponent form, for example a latitude of 0.0005
    // becomes "5.0E-4".
    resolvedPath = resolvedPath.replace("{latitude}", String.valueOf(geocoderParam.location.latitude));
    resolvedPath = resolvedPath.replace("{longitude}", String.valueOf(geocoderParam.location.longitude));
    // The API key goes in as given, without encoding.
    resolvedPath = resolvedPath.replace("{apiKey}", apiKey);
    return URI.create(resolvedPath);
  }

  @Override
  protected Request buildRequest(URI requestUri) {
    return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
  }

  /**
   * AbstractRestMethod obtains the client from this method.
   */
  @Override
  protected RestClient getRestClient() {
    return restClient;
  }
}
