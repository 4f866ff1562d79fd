/*
 * Drives the Messages screen of a MapActivity opened through Shopper against the TestApp.server
 * backend: the inbox list, the read dialog, the send form, and the error toasts shown when server
 * endpoints are set to fail. Each test first stores a user with Shopper.storeUser, then changes
 * that user's server record or the failing set, and only then opens the screen, so the data is in
 * place before the fragment fetches it. Results are checked on the views and also read back from
 * the server's recorded state.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Wait;
import com.bridelor.annlite.Views.Activities.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void unreadInBoldOpeningOneMarksItRead() throws Exception {
        BackendServer.User user = TestApp.server.userById(Shopper.storeUser());
        // Marking the second inbox entry read (readStatus 1) before opening lets one test see both
        // styles: row 0 unread and bold, row 1 read and plain.
        user.inbox.get(1).readStatus = 1;
        MapActivity map = Shopper.open("Messages");

        RecyclerView list = map.findViewById(R.id.recyc_messages);
        // The adapter is set only once the inbox reply has been handled, so the rows are counted
        // after that point.
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getChildCount());
        assertEquals("Welcome to Ann", text(list.getChildAt(0), R.id.txt_message_subject));
        assertTrue(bold(list.getChildAt(0)));
        assertFalse(bold(list.getChildAt(1)));

        list.getChildAt(0).findViewById(R.id.lyt_ann_message).performClick();
        // Opening the row must write the read flag back to the server, and the bold check follows
        // so the row is seen restyled after that update.
        Wait.until(() -> user.inbox.get(0).readStatus == 1);
        assertFalse(bold(list.getChildAt(0)));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to Ann", text(shown.getWindow().getDecorView(), R.id.edtTxtsubjectbody));
        assertEquals(user.inbox.get(0).message, text(shown.getWindow().getDecorView(), R.id.edtTxtmessagebody));
        // A received message is shown read-only, so the reply body field in the same dialog layout
        // is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.edt_send_text_body).getVisibility());
    }

    @Test
    public void aTypedMessageIsSent() throws Exception {
        String uid = Shopper.storeUser();
        MapActivity map = Shopper.open("Messages");
        Wait.until(() -> ((RecyclerView) map.findViewById(R.id.recyc_messages)).getAdapter() != null);

        // The send button only appears after the add button is tapped, which the VISIBLE check
        // confirms before it is clicked.
        map.findViewById(R.id.add_flt_button).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.send_message_flt_button).getVisibility());
        map.findViewById(R.id.send_message_flt_button).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The subject field comes prefilled with "Message", which is also the subject the server
        // must record.
        assertEquals("Message", ((EditText) form.findViewById(R.id.edt_send_text_subject)).getText().toString());
        ((EditText) form.findViewById(R.id.edt_send_text_body)).setText("Please add more bakeries");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // The first entry of userMessages is the one this test sent, keyed by userid, subject and
        // body.
        Map<String, String> sent = TestApp.server.userMessages.get(0);
        assertEquals(uid, sent.get("userid"));
        assertEquals("Message", sent.get("subject"));
        assertEquals("Please add more bakeries", sent.get("body"));
    }

    @Test
    public void errorRepliesShowAsErrors() throws Exception {
        Shopper.storeUser();
        // Both the inbox fetch and the save endpoint fail, so the screen opens to an error toast
        // and the send from the untouched form fails as well.
        TestApp.server.failing.addAll(Arrays.asList("callInboxShowAll.php", "saveUserMessage.php"));
        MapActivity map = Shopper.open("Messages");
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        map.findViewById(R.id.add_flt_button).performClick();
        map.findViewById(R.id.send_message_flt_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "Unable to send message. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed send the latest dialog is closed rather than left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static boolean bold(View row) {
        Typeface face = ((TextView) row.findViewById(R.id.txt_message_subject)).getTypeface();
        // A null typeface counts as not bold.
        return face != null && face.getStyle() == Typeface.BOLD;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
