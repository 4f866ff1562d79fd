/*
 * Drives the sign-up screen under Robolectric. Each test starts on LgnActivity, follows its
 * sign-up link, and builds CustomLoginActivity from the intent that link fired. fill then submits
 * all four fields at once. The success test checks three things: the account recorded on
 * TestApp.server, the single Realm User and the start of MapActivity. The other test submits one
 * invalid field at a time, then registers the email on the server to reach the refusal.
 * MapActivity.userHasNoAddress is a static that outlives a test, so setup clears it first.
 */
package com.bridelor.annlite.Views.Activities;

import android.content.Intent;
import android.widget.EditText;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomLoginActivityTest {

    private CustomLoginActivity signUp;

    @Before
    public void openSignUpFromTheLoginScreen() {
        // Cleared here so that the success test's check that the flag became true proves this
        // sign-up set it.
        MapActivity.userHasNoAddress = false;
        LgnActivity login = Robolectric.buildActivity(LgnActivity.class).setup().get();
        login.findViewById(R.id.txt_sign_up).performClick();
        // getNextStartedActivity consumes the recorded intent; the class check makes sure the
        // sign-up link opened this screen before the same intent is reused to build it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CustomLoginActivity.class.getName(), next.getComponent().getClassName());
        signUp = Robolectric.buildActivity(CustomLoginActivity.class, next).setup().get();
    }

    private EditText field(int id) {
        return signUp.findViewById(id);
    }

    /**
     * Overwrites every field and presses the button on each call, so every validation step in the
     * second test submits a complete form with only the field under test changed.
     */
    private void fill(String name, String email, String password, String confirm) {
        field(R.id.edt_signup_name).setText(name);
        field(R.id.edt_signup_email).setText(email);
        field(R.id.edt_signup_password).setText(password);
        field(R.id.edt_signup_confirm_password).setText(confirm);
        signUp.findViewById(R.id.btn_sign_up).performClick();
    }

    @Test
    public void signUpStoresTheUserAndOpensTheMap() throws Exception {
        fill("Priya Menon", "priya@example.com", "pass123", "pass123");
        // The sign-up reply arrives later on the main looper; peek leaves the intent in place for
        // the next line to consume and check.
        Wait.until(() -> shadowOf(signUp).peekNextStartedActivity() != null);

        assertEquals(MapActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        assertTrue(MapActivity.userHasNoAddress);
        // Server users are keyed by email, so this lookup also proves the typed address was sent;
        // source "custom" separates this path from the google and fb sign-ins tested on the login
        // screen.
        BackendServer.User onServer = TestApp.server.users.get("priya@example.com");
        assertEquals("pass123", onServer.password);
        assertEquals("custom", onServer.source);
        User stored = Realm.getDefaultInstance().where(User.class).findFirst();
        // The stored id is the server's uid, and the full name is split at the space: "Priya
        // Menon" becomes fname "Priya" and lname "Menon".
        assertEquals(onServer.uid, stored.getId());
        assertEquals("Priya", stored.fname);
        assertEquals("Menon", stored.lname);
        assertEquals("priya@example.com", stored.email);
    }

    @Test
    public void eachBadFieldShowsItsErrorAndAKnownEmailIsRefused() throws Exception {
        // A name made only of a space is reported as empty, the same as no text at all.
        fill(" ", "priya@example.com", "pass123", "pass123");
        assertEquals("Can't be empty", String.valueOf(field(R.id.edt_signup_name).getError()));
        // With no @ sign this address is rejected while the name is now valid.
        fill("Priya", "priya.example.com", "pass123", "pass123");
        assertEquals("Please enter valid email address", String.valueOf(field(R.id.edt_signup_email).getError()));
        fill("Priya", "priya@example.com", "pass123", "");
        assertEquals("Can't be empty", String.valueOf(field(R.id.edt_signup_confirm_password).getError()));
        // Both password fields are filled but differ by one character, so only the mismatch check
        // can trigger.
        fill("Priya", "priya@example.com", "pass123", "pass124");
        assertEquals("Your password is not matching.!", String.valueOf(field(R.id.edt_signup_confirm_password).getError()));
        // None of the four rejected submissions showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Putting the email on the server before a fully valid submission makes the address
        // already known, so the reply is a refusal.
        BackendServer.User taken = new BackendServer.User();
        taken.uid = "7";
        taken.email = "priya@example.com";
        TestApp.server.users.put(taken.email, taken);
        fill("Priya", "priya@example.com", "pass123", "pass123");
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("user already exists", ShadowToast.getTextOfLatestToast());
        // The refusal leaves Realm without any User row.
        assertEquals(0, Realm.getDefaultInstance().where(User.class).count());
    }
}
