/*
 * Downloads a static map thumbnail as raw bytes through a GET request to the Google static maps
 * service. buildURI fills the language, position, zoom, size and API key placeholders. The
 * language is read from the app locale when the object is built. buildResult is overridden so the
 * byte body goes straight into a ByteArrayResource, and the text-parsing hook parseResponseBody is
 * left returning null. getRestClient supplies the injected client, because this class extends
 * AbstractRestMethod.
 */
package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.rest.AbstractRestMethod;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.Response;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.domain.model.status.ByteArrayResource;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;

import java.net.URI;

public class GoogleMapsStaticImageRestMethod extends AbstractRestMethod<ByteArrayResource> {

  /**
   * The field is protected, unlike the others, so subclasses can read or change the template
   * before buildURI runs.
   */
  protected String resourcePathString;
  private MapThumbnailParam mapThumbnailParam;
  private RestClient restClient;
  private String apiKey;
  /**
   * Read once in the constructor, so a locale change made after creation does not affect this
   * request.
   */
  private String userLanguage;


  @Inject
  public GoogleMapsStaticImageRestMethod(RestClient restClient, @Named("GoogleMapsStaticImageResourcePath") String resourcePathString,
                                          @Assisted(value = "mapThumbnailParam")  MapThumbnailParam mapThumbnailParam,
                                          @Assisted(value = "apiKey") String apiKey,
                                          AppConfigurationManager appConfigurationManager) {
    this.restClient = restClient;
    this.resourcePathString = resourcePathString;
    this.mapThumbnailParam = mapThumbnailParam;
    this.apiKey = apiKey;

    // Apply user current locale to localize map labels
    this.userLanguage = appConfigurationManager.retrieveAppLocale();
  }

  @Override
  protected String getLogTag() {
    return GoogleMapsStaticImageRestMethod.class.getSimpleName();
  }

  @Override
  protected ByteArrayResource parseResponseBody(String string) {
    // Returns null, and the buildResult below never calls it.
    return null;
  }

  protected ByteArrayResource parseResponseBodyAsByteArray(byte[] bytes) {
    return new ByteArrayResource(bytes);
  }

  @Override
  protected URI buildURI() {
    String resolvedPath =  resourcePathString;
    // If retrieveAppLocale returns null, this replace throws NullPointerException.
    resolvedPath = resolvedPath.replace("{language}", userLanguage);
    // String.valueOf of a double may use exponent form: 0.0005 becomes "5.0E-4".
    resolvedPath = resolvedPath.replace("{latitude}", String.valueOf(mapThumbnailParam.latitude));
    resolvedPath = resolvedPath.replace("{longitude}", String.valueOf(mapThumbnailParam.longitude));
    resolvedPath = resolvedPath.replace("{zoomLevel}", String.valueOf(mapThumbnailParam.zoomLevel));
    // A width of 300 and height of 200 give "300x200".
    resolvedPath = resolvedPath.replace("{mapSize}", String.valueOf(mapThumbnailParam.width) + "x" + String.valueOf(mapThumbnailParam.height));
    resolvedPath = resolvedPath.replace("{apiKey}", apiKey);

    return URI.create(resolvedPath);
  }

  @Override
  protected Request buildRequest(URI requestUri) {
    return new Request.Builder(requestUri).method(RestClient.Method.GET).build();
  }

  @Override
  protected RestMethodResult<ByteArrayResource> buildResult(Response response) {
    // A status above zero means a response arrived, and this includes HTTP error codes, whose
    // bodies are also wrapped.
    int statusCode = response.statusCode;
    String failedMessage = "";
    ByteArrayResource data = null;
    if (statusCode > 0) {
      // Any exception from wrapping the bytes becomes status -1 with its message, so callers see a
      // failure instead of an exception.
      try {
        data = parseResponseBodyAsByteArray(response.body);
      } catch (Exception ex) {
        failedMessage = ex.getMessage();
        statusCode = -1;
      }
    } else {
      // For zero or negative status no data is built, and the client's failure message is passed
      // on.
      failedMessage = response.failedMessage;
    }
    // Headers are passed through unchanged, and data stays null on every failure path.
    return new RestMethodResult<>(statusCode, failedMessage, data, response.headers);
  }

  @Override
  protected RestClient getRestClient() {
    return restClient;
  }

}
