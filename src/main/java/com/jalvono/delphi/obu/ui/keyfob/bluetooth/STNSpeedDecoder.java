/*
 * Declares a class with no members in this package.
 */
package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

public class STNSpeedDecoder {
}
