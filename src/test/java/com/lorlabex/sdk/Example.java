/*
 * Runs one scripted game session under Robolectric and prints what Unity received. It installs
 * Google Play services, starts a local VK API server and launches the game, then runs the token
 * and notification services the game started. It reads every device fact, fires a local
 * notification and taps it, and signs in with Google and then VK. It then starts a payment, and
 * finally prints every message logged under Unity's log tag.
 */
package com.lorlabex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.lorlabex.sdk.GCM.KGRegisterIntentService;
import com.lorlabex.sdk.Service.KGNotificationService;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import vk.VkApiServer;

/** The example (mvn -q test -Dtest=Example): a Unity script calling the plug-in; prints what Unity receives. */
public class Example extends GameHost {

    @Test
    public void run() throws Exception {
        installGooglePlayServices();
        VkApiServer vkApi = new VkApiServer();
        // The server knows token "vk-token" for user 53083705, the same pair that answerVkLogin
        // returns below.
        vkApi.addUser("vk-token", 53083705, "Ivan", "Petrov");
        try {
            SDKManagerActivity game = launch().get();
            // Robolectric only records service starts, so each service the game asked for is run
            // here by hand.
            runStartedService(KGRegisterIntentService.class);
            runStartedService(KGNotificationService.class);

            UnityBridge.setGameObjectName("Game");
            UnityBridge.setPushNotificationHandler();
            // The token arrives on the service's worker thread, so the main looper is idled until
            // Unity has received it.
            idleUntil(() -> !unityMessages("receivePushDeviceToken").isEmpty());
            System.out.println(String.join(" | ", UnityBridge.getDeviceName(), UnityBridge.getOsName(), UnityBridge.getOsVersion(),
                    UnityBridge.getDeviceLanguage(), UnityBridge.getCountryCode(), UnityBridge.getCurrentTimeZone(), UnityBridge.getDeviceId(),
                    UnityBridge.getAndroidId(), UnityBridge.getAndroidIMEI(), UnityBridge.getMacAddress(), UnityBridge.getAndroidGAID()));

            UnityBridge.displayLocalNotification("daily", "Daily gift", "Your chest is ready", "{\"gift\":1}", "", 5);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
            // The alarm is fired directly instead of waiting out its 5-second delay; idling the
            // main looper then lets the broadcast post the notification.
            alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
            shadowOf(Looper.getMainLooper()).idle();
            // A tap is simulated by launching the game with the intent saved in the notification's
            // PendingIntent.
            launch(shadowOf(shownNotifications().get(0).contentIntent).getSavedIntent());

            UnityBridge.socialAuth("google");
            answerGoogleSignIn(KGSDK.getInstance().getContext(), Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "104857600")
                    .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Anna Kim").putExtra(GoogleSignInApi.EXTRA_EMAIL, "anna@example.com")
                    .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "google-id-token"));
            UnityBridge.socialAuth("vk");
            answerVkLogin(KGSDK.getInstance().getContext(), new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "53083705"));
            // Waits for one socialAuthCallback per provider, Google and then VK.
            idleUntil(() -> unityMessages("socialAuthCallback").size() == 2);
            UnityBridge.pay("gems_100");
        } finally {
            // Stopping the server and logging out of VK in finally keeps state from leaking out
            // even when a step fails.
            vkApi.stop();
            VKSdk.logout();
        }
        // This is reached only if the session finished without an exception; it then prints
        // everything Unity received.
        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            System.out.println("Unity receives: " + message.msg);
        }
    }
}
