package com.jalvono.delphi.obu.util;

public final class ReflexionUtil {

	/**
	 * Always throws, so the class is never instantiated, not even reflectively.
	 */
	private ReflexionUtil() {
		throw new AssertionError();
	}

}
