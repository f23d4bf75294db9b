/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvono.delphi.obu.data.db.location;

public class GeofenceBaseDBWriter {
}
