package com.jalvono.delphi.obu.data.db.status;

/**
 * Marker Interface for a Mapper class.
 */
public interface ObjectMapper {}
