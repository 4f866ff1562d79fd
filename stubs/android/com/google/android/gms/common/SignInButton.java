/* Stand-in for Google Play services' SignInButton (a plain stand-in; the service is not rebuilt): a plain Button. */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * Ignored here; the Google button resizes.
     */
    public void setSize(int size) {
    }
}
