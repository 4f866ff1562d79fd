/*
 * Follows a delivery order from search to placement. A stored shopper on MG Road searches an item
 * or a product and opens a shop from the result list and its deliver action. An item goes straight
 * to the confirm screen, while a product first lists its items in ProductItemsFragment. Quantity,
 * price and payment method on the confirm screen decide the order TestApp.server records in its
 * orders map, where the first order gets id 1001. Other tests force error replies through the
 * server's failing set, leave screens before replies arrive, stop the server, or place an earlier
 * order to trigger the pending-order refusal.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Wait;
import com.razorpay.Checkout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a shop found for an item or a product, through the confirm screen, to an order placed. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * Kept so the pending-order test can place an earlier order for the same user.
     */
    private String uid;
    private MapActivity activity;
    private MapFragment map;

    @Before
    public void shopperOnTheMapAtMgRoad() throws Exception {
        uid = Shopper.storeUser();
        Shopper.locateOnMgRoad();
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        map = (MapFragment) top();
        // slat stays 0 until the device location reaches the map fragment.
        Wait.until(() -> map.slat != 0);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return text(top().getView(), id);
    }

    private void click(int id) {
        top().getView().findViewById(id).performClick();
    }

    /** Types into a search box, picks the suggestion with that name from its list and waits for the shops. */
    private void pick(int box, String typed, String suggestion) throws Exception {
        AutoCompleteTextView field = activity.findViewById(box);
        field.requestFocus();
        field.setText(typed);
        // Suggestions come from the server, so the test waits for the adapter to fill.
        Wait.until(() -> field.getAdapter().getCount() > 0);
        // Robolectric leaves the window's visibility GONE, so the box does not open its list itself.
        field.showDropDown();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Finds the position of the suggestion by its display name, using name() since items and
        // products fill different fields.
        int i = 0;
        while (!suggestion.equals(name((RetrofitModels.Item) field.getAdapter().getItem(i)))) i++;
        // Clicking the row in the popup's list performs the same pick a tap would.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(i);
        // The progress dialog closes once the shops reply is handled; the extra second lets the
        // result list lay out.
        Wait.until(() -> !map.progress.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Items carry name and products carry productName, so one of the two gives the suggestion
     * text.
     */
    private static String name(RetrofitModels.Item item) {
        return item.name != null ? item.name : item.productName;
    }

    /** Taps the shop in the result list and then the "deliver" action of its details. */
    private void deliverFromShop(int position) {
        RecyclerView shops = activity.findViewById(R.id.shops_rec);
        // The row's view holder exists only once the list has laid out, which pick's last idle
        // provides.
        shops.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_container).performClick();
        // The shop details must show before their delivery action can be tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.delivery).performClick();
    }

    private RecyclerView items() throws Exception {
        // The items screen is ready once its list shows three rows; the reply arrives
        // asynchronously.
        Wait.until(() -> top() instanceof ProductItemsFragment
                && ((RecyclerView) top().getView().findViewById(R.id.recyc_item_list)).getChildCount() == 3);
        return top().getView().findViewById(R.id.recyc_item_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anItemFoundAtAShopIsOrderedForCashAndItsStatusShown() throws Exception {
        pick(R.id.search, "basmati", "basmati rice");
        deliverFromShop(0);
        Wait.until(() -> top() instanceof ConfirmDeliveryFragment);
        assertEquals("basmati rice", text(R.id.itemname));
        // The item's unit price is 118.
        assertEquals("\u20B9 118.0", text(R.id.unitprice));

        // Two presses raise the quantity from 1 to 3, so the total is 3 × 118 = 354.
        click(R.id.plus);
        click(R.id.plus);
        assertEquals("\u20B9 354.0", text(R.id.totalprice));
        click(R.id.cash);
        click(R.id.deliver);
        Wait.until(() -> top() instanceof OrderStatusFragment);

        // The first order on a fresh server gets id 1001.
        assertEquals("#1001", text(R.id.txt_order_id));
        assertEquals("basmati rice", text(R.id.itemnametxt));
        assertEquals("3", text(R.id.itemQuanity));
        assertEquals("354.0", text(R.id.itemcounttxt));
        BackendServer.Order order = TestApp.server.orders.get(1001);
        assertEquals("s1", order.shopId);
        assertEquals(3, order.quantity);
        assertEquals(354.0, order.total, 0);
        // A cash order carries no payment id.
        assertNull(order.paymentId);
    }

    @Test
    public void aProductFoundAtAShopListsItsItemsThereAndOnlineTheOrderWaitsForPayment() throws Exception {
        // "ric" suggests the product "rice", so the shop leads to its items list.
        pick(R.id.search, "ric", "rice");
        deliverFromShop(0);
        RecyclerView items = items();
        assertEquals("sona masoori rice", text(items.getChildAt(2), R.id.txt_item_name));
        // Item rows print the price with no space after the rupee sign, unlike the confirm screen.
        assertEquals("\u20B958.0", text(items.getChildAt(2), R.id.txt_indicative_price));

        assertEquals("brown rice", text(items.getChildAt(1), R.id.txt_item_name));
        items.getChildAt(1).performClick();
        Wait.until(() -> top() instanceof ConfirmDeliveryFragment);
        assertEquals("brown rice", text(R.id.itemname));
        // At quantity 1 the total equals the brown rice price, 92.
        assertEquals("\u20B9 92.0", text(R.id.totalprice));

        // With no paid answer set, the payment step ends in a failure toast, the confirm screen
        // stays and no order is sent.
        click(R.id.razor);
        click(R.id.deliver);
        shadowOf(getMainLooper()).idle();
        assertEquals("Payment failed: Payment not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ConfirmDeliveryFragment);
        assertTrue(TestApp.server.orders.isEmpty());

        // After this call the next deliver press places an order whose paymentId is "pay_29".
        Checkout.answerPaidForTest("pay_29");
        click(R.id.deliver);
        Wait.until(() -> top() instanceof OrderStatusFragment);
        assertEquals("brown rice", text(R.id.itemnametxt));
        BackendServer.Order order = TestApp.server.orders.get(1001);
        assertEquals("pay_29", order.paymentId);
        assertEquals(92.0, order.total, 0);
    }

    @Test
    public void errorRepliesAndRepliesAfterLeavingKeepTheItemsAndConfirmScreens() throws Exception {
        pick(R.id.search, "ric", "rice");
        // The items request fails once; after going back, the same shop loads its items normally.
        TestApp.server.failing.add("itemsforproduct");
        deliverFromShop(0);
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.server.failing.clear();
        activity.getSupportFragmentManager().popBackStackImmediate();
        deliverFromShop(0);
        items().getChildAt(1).performClick();
        Wait.until(() -> top() instanceof ConfirmDeliveryFragment);
        // Clears earlier toasts so the next wait needs a new "An error occurred", not the one
        // already shown.
        ShadowToast.reset();
        click(R.id.cash);
        TestApp.server.failing.add("insertorder");
        click(R.id.deliver);
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        // After the order error the confirm screen stays open.
        assertTrue(top() instanceof ConfirmDeliveryFragment);

        // the confirm screen, then the items screen, are left before their replies arrive
        TestApp.server.failing.clear();
        // Deliver is pressed and the screen left before the reply; its spinner still closes and
        // the items screen is on top.
        click(R.id.deliver);
        Dialog spinner = ShadowDialog.getLatestDialog();
        activity.getSupportFragmentManager().popBackStackImmediate();
        Wait.until(() -> !spinner.isShowing());
        assertTrue(top() instanceof ProductItemsFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // With the server stopped, the items request gets no reply; leaving the screen must still
        // close its loading dialog.
        TestApp.server.stop();
        deliverFromShop(0);
        // Runs the pending transaction so the items screen and its dialog exist before the latest
        // dialog is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        activity.getSupportFragmentManager().popBackStackImmediate();
        Wait.until(() -> !loading.isShowing());
    }

    @Test
    public void quantityStaysFromOneToFiveAndNoPaymentMethodIsRefused() throws Exception {
        pick(R.id.search, "basmati", "basmati rice");
        deliverFromShop(0);
        Wait.until(() -> top() instanceof ConfirmDeliveryFragment);

        // Minus at 1 keeps 1, and six plus presses stop at 5, giving 5 × 118 = 590.
        click(R.id.minus);
        assertEquals("1", text(R.id.itemcount));
        for (int i = 0; i < 6; i++) click(R.id.plus);
        assertEquals("5", text(R.id.itemcount));
        assertEquals("\u20B9 590.0", text(R.id.totalprice));

        // With no payment method chosen, deliver is refused with a toast and no order reaches the
        // server.
        click(R.id.deliver);
        shadowOf(getMainLooper()).idle();
        assertEquals("Select payment method", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.server.orders.isEmpty());
    }

    @Test
    public void aPendingOrderKeepsTheShopperFromOrderingAgain() throws Exception {
        // An earlier order for this user at shop s2 is placed synchronously through the app's own
        // Retrofit service.
        HashMap<String, Object> earlier = new HashMap<>();
        earlier.put("userid", uid);
        earlier.put("shopid", "s2");
        earlier.put("itemname", "toned milk");
        MyApp.retrofit.create(RetrofitModels.WebServices.class).insertorder(earlier).execute();

        pick(R.id.search, "basmati", "basmati rice");
        deliverFromShop(0);
        // The pending order blocks ordering the item, and the map stays on top.
        Wait.until(() -> "Your order is pending".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof MapFragment);

        ShadowToast.reset();
        // The second search box, search1, leads to a product and then to its items.
        pick(R.id.search1, "ric", "rice");
        deliverFromShop(0);
        items().getChildAt(0).performClick();
        // The same refusal comes from tapping an item, and the items screen stays on top.
        Wait.until(() -> "Your order is pending".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof ProductItemsFragment);
    }

    @Test
    public void anItemTapAnsweredWithAnErrorStatusIsTold() throws Exception {
        pick(R.id.search, "ric", "rice");
        deliverFromShop(0);
        // Only the pending-order check fails, so the items list still loads and the tap ends in
        // the error toast.
        TestApp.server.failing.add("checkexistingorder");
        items().getChildAt(0).performClick();
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof ProductItemsFragment);
    }
}
