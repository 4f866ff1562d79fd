/* Stand-in for Fabric (a plain stand-in; the service is not rebuilt): starting kits does nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Returns nothing here, unlike Fabric.with, which returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
