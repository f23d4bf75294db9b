/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.jalvono.delphi.obu.data.rest.location.geofence;

public class GeofenceOutlineJsonConverter {

}
