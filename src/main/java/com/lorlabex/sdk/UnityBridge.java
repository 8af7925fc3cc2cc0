/*
 * Exposes static entry points for Unity code: device queries that delegate to KGDevice, mostly
 * with the Activity held by KGSDK, and requests whose results go back to Unity through
 * UnitySendMessage. Results are addressed to the GameObject named in setGameObjectName, so that
 * call should come before any callback can fire.
 */
package com.lorlabex.sdk;

import android.util.Log;

import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.KGUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class UnityBridge {
    private static final String LOG_TAG = UnityBridge.class.getSimpleName();
    /**
     * Null until setGameObjectName is called; every UnitySendMessage here uses it as the target
     * object.
     */
    private static String gameObject;

    public static void setGameObjectName(String gameObjectName) {
        gameObject = gameObjectName;
    }

    /**
     * The context-based queries read KGSDK.getInstance().getContext(), which stays null until init
     * or a lifecycle method has stored an Activity.
     */
    public static String getDeviceId() {
        return KGDevice.getDeviceUUID(KGSDK.getInstance().getContext());
    }

    public static String getDeviceName() {
        return KGDevice.getDeviceName();
    }

    public static String getOsName() {
        return KGDevice.getOsName();
    }

    public static String getOsVersion() {
        return KGDevice.getOsVersion();
    }

    /**
     * Both locale queries read Locale.getDefault() at call time, so a change of the default locale
     * shows up on the next call.
     */
    public static String getDeviceLanguage() {
        return KGDevice.getLanguage(Locale.getDefault());
    }

    public static String getCountryCode() {
        return KGDevice.getCountryCode(Locale.getDefault());
    }

    public static String getAndroidId() {
        return KGDevice.getAndroidId(KGSDK.getInstance().getContext());
    }

    public static String getAndroidIMEI() {
        return KGDevice.getAndroidIMEI(KGSDK.getInstance().getContext());
    }

    public static String getMacAddress() {
        return KGDevice.getMacAddress(KGSDK.getInstance().getContext());
    }

    public static String getAndroidGAID() {
        return KGDevice.getGooglePlayAdId(KGSDK.getInstance().getContext());
    }

    public static String getCurrentTimeZone() {
        return KGDevice.getCurrentTimeZone();
    }

    public static void pay(String itemId) {
        UnityPlayer.UnitySendMessage(gameObject, "paymentInitCallback", "testCallback");
    }

    /**
     * Registering replays any token and push messages that KGSDK has cached, so Unity may receive
     * them during this call, before it returns.
     */
    public static void setPushNotificationHandler() {
        Log.i(LOG_TAG, "setPushNotificationHandler");

        KGSDK.getInstance().setPushNotificationHandler(new KGSDK.PushNotificationHandler() {
            @Override
            public void receivePushNotificationMessage(String pushMessage) {
                Log.i(LOG_TAG, "receivePushNotificationMessage pushMessage = " + pushMessage);
                UnityPlayer.UnitySendMessage(gameObject, "receivePushNotificationMessage", pushMessage);
            }

            @Override
            public void receivePushDeviceToken(String deviceToken) {
                Log.i(LOG_TAG, "receivePushDeviceToken deviceToken = " + deviceToken);
                UnityPlayer.UnitySendMessage(gameObject, "receivePushDeviceToken", deviceToken);
            }
        });
    }

    public static void displayLocalNotification(String identifier, String title, String message, String data, String soundAssetName, int delayInSeconds) {
        KGUtils.displayLocalNotification(identifier, title, message, data, soundAssetName, delayInSeconds);
    }

    public static void socialAuth(String socialType) {
        KGSDK.SocialAuthHandler handler = new KGSDK.SocialAuthHandler() {
            @Override
            public void socialAuthFinish(String resultJsonString) {
                UnityPlayer.UnitySendMessage(gameObject, "socialAuthCallback", resultJsonString);
            }
        };

        // Null, empty or unknown types start no login and send no callback; "google" and "vk" pass
        // the same handler, which sends its JSON result to socialAuthCallback.
        if (socialType != null && !socialType.isEmpty()) {
            switch (socialType) {
                case "google":
                    KGGooglePlusHelper.getInstance().googleLogin(handler);
                    break;
                case "vk":
                    KGVKHelper.getInstance().vkLogin(handler);
                    break;
            }
        }
    }
}
