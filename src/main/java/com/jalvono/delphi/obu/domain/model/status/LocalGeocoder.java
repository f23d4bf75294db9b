package com.jalvono.delphi.obu.domain.model.status;

/**
 * Represents a Geocoder that we can perform queries on locally on a device
 */
public interface LocalGeocoder {

}
