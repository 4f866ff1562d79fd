/*
 * Tests the order status fragment for one order placed through the app's Retrofit web services
 * against TestApp.server: status pushes update the screen, delivery enables feedback, suggested
 * alternates open a dialog to accept or reject, and failing endpoints leave the screen usable. The
 * @Before method writes a Realm user, creates the order on the server and adds the fragment with
 * the arguments it needs. Pushes are recorded on the server side and handed to FCMService through
 * deliverLatestPush, or, in one test, broadcast locally as an "orderstatus" intent. Steps idle the
 * main looper so posted UI work runs before the asserts.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridelor.annlite.FCM.FCMService;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Wait;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order status screen follows the pushes the backend sends for the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusTest {

    private MapActivity activity;
    private OrderStatusFragment status;
    /**
     * The server's id for the order, parsed from insertorder's reply; it is the key for
     * setOrderStatus, suggestAlternates and TestApp.server.orders.
     */
    private int orderId;

    @Before
    public void threeBasmatiRiceOrderedAtSriLakshmi() throws Exception {
        // The Realm user with id "7" and first name Asha is committed before the activity is
        // built; the order and the saved feedback carry the same id.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        User user = new User();
        user.realmSet$id("7");
        user.realmSet$fname("Asha");
        realm.copyToRealm(user);
        realm.commitTransaction();
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();

        HashMap<String, Object> order = new HashMap<>();
        order.put("userid", "7");
        order.put("shopid", "s1");
        order.put("itemname", "basmati rice");
        order.put("quantity", 3);
        // insertorder runs synchronously through execute(), and its order_id comes back as a
        // string that is parsed to an int, so a non-numeric id fails the setup here.
        orderId = Integer.parseInt(MyApp.retrofit.create(RetrofitModels.WebServices.class).insertorder(order).execute().body().order_id);
        // The arguments OrderCallback gives the screen when insertorder answers (DeliveryTest goes that way).
        Bundle b = new Bundle();
        b.putString("itemname", "basmati rice");
        b.putString("quantity", "3");
        b.putDouble("unitprice", 118.0);
        b.putString("shopName", "Sri Lakshmi Provision Store");
        b.putInt("orderId", orderId);
        status = new OrderStatusFragment();
        status.setArguments(b);
        // Adding on the back stack and then idling the main looper makes the commit run, so the
        // fragment's view exists before any test reads it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, status).addToBackStack(null).commit();
        shadowOf(getMainLooper()).idle();
    }

    /** Hands the backend's latest push to the app's messaging service, as Firebase delivers it. */
    private void deliverLatestPush() {
        Bundle data = new Bundle();
        // pushes.get(size - 1) takes the newest push, so a server call that records one must come
        // first; with no push recorded the index is -1 and get throws. The token entry is left out
        // of the message data.
        for (Map.Entry<String, String> e : TestApp.server.pushes.get(TestApp.server.pushes.size() - 1).entrySet())
            if (!e.getKey().equals("token")) data.putString(e.getKey(), e.getValue());
        // The service is created through Robolectric and onMessageReceived is called on it
        // directly, in place of a delivery from Firebase.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) status.getView().findViewById(id)).getText().toString();
    }

    private Button feedback() {
        return status.getView().findViewById(R.id.btn_feed_back);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the alternates dialog to list the server's alternates. */
    private RecyclerView alternates() throws Exception {
        // recyAltItem stays null until the alternates dialog is built, so both the null check and
        // a child count are needed.
        Wait.until(() -> status.recyAltItem != null && status.recyAltItem.getChildCount() > 0);
        return status.recyAltItem;
    }

    @Test
    public void statusPushesShowOnTheScreenAndAfterDeliveryFeedbackIsSavedAndTheMapShown() throws Exception {
        assertEquals("#" + orderId, text(R.id.txt_order_id));
        assertEquals("Order Status", text(R.id.inametxt));
        // A width above zero shows the title was laid out, not just given its text.
        assertTrue(status.getView().findViewById(R.id.inametxt).getWidth() > 0);
        TestApp.server.setOrderStatus(orderId, "Order Dispatched");
        deliverLatestPush();
        assertEquals("Order Dispatched", text(R.id.txt));
        // The feedback button stays disabled for a status before "Order Delivered".
        assertFalse(feedback().isEnabled());

        TestApp.server.setOrderStatus(orderId, "Order Delivered");
        deliverLatestPush();
        assertEquals("Order Delivered", text(R.id.txt));
        assertTrue(feedback().isEnabled());

        // with location off, the map that follows the feedback asks for the location settings
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        feedback().performClick();
        // The feedback dialog carries the shop name passed in the fragment's arguments.
        assertEquals("Sri Lakshmi Provision Store", ((TextView) status.dialog.findViewById(R.id.txt_feedback_shop_name)).getText().toString());
        status.dialog.findViewById(R.id.rbtn_all_good).performClick();
        status.dialog.findViewById(R.id.btn_submit).performClick();
        Wait.until(() -> top() instanceof MapFragment);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The first saved feedback entry carries the order id as a string and the user id "7" of
        // the Realm user.
        Map<String, String> saved = TestApp.server.feedback.get(0);
        assertEquals(String.valueOf(orderId), saved.get("orderId"));
        assertEquals("7", saved.get("userId"));
        assertEquals("3", saved.get("suggestionStatus"));
        // The location settings screen is started for a result, so the wait checks the
        // started-for-result queue, not the plain one.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void anAcceptedAlternateReplacesItemAndTotal() throws Exception {
        // suggestAlternates records a push on the server, which deliverLatestPush then hands to
        // the app.
        TestApp.server.suggestAlternates(orderId);
        deliverLatestPush();
        View brownRice = alternates().getChildAt(0);
        assertEquals("brown rice", ((TextView) brownRice.findViewById(R.id.rad_item_name)).getText().toString());
        // Clicking the item name selects that alternate before accepting.
        brownRice.findViewById(R.id.rad_item_name).performClick();
        status.dialog.findViewById(R.id.btn_accept).performClick();
        Wait.until(() -> text(R.id.txt).equals("Alternate accepted"));

        assertEquals("brown rice", text(R.id.itemnametxt));
        // The rupee total on screen matches the total the server now stores for the order.
        assertEquals("\u20B9 276.0", text(R.id.itemcounttxt));
        BackendServer.Order order = TestApp.server.orders.get(orderId);
        assertEquals("brown rice", order.itemName);
        assertEquals(276.0, order.total, 0);
        // Accepting an alternate does not mark the order delivered, so feedback stays disabled.
        assertFalse(feedback().isEnabled());
    }

    @Test
    public void errorRepliesAndATwiceSuggestedAlternateLeaveTheScreenUsable() throws Exception {
        TestApp.server.failing.addAll(Arrays.asList("sendAlternates.php", "acceptAlternate.php", "SaveUserFeedback.php"));
        // The broadcast goes straight to the local broadcast manager with type "alternates
        // suggested", skipping FCMService, so the fragment asks sendAlternates for the list, which
        // fails here.
        Intent alternatesPush = new Intent("orderstatus").putExtra("type", "alternates suggested");
        LocalBroadcastManager pushes = LocalBroadcastManager.getInstance(activity);
        pushes.sendBroadcast(alternatesPush);
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        // With no list loaded nothing can be selected, so accept only toasts.
        status.dialog.findViewById(R.id.btn_accept).performClick();
        assertEquals("Select an item", ShadowToast.getTextOfLatestToast());

        TestApp.server.failing.remove("sendAlternates.php");
        pushes.sendBroadcast(alternatesPush);
        // Sending the push twice checks that a repeated suggestion leaves no progress dialog
        // showing, which the noneMatch wait over every shown dialog confirms.
        pushes.sendBroadcast(alternatesPush);
        alternates();
        Wait.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Rejecting saves feedback through SaveUserFeedback, still failing, so the unsaved toast
        // appears.
        status.dialog.findViewById(R.id.btn_reject).performClick();
        String unsaved = "Unable to save your feedback. Please try again later";
        Wait.until(() -> unsaved.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the recorded toasts makes the next wait need a new toast; otherwise the earlier
        // identical text would satisfy it at once.
        ShadowToast.reset();
        feedback().performClick();
        status.dialog.findViewById(R.id.btn_submit).performClick();
        Wait.until(() -> unsaved.equals(ShadowToast.getTextOfLatestToast()));
        // A failed feedback save keeps the dialog open so the shopper can try again.
        assertTrue(status.dialog.isShowing());
    }

    @Test
    public void acceptingWithoutAChoiceAsksForOneAndRejectingEnablesFeedback() throws Exception {
        TestApp.server.suggestAlternates(orderId);
        deliverLatestPush();
        alternates();
        status.dialog.findViewById(R.id.btn_accept).performClick();
        assertEquals("Select an item", ShadowToast.getTextOfLatestToast());
        // Accepting without a choice toasts and closes the dialog; a second suggestion then opens
        // it again.
        assertFalse(status.dialog.isShowing());

        TestApp.server.suggestAlternates(orderId);
        deliverLatestPush();
        alternates();
        status.dialog.findViewById(R.id.btn_reject).performClick();
        Wait.until(() -> text(R.id.txt).equals("Alternate rejected"));
        assertTrue(feedback().isEnabled());
        // Rejecting leaves the ordered item unchanged both on the server and on screen, while
        // enabling feedback.
        assertEquals("basmati rice", TestApp.server.orders.get(orderId).itemName);
        assertEquals("basmati rice", text(R.id.itemnametxt));
    }
}
