/*
 * Immutable holder that pairs a width with a height, both fixed at construction.
 */
package com.jalvono.delphi.obu.ui.map.staticmap;

public class StaticMapDimensions {
  public final int width;
  public final int height;

  public StaticMapDimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
