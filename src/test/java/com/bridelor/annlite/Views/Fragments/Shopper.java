package com.bridelor.annlite.Views.Fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;

import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.Miscellaneous.RetrofitModels;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Address;
import com.bridelor.annlite.RealmModels.User;
import com.bridelor.annlite.Views.Activities.MapActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/** A shopper as the app knows one: signed up on the backend stand-in, stored with a Home address, located, on the map and its menu. */
final class Shopper {

    private Shopper() {
    }

    /** Signs up on the backend stand-in and stores the user as the login screen does; returns the user id. */
    static String storeUser() throws Exception {
        HashMap<String, Object> p = new HashMap<>();
        p.put("type", "sign up");
        p.put("source", "custom");
        p.put("email", "asha@example.com");
        p.put("fname", "Asha");
        p.put("password", "secret12");
        // execute() blocks on this thread; a non-2xx answer leaves body() null, so this throws
        // NullPointerException before any user is stored.
        String uid = MyApp.retrofit.create(RetrofitModels.WebServices.class).uploadCreateUser(p).execute().body().uid;
        User user = new User();
        user.id = uid;
        user.fname = "Asha";
        user.email = "asha@example.com";
        // Same point as the fix set in locateOnMgRoad, 12.9716, 77.5946.
        user.addresses.add(new Address("Home", "", "", "", "14, Church Street, Bengaluru", 12.9716, 77.5946));
        Realm realm = Realm.getDefaultInstance();
        // copyToRealm throws outside a write transaction, hence the begin and commit around it.
        realm.beginTransaction();
        realm.copyToRealm(user);
        realm.commitTransaction();
        return uid;
    }

    /** The shopper's GPS fix is on MG Road and the app may read it. */
    static void locateOnMgRoad() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Starts the map, opens the menu from its menu button and taps the entry with this label. */
    static MapActivity open(String label) {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(map, label);
        return map;
    }

    /** Opens the menu from the map's menu button and taps the entry with this label. */
    static void tap(MapActivity map, String label) {
        ((MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.container)).menuIcon.performClick();
        // Lets the menu show before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        MenuDialog menu = (MenuDialog) map.getSupportFragmentManager().findFragmentByTag("Menu");
        // menu is null, and this throws, when no fragment tagged Menu was shown.
        GridView grid = menu.getDialog().findViewById(R.id.grid);
        // An unknown label clicks nothing and does not fail; getChildAt(i) matches position i only
        // while the first entry is the grid's first child.
        for (int i = 0; i < grid.getCount(); i++)
            if (label.equals(grid.getItemAtPosition(i)))
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
