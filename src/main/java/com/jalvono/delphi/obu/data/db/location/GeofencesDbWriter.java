/*
 * Declares an empty interface that the bulk geofence writer implements.
 */
package com.jalvono.delphi.obu.data.db.location;

public interface GeofencesDbWriter {
}
