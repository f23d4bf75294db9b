package com.jalvono.delphi.obu.domain.model.status;

import com.google.inject.assistedinject.Assisted;

/**
 * An assisted injection factory for creating {@link GeocoderResultsSorter} instances.
 */
public interface GeocoderResultsSorterFactory {

    GeocoderResultsSorter create(@Assisted("geocoderResults") GeocoderResults geocoderResults);
}
