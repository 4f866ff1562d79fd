package com.bridelor.annlite.FCM;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

/**
 * Only logs the refreshed FCM token; it is not stored or sent anywhere here.
 */
public class FCMIdService extends FirebaseInstanceIdService {
    //This will be called when instance Id is generated or updated
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Timber.wtf("Refreshed token: %s", refreshedToken);

    }

}
