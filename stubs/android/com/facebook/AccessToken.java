/* Stand-in for the Facebook SDK's AccessToken (a plain stand-in; the service is not rebuilt): holds the profile JSON of the login. */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;
    final JSONObject profile;

    AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
