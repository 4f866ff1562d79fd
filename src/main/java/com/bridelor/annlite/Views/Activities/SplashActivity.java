/*
 * Shows the launch screen, then after one second opens the login screen or the map screen,
 * depending on whether a User is stored in Realm. If no network is active at start, it shows an
 * offline notice and registers a connectivity receiver that starts the same routing once a
 * connection appears. Each onStart also begins a Branch session and logs the referring parameters
 * or the error.
 */
package com.bridelor.annlite.Views.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.Realm;

import org.json.JSONObject;

import timber.log.Timber;

public class SplashActivity extends BridelorActivity {
    LinearLayout internetLyt;
    /**
     * Set to null right after it is unregistered, so onDestroy skips a receiver that has already
     * been removed.
     */
    BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        internetLyt = (LinearLayout) findViewById(R.id.internetCheck);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startFadeInAnimation();
        // Routing starts from here or from the receiver, never both, because the receiver is
        // registered only when this check fails.
        if (internetCheck()) route();
        else {
            internetLyt.setVisibility(View.VISIBLE);
            startListening();
        }
    }

    void route() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                Intent intent;
                // No stored User means nobody is signed in, so the login screen opens.
                if (realm.where(User.class).count() == 0) {
                    intent = new Intent(SplashActivity.this, LgnActivity.class);
                } else {
                    User u = realm.where(User.class).findFirst();
                    // A stored user with no saved addresses sets the static
                    // MapActivity.userHasNoAddress flag before the map screen opens.
                    if(u.addresses.size() == 0) MapActivity.userHasNoAddress = true;
                    intent = new Intent(SplashActivity.this, MapActivity.class);
                }
                realm.close();
                startActivity(intent);
                // finish takes the splash screen off the back stack. overridePendingTransition has
                // to follow startActivity or finish to affect this transition.
                finish();
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        }, 1000);


    }

    @Override
    protected void onDestroy() {
        if (receiver != null) unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Timber.wtf("branch params %s", referringParams.toString());
                } else {
                    Timber.i("MyApp %s", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without setIntent, getIntent in onStart would keep returning the first launch intent,
        // and initSession would miss the new link data.
        this.setIntent(intent);
    }


    boolean internetCheck() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting counts a connection that is still being set up as online.
        return (activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting());

    }

    public void startFadeInAnimation() {
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        imageView.startAnimation(startAnimation);
    }

    void startListening() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (internetCheck()) {
                    // The receiver is unregistered as soon as a connection appears, so route runs
                    // once per registration. If the activity is destroyed while still offline,
                    // onDestroy unregisters it.
                    unregisterReceiver(receiver);
                    receiver = null;
                    route();
                }
            }
        };
        // Registered at run time, so it only receives connectivity changes while this activity is
        // alive.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }
}
