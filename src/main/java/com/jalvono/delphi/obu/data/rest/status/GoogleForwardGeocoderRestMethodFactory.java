package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.status.GeocoderParam;

/**
 * Assisted-inject factory: the "geoCoderParam" and "apiKey" names must match the constructor's, so
 * the caller's address parameters and key reach GoogleForwardGeocoderRestMethod.
 */
public interface GoogleForwardGeocoderRestMethodFactory {
  GoogleForwardGeocoderRestMethod create(@Assisted(value = "geoCoderParam")  GeocoderParam geocoderParam,
                                         @Assisted(value="apiKey")  String apiKey);
}
