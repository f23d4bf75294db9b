/*
 * Declares a public class whose body declares no members at all.
 */
package com.jalvono.delphi.obu.util;

public class MenuTintUtils {
}
