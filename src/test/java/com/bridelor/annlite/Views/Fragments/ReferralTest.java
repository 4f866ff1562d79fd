/*
 * Opens "Referral" for a stored user and checks that a share chooser is started with a plain-text
 * send intent carrying a fixed subject and a message with a link.
 */
package com.bridelor.annlite.Views.Fragments;

import android.content.Intent;

import com.bridelor.annlite.Views.Activities.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    @Test
    public void referralOpensTheChooserWithTheMessageAndLink() throws Exception {
        Shopper.storeUser();
        MapActivity map = Shopper.open("Referral");

        // No fragment tagged "Menu" remains once the chooser has been started.
        assertNull(map.getSupportFragmentManager().findFragmentByTag("Menu"));
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Check this out!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent under EXTRA_INTENT, so the subject, type and text are
        // read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Check this out!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("This stuff is awesome: annlite://referral?dummy=testval", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
