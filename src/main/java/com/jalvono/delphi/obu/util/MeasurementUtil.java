package com.jalvono.delphi.obu.util;

public class MeasurementUtil {

	/**
	 * Convert kilometers to miles.
	 * 
	 * @param km
	 *            the kilometers.
	 * @return the converted miles.
	 */
	public static double convertKmToMi(double km) {
		// 0.62137 miles per kilometre: 10 km gives 6.2137 mi.
		final double resultMi = km * 0.62137;
		return resultMi;
	}

}
