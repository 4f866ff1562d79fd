/* Stand-in for Google Play services' Api (a plain stand-in; the service is not rebuilt): names an API a client adds. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
