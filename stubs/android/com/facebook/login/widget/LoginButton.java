/* Stand-in for the Facebook SDK's LoginButton (a plain stand-in; the service is not rebuilt):
 * a tap starts the intent "com.facebook.LOGIN" for a result from the hosting activity. */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's button, which sets its own Facebook login text and styling, this stub is a
 * plain Button that sets no text of its own.
 */
public class LoginButton extends Button {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private ArrayList<String> permissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLogin(LOGIN_REQUEST_CODE, callback);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        Intent login = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", permissions);
        ((Activity) c).startActivityForResult(login, LOGIN_REQUEST_CODE);
        return handled;
    }
}
