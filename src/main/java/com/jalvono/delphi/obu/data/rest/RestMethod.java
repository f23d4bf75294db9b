/*
 * A single REST call run by execute, which yields a typed result.
 */
package com.jalvono.delphi.obu.data.rest;

public interface RestMethod<T extends Resource> {

	RestMethodResult<T> execute();

}
