/* Stand-in for the Android support library's LocalBroadcastManager (not served here): in-process broadcasts delivered on the main thread. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private static final class Record {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Record(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Record> records = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A call with a different application context replaces the singleton here and drops its
        // receivers; the library creates its instance once and keeps it.
        if (instance == null || instance.appContext != app) instance = new LocalBroadcastManager(app);
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (records) {
            records.add(new Record(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (records) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).receiver == receiver) records.remove(i);
            }
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<Record> matched = new ArrayList<>();
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        synchronized (records) {
            for (Record r : records) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(r);
                }
            }
        }
        if (matched.isEmpty()) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Record r : matched) {
                    boolean live;
                    synchronized (records) {
                        live = records.contains(r);
                    }
                    if (live) r.receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
