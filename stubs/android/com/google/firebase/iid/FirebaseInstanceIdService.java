/* Stand-in for Firebase's FirebaseInstanceIdService (a plain stand-in; the service is not rebuilt): a platform Service; the stand-in token never changes, so onTokenRefresh is only called by whoever starts it. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
