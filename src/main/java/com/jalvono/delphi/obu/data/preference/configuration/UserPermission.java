/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public class UserPermission {
}
