/*
 * Declares a public class with no fields or methods.
 */
package com.jalvono.delphi.obu.util;

public class UrlBuilderUtil {

}
