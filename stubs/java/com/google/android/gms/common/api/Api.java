/*
 * Stand-in for Play services: a service API a client is built with. The stand-in serves only the
 * location API.
 */
package com.google.android.gms.common.api;

public final class Api {
}
