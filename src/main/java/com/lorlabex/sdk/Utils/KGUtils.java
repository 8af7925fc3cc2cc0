/*
 * Static notification helpers. Most of them take their Context from KGSDK.getContext, so KGSDK
 * must hold an activity before they are called. Local notifications are scheduled as RTC_WAKEUP
 * broadcast alarms, with title, message, data and sound as extras. Each identifier is also
 * recorded in a SharedPreferences file, so clearAllNotificationAlarm can rebuild and cancel the
 * same PendingIntents later. A remote push is turned into JSON and then either given to the push
 * handler or shown as a notification.
 */
package com.lorlabex.sdk.Utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.Service.KGNotificationService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Local notification alarms, shown notifications and remote pushes.
 */
public class KGUtils {
    /**
     * Scheduling and cancelling both build their intent with this action. PendingIntent matching
     * compares the action and request code but not the extras, so the bare intent used when
     * cancelling finds the scheduled alarm.
     */
    private static final String LOCAL_NOTIFICATION_ACTION = "com.lorlabex.local.notification.action";
    /**
     * Only the key set of this file is ever read: one key per identifier that has an alarm
     * scheduled.
     */
    private static final String ALARM_PREFERENCES = "kg_local_notification_alarms";

    public static void startLocalNotificationService() {
        Activity activity = KGSDK.getInstance().getContext();
        activity.startService(new Intent(activity, KGNotificationService.class));
    }

    /**
     * The alarm's PendingIntent is keyed by the identifier, so scheduling the same identifier again
     * replaces the earlier alarm.
     */
    public static void displayLocalNotification(String identifier, String title, String message, String data, String soundAssetName, int delayInSeconds) {
        Context context = KGSDK.getInstance().getContext();
        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION)
                .putExtra("title", title)
                .putExtra("message", message)
                .putExtra("data", data)
                .putExtra("soundName", soundAssetName);

        // Multiplying by 1000L keeps the product a long, so large delays cannot overflow int. A
        // delay of 60 schedules now + 60000 ms, as NotificationTest checks; a delay of 0 fires at
        // once.
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInSeconds * 1000L,
                getAlarmIntent(context, identifier, intent));
        // The identifier is recorded because AlarmManager cannot list alarms; without this entry
        // clearAllNotificationAlarm could not cancel the alarm.
        getAlarmPreferences(context).edit().putBoolean(identifier, true).apply();
    }

    public static void clearAllNotificationAlarm() {
        Context context = KGSDK.getInstance().getContext();
        SharedPreferences preferences = getAlarmPreferences(context);

        for (String identifier : preferences.getAll().keySet()) {
            // The identifier's hashCode and the same action rebuild a PendingIntent that matches
            // the scheduled one, so cancel removes it. An identifier whose alarm has already fired
            // simply has nothing left to cancel.
            getAlarmManager(context).cancel(getAlarmIntent(context, identifier, new Intent(LOCAL_NOTIFICATION_ACTION)));
        }
        // The file is cleared only after every recorded alarm has been cancelled.
        preferences.edit().clear().apply();
    }

    public static void cancelAllNotification(Activity activity) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The push's data goes to the push handler at once while the game is in the foreground, and
     * otherwise into a notification whose tap starts the game with it as extra "gcm_message".
     */
    public static void displayRemoteNotification(String message, String soundName, Bundle data, Context context) {
        Map<String, Object> members = new HashMap<String, Object>();
        for (String key : data.keySet()) {
            // Every Bundle entry becomes a JSON member. For example, a push with extra raid "42"
            // gives a member "raid":"42".
            members.put(key, data.get(key));
        }
        String pushMessage = new JSONObject(members).toString();

        KGSDK.PushNotificationHandler handler = KGSDK.getInstance().getPushNotificationHandler();
        // Both conditions are needed. With no handler, a push that arrives in the foreground is
        // still shown as a notification.
        if (KGSDK.getInstance().isAppInForeground() && handler != null) {
            handler.receivePushNotificationMessage(pushMessage);
            return;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int pushIconId = context.getResources().getIdentifier("kg_gcm_icon", "drawable", context.getPackageName());
        if (pushIconId == 0) {
            // A drawable named kg_gcm_icon is used when present; otherwise getIdentifier returns 0
            // and the app's own icon is used.
            pushIconId = applicationInfo.icon;
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (soundName != null && !soundName.isEmpty()) {
            // A non-empty name selects res/raw/<name>; a null or empty name keeps the default
            // notification sound.
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
        }

        // The JSON travels as extra gcm_message on the launch intent, which is how a tap hands the
        // push data to the game.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName()).putExtra("gcm_message", pushMessage);
        // The truncated current time serves as both the notification id and the PendingIntent
        // request code. Notifications posted at different times therefore get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT does not overwrite an earlier notification's
        // gcm_message.
        int notificationId = (int) System.currentTimeMillis();

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(pushIconId)
                .setContentTitle(pm.getApplicationLabel(applicationInfo))
                .setContentText(message)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences getAlarmPreferences(Context context) {
        return context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static PendingIntent getAlarmIntent(Context context, String identifier, Intent intent) {
        // Using the identifier's hashCode as request code makes the same identifier map to the
        // same PendingIntent. FLAG_UPDATE_CURRENT then puts the newest extras on it.
        return PendingIntent.getBroadcast(context, identifier.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
