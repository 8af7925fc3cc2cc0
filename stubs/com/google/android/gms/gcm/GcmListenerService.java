// Stand-in for Google Cloud Messaging's listener service: each message intent delivered to it is
// handed on as its sender (extra "from") and its other extras.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = new Bundle(intent.getExtras());
        data.remove("from");
        // Runs on the service's main thread here; Google's service calls onMessageReceived on a
        // background thread.
        onMessageReceived(intent.getStringExtra("from"), data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
