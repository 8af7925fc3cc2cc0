/*
 * Base class for the Robolectric tests and the example. It resets the plug-in's singletons before
 * each test and launches SDKManagerActivity. It plays the parts of Android and of other apps:
 * running started services, answering Google sign-in and VK login, and installing Google Play
 * services. What Unity received is read back from Robolectric's log under UnityPlayer.LOG_TAG,
 * filtered by the prefix "Game <method> ".
 */
package com.lorlabex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Utils.KGDevice;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKServiceActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** The host's part for the tests and the example: Android, the user, and what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {

    /** The plug-in's singletons outlive a test in Robolectric's sandbox: start each test as a new process. */
    @Before
    public void newProcess() throws Exception {
        // The fields are reset to null by reflection, so the next getInstance call builds fresh
        // state, as it would in a new process.
        for (Field field : new Field[] {KGSDK.class.getDeclaredField("instance"), KGGooglePlusHelper.class.getDeclaredField("instance"),
                KGVKHelper.class.getDeclaredField("instance"), KGDevice.class.getDeclaredField("googlePlayAdId")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Unity messages are addressed to object "Game", which is the prefix that unityMessages
        // filters on.
        UnityBridge.setGameObjectName("Game");
    }

    public static ActivityController<SDKManagerActivity> launch(Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(SDKManagerActivity.class, intent).setup();
    }

    public static ActivityController<SDKManagerActivity> launch() {
        // This intent is the same one a tap on the launcher icon would send.
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorlabex.sdk"));
    }

    /** What Unity's object "Game" received for the method, oldest first. */
    public static List<String> unityMessages(String method) {
        // For example, the log line "Game receivePushDeviceToken abc" becomes "abc" for the method
        // receivePushDeviceToken.
        String prefix = "Game " + method + " ";
        return ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG).stream().map(log -> log.msg)
                .filter(message -> message.startsWith(prefix)).map(message -> message.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    /** Android running the next start of that service that the game asked for. */
    public static void runStartedService(Class<? extends Service> service) {
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), service);
        Intent intent;
        do {
            // Each call takes one recorded start off the queue, so starts of other services queued
            // before the wanted one are discarded.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!component.equals(intent.getComponent()));
        // For an IntentService, startCommand queues onHandleIntent on a worker thread, which is
        // why callers then wait with idleUntil.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    public static List<Notification> shownNotifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public static void installGooglePlayServices() {
        PackageInfo info = new PackageInfo();
        // Recording a package named com.google.android.gms is what lets the advertising id fetch
        // succeed in KGSDKTest; without it the id stays null.
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Google's sign-in screen answering the game. */
    public static void answerGoogleSignIn(Activity game, int resultCode, Intent answer) {
        // The game's next activity started for a result is taken as the sign-in screen. The answer
        // reaches the game's onActivityResult, which SDKManagerActivity forwards to KGSDK.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, answer);
    }

    /** The VK app answering VKSdk.login: the SDK's own activity reads the answer and its result goes to the game. */
    public static void answerVkLogin(Activity game, Intent answer) {
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        VKServiceActivity vkActivity = Robolectric.buildActivity(VKServiceActivity.class, started.intent).get();
        // The VK app's answer is always RESULT_OK here; VKServiceActivity turns it into its own
        // result code and intent, which are then handed back to the game.
        vkActivity.onActivityResultPublic(started.requestCode, Activity.RESULT_OK, answer);
        shadowOf(game).receiveResult(started.intent, shadowOf(vkActivity).getResultCode(), shadowOf(vkActivity).getResultIntent());
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of about 10 ms each give roughly ten seconds. The method returns quietly if
        // the condition never holds, leaving the caller's assertion to fail.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
