/* Stand-in for Google Play services' ResultCallback (a plain stand-in; the service is not rebuilt). */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
