/*
 * Creates a SupportedLocalesGetRestMethod; callers pass nothing because every constructor input is
 * injected.
 */
package com.jalvono.delphi.obu.data.rest.localization;

public interface SupportedLocalesGetRestMethodFactory {
    SupportedLocalesGetRestMethod create();
}
