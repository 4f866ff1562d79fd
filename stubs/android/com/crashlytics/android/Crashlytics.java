/* Stand-in for Crashlytics (a plain stand-in; the service is not rebuilt): a kit that does nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
