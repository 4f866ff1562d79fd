/*
 * Robolectric tests that drive the map screen's product search from input to results. Each test
 * calls openMap first, which stores a shopper, fixes the location, sets the GPS provider, grants
 * the microphone and seeds the geocoder's places, then builds MapActivity and keeps its
 * MapFragment. Searches are started from the typed bar, the toolbar bar, the autocomplete list,
 * voice results or the place picker. Each test waits until the fragment's progress dialog is no
 * longer showing, then reads the shop count, item name or shop list from the views. Some tests
 * also check the searches stored in Realm and the suggestions recorded by the test server.
 */
package com.bridelor.annlite.Views.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelor.annlite.PlacesGeocoder;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Search;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.TestApp;
import com.bridelor.annlite.Views.Activities.MapActivity;
import com.bridelor.annlite.Wait;
import com.bridelor.annlite.WordListSpellChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The spell checker, its session and the geocoder are replaced by these shadows for every test
 * here, so spelling suggestions and place lookups come from them; PlacesGeocoder.places is filled
 * in openMap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WordListSpellChecker.class, WordListSpellChecker.Session.class, PlacesGeocoder.class})
public class MapSearchTest {

    // Id returned by Shopper.storeUser, used to find this shopper's stored Search rows in Realm.
    private String uid;
    private MapActivity activity;
    // Fragment in the activity's container; tests read its progress dialog, dialog and markers
    // fields directly.
    private MapFragment map;

