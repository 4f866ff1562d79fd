/*
 * Covers checking in a shop from the map screen. Shopper stores a user and places the device on MG
 * Road, then the menu's Check In entry opens CheckinFragment. Dragging the map moves the chosen
 * point, and the save form sends the check-in to TestApp.server, whose checkins and subcategories
 * lists the tests read. Owner details are asked for and validated after the isOwner control is
 * pressed. Error replies are forced through the server's failing set. top reads whichever fragment
 * is in R.id.container, which is how each step finds the current screen.
 */
package com.bridelor.annlite.Views.Fragments;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridelor.annlite.Adapters.CheckInAutoCompleteAdapter;
import com.bridelor.annlite.R;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Wait;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Views.Activities.SaveCheckinActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    @Test
    public void aShopIsCheckedInAtTheChosenMapPoint() throws Exception {
        // The user id is kept to check that it is sent as userId.
        String uid = Shopper.storeUser();
        MapActivity map = openCheckin();
        CheckinFragment checkin = (CheckinFragment) top(map);
        // clat stays 0 until the location arrives, then equals the MG Road fix 12.9716, 77.5946.
        Wait.until(() -> checkin.clat != 0);
        assertEquals(12.9716, checkin.clat, 1e-9);
        assertEquals(77.5946, checkin.clng, 1e-9);

        // Dragging 120 pixels moves the camera, so its target differs from the device fix by more
        // than 1e-6 degrees.
        drag(checkin.getView().findViewById(R.id.map), 120);
        LatLng point = checkin.googleMap.getCameraPosition().target;
        assertNotEquals(12.9716, point.latitude, 1e-6);
        SaveCheckinFragment save = saveForm(map);
        // Without the owner control pressed, all three owner fields stay invisible.
        assertEquals(View.INVISIBLE, save.edtOwnerName.getVisibility());
        assertEquals(View.INVISIBLE, save.edtOwnerEmail.getVisibility());
        assertEquals(View.INVISIBLE, save.edtOwnerPhone.getVisibility());

        // Saving with no shop name is refused on the spot.
        save.getView().findViewById(R.id.save).performClick();
        assertEquals("Can't be empty", save.edtShopName.getError().toString());
        save.edtShopName.setText("Corner Bakery");
        save.catauto.setText("Bakery");
        save.getView().findViewById(R.id.save).performClick();

        Wait.until(() -> "Shop checked in".equals(ShadowToast.getTextOfLatestToast()));
        // The sent record carries the dragged camera target rather than the device fix, isOwner
        // "false" and the stored user's id.
        Map<String, String> sent = TestApp.server.checkins.get(0);
        assertEquals("Corner Bakery", sent.get("shopName"));
        assertEquals("Bakery", sent.get("subCategoryName"));
        assertEquals(point.latitude, Double.parseDouble(sent.get("Latitude")), 1e-9);
        assertEquals(point.longitude, Double.parseDouble(sent.get("Longitude")), 1e-9);
        assertEquals("false", sent.get("isOwner"));
        assertEquals(uid, sent.get("userId"));
        // After a successful check-in the container shows CheckinFragment again.
        assertTrue(top(map) instanceof CheckinFragment);
    }

    @Test
    public void anOwnerMustGiveValidOwnerDetails() throws Exception {
        Shopper.storeUser();
        MapActivity map = openCheckin();
        ((CheckinFragment) top(map)).isOwner.performClick();
        SaveCheckinFragment save = saveForm(map);
        assertEquals(View.VISIBLE, save.edtOwnerName.getVisibility());
        save.edtShopName.setText("Corner Bakery");
        save.catauto.setText("Bakery");
        save.edtOwnerName.setText("Ravi");
        // "ravi@" has nothing after the @ and "98450" has five digits; each save press re-runs the
        // checks, so the errors surface one after another as fields are corrected.
        save.edtOwnerEmail.setText("ravi@");
        save.edtOwnerPhone.setText("98450");

        save.getView().findViewById(R.id.save).performClick();
        assertEquals("Please enter valid email address", save.edtOwnerEmail.getError().toString());
        save.edtOwnerEmail.setText("ravi@example.com");
        save.getView().findViewById(R.id.save).performClick();
        assertEquals("Please enter valid phone number", save.edtOwnerPhone.getError().toString());

        // A ten-digit number is accepted and the check-in is sent once.
        save.edtOwnerPhone.setText("9845012345");
        save.getView().findViewById(R.id.save).performClick();
        Wait.until(() -> "Shop checked in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TestApp.server.checkins.size());
        Map<String, String> sent = TestApp.server.checkins.get(0);
        assertEquals("true", sent.get("isOwner"));
        assertEquals("Ravi", sent.get("ownerName"));
        assertEquals("ravi@example.com", sent.get("ownerEmail"));
        assertEquals("9845012345", sent.get("ownerPhone"));
    }

    @Test
    public void anEmptySuggestionListFiltersToNothing() {
        // An adapter given an empty list and filtered for "gym" reports a count of 0.
        CheckInAutoCompleteAdapter adapter = new CheckInAutoCompleteAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(), "gym", new SaveCheckinActivity());
        adapter.getFilter().filter("gym");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void errorRepliesKeepTheFormOpen() throws Exception {
        Shopper.storeUser();
        // Keeps only the server's first two subcategories, so saveForm's count check compares
        // against 2.
        TestApp.server.subcategories.subList(2, TestApp.server.subcategories.size()).clear();
        MapActivity map = openCheckin();
        SaveCheckinFragment save = saveForm(map);
        save.edtShopName.setText("Corner Bakery");
        save.catauto.setText("Bakery");
        // Both check-in endpoints answer with errors, so saving ends in the error toast and the
        // form stays on top.
        TestApp.server.failing.addAll(Arrays.asList("saveCheckinlocation.php", "anncheckin.php"));
        save.getView().findViewById(R.id.save).performClick();
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(map) instanceof SaveCheckinFragment);

        // Back on CheckinFragment, a new Check In tap with both names still failing gives a second
        // error toast.
        map.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        top(map).getView().findViewById(R.id.btnchckin).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
    }

    /** The shopper's location is known; the menu's Check In entry is tapped. */
    private static MapActivity openCheckin() {
        // The location must be set before the menu opens the check-in screen.
        Shopper.locateOnMgRoad();
        return Shopper.open("Check In");
    }

    /** Taps "Check In" on the map screen and waits for the subcategories of the save form. */
    private static SaveCheckinFragment saveForm(MapActivity map) throws Exception {
        // Idling commits the fragment transaction so top returns the save form.
        top(map).getView().findViewById(R.id.btnchckin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SaveCheckinFragment save = (SaveCheckinFragment) top(map);
        // The subcategory list arrives later; its count must match the server's list.
        Wait.until(() -> save.catauto.getAdapter() != null);
        assertEquals(TestApp.server.subcategories.size(), save.catauto.getAdapter().getCount());
        return save;
    }

    /**
     * Sends a down, a move by dy and an up, 50 ms apart, at x = 100, then idles so the map handles
     * the gesture.
     */
    private static void drag(View panel, float dy) {
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.support.v4.app.Fragment top(MapActivity map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
