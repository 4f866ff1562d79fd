/*
 * Robolectric tests for the screens opened from the map's menu and for how they exchange data with
 * the test backend. storeUser runs before each test. openMenuEntry opens MapActivity through
 * Shopper.open with a menu label and returns the fragment in the container, and top reads whatever
 * fragment is there at that moment. Tests add endpoint names to TestApp.server.failing, stop the
 * server or leave a screen while a request is pending, then check the toasts or the quiet end that
 * follow. Saves are confirmed against Realm and the server's recorded users. The static helpers
 * texts and params are also used by MapSearchTest.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.PlacesGeocoder;
import com.bridelor.annlite.Miscellaneous.RetrofitModels.WebServices;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.CheckInSuggestionModel;
import com.bridelor.annlite.RealmModels.Search;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Views.Activities.SearchAndDeliveryHistoryActivity;
import com.bridelor.annlite.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Id of the stored shopper; the history test sends it as userId when seeding the server
     * directly.
     */
    private String uid;
    /**
     * Set by openMenuEntry, or built directly in searchHistoryScreenListsStoredSearches.
     */
    private MapActivity map;

    @Test
    public void aboutShowsItsTextAndBackPops() throws Exception {
        Fragment about = openMenuEntry("About Ann");
        assertTrue(about instanceof AboutAnnFragment);
        Toolbar bar = about.getView().findViewById(R.id.app_bar);
        assertEquals("About Ann", bar.getTitle());
        TextView text = about.getView().findViewById(R.id.txt_about_ann);
        assertEquals(map.getString(R.string.about_ann), text.getText().toString());

        // The toolbar's navigation button is its ImageButton child. Clicking it and idling must
        // pop back to the MapFragment.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof MapFragment);
    }

    @Test
    public void productLookupSuggestsAfterThreeLettersAndListsTheCategorysProducts() throws Exception {
        View screen = openMenuEntry("Product").getView();
        final AutoCompleteTextView field = screen.findViewById(R.id.auto_complete_checkin_category);
        RecyclerView list = screen.findViewById(R.id.recyclerview_get_products);

        // With an empty field, clicking sets an error on the field and no ProgressDialog appears,
        // so no request was started.
        screen.findViewById(R.id.btn_get_product).performClick();
        assertEquals("Please enter the category", field.getError().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Two letters give no suggestion adapter even after idling; suggestions only start at
        // three letters ("bak").
        field.setText("ba");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(field.getAdapter());

        field.setText("bak");
        Wait.until(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        assertEquals("Bakery", ((CheckInSuggestionModel) field.getAdapter().getItem(0)).getSuggestionName());
        // Calls the listener directly for position 0, as if the first suggestion were tapped, and
        // this fills the field with "Bakery".
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Bakery", field.getText().toString());

        screen.findViewById(R.id.btn_get_product).performClick();
        Wait.until(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("bread", "cake"), texts(list, R.id.txt_product_name));
    }

    @Test
    public void productScreensTakeErrorRepliesAndRepliesAfterLeaving() throws Exception {
        // ManageProductFragment is added on top of the Product screen and put on the back stack,
        // so both screens have views.
        Fragment product = openMenuEntry("Product"), manage = new ManageProductFragment();
        map.getSupportFragmentManager().beginTransaction().add(R.id.container, manage).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Failing names are endpoints: both the category autocomplete and the product listing
        // return errors.
        TestApp.server.failing.addAll(Arrays.asList("checkinautocomplete", "getprodsfromcat"));
        for (Fragment f : new Fragment[]{manage, product}) {
            View screen = f.getView();
            ((TextView) screen.findViewById(R.id.auto_complete_checkin_category)).setText("bak");
            Wait.until(() -> "No results, Try something else".equals(ShadowToast.getTextOfLatestToast()));
            // Resets the toasts so the next screen's wait cannot be satisfied by the toast already
            // shown.
            ShadowToast.reset();
            screen.findViewById(R.id.btn_get_product).performClick();
            Wait.until(() -> screen.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
        }

        // each screen is left before its reply arrives
        TestApp.server.failing.clear();
        // Typing "bre" starts a lookup, and the manage screen is popped before the reply arrives.
        // The wait passes once its progress wheel stops being visible.
        View wheel = manage.getView().findViewById(R.id.checkin_progress_wheel);
        ((TextView) manage.getView().findViewById(R.id.auto_complete_checkin_category)).setText("bre");
        map.getSupportFragmentManager().popBackStackImmediate();
        Wait.until(() -> wheel.getVisibility() != View.VISIBLE);
        // With the server stopped, the product request cannot succeed. Popping again while its
        // spinner shows leaves the screen mid-request, and the wait needs that spinner to be
        // dismissed.
        TestApp.server.stop();
        product.getView().findViewById(R.id.btn_get_product).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        map.getSupportFragmentManager().popBackStackImmediate();
        Wait.until(() -> !spinner.isShowing());
    }

    @Test
    public void searchHistoryScreenListsStoredSearches() throws Exception {
        // The Search is written without a user id before the activity is built, and the history
        // fragment still lists it.
        Search search = new Search();
        search.txt = "basmati rice";
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(search);
        realm.commitTransaction();
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        Fragment history = new SearchHistoryFragment();
        map.getSupportFragmentManager().beginTransaction().add(R.id.container, history).commit();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.getView().findViewById(R.id.recyc_search_history);
        assertEquals(Arrays.asList("basmati rice"), texts(list, R.id.txt_search_term));
    }

    @Test
    public void historyShowsSearchesAndOrdersFiltersOrdersByDateAndRefreshes() throws Exception {
        // Seeds the server directly through the app's Retrofit services: three searches, with
        // "basmati rice" twice, and one order of 2 toned milk at 48.
        WebServices service = MyApp.retrofit.create(WebServices.class);
        for (String text : new String[]{"basmati rice", "milk", "basmati rice"})
            service.getShops(params("action", "search", "text", text, "userId", uid, "lat", 12.97, "lng", 77.59)).execute();
        service.insertorder(params("userid", uid, "shopid", "s1", "itemname", "toned milk", "quantity", 2, "totalprice", 48)).execute();

        openMenuEntry("History");
        // The History entry starts SearchAndDeliveryHistoryActivity. The test builds it from the
        // intent that was started, so any extras carry over.
        SearchAndDeliveryHistoryActivity history = Robolectric.buildActivity(SearchAndDeliveryHistoryActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        ViewGroup pager = history.findViewById(R.id.container);
        // The pager's child 0 is the searches tab and child 1 is the orders tab.
        View searches = pager.getChildAt(0), orders = pager.getChildAt(1);
        RecyclerView searchList = searches.findViewById(R.id.recy_search_order_history);
        // The three searches show as two rows, because the repeated "basmati rice" is grouped.
        // Expanding that row shows its two times.
        Wait.until(() -> searchList.getChildCount() == 2);
        assertEquals(Arrays.asList("basmati rice", "milk"), texts(searchList, R.id.txt_search_term));
        View first = searchList.getChildAt(0);
        first.findViewById(R.id.imgDownArrow).performClick();
        RecyclerView times = first.findViewById(R.id.rv_child);
        assertEquals(View.VISIBLE, times.getVisibility());
        assertEquals(2, times.getChildCount());
        // Each time is shown as year-month-day hours:minutes:seconds.
        assertTrue(texts(times, R.id.txtDate).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Refreshing the searches tab keeps the same two rows.
        searches.findViewById(R.id.img_search).performClick();
        Wait.until(() -> !((SwipeRefreshLayout) searches.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(Arrays.asList("basmati rice", "milk"), texts(searchList, R.id.txt_search_term));

        ((ViewGroup) history.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, orders.getVisibility());
        RecyclerView orderList = orders.findViewById(R.id.recy_search_order_history);
        Wait.until(() -> orderList.getChildCount() == 1);
        assertEquals(Arrays.asList("toned milk"), texts(orderList, R.id.txt_item));
        assertEquals(Arrays.asList("48"), texts(orderList, R.id.txt_total_price));

        Calendar today = Calendar.getInstance();
        // Filtering from today to today keeps the order. Filtering on 2020, month 0 (January), day
        // 1 finds none, shows the message and hides the list.
        filter(orders, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Wait.until(() -> orderList.getChildCount() == 1 && orderList.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("toned milk"), texts(orderList, R.id.txt_item));
        filter(orders, 2020, 0, 1);
        TextView none = orders.findViewById(R.id.txt_no_orders);
        Wait.until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No Orders Found.!", none.getText().toString());
        assertEquals(View.GONE, orderList.getVisibility());

        SwipeRefreshLayout swipe = orders.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A synthetic pull at x 50: down at y 10, moves to 100 and 400, then up at 400. This is
        // far enough to start the swipe refresh.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
        assertTrue(swipe.isRefreshing());
        // Advancing the looper by one second lets the delayed refresh work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> orderList.getVisibility() == View.VISIBLE && !swipe.isRefreshing());
        assertEquals(Arrays.asList("toned milk"), texts(orderList, R.id.txt_item));
        // The refresh lists all orders again and clears the from-date text.
        assertEquals("", ((TextView) orders.findViewById(R.id.txt_from_date)).getText().toString());
    }

    @Test
    public void historyErrorStatusesAreToldAndAFailureAfterLeavingIsQuiet() throws Exception {
        // Both history endpoints fail, so opening the screen gives exactly two error toasts.
        TestApp.server.failing.add("getsearchhistory");
        TestApp.server.failing.add("getorderhistory");
        ActivityController<SearchAndDeliveryHistoryActivity> screen = Robolectric.buildActivity(SearchAndDeliveryHistoryActivity.class).setup();
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
        View searches = ((ViewGroup) screen.get().findViewById(R.id.container)).getChildAt(0);
        SwipeRefreshLayout swipe = searches.findViewById(R.id.swipe_refresh_layout);
        assertFalse(swipe.isRefreshing());

        // With the server stopped, a refresh is started and the activity is destroyed before it
        // ends. The toast count stays at 2, so the failure after leaving shows nothing.
        TestApp.server.stop();
        searches.findViewById(R.id.img_search).performClick();
        screen.pause().stop().destroy();
        Wait.until(() -> !swipe.isRefreshing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsSetsWorkThroughTheMapAndListsAddedPlaces() throws Exception {
        // Placing the shopper on MG Road gives the map its coordinates; 12.9716 comes back as the
        // saved work latitude.
        Shopper.locateOnMgRoad();
        View settings = openMenuEntry("Settings").getView();
        assertEquals("14, Church Street, Bengaluru", ((TextView) settings.findViewById(R.id.home_address_line)).getText().toString());
        assertEquals("Set Work Location", ((TextView) settings.findViewById(R.id.work_address_line)).getText().toString());

        // The work container passes no tag, so saveAddress expects the tag field to be disabled
        // and the server to record "Work".
        saveAddress(settings.findViewById(R.id.work_place_layout_container), null, "5 Brigade Road");
        assertEquals("5 Brigade Road", ((TextView) settings.findViewById(R.id.work_address_line)).getText().toString());
        BackendServer.Address sent = TestApp.server.users.get("asha@example.com").addresses.get(0);
        assertEquals("Work", sent.locationTag);
        assertEquals("Prestige Tower", sent.apartment_name);
        assertEquals("PT-A", sent.delivery_block_id);
        assertEquals(12.9716, sent.latitude, 1e-6);

        // The add-location button allows a tag, and "Gym" becomes a third address after home and
        // work.
        saveAddress(settings.findViewById(R.id.btn_setting_add_location), "Gym", "1 Park Street");
        RecyclerView places = settings.findViewById(R.id.recyc_location_list);
        assertEquals(Arrays.asList("Gym"), texts(places, R.id.txt_address_primary));
        assertEquals(Arrays.asList("1 Park Street"), texts(places, R.id.txt_address_secondary));
        assertEquals(3, Realm.getDefaultInstance().where(User.class).findFirst().addresses.size());
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void settingsMapLooksUpSouthernPlacesAndShowsErrorReplies() throws Exception {
        List<Runnable> lookups = new ArrayList<>();
        // Async tasks are queued in lookups instead of running, so the address lookup for the map
        // position is held until the end of the test.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        PlacesGeocoder.places = Arrays.asList(MapSearchTest.place("George Street, Sydney", -33.8688, 151.2093));
        Shopper.locateOnMgRoad();
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.8688);
        sydney.setLongitude(151.2093);
        // The last GPS fix is moved to Sydney, at a negative (southern) latitude, after the
        // shopper is placed on MG Road.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, sydney);
        openMenuEntry("Settings").getView().findViewById(R.id.work_place_layout_container).performClick();
        // Two seconds of looper time let the map screen open before it is read through top().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = top().getView();

        // The first tap fails on apartments and shows the error toast. After apartments work
        // again, submit fails on insertaddress. Once all failures are cleared, submit returns to
        // Settings.
        TestApp.server.failing.addAll(Arrays.asList("getapartments", "insertaddress"));
        screen.findViewById(R.id.selectlyt).performClick();
        Wait.until(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.server.failing.remove("getapartments");
        screen.findViewById(R.id.selectlyt).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner_apartments) != null);
        View submit = ShadowDialog.getLatestDialog().findViewById(R.id.submitLoca);
        submit.performClick();
        Wait.until(() -> "Unable to save location. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.server.failing.clear();
        submit.performClick();
        Wait.until(() -> top() instanceof SettingsFragment);
        BackendServer.Address sent = TestApp.server.users.get("asha@example.com").addresses.get(0);
        // No apartment was picked, so empty apartment and block strings are sent to the server and
        // stored in Realm.
        assertEquals(Arrays.asList("", ""), Arrays.asList(sent.apartment_name, sent.delivery_block_id));
        assertEquals("", Realm.getDefaultInstance().where(User.class).findFirst().addresses.get(1).apartment_name);

        // Runs the held lookups last; the Sydney address then appears with a trailing space.
        for (Runnable lookup : lookups) lookup.run();
        Wait.until(() -> "George Street, Sydney ".equals(text(screen, R.id.txt_address)));
    }

    @Test
    public void profileLoadsTheStoredUserAndSavesChoicesToServerAndStore() throws Exception {
        View profile = openMenuEntry("My Profile").getView();
        assertEquals("Asha", text(profile, R.id.edt_fname));
        assertEquals("asha@example.com", text(profile, R.id.edt_mail));

        profile.findViewById(R.id.edt_gender).performClick();
        choose("Female");
        profile.findViewById(R.id.edt_marital).performClick();
        choose("Married");
        profile.findViewById(R.id.edt_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so month 2 is March, shown day-month-year without padding as
        // "5-3-1990".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5-3-1990", text(profile, R.id.edt_dob));
        ((EditText) profile.findViewById(R.id.edt_lname)).setText("Rao");

        profile.findViewById(R.id.btn_save).performClick();
        Wait.until(() -> "Your Profile saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.User saved = TestApp.server.users.get("asha@example.com");
        assertEquals(Arrays.asList("Asha", "Rao", "5-3-1990", "Female", "Married"),
                Arrays.asList(saved.fname, saved.lname, saved.dob, saved.gender, saved.maritalStatus));
        User stored = Realm.getDefaultInstance().where(User.class).findFirst();
        assertEquals(Arrays.asList("Rao", "5-3-1990", "Female", "Married"),
                Arrays.asList(stored.lname, stored.dob, stored.gender, stored.maritalStatus));

        // With the server's users cleared, the same save fails and shows the failure toast.
        TestApp.server.users.clear();
        profile.findViewById(R.id.btn_save).performClick();
        Wait.until(() -> "Unable to save your profile. Try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks every row whose item equals the choice; the dialog must be closed afterwards.
     */
    private static void choose(String choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_choices);
        for (int i = 0; i < list.getCount(); i++)
            if (choice.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        assertFalse(dialog.isShowing());
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the map screen from the given view, picks the first apartment near the shopper and saves the address. */
    private void saveAddress(View opener, String tag, String address) throws Exception {
        opener.performClick();
        // Two seconds of looper time let the map screen open before top() is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = top().getView();
        screen.findViewById(R.id.selectlyt).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner_apartments) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText tagField = dialog.findViewById(R.id.edt_location_tag);
        // The tag field is enabled exactly when a tag is given.
        assertEquals(tag == null, !tagField.isEnabled());
        if (tag != null) tagField.setText(tag);
        ((EditText) dialog.findViewById(R.id.edt_address)).setText(address);
        dialog.findViewById(R.id.rb_yes).performClick();
        ((Spinner) dialog.findViewById(R.id.spinner_apartments)).setSelection(1);
        // Idling lets the spinner's selection take effect before submitting.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.submitLoca).performClick();
        Wait.until(() -> top() instanceof SettingsFragment);
    }

    /**
     * Sets the from and to dates to the same day through their pickers, then starts the search.
     * The to-date label is day-month-year with a one-based month: (2020, 0, 1) gives "1-1-2020".
     */
    private void filter(View tab, int year, int month, int day) {
        for (int id : new int[]{R.id.date_from, R.id.date_to}) {
            tab.findViewById(id).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(year, month, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(day + "-" + (month + 1) + "-" + year, ((TextView) tab.findViewById(R.id.txt_to_date)).getText().toString());
        tab.findViewById(R.id.img_search).performClick();
    }

    /**
     * Reads alternate key and value arguments: keys must be Strings, a later duplicate key
     * overwrites an earlier one, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Reads only the children currently laid out (getChildCount), not every adapter item.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    @Before
    public void storeUser() throws Exception {
        // Stores the shopper before each test, so every screen finds a logged-in user.
        uid = Shopper.storeUser();
    }

    private Fragment openMenuEntry(String label) {
        // Shopper.open opens the map and picks the menu entry with this label; the fragment now in
        // the container is returned.
        map = Shopper.open(label);
        return top();
    }

    private Fragment top() {
        return map.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
