/*
 * Marker type bounding the payloads that REST methods parse and return.
 */
package com.jalvono.delphi.obu.data.rest;

public interface Resource {

}
