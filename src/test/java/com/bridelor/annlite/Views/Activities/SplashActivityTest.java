/*
 * Checks where SplashActivity sends the user. A stored User with no address leads to MapActivity
 * showing SettingMapFragment, and one with an address leads to MapActivity showing MapFragment.
 * With no network the splash shows a notice and stays open until a connectivity broadcast reports
 * a connected network; it then opens LgnActivity once. routeFromSplash advances the main looper by
 * one second so the splash's routing runs. shownFragment builds MapActivity from the captured
 * intent and reads the fragment in its container.
 */
package com.bridelor.annlite.Views.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.Views.Fragments.MapFragment;
import com.bridelor.annlite.Views.Fragments.SettingMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Intent routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing one second of main-looper time lets the splash's routing step run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Stores one User with id "1" inside a transaction and closes the Realm; called with no
     * arguments it stores a user with an empty address list.
     */
    private static void storeUser(Address... addresses) {
        User user = new User();
        user.id = "1";
        user.email = "asha@example.com";
        for (Address a : addresses) user.addresses.add(a);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(user);
        realm.commitTransaction();
        realm.close();
    }

    private static Object shownFragment(Intent next) {
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // The map screen is built from the splash's own intent so it sees the same extras.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        // Idling lets the fragment transaction started during setup commit before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return map.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void storedUserWithoutAddressOpensFirstAddressSetup() {
        // Cleared so the routing is decided by the stored user alone.
        MapActivity.userHasNoAddress = false;
        storeUser();

        Object shown = shownFragment(routeFromSplash());

        assertTrue(shown instanceof SettingMapFragment);
        // The static isSetAddressFirst is set when the address setup opens as the first screen.
        assertTrue(MapActivity.isSetAddressFirst);
    }

    @Test
    public void storedUserWithAddressOpensTheMap() {
        MapActivity.userHasNoAddress = false;
        // One address with coordinates 12.97, 77.59 is enough to route to the normal map.
        storeUser(new Address("Home", "Lake View", "12", "b1", "MG Road", 12.97, 77.59));

        assertTrue(shownFragment(routeFromSplash()) instanceof MapFragment);
    }

    @Test
    public void offlineShowsNoticeAndRoutesOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state the splash checks on start.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Looper main = Looper.getMainLooper();

        // The notice is visible, and a broadcast while still offline starts nothing even after two
        // seconds.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.internetCheck).getVisibility());
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A connected Wi-Fi network is reported before the next broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main).idleFor(Duration.ofSeconds(1));

        // The same broadcast now routes to login, since Realm holds no user, and finishes the
        // splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LgnActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A further broadcast after routing starts no second screen.
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
