/* Stand-in for Google Play services' Result (a plain stand-in; the service is not rebuilt). */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
