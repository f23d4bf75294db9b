/*
 * Declares how HTTP response headers are turned into a ServerError.
 */
package com.jalvono.delphi.obu.data.rest;

import java.util.List;
import java.util.Map;

public interface ServerErrorHelper {

	ServerError extractServerError(Map<String, List<String>> headers);

}
