package com.jalvono.delphi.obu.data.rest.status;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;

/**
 * Assisted-inject factory that passes the caller's map thumbnail parameters and API key into
 * GoogleMapsStaticImageRestMethod.
 */
public interface GoogleMapsStaticImageRestMethodFactory {
  GoogleMapsStaticImageRestMethod create(@Assisted(value = "mapThumbnailParam")  MapThumbnailParam mapThumbnailParam,
                                         @Assisted(value = "apiKey") String apiKey);
}
