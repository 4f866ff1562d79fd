/*
 * Smoke test of a cold start with an empty Realm. Given one second of main-looper time, the splash
 * finishes and starts LgnActivity. The login screen built from that intent shows its email field,
 * password field and sign-in button.
 */
package com.bridelor.annlite.Views.Activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bridelor.annlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {

    @Test
    public void splashWithNoStoredUserEndsOnTheSignInScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash routes after a delay; one second of main-looper time is enough for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LgnActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building login from the captured intent runs the same screen the splash asked for.
        LgnActivity login = Robolectric.buildActivity(LgnActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextEmail).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextPassword).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_custom_sign_in).getVisibility());
    }
}
