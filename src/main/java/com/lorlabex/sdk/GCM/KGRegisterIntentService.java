/*
 * Fetches this install's push token on the IntentService worker thread. It reads the sender id
 * from the string resource gcm_defaultSenderId, asks InstanceID for a token in the GCM scope, and
 * stores the token in KGSDK. If a push handler is already registered, the handler gets the token
 * at once. The token is stored before the handler is called, so a handler set later can still get
 * it from KGSDK, as NotificationTest checks. A failed request is only logged and KGSDK's stored
 * token is left unchanged.
 */
package com.lorlabex.sdk.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lorlabex.sdk.KGSDK;

import java.io.IOException;

/**
 * Asks Google Cloud Messaging for this install's push token and hands it to KGSDK.
 */
public class KGRegisterIntentService extends IntentService {
    private static final String LOG_TAG = KGRegisterIntentService.class.getSimpleName();

    public KGRegisterIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getIdentifier returns 0 for a missing resource, and getString(0) then throws
        // Resources.NotFoundException, which the catch below does not cover.
        String senderId = getString(getResources().getIdentifier("gcm_defaultSenderId", "string", getPackageName()));

        try {
            // getToken blocks on a network request, which onHandleIntent can do because it runs
            // off the main thread.
            String token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(LOG_TAG, "[KGRegisterIntentService] token = " + token);

            KGSDK.getInstance().setPushDeviceToken(token);
            KGSDK.PushNotificationHandler handler = KGSDK.getInstance().getPushNotificationHandler();
            if (handler != null) {
                handler.receivePushDeviceToken(token);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "[KGRegisterIntentService] token request failed", e);
        }
    }
}
