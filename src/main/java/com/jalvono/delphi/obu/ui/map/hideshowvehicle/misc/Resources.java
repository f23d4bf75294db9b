/*
 * Looks up a string by resource id, so callers get text without holding an Android Context.
 */
package com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc;

public interface Resources {
    String getString(int id);
}
