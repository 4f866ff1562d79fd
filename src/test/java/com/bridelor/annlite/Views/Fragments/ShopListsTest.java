/*
 * Checks the Removed Shops and Favorite Shops screens opened through Shopper: the lists built from
 * the user's server record, the no-data text when a list is empty, and the error toast when the
 * list endpoint fails. Each test puts shop ids on the user's removed or favorites set in
 * TestApp.server before opening the screen. Titles and row texts are read through the two helpers
 * at the end, both taking the view from the fragment in the container.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridelor.annlite.R;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Wait;
import com.bridelor.annlite.Views.Activities.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopListsTest {

    @Test
    public void removedListsTheShopsTheUserRemoved() throws Exception {
        // s2 is the only removed shop, so exactly one row is expected.
        TestApp.server.userById(Shopper.storeUser()).removed.add("s2");
        MapActivity map = Shopper.open("Removed");

        RecyclerView list = map.findViewById(R.id.recyc_removed);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("Removed Shops", title(map));
        assertEquals(1, list.getChildCount());
        assertEquals("Nandini Milk Parlour", text(list.getChildAt(0), R.id.txt_removed_shop_name));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog is the loading ProgressDialog, which must be dismissed once the list
        // is shown.
        assertTrue(loading instanceof ProgressDialog && !loading.isShowing());
    }

    @Test
    public void favoritesListsTheUsersFavouriteShops() throws Exception {
        String uid = Shopper.storeUser();
        TestApp.server.userById(uid).favorites.add("s3");
        TestApp.server.userById(uid).favorites.add("s1");
        MapActivity map = Shopper.open("Favorites");

        RecyclerView list = map.findViewById(R.id.recyc_favorite_shops);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("Favorite Shops", title(map));
        assertEquals(2, list.getChildCount());
        assertEquals("Iyengar Bakery", text(list.getChildAt(0), R.id.txt_favorite_shop_name));
        assertEquals("Sri Lakshmi Provision Store", text(list.getChildAt(1), R.id.txt_favorite_shop_name));
    }

    @Test
    public void emptyListsShowTheNoDataText() throws Exception {
        Shopper.storeUser();
        MapActivity map = Shopper.open("Removed");
        View noRemoved = map.findViewById(R.id.txt_no_removed_shops);
        Wait.until(() -> noRemoved.getVisibility() == View.VISIBLE);
        // An empty reply hides the list and shows a no-data view; the favourites screen uses a
        // different id for its own.
        assertEquals(View.GONE, map.findViewById(R.id.recyc_removed).getVisibility());

        // The back arrow of the fragment now in the container leaves Removed, and idling the
        // looper finishes that before Favorites is tapped.
        map.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.img_back_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Shopper.tap(map, "Favorites");
        View noFavorites = map.findViewById(R.id.txt_no_data);
        Wait.until(() -> noFavorites.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.findViewById(R.id.recyc_favorite_shops).getVisibility());
    }

    @Test
    public void errorRepliesShowAnErrorInsteadOfTheList() throws Exception {
        Shopper.storeUser();
        // Both list endpoints fail, so each screen shows the error toast instead of a list.
        TestApp.server.failing.addAll(Arrays.asList("getremovedshops", "getfavoriteshops"));
        MapActivity map = Shopper.open("Removed");
        Dialog loading = ShadowDialog.getLatestDialog();
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog captured before the reply must be closed after the error too.
        assertFalse(loading.isShowing());

        // Here the back stack is popped directly instead of through the back arrow.
        map.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        Shopper.tap(map, "Favorites");
        // Both failures toast the same text, so the count of two is what shows the second screen
        // raised its own.
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
    }

    private static String title(MapActivity map) {
        return ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.txt_fragment_name)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
