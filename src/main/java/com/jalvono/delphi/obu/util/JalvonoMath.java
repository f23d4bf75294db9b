package com.jalvono.delphi.obu.util;

/**
 * Floating-point comparison with a tolerance.
 */
public class JalvonoMath {

    /**
     * The default tolerance, about 0.1 m when comparing degrees of latitude.
     */
    private static final double EPSILON = 0.000001;

    public static boolean equals(double a, double b) {
        return equals(a, b, EPSILON);
    }

    public static boolean equals(double a, double b, double epsilon) {
        return Math.abs(a - b) <= epsilon;
    }
}
