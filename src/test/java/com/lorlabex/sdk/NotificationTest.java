/*
 * Tests the path of push tokens, remote pushes and local notifications to Unity. Pushes are
 * delivered by starting KGGcmListenerService with the extras GCM would send. Local alarms are
 * fired through ShadowAlarmManager. A notification tap is simulated by launching the game with the
 * intent saved in the notification. Unity's messages are read from the log, and newProcess is
 * called midway to simulate a restart.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorlabex.sdk.GCM.KGGcmListenerService;
import com.lorlabex.sdk.GCM.KGRegisterIntentService;
import com.lorlabex.sdk.Service.KGNotificationService;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

public class NotificationTest extends GameHost {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static void deliverPush() {
        // These three extras give JSON with two members, as checked below, one of them
        // "raid":"42".
        Intent push = new Intent().putExtra("from", "123456").putExtra("message", "Raid starts").putExtra("raid", "42");
        Robolectric.buildService(KGGcmListenerService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void pushTokenReachesUnityWhetherTheHandlerIsSetBeforeOrAfter() throws Exception {
        // Here the handler is registered before launch, so the token reaches Unity as soon as it
        // arrives.
        UnityBridge.setPushNotificationHandler();
        launch();
        runStartedService(KGRegisterIntentService.class);
        idleUntil(() -> !unityMessages("receivePushDeviceToken").isEmpty());
        String token = KGSDK.getInstance().getPushDeviceToken();
        assertNotNull(token);
        assertEquals(List.of(token), unityMessages("receivePushDeviceToken"));

        // After a simulated restart, the handler is set only once the token has been stored. It
        // still receives the token, and because the log is not cleared, the token appears twice.
        newProcess();
        launch();
        runStartedService(KGRegisterIntentService.class);
        idleUntil(() -> KGSDK.getInstance().getPushDeviceToken() != null);
        UnityBridge.setPushNotificationHandler();
        assertEquals(List.of(token, token), unityMessages("receivePushDeviceToken"));
    }

    @Test
    public void pushInTheBackgroundIsANotificationWhoseTapSendsItsData() throws Exception {
        // Pausing puts the game in the background, so the push becomes a notification instead of a
        // handler call.
        launch().pause();
        UnityBridge.setPushNotificationHandler();
        deliverPush();

        Notification notification = shownNotifications().get(0);
        // The title is the application label, because displayRemoteNotification uses
        // getApplicationLabel.
        assertEquals("KG Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Raid starts", notification.extras.getString(Notification.EXTRA_TEXT));
        String json = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("gcm_message");
        assertEquals(2, new JSONObject(json).length());
        assertEquals("42", new JSONObject(json).getString("raid"));
        // Nothing reaches Unity until the notification is tapped.
        assertTrue(unityMessages("receivePushNotificationMessage").isEmpty());

        // Launching with the tap intent delivers the saved gcm_message JSON to Unity unchanged.
        launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(List.of(json), unityMessages("receivePushNotificationMessage"));
    }

    @Test
    public void pushInTheForegroundGoesStraightToUnity() throws Exception {
        launch();
        UnityBridge.setPushNotificationHandler();
        deliverPush();

        // In the foreground with a handler set, no notification is shown and the JSON goes
        // straight to Unity.
        assertTrue(shownNotifications().isEmpty());
        assertEquals("42", new JSONObject(unityMessages("receivePushNotificationMessage").get(0)).getString("raid"));
    }

    @Test
    public void localNotificationIsPostedAfterItsDelayAndItsTapSendsItsData() throws Exception {
        launch();
        UnityBridge.setPushNotificationHandler();
        runStartedService(KGNotificationService.class);

        long now = System.currentTimeMillis();
        UnityBridge.displayLocalNotification("daily", "Daily gift", "Your chest is ready", "{\"gift\":1}", "", 60);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // A tolerance of 1000 ms allows for the clock moving between reading now and scheduling.
        assertEquals(now + 60_000, scheduled.get(0).getTriggerAtMs(), 1_000);

        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shownNotifications().get(0);
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // Local notifications use the custom_notification layout instead of the standard one.
        assertEquals(app.getResources().getIdentifier("custom_notification", "layout", "com.lorlabex.sdk"), notification.contentView.getLayoutId());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        UnityBridge.displayLocalNotification("energy", "Energy", "Full", "{\"energy\":5}", "", 0);
        // With a delay of 0, the energy alarm is the next scheduled one.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is found by title, so the order of the shown list does not matter.
        Notification energy = shownNotifications().stream().filter(shown -> "Energy".equals(shown.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        Intent energyTap = shadowOf(energy.contentIntent).getSavedIntent();

        launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(List.of("{\"gift\":1}"), unityMessages("receivePushNotificationMessage"));
        // newProcess does not clear the log, so the gift message stays in the list. The energy
        // data is sent only once the handler is set after the relaunch.
        newProcess();
        launch(energyTap);
        UnityBridge.setPushNotificationHandler();
        assertEquals(List.of("{\"gift\":1}", "{\"energy\":5}"), unityMessages("receivePushNotificationMessage"));
    }

    @Test
    public void resumeClearsShownNotificationsAndPendingAlarms() {
        ActivityController<SDKManagerActivity> game = launch();
        UnityBridge.displayLocalNotification("daily", "Daily gift", "Soon", null, null, 30);
        // Scheduling "daily" a second time replaces its alarm, so three calls leave two alarms.
        UnityBridge.displayLocalNotification("daily", "Daily gift", "Later", null, null, 90);
        UnityBridge.displayLocalNotification("energy", "Energy", "Full", null, null, 60);
        assertEquals(2, alarms.getScheduledAlarms().size());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, new Notification());

        // Resuming the game clears both the pending alarms and the shown notifications.
        game.pause().resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shownNotifications().isEmpty());
    }
}
