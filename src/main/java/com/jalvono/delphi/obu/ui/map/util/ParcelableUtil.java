package com.jalvono.delphi.obu.ui.map.util;

public class ParcelableUtil {
  /**
   * This util class is not meant to be instantiated. Better safe than sorry.
   */
  private ParcelableUtil() {
    // Throwing here also stops construction through reflection.
    throw new AssertionError("This class should be used statically");
  }
}
