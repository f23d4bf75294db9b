/*
 * Marker type with no members, implemented by AbstractDBWriter.
 */
package com.jalvono.delphi.obu.data.db;

public interface DBWriter {

}
