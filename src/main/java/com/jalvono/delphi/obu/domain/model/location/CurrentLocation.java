/*
 * Empty class with no fields or methods; its instances carry no state.
 */
package com.jalvono.delphi.obu.domain.model.location;

public class CurrentLocation {
}
