// Stand-in for Google Cloud Messaging (needs Google's servers and the Google Play services app).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
