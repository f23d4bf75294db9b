package com.jalvono.delphi.obu.util;

import android.util.DisplayMetrics;

public class DensityUtil {
	
	private DensityUtil(){
		throw new AssertionError("This class should be use statically only");
	}

	/**
	 * Convert device independent pixels into actual pixels using the current density of the device.
	 * 
	 * @return pixels in number of actual pixels.
	 */
	public static int convertDipToPixel(DisplayMetrics dm, int dip){
		// Adding 0.5 rounds non-negative values to nearest: 3 dip at density 1.5 is 4.5, giving 5
		// px.
		return (int) (dip * dm.density + 0.5);
	}

	public static int convertPixelToDip(DisplayMetrics dm, int pixel){
		return (int) (pixel / dm.density + 0.5);
	}
}
