/*
 * Cannot be instantiated: its only constructor throws AssertionError when called.
 */
package com.jalvono.delphi.obu.util;

public class LxrTextUtils {

	private LxrTextUtils() {
		throw new AssertionError("This class should be use statically only");
	}

}
