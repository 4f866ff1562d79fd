/* Stand-in for Branch's LinkProperties (a plain stand-in; the service is not rebuilt). */
package io.branch.referral.util;

/**
 * This stub is empty, while Branch's LinkProperties holds the channel, feature and control
 * parameters.
 */
public class LinkProperties {
}
