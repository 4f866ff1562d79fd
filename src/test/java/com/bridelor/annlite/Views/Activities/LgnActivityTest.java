/*
 * Exercises the login screen against TestApp.server. It covers email and password sign-in, field
 * validation, the forgot-password dialog with its emailed token, and Google and Facebook sign-in.
 * The external sign-ins are fed through Robolectric activity results. setUp registers the account
 * asha on the server and builds LgnActivity. Each test then clicks and waits for a started
 * MapActivity, a toast or a view change, because replies reach the main looper after the click.
 * Outcomes are read from the single Realm User row, the started screen and fields the server
 * writes on its User objects: token, temppass, password and source.
 */
package com.bridelor.annlite.Views.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Wait;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.realm.Realm;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LgnActivityTest {

    private LgnActivity login;
    /**
     * Held so tests can read what the server writes onto this same object, such as temppass after
     * a reset request.
     */
    private BackendServer.User asha;

    @Before
    public void setUp() {
        // Static flag shared across tests; cleared so the sign-in test's check that it became true
        // is meaningful.
        MapActivity.userHasNoAddress = false;
        asha = new BackendServer.User();
        asha.uid = "41";
        asha.email = "asha@example.com";
        asha.password = "secret1";
        // Registered before the activity is built, so every test has exactly one known account.
        TestApp.server.users.put(asha.email, asha);
        login = Robolectric.buildActivity(LgnActivity.class).setup().get();
    }

    /**
     * Overwrites both fields on each call, so repeated sign-ins within one test never mix old and
     * new text.
     */
    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btn_custom_sign_in).performClick();
    }

    /**
     * Shared success check: MapActivity must be the started screen and the login screen must be
     * finishing. Peek first so the intent is still there to consume.
     */
    private void waitForMap() throws Exception {
        final ShadowActivity shadow = shadowOf(login);
        Wait.until(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MapActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * Requires exactly one User row, so a sign-in that stored a second row would fail here rather
     * than pass on the first.
     */
    private static User storedUser() {
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(User.class).count());
        return realm.where(User.class).findFirst();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void signInWithEmailAndPasswordStoresTheUserAndOpensTheMap() throws Exception {
        signIn("asha@example.com", "secret1");
        waitForMap();

        // The Realm id is asha's server uid, "41".
        assertEquals("41", storedUser().getId());
        assertTrue(MapActivity.userHasNoAddress);
    }

    @Test
    public void wrongPasswordAndUnknownUserAreToldApart() throws Exception {
        // A wrong password and an unknown email get different toasts. Waiting for a count of 1 and
        // then 2 makes the second wait need a new toast, not the first one.
        signIn("asha@example.com", "wrong");
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Password is incorrect, Please try again", ShadowToast.getTextOfLatestToast());

        signIn("ravi@example.com", "secret1");
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("User does not exist..!!", ShadowToast.getTextOfLatestToast());
        // Neither failure started a screen or stored a user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, Realm.getDefaultInstance().where(User.class).count());
    }

    @Test
    public void emptyOrInvalidFieldShowsItsErrorAndSendsNothing() throws Exception {
        EditText email = login.findViewById(R.id.editTextEmail);
        EditText password = login.findViewById(R.id.editTextPassword);

        // An empty email and "asha@example", which has no dot after the @, both get the email
        // error; a password of one space gets the password error.
        signIn("", "secret1");
        assertEquals("Please enter valid email id", String.valueOf(email.getError()));
        signIn("asha@example", "secret1");
        assertEquals("Please enter valid email id", String.valueOf(email.getError()));
        signIn("asha@example.com", " ");
        assertEquals("Please enter a password", String.valueOf(password.getError()));

        // There is nothing to wait for when a request must not happen, so the main looper is
        // drained repeatedly for 500 ms to let any stray reply land before the checks.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // asha's token is still null, which is how the test confirms that no sign-in reached the
        // server.
        assertNull(asha.token);
    }

    @Test
    public void forgotPasswordMailsTokenChecksItAndResetsThePassword() throws Exception {
        // The token field is captured now because later steps wait on its visibility.
        login.findViewById(R.id.forgot_pwd).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final EditText token = dialog.findViewById(R.id.edt_token);

        // An unknown address is refused with its own toast and the dialog stays on the email step.
        type(dialog, R.id.edt_mail, "ravi@example.com");
        dialog.findViewById(R.id.btn_submit).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("User does not exist.!", ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.edt_mail, "asha@example.com");
        dialog.findViewById(R.id.btn_submit).performClick();
        // Once the server accepts the email the token field appears and the server has stored an
        // 8-character temppass on asha.
        Wait.until(() -> token.getVisibility() == View.VISIBLE);
        assertEquals(8, asha.temppass.length());

        // "1234" (4 characters) gets the length error and "123456789" (9 characters) gets the
        // invalid-token error; both are checked right after the click, with no wait.
        type(dialog, R.id.edt_token, "1234");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter 8 digit token to verification.!", String.valueOf(token.getError()));
        type(dialog, R.id.edt_token, "123456789");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter a valid token.!", String.valueOf(token.getError()));
        // The password field stays hidden while no correct token has been given.
        assertEquals(View.GONE, dialog.findViewById(R.id.edt_password).getVisibility());

        // Typing the server's own temppass reveals the password and reset fields, again with no
        // wait between click and check.
        type(dialog, R.id.edt_token, asha.temppass);
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.edt_password).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_reset).getVisibility());

        // "newpas" differs from "newpass", so reset is refused with a toast and nothing is sent.
        type(dialog, R.id.edt_password, "newpass");
        type(dialog, R.id.edt_confirm_pwd, "newpas");
        dialog.findViewById(R.id.btn_reset).performClick();
        assertEquals("Your password is not matching.!", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.edt_confirm_pwd, "newpass");
        dialog.findViewById(R.id.btn_reset).performClick();
        // Success closes the dialog and the server clears asha's temppass.
        Wait.until(() -> "Password Reset Successful..!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertNull(asha.temppass);

        // The new password now signs in, proving the server stored it.
        signIn("asha@example.com", "newpass");
        waitForMap();
    }

    /**
     * Opens the forgot-password dialog for asha and returns it once the token field shows, meaning
     * the server has issued a temppass.
     */
    private Dialog askResetCode() throws Exception {
        login.findViewById(R.id.forgot_pwd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edt_mail, "asha@example.com");
        dialog.findViewById(R.id.btn_submit).performClick();
        Wait.until(() -> dialog.findViewById(R.id.edt_token).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /**
     * Runs both dialog steps with the given code and matching new passwords "newpass".
     */
    private static void reset(Dialog dialog, String code) {
        type(dialog, R.id.edt_token, code);
        dialog.findViewById(R.id.btn_submit).performClick();
        type(dialog, R.id.edt_password, "newpass");
        type(dialog, R.id.edt_confirm_pwd, "newpass");
        dialog.findViewById(R.id.btn_reset).performClick();
    }

    @Test
    public void aWrongCodeOrAnErrorStatusResetsNoPassword() throws Exception {
        // Picks a code sure to differ from the server's temppass: "87654321" if temppass happens
        // to be "12345678", otherwise "12345678".
        reset(askResetCode(), asha.temppass.equals("12345678") ? "87654321" : "12345678");
        Wait.until(() -> "Password reset failed, please try again".equals(ShadowToast.getTextOfLatestToast()));

        Dialog dialog = askResetCode();
        // With "userlogin" in the server's failing set, even the correct code ends in "An error
        // occurred".
        TestApp.server.failing.add("userlogin");
        reset(dialog, asha.temppass);
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        // Counting toasts first lets the wait see a new toast whose text matches the previous one.
        // With "userlogin" still failing, the email step also ends in that error.
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.forgot_pwd).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.edt_mail, "asha@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
        // Neither path changed asha's password.
        assertEquals("secret1", asha.password);
    }

    @Test
    public void googleSignInStoresTheAccountAndOpensTheMap() throws Exception {
        // The Google button starts an intent with the Google sign-in action, which the test then
        // answers.
        login.findViewById(R.id.sign_in_button).performClick();
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, asked.getAction());

        // The account details arrive as extras on the result; "Meera Nair" is split into fname
        // "Meera" and lname "Nair".
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("email", "meera@example.com").putExtra("displayName", "Meera Nair")
                .putExtra("photoUrl", "https://photos.example/meera.png"));
        waitForMap();

        User user = storedUser();
        assertEquals(TestApp.server.users.get("meera@example.com").uid, user.getId());
        assertEquals("Meera", user.fname);
        assertEquals("Nair", user.lname);
        assertEquals("https://photos.example/meera.png", user.imageUrl);
        // The server records "google" as the source of this account.
        assertEquals("google", TestApp.server.users.get("meera@example.com").source);
    }

    @Test
    public void aSocialSignInWhoseFirstReplyFailsRetriesWithTheAccountsEmail() throws Exception {
        // The first login request for the social account gets an error reply.
        TestApp.server.failing.add("userlogin");
        login.findViewById(R.id.sign_in_button).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", "meera@example.com").putExtra("displayName", "Meera Nair"));
        // the first reply is posted to the (not yet run) main looper once the call ends
        while (((OkHttpClient) MyApp.retrofit.callFactory()).dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        // The failing set is cleared only once OkHttp reports no running calls, so the first
        // request has surely received its error. The retry with the account's email then reaches a
        // working server.
        TestApp.server.failing.clear();
        waitForMap();
        assertEquals(TestApp.server.users.get("meera@example.com").uid, storedUser().getId());
    }

    @Test
    public void aFacebookProfileWithoutEmailEndsTheWait() throws Exception {
        // The profile JSON has an id and a first name but no email.
        login.findViewById(R.id.login_button).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("profile", "{\"id\":\"9001\",\"first_name\":\"Kiran\"}"));
        Wait.until(() -> "Facebook login failed".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog held in login.dialog is closed along with the failure toast.
        assertFalse(login.dialog.isShowing());
    }

    @Test
    public void facebookLoginStoresTheProfileAndOpensTheMap() throws Exception {
        login.findViewById(R.id.login_button).performClick();
        Intent asked = shadowOf(login).getNextStartedActivity();
        // Facebook login is started with the action "com.facebook.LOGIN".
        assertEquals("com.facebook.LOGIN", asked.getAction());

        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("profile",
                "{\"id\":\"9001\",\"email\":\"kiran@example.com\",\"first_name\":\"Kiran\","
                        + "\"last_name\":\"Rao\",\"gender\":\"male\"}"));
        waitForMap();

        User user = storedUser();
        assertEquals(TestApp.server.users.get("kiran@example.com").uid, user.getId());
        assertEquals("kiran@example.com", user.email);
        assertEquals("Rao", user.lname);
        // The image URL is built from the profile id: 9001 gives the Graph picture URL with
        // type=large.
        assertEquals("https://graph.facebook.com/9001/picture?type=large", user.imageUrl);
        // The server records "fb" as the source of this account.
        assertEquals("fb", TestApp.server.users.get("kiran@example.com").source);
    }
}
