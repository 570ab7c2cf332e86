/*
 * Stand-in for Google Play services common (called members only): an API that a GoogleApiClient
 * is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
