/*
 * Lists the theme variants that getUserTheme can return.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public enum ThemeType {
    delphi, verizon, ivox, aauk, anwb, ford, lincoln
}
