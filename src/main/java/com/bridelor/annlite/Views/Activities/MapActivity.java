/*
 * Hosts the map and every fragment screen in R.id.container, and owns the shared GoogleApiClient
 * for location and Places. onCreate picks the first fragment from the static userHasNoAddress
 * flag. Back presses and the location-settings result are routed to the top fragment, and payment
 * callbacks go to the con fragment.
 */
package com.bridelor.annlite.Views.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.bridelor.annlite.R;
import com.bridelor.annlite.Views.Fragments.ConfirmDeliveryFragment;
import com.bridelor.annlite.Views.Fragments.MapFragment;
import com.bridelor.annlite.Views.Fragments.SettingMapFragment;
import com.razorpay.PaymentResultListener;

/**
 * Main screen. Every other screen is a fragment added to R.id.container on top of the map.
 */
public class MapActivity extends BridelorActivity implements PaymentResultListener {
    // Set before this activity starts when the stored user has no address yet.
    public static boolean userHasNoAddress = false;
    /**
     * Set to true when the first screen is the address setup. Nothing in this class resets it.
     */
    public static boolean isSetAddressFirst = false;
    public GoogleApiClient mGoogleApiClient;
    public ConfirmDeliveryFragment con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
        // connect is asynchronous, so the client may not be connected yet when the first fragment
        // starts using it.
        mGoogleApiClient.connect();

        Fragment fragment;
        Bundle b = new Bundle();
        if (userHasNoAddress) {
            // No saved address: the first one (Home) is asked for before the map is shown.
            userHasNoAddress = false;
            isSetAddressFirst = true;
            fragment = new SettingMapFragment();
            b.putBoolean("btnSkip", true);
            b.putBoolean("isClicked", false);
            b.putString("LocationType", "Home");
        } else {
            fragment = new MapFragment();
            // Passes on the caller's askLoca extra, or false when it is absent.
            b.putBoolean("askLoca", getIntent().getBooleanExtra("askLoca", false));
        }
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        // The map screen handles Back itself and can call callSuperBack to fall through to the
        // default behaviour.
        if (top instanceof MapFragment)
            ((MapFragment) top).backHandler();
        else
            super.onBackPressed();
    }

    public void callSuperBack() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MapFragment.locaReq) {
            // Back from the system dialog that asks to turn location on: check the settings again.
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
            if (top instanceof MapFragment)
                ((MapFragment) top).checkLocaOn();
            else if (top instanceof SettingMapFragment)
                ((SettingMapFragment) top).checkLocaOn();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // con must already point at the ConfirmDeliveryFragment when the payment result arrives.
        // If it is null, this throws NullPointerException.
        con.payRoute(razorpayPaymentID);
    }

    @Override
    public void onPaymentError(int code, String response) {
        // Only the response text is shown; the error code is not used.
        Toast.makeText(this, "Payment failed: " + response, Toast.LENGTH_SHORT).show();
    }
}
