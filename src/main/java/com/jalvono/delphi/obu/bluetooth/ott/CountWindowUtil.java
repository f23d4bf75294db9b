/*
 * Declares an empty class with no members or behavior.
 */
package com.jalvono.delphi.obu.bluetooth.ott;

public class CountWindowUtil {

}
