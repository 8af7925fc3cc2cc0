// Stand-in for Google Cloud Messaging's instance id (needs Google's servers): a token computed from
// the sender and an id kept per install, the same for the same sender.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * extras is ignored here; Google's getToken makes a network call and must not be called on the
     * main thread.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences("gms_instance_id", Context.MODE_PRIVATE);
        synchronized (InstanceID.class) {
            if (!preferences.contains("id")) {
                preferences.edit().putString("id", UUID.randomUUID().toString()).commit();
            }
        }
        String seed = preferences.getString("id", null) + "|" + authorizedEntity + "|" + scope;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