    /** The Shopper, located on MG Road with the GPS on or off and the microphone allowed, on the map. */
    private void openMap(boolean gpsOn) throws Exception {
        // The user, location, permission, provider state and places are all set before the
        // activity is built, so they are already in place while setup() creates, starts and
        // resumes it.
        uid = Shopper.storeUser();
        Shopper.locateOnMgRoad();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Passing false lets withLocationOffSearchesFromHome see the request to open location
        // settings.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // Two places: MG Road at the same coordinates as the shopper, and CMH Road, which
        // placeSearchMovesTheSearchPoint finds by typing "indiranagar".
        // withLocationOffSearchesFromHome reuses CMH Road's coordinates 12.9895, 77.6195 for the
        // home address.
        PlacesGeocoder.places = Arrays.asList(place("MG Road, Bengaluru", 12.9716, 77.5946),
                place("CMH Road, Indiranagar", 12.9895, 77.6195));

        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Runs the work that was posted during setup, so the fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // Builds a one-line Address with coordinates; it is package-visible so MenuScreensTest can
    // seed a Sydney place with it.
    static Address place(String line, double lat, double lng) {
        Address a = new Address(Locale.ENGLISH);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    // Looks the view up from the activity's decor view. The dialog overload is needed because a
    // dialog's views live in its own window and are not found from the activity.
    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Types into the first search bar and presses the keyboard's search key. */
    private void typeAndSearch(String words) {
        AutoCompleteTextView search = activity.findViewById(R.id.search);
        search.setText(words);
        // Sending IME_ACTION_SEARCH to the field runs the same path as the search key on the soft
        // keyboard.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the toolbar's search bar, types and taps its search icon. */
    private void searchFromToolbar(String words) {
        // The toolbar's search icon has to be clicked first so that search1 is opened before text
        // is typed into it.
        activity.findViewById(R.id.searchiconProduct).performClick();
        ((EditText) activity.findViewById(R.id.search1)).setText(words);
        activity.findViewById(R.id.src_img1).performClick();
    }

    private void waitForResults() throws Exception {
        // A search counts as finished once the fragment's progress dialog is no longer showing.
        Wait.until(() -> !map.progress.isShowing());
    }

    private List<String> shops() {
        // Reads txt_data from each child currently laid out in shops_rec, using the helper shared
        // with MenuScreensTest.
        return MenuScreensTest.texts(activity.findViewById(R.id.shops_rec), R.id.txt_data);
    }

    @Test
    public void showsTheCurrentLocationAndItsAddress() throws Exception {
        openMap(true);
        // The address is filled in after the location is resolved, so the test waits for it. The
        // expected text has a trailing space.
        Wait.until(() -> !text(R.id.txt_current_address).isEmpty());
        assertEquals("MG Road, Bengaluru ", text(R.id.txt_current_address));
        assertEquals("MG Road, Bengaluru ", text(R.id.addr));
    }

    @Test
    public void typedSearchOffersSpellingsOrSearchesStraightAway() throws Exception {
        openMap(true);
        // "mlk" is not a known word, so instead of searching, a "Did you mean?" dialog offers
        // "milk".
        typeAndSearch("mlk");
        // Idling lets the dialog be shown before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog didYouMean = ShadowDialog.getLatestDialog();
        assertEquals("Did you mean?", text(didYouMean, R.id.msg));
        assertEquals("milk", text(didYouMean, R.id.suggestions1));
        didYouMean.findViewById(R.id.suggestions1).performClick();
        waitForResults();
        assertFalse(didYouMean.isShowing());
        assertEquals("4 Shops found", text(R.id.shop_count));
        assertEquals("milk", text(R.id.inametxt));

        // "basmati rice" is spelled correctly, so no new suggestion dialog appears and the search
        // runs straight away.
        searchFromToolbar("basmati rice");
        waitForResults();
        assertTrue(map.dialog != didYouMean && !map.dialog.isShowing());
        assertEquals(Arrays.asList("Sri Lakshmi Provision Store", "Fresh Mart Supermarket", "Royal Stores"), shops());
        // Searches are stored in order, and the stored text is the corrected "milk" rather than
        // the typed "mlk".
        List<Search> stored = Realm.getDefaultInstance().where(Search.class).equalTo("userId", uid).findAll();
        assertEquals("milk", stored.get(0).realmGet$txt());
        assertEquals("basmati rice", stored.get(1).realmGet$txt());
    }

    @Test
    public void autocompletePickSearchesThatItem() throws Exception {
        openMap(true);
        AutoCompleteTextView search = activity.findViewById(R.id.search);
        search.setText("toned");
        // Suggestions arrive asynchronously, so the test waits for the adapter to hold at least
        // one entry.
        Wait.until(() -> search.getAdapter().getCount() > 0);
        // Robolectric leaves the window's visibility GONE, where the list does not open by itself.
        search.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Lays out the list's rows so that clicking an item by its text can find them.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText("toned milk");
        waitForResults();
        assertEquals("toned milk", text(R.id.inametxt));
        assertEquals("3 Shops found", text(R.id.shop_count));
    }

    @Test
    public void voiceSearchDropsFillerWords() throws Exception {
        openMap(true);
        // Tapping the mic shows "Speak Now", and the results below are delivered to the latest
        // speech recognizer.
        activity.findViewById(R.id.mic_img).performClick();
        assertEquals("Speak Now", ShadowToast.getTextOfLatestToast());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("I need some toned milk")));
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(heard);
        waitForResults();
        assertEquals(" toned milk", text(R.id.search));
        assertEquals("3 Shops found", text(R.id.shop_count));
    }

    @Test
    public void severalUnknownWordsOfferEachWord() throws Exception {
        openMap(true);
        // When two words come back together, the split layout lists each word. Clicking the first
        // one searches "rice" alone and hides the layout.
        typeAndSearch("rice cheese");
        waitForResults();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.split_lyt).getVisibility());
        assertEquals(Arrays.asList("rice", "cheese"), MenuScreensTest.texts(activity.findViewById(R.id.split_cat_rec), R.id.splitname));
        ((RecyclerView) activity.findViewById(R.id.split_cat_rec)).getChildAt(0).performClick();
        waitForResults();
        assertEquals(View.GONE, activity.findViewById(R.id.split_lyt).getVisibility());
        assertEquals("rice", text(R.id.inametxt));
        assertEquals("3 Shops found", text(R.id.shop_count));
    }

    @Test
    public void markersOfTheLastShopsStillOpenAfterASplitReply() throws Exception {
        openMap(true);
        typeAndSearch("milk");
        waitForResults();
        searchFromToolbar("rice cheese");
        waitForResults();
        // After the split reply, tapping the second marker writes the second listed shop's name
        // into shop_count, so the markers still match the last shop list.
        map.onMarkerClick(map.markers.get(1));
        assertEquals(shops().get(1), text(R.id.shop_count));
    }

    @Test
    public void withTheSpellCheckerOffSearchesStraightAway() throws Exception {
        // Turning off the system spell checker before the map opens makes "milk" search at once,
        // with no suggestion dialog.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "spell_checker_enabled", 0);
        openMap(true);
        typeAndSearch("milk");
        waitForResults();
        assertEquals("4 Shops found", text(R.id.shop_count));
    }

    @Test
    public void unknownProductAsksWhereItIsSold() throws Exception {
        openMap(true);
        typeAndSearch("mangoo");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog didYouMean = ShadowDialog.getLatestDialog();
        assertEquals("mango", text(didYouMean, R.id.suggestions1));
        // Skipping the suggestion keeps the typed "mangoo". It finds nothing, which opens the
        // category dialog whose title contains a line break.
        didYouMean.findViewById(R.id.skip_suggestion_btn).performClick();
        waitForResults();
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertEquals("Please select the category where you\ncan find : mangoo",
                text(notFound, R.id.txt_dialog_title_no_results));
        // Skipping the category choice still searches and lists 6 shops.
        notFound.findViewById(R.id.txt_dialog_category_skip).performClick();
        waitForResults();
        assertFalse(notFound.isShowing());
        assertEquals("6 Shops found", text(R.id.shop_count));

        // The correctly spelled "mango" still opens the category dialog. The fourth entry (index
        // 3, "Fruits and Vegetables") is checked and submitted. The server records that product
        // name and category, and the list narrows to two shops.
        searchFromToolbar("mango");
        waitForResults();
        notFound = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Bakery", "Provision Store", "Milk Dairy", "Fruits and Vegetables"),
                MenuScreensTest.texts(notFound.findViewById(R.id.recyc_dialog_category_other), R.id.chk_suggestion_ctegory));
        ((RecyclerView) notFound.findViewById(R.id.recyc_dialog_category_other)).getChildAt(3)
                .findViewById(R.id.chk_suggestion_ctegory).performClick();
        notFound.findViewById(R.id.btn_dialog_category_submit).performClick();
        waitForResults();
        assertFalse(notFound.isShowing());
        assertEquals("mango", TestApp.server.suggestions.get(0).get("productName"));
        assertEquals(Collections.singletonList("Fruits and Vegetables"), TestApp.server.suggestions.get(0).get("categories"));
        assertEquals(Arrays.asList("Fresh Mart Supermarket", "Green Basket"), shops());
    }

    @Test
    public void placeSearchMovesTheSearchPoint() throws Exception {
        openMap(true);
        typeAndSearch("basmati rice");
        waitForResults();
        assertEquals("Sri Lakshmi Provision Store", shops().get(0));

        // The address card opens the place search; idling lets its layout become visible.
        activity.findViewById(R.id.card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.places_lyt).getVisibility());
        ((EditText) activity.findViewById(R.id.placesearch)).setText("indiranagar");
        RecyclerView places = activity.findViewById(R.id.place_rec);
        // Only CMH Road matches "indiranagar" among the two seeded places, so exactly one row is
        // expected.
        Wait.until(() -> places.getChildCount() == 1);
        assertEquals("CMH Road, Indiranagar", text(places.getChildAt(0), R.id.txt_address_primary));
        places.getChildAt(0).findViewById(R.id.place_card).performClick();
        waitForResults();
        // After CMH Road is picked, Royal Stores moves to the front of the same three shops, which
        // shows the search point moved.
        assertEquals(Arrays.asList("Royal Stores", "Fresh Mart Supermarket", "Sri Lakshmi Provision Store"), shops());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.places_lyt).getVisibility());

        // Back closes the place search, and the address card opens it again
        activity.findViewById(R.id.card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back hides the place search; tapping the card again must still make it visible.
        activity.onBackPressed();
        activity.findViewById(R.id.card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.places_lyt).getVisibility());
    }

    @Test
    public void withLocationOffSearchesFromHome() throws Exception {
        openMap(false);
        // the shopper's home is in Indiranagar, away from the last GPS fix
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Edits the first address of the first stored User inside a transaction.
        com.bridelor.annlite.RealmModels.Address home = realm.where(User.class).findFirst().addresses.get(0);
        home.realmSet$latitude(12.9895);
        home.realmSet$longitude(77.6195);
        realm.commitTransaction();
        // With GPS off, the activity asked for the location source settings. Answering
        // RESULT_CANCELED leads to the toast that announces the home location.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to get current location. Searching in home location instead", ShadowToast.getTextOfLatestToast());
        typeAndSearch("basmati rice");
        waitForResults();
        // Royal Stores comes first, as it did once the search point moved to Indiranagar, which
        // matches the home coordinates set above.
        assertEquals("Royal Stores", shops().get(0));
    }

    @Test
    public void searchWithoutTheServerAsksToCheckTheConnection() throws Exception {
        openMap(true);
        // With the server stopped before the search, the search fails and ends with the connection
        // toast.
        TestApp.server.stop();
        typeAndSearch("milk");
        waitForResults();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }
}
