/*
 * Receives push data messages, logs them and dispatches on the "type" entry. An absent type posts
 * a placeholder notification. "order status" broadcasts locally with the "orderstatus" action,
 * carrying type and status, and notifies with the status. "order placed" notifies with the message
 * entry. "alternates suggested" broadcasts the type only and notifies with fixed text. Any other
 * type does nothing. Every notification uses id 42, so each one replaces the one before it.
 */
package com.bridelor.annlite.FCM;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bridelor.annlite.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FCMService extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

       Timber.wtf("message received %s",remoteMessage.getData());
        try {
            // Reads a "default" entry holding JSON whose "GCM" field is itself a JSON string
            // with "data"; a push without it skips this, and the result is used just for logging.
            if (remoteMessage.getData().get("default") != null) {
                JSONObject defaultJson = new JSONObject(remoteMessage.getData().get("default"));
                JSONObject gcmJson = new JSONObject(defaultJson.getString("GCM"));
                Timber.wtf("message is %s", gcmJson.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




        Map<String, String> message = remoteMessage.getData();

        // The null check must come first, since each later branch calls equals on the type value.
        if(message.get("type") == null) {
            showNotif("dummy title","sample text");
        } else if(message.get("type").equals("order status")) {
            // Only receivers registered with LocalBroadcastManager for "orderstatus" in this
            // process get this intent.
            Intent i = new Intent("orderstatus");
            i.putExtra("type", message.get("type"));
            i.putExtra("status",message.get("status"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            showNotif(message.get("type"), message.get("status"));
        } else if(message.get("type").equals("order placed")) {
            showNotif(message.get("type"), message.get("message"));
        } else if(message.get("type").equals("alternates suggested")) {
            Intent i = new Intent("orderstatus");
            i.putExtra("type", message.get("type"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            showNotif(message.get("type"), "alternate suggested");
        }
    }

    void showNotif(String title, String message) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ann_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a new notification overwrites the visible one instead of stacking.
        // setAutoCancel dismisses it when tapped.
        mNotificationManager.notify(42, mBuilder.build());
        Timber.wtf("sent %s",  "sent");
    }
}
