/*
 * Static readers of device facts for UnityBridge: build name and version, locale parts, time zone,
 * system identifiers, a per-install UUID, and the Google Play advertising id. The only shared
 * state is the advertising id. A thread started by initializeGooglePlayAdId writes it, and
 * getGooglePlayAdId reads it. The getter returns null until that fetch succeeds, and keeps
 * returning null if the fetch fails.
 */
package com.lorlabex.sdk.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, locale and identifier values that UnityBridge hands to Unity.
 */
public class KGDevice {
    private static final String LOG_TAG = KGDevice.class.getSimpleName();
    private static final String PREFERENCES = "kg_device";
    private static final String DEVICE_UUID_KEY = "device_uuid";

    /**
     * volatile lets reader threads see the value written by the fetch thread without locking.
     * GameHost resets the field to null before each test.
     */
    private static volatile String googlePlayAdId = null;

    /**
     * Google Play services refuses this call on the main thread, so the id is fetched on a thread
     * of its own and kept once it arrives.
     */
    public static void initializeGooglePlayAdId(Activity activity) {
        // The thread keeps only the application context, so it holds no reference to the activity
        // while the fetch runs.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    googlePlayAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Google Play advertising id unavailable: " + e);
                }
            }
        }).start();
    }

    public static String getGooglePlayAdId(Context context) {
        // This getter only reads the cached field and never starts a fetch. KGSDKTest gets null
        // here when Google Play services are not installed.
        return googlePlayAdId;
    }

    /**
     * synchronized stops two concurrent first calls from each creating and storing a different
     * UUID. apply writes to disk later, but later reads already see the new value, so the id stays
     * the same for the life of the install's preferences.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(DEVICE_UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException without the phone-state permission; the empty
            // string returned then is what KGSDKTest expects after revoking it.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns whatever WifiManager reports for the current connection info, with no check or
        // formatting.
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
