/* Stand-in for Google Sign-In's GoogleSignInApi (a plain stand-in; the sign-in service is not rebuilt): the sign-in intent's action is ACTION_SIGN_IN, which nothing on this machine answers;
   whoever answers it puts the account in the result intent's extras under the plain keys "email", "displayName" and "photoUrl". */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The client is ignored here; Google Sign-In builds this intent from the client's options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null)
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        String email = data.getStringExtra("email");
        if (email == null)
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra("displayName"),
                photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(account, new Status(0));
    }
}
