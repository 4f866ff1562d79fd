/* Stand-in for the Facebook SDK's CallbackManager (a plain stand-in; the service is not rebuilt).
 * The login's result intent succeeds when it is RESULT_OK and carries the extra "profile": a JSON string
 * such as {"id":..,"email":..,"first_name":..,"last_name":..,"name":..}; anything else is a cancel. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {
    private int loginRequestCode = -1;
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLogin(int requestCode, FacebookCallback<LoginResult> callback) {
        loginRequestCode = requestCode;
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginCallback == null || requestCode != loginRequestCode) return false;
        String profile = data == null ? null : data.getStringExtra("profile");
        if (resultCode != Activity.RESULT_OK || profile == null) {
            loginCallback.onCancel();
            return true;
        }
        AccessToken token;
        try {
            token = new AccessToken(new JSONObject(profile));
        } catch (JSONException e) {
            loginCallback.onError(new FacebookException(e.getMessage()));
            return true;
        }
        AccessToken.setCurrentAccessToken(token);
        loginCallback.onSuccess(new LoginResult());
        return true;
    }
}
