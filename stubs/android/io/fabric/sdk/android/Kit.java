/* Stand-in for Fabric's Kit (a plain stand-in; the service is not rebuilt). */
package io.fabric.sdk.android;

public abstract class Kit {
}
