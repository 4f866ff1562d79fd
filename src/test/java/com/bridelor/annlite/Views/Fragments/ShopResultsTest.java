/*
 * Tests the shop search on the MapFragment that MapActivity shows first: results listed and marked
 * on the map, a shop's detail panel with call, directions, share, favourite, remove and rating,
 * the distance filter, error toasts and back handling. The @Before method stores a user, places
 * the device on MG Road through Shopper and waits for the fragment to have a location, so each
 * search runs from one place against TestApp.server's shops. The helpers search, openShop, click,
 * tapOnMap and back end by idling the main looper for a second so delayed UI work runs before the
 * asserts; spell checking goes through the WordListSpellChecker shadows in the Config.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Shop;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Wait;
import com.bridelor.annlite.WordListSpellChecker;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;
import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shops a search finds, in the list and on the map, and what the shopper does with one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WordListSpellChecker.class, WordListSpellChecker.Session.class})
public class ShopResultsTest {

    private String uid;
    private MapActivity activity;
    private MapFragment map;

    @Before
    public void signedInAndLocatedOnMgRoad() throws Exception {
        uid = Shopper.storeUser();
        Shopper.locateOnMgRoad();

        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // slat stays 0 until a location arrives, so waiting on it keeps searches from starting
        // without a position.
        Wait.until(() -> map.slat != 0);
    }

    private void search(int field, String text) throws Exception {
        AutoCompleteTextView box = activity.findViewById(field);
        box.setText(text);
        // Firing IME_ACTION_SEARCH runs the same path as the keyboard's search key; the wait then
        // covers the progress dialog and the idle lets the list draw.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> !map.progress.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.shops_rec);
        // findViewHolderForAdapterPosition returns null for a row not laid out, so position must
        // be on screen or reading itemView throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void openShop(int position) {
        row(position).findViewById(R.id.lyt_container).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String shared() {
        // getNextStartedActivity removes the intent it returns, so each shared text is read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void tapOnMap(Marker marker) {
        View panel = map.mapFragment.getView();
        // The marker's LatLng is turned into the pixel the map projects it to; a down and then an
        // up 50 ms later at that pixel, both with the same down time, make a tap on the map view.
        Point p = map.googleMap.getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Adds a shop to the server's list that later searches can find, with 120.0 stored under key 1
    // in sells; the tests that use it expect it among the basmati rice results.
    private BackendServer.Shop shopSelling(String id, String name, double lat, double lng, String phone) {
        BackendServer.Shop shop = new BackendServer.Shop();
        shop.shopId = id;
        shop.shopName = name;
        shop.latitude = lat;
        shop.longitude = lng;
        shop.shopPhone = phone;
        shop.address = name + ", Bengaluru";
        shop.source = "ann";
        shop.sells.put(1, 120.0);
        TestApp.server.shops.add(shop);
        return shop;
    }

    @Test
    public void itemSearchListsShopsNearestFirstWithDistanceAndPriceAndMarksThem() throws Exception {
        search(R.id.search, "basmati rice");

        // The result count shows in shop_count, and the simple search bar is hidden while results
        // are listed.
        assertEquals("3 Shops found", text(activity.getWindow().getDecorView(), R.id.shop_count));
        assertEquals(View.GONE, activity.findViewById(R.id.srcsimple).getVisibility());
        assertEquals("Sri Lakshmi Provision Store", text(row(0), R.id.txt_data));
        // Rows run nearest first; 119 metres prints in "mts" and 1.46 kilometres in "kms".
        assertEquals("119 mts", text(row(0), R.id.distancetxt));
        assertEquals("\u20B9 118.0", text(row(0), R.id.pricetxt));
        assertEquals("Fresh Mart Supermarket", text(row(1), R.id.txt_data));
        assertEquals("1.46 kms", text(row(1), R.id.distancetxt));
        assertEquals("Royal Stores", text(row(2), R.id.txt_data));
        assertEquals(3, map.markers.size());
        // markers follow the row order, so marker 0 sits at the nearest shop's position.
        assertEquals(12.9726, map.markers.get(0).getPosition().latitude, 1e-9);

        // a product name from the toolbar's search lists the shops of that product, with no price
        click(R.id.searchiconProduct);
        search(R.id.search1, "rice");
        // A product search hides the price but keeps its space: INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.pricetxt).getVisibility());
    }

    @Test
    public void aShopsDetailsCallDirectionsAndShare() throws Exception {
        search(R.id.search, "basmati rice");

        openShop(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailslyt).getVisibility());
        // With a shop open, shop_count shows that shop's name instead of a count.
        assertEquals("Sri Lakshmi Provision Store", text(activity.getWindow().getDecorView(), R.id.shop_count));
        assertEquals("14, Church Street, Bengaluru", text(activity.getWindow().getDecorView(), R.id.addresstxt));

        tapOnMap(map.markers.get(1));
        assertEquals("Fresh Mart Supermarket", text(activity.getWindow().getDecorView(), R.id.shop_count));
        assertEquals("88, Residency Road, Bengaluru", text(activity.getWindow().getDecorView(), R.id.addresstxt));
        // A marker tap switches the panel to that shop and opens its info window.
        assertTrue(map.markers.get(1).isInfoWindowShown());

        click(R.id.call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Call dials the open shop's phone, so this is the shop from the marker tap, not row 0.
        assertEquals("tel:+918022210004", dial.getDataString());

        click(R.id.dir);
        // Directions use the open shop's latitude and longitude.
        assertEquals("google.navigation:q=12.98,77.605", shadowOf(activity).getNextStartedActivity().getDataString());

        click(R.id.shareshop);
        String text = shared();
        assertTrue(text, text.contains("Your friend Asha would like to share a shop for *** BASMATI RICE *** near you"));
        assertTrue(text, text.contains("Fresh Mart Supermarket\nhttp://maps.google.com/?ie=UTF8&q=Fresh+Mart+Supermarket&ll=12.98,77.605&z=17"));
    }

    @Test
    public void aShopWithNoPhoneCannotBeCalled() throws Exception {
        // Corner Shop has an empty phone and is expected as row 0, the nearest to the located
        // position.
        shopSelling("n1", "Corner Shop", 12.9717, 77.5946, "");
        search(R.id.search, "basmati rice");

        openShop(0);
        click(R.id.call);
        assertEquals("number unavailable", ShadowToast.getTextOfLatestToast());
        // Nothing is started when there is no number to dial.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharedResultsNameAtMostSevenShops() throws Exception {
        // Each extra shop sits i × 0.01 degrees further north, e.g. i = 1 at 12.9816 and i = 5 at
        // 13.0216, bringing the result count from 3 to 8.
        for (int i = 1; i <= 5; i++) shopSelling("x" + i, "Extra Shop " + i, 12.9716 + i * 0.01, 77.5946, "+91800000000" + i);
        search(R.id.search, "basmati rice");
        assertEquals("8 Shops found", text(activity.getWindow().getDecorView(), R.id.shop_count));

        click(R.id.shareimg);
        String text = shared();
        assertTrue(text, text.contains("would like to share results for *** BASMATI RICE ***"));
        // The shared text names the first seven shops of map.shops, each followed by a newline,
        // and leaves out the eighth.
        for (int i = 0; i < 7; i++) assertTrue(text.contains(map.shops.get(i).realmGet$shopName() + "\n"));
        assertFalse(text, text.contains(map.shops.get(7).realmGet$shopName()));
    }

    @Test
    public void distanceFilterKeepsTheShopsWithinTheChosenMetres() throws Exception {
        search(R.id.search, "basmati rice");

        // applied untouched, the filter keeps the whole range its label shows
        click(R.id.filterimg);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApplyFilter).performClick();
        assertEquals("3 Shops found", text(activity.getWindow().getDecorView(), R.id.shop_count));

        filter(1000);
        assertEquals("1 Shops found", text(activity.getWindow().getDecorView(), R.id.shop_count));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.shops_rec)).getAdapter().getItemCount());
        tapOnMap(map.markers.get(2));
        assertEquals("Royal Stores", text(activity.getWindow().getDecorView(), R.id.shop_count));

        // each filter starts again from all the shops found
        filter(3500);
        assertEquals("3 Shops found", text(activity.getWindow().getDecorView(), R.id.shop_count));
        // The adapter count is checked as well as the label, so the list itself is rebuilt, not
        // only the text.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.shops_rec)).getAdapter().getItemCount());
    }

    private void filter(int metres) {
        click(R.id.filterimg);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((SeekBar) popup.findViewById(R.id.distance_seekbar_bar)).setProgress(metres);
        popup.findViewById(R.id.btnApplyFilter).performClick();
        shadowOf(getMainLooper()).idle();
        // Applying the filter closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void favouriteIsStoredOnTheServer() throws Exception {
        search(R.id.search, "basmati rice");
        openShop(1);

        click(R.id.fav);
        Wait.until(() -> !map.progress.isShowing());
        assertEquals("shop has been favorited", ShadowToast.getTextOfLatestToast());
        // Row 1's shop is stored as s4 in the user's favourites.
        assertEquals("[s4]", TestApp.server.userById(uid).favorites.toString());
    }

    @Test
    public void errorRepliesShowAnError() throws Exception {
        search(R.id.search, "basmati rice");
        openShop(0);
        // The failures are set after the search and opening so those still succeed; remove,
        // delivery and the next search then each fail.
        TestApp.server.failing.addAll(Arrays.asList("removeshopuser", "checkexistingorder", "getshops"));
        remove();
        click(R.id.delivery);
        // Delivery is waited on through progrsBar, a different dialog from progress.
        Wait.until(() -> !map.progrsBar.isShowing());
        search(R.id.search, "milk");
        // Three failures give three toasts, with the error text last.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removedShopGreysAndIsRemovedOnce() throws Exception {
        search(R.id.search, "basmati rice");
        openShop(0);

        remove();
        assertEquals("Removed Shop Successfully", ShadowToast.getTextOfLatestToast());
        // The server keeps s1, row 0's shop, and that row's name turns grey.
        assertEquals("[s1]", TestApp.server.userById(uid).removed.toString());
        assertEquals(Color.GRAY, ((TextView) row(0).findViewById(R.id.txt_data)).getCurrentTextColor());

        remove();
        // A second remove of the same shop only toasts.
        assertEquals("Shop already removed", ShadowToast.getTextOfLatestToast());
    }

    private void remove() throws Exception {
        click(R.id.rem);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Removal asks for confirmation first; only the positive button goes on to the server
        // call.
        assertEquals("Are you sure you want to remove shop?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !map.progress.isShowing());
    }

    @Test
    public void ratingIsSaved() throws Exception {
        search(R.id.search, "basmati rice");
        openShop(0);

        click(R.id.rating1);
        // Rating puts ShopRatingFragment in the container in place of the map.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShopRatingFragment);
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) activity.findViewById(R.id.edtShopReview)).setText("Good basmati");
        click(R.id.btnSubmit);

        assertEquals("Thanks For Feedback..!!", ShadowToast.getTextOfLatestToast());
        // The review is saved to Realm as a Shop found by its Review text, with the rating stored
        // as an int.
        Shop saved = Realm.getDefaultInstance().where(Shop.class).equalTo("Review", "Good basmati").findFirst();
        assertEquals(4, saved.getRating());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
        search(R.id.search, "basmati rice");
        // After saving, the map returns and a new search still lists the same nearest shop first.
        assertEquals("Sri Lakshmi Provision Store", text(row(0), R.id.txt_data));
    }

    @Test
    public void backClosesOneLayerAtATimeThenAsksBeforeLeaving() throws Exception {
        search(R.id.search, "basmati rice");
        openShop(0);

        back();
        // The first back hides the details panel, INVISIBLE rather than GONE, and shows the count
        // again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.detailslyt).getVisibility());
        assertEquals("3 Shops found", text(activity.getWindow().getDecorView(), R.id.shop_count));

        back();
        // The second back leaves the results and shows the simple search bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.srcsimple).getVisibility());

        back();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The third back asks before leaving; cancel closes the dialog and keeps the activity
        // running.
        ask.findViewById(R.id.dialogCancelButton).performClick();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // OK in that dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // onBackPressed is called directly, then a second of idling lets each step settle.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
