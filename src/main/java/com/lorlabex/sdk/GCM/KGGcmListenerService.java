/*
 * Receives a GCM message, logs its sender and bundle, and passes the bundle's "message" and
 * "audio_file_name" strings to KGUtils.displayRemoteNotification, along with the whole bundle and
 * the application context.
 */
package com.lorlabex.sdk.GCM;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorlabex.sdk.Utils.KGUtils;

public class KGGcmListenerService extends GcmListenerService {
    private static final String LOG_TAG = KGGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(LOG_TAG, "[KGGcmListenerService] onMessageReceived from = " + from);
        Log.d(LOG_TAG, "[KGGcmListenerService] onMessageReceived data = " + data.toString());

        Context context = getApplicationContext();

        // Bundle.getString gives null when the key is absent, and that null is passed on
        // unchanged.
        String message = data.getString("message");

        KGUtils.displayRemoteNotification(message, data.getString("audio_file_name"), data, context);
    }
}
