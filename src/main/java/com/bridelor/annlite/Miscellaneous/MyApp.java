/*
 * Application subclass whose onCreate runs once when the process starts, before any activity, and
 * sets up crash reporting, Branch, two Retrofit clients sharing one OkHttp client, and the default
 * Realm configuration. Its public static fields act as process-wide state, so code that reads
 * retrofit, retrofitDelivery or multiplier depends on onCreate having run.
 */
package com.bridelor.annlite.Miscellaneous;

import android.app.Application;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class MyApp extends Application {

    /**
     * Static fields not assigned in onCreate start as null, false or 0 and are lost whenever the
     * process is killed.
     */
    public static String broadcastType;
    public static String iname,pname,txt,shopid;
    public static boolean isItem;
    public static Retrofit retrofit;
    public static Retrofit retrofitDelivery;
    public static double lat,lng;
    /**
     * Pixels per density-independent pixel; at a display density of 2.0, 15 dp times multiplier
     * gives 30 px.
     */
    public static float multiplier;
    public static String baseUrl = "https://api.example/stage/";
    /**
     * Both base URLs end in a slash, which Retrofit requires so that relative endpoint paths
     * resolve beneath them.
     */
    private static String baseUrlDelivery = "https://delivery.example/Delivery/";

    @Override
    public void onCreate() {
        super.onCreate();
        Branch.getAutoInstance(this);
        multiplier = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        Fabric.with(this, new Crashlytics());

        //Retrofit Builder
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // Both Retrofit instances reuse httpClient, so they share its 20-second timeouts, its
        // retry-on-failure setting and one connection pool.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Retrofit Builder
        retrofitDelivery = new Retrofit.Builder()
                .baseUrl(baseUrlDelivery)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Realm DB
        Realm.init(this);
        // Realm.init has to come first. With deleteRealmIfMigrationNeeded, an on-disk schema that
        // differs from the current models gets the file deleted instead of a migration error, so
        // stored rows are lost.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);

        // Only whether a token exists is logged, never the token itself
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Timber.wtf("fcm_token present: %s", fcmToken != null);
    }

}
