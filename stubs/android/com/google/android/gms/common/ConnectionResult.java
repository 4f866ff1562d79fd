/* Stand-in for Google Play services' ConnectionResult (a plain stand-in; the service is not rebuilt): the stand-in client always connects, so none is made. */
package com.google.android.gms.common;

public class ConnectionResult {
}
