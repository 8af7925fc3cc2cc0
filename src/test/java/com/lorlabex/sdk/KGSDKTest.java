/*
 * Checks KGSDK's lifecycle forwarding, UnityBridge's payment and sign-in calls, and the device,
 * locale and identifier values. Each test sets the device state through Robolectric shadows before
 * reading values through UnityBridge.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

public class KGSDKTest extends GameHost {

    @Test
    public void lifecycleReachesEachCallbackOnceAndKeepsActivityAndConfig() {
        List<String> events = new ArrayList<>();
        // A dynamic proxy records the name of every callback method invoked on it, in order.
        IActivityCallback callback = (IActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IActivityCallback.class}, (proxy, method, args) -> {
                    // equals is answered by identity instead of being recorded. This lets the
                    // second registration of the same callback be recognised as a duplicate, so
                    // each event appears once.
                    if (method.getName().equals("equals")) return proxy == args[0];
                    events.add(method.getName());
                    return null;
                });
        KGSDK.getInstance().setActivityCallback(callback);
        KGSDK.getInstance().setActivityCallback(callback);

        ActivityController<SDKManagerActivity> controller = launch();
        SDKManagerActivity activity = controller.get();
        controller.newIntent(new Intent("next"));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onConfigurationChanged(new Configuration());
        activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        activity.onBackPressed();
        // After restart, Android runs onStart and onResume again, which is why those names appear
        // twice in the expected list.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(List.of("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult", "onConfigurationChanged",
                "onRequestPermissionResult", "onBackPressed", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onPause", "onStop", "onDestroy"), events);
        assertSame(activity, KGSDK.getInstance().getContext());
        assertEquals("next", activity.getIntent().getAction());
        // These values come from the string resources that SDKManagerActivity.onCreate reads.
        assertEquals("000000000000-placeholder.apps.googleusercontent.com", KGSDK.getInstance().getConfig().getGoogleClientId());
        assertEquals("1000000", KGSDK.getInstance().getConfig().getVkAppId());
    }

    @Test
    public void payAnswersTheNamedObjectAndAnUnknownSignInStartsNothing() {
        UnityBridge.pay("gems_100");
        // pay answers at once with "testCallback" to paymentInitCallback on object "Game".
        assertEquals(List.of("testCallback"), unityMessages("paymentInitCallback"));

        UnityBridge.socialAuth("facebook");
        // An unknown provider, an empty string and null all start nothing and send no
        // socialAuthCallback.
        UnityBridge.socialAuth("");
        UnityBridge.socialAuth(null);
        assertTrue(unityMessages("socialAuthCallback").isEmpty());
    }

    @Test
    public void deviceAndLocaleInfoFollowTheDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 7");
        // The default locale ru_RU gives language "ru" and country "RU".
        Locale.setDefault(new Locale("ru", "RU"));
        // The device name joins manufacturer and model with a space, giving "Acme Phone 7".
        assertEquals("Acme Phone 7 Android 15 ru RU " + TimeZone.getDefault().getID(), String.join(" ", UnityBridge.getDeviceName(),
                UnityBridge.getOsName(), UnityBridge.getOsVersion(), UnityBridge.getDeviceLanguage(), UnityBridge.getCountryCode(),
                UnityBridge.getCurrentTimeZone()));
    }

    @Test
    public void identifiersComeFromTheDeviceAndTheImeiNeedsPermission() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("02:1a:11:f0:5c:77");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The game must be launched so that KGSDK has the context UnityBridge reads these values
        // through.
        launch();

        assertNotNull(UnityBridge.getDeviceId());
        // Two calls return the same value because the first call stores its UUID in preferences.
        assertEquals(UnityBridge.getDeviceId(), UnityBridge.getDeviceId());
        assertEquals("9774d56d682e549c 02:1a:11:f0:5c:77 356938035643809",
                String.join(" ", UnityBridge.getAndroidId(), UnityBridge.getMacAddress(), UnityBridge.getAndroidIMEI()));
        // Without the phone-state permission, getDeviceId throws SecurityException, and KGDevice
        // returns the empty string.
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", UnityBridge.getAndroidIMEI());
    }

    @Test
    public void advertisingIdIsFetchedOnlyWithGooglePlayServices() throws Exception {
        launch();
        // Gives the background fetch time to fail, since Google Play services is not installed
        // yet.
        Thread.sleep(200);
        assertNull(UnityBridge.getAndroidGAID());

        installGooglePlayServices();
        // A new launch starts another fetch, and this one can succeed now that the package is
        // installed.
        launch();
        idleUntil(() -> UnityBridge.getAndroidGAID() != null);
        // The expected id is fetched directly from AdvertisingIdClient, so the test does not
        // depend on a fixed value.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId(), UnityBridge.getAndroidGAID());
    }
}
