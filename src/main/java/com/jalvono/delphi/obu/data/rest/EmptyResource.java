/*
 * Resource with no members, usable as the type argument when a result holds no data.
 */
package com.jalvono.delphi.obu.data.rest;

public class EmptyResource implements Resource {

}
