/*
 * An empty class with no fields or methods.
 */
package com.jalvono.delphi.obu.ui.settings.pincode;

public class PincodeOperation {
}
