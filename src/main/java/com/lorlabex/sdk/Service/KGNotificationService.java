/*
 * Posts a local notification each time a broadcast with a fixed action arrives while this service
 * is running. The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts
 * sent outside that window post nothing. For each broadcast, the receiver checks that a Unity
 * player class can be loaded, picks an icon, and builds a launch intent that carries any "data"
 * extra. It then passes the title, message and sound name extras to createNotification, which
 * wraps the layout built by createRemoteViews.
 */
package com.lorlabex.sdk.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KGNotificationService extends Service {

    private final int NOTIFICATION_ID = 9999;

    /**
     * Passed to setVibrate as the vibration pattern, in milliseconds.
     */
    private final long[] VIBRATE_TIME = {500};

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs as a started
        // service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorlabex.local.notification.action");
        // The receiver field is already set here, because instance field initializers run during
        // construction, before onCreate.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the receiver stays registered only for
        // the service's lifetime.
        unregisterReceiver(receiver);
    }

    private RemoteViews createRemoteViews(Context context, String title, String message) {
        // getIdentifier looks up resources by name in the host app's package at runtime and
        // returns 0 when a name is missing.
        int layoutId = context.getResources().getIdentifier("custom_notification", "layout", context.getPackageName());
        int imageId = context.getResources().getIdentifier("notification_icon", "id", context.getPackageName());
        int titleId = context.getResources().getIdentifier("notification_title", "id", context.getPackageName());
        int contentId = context.getResources().getIdentifier("notification_content", "id", context.getPackageName());

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // The image view shows the host app's app_icon drawable rather than the small icon chosen
        // by the receiver.
        int notificationIcon = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());

        views.setTextViewText(titleId, title);
        views.setTextViewText(contentId, message);
        views.setImageViewResource(imageId, notificationIcon);

        return views;
    }

    private Notification createNotification(Context context, int imageResId, PendingIntent pendingIntent,
                                            String title, String message, String soundName) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (soundName != null && !soundName.equalsIgnoreCase("")) {
            defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
        }

        RemoteViews view = createRemoteViews(context, title, message);

        Notification.Builder builder = new Notification.Builder(context);

        builder.setSmallIcon(imageResId);
        builder.setSound(defaultSoundUri);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setVibrate(VIBRATE_TIME);
        // The custom RemoteViews replaces the standard layout, but the title and text set above
        // are still stored on the notification.
        builder.setContent(view);

        return builder.build();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras keys read below are data, title, message and soundName.
            Bundle extras = intent.getExtras();

            // Only post notifications when running inside a Unity player build
            try {
                // Loading the class only tests that it is present; if it is absent, the broadcast
                // is dropped without a notification.
                context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerProxyActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }

            PackageManager pm = context.getPackageManager();

            ApplicationInfo applicationInfo;

            try {
                applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // A drawable named kg_gcm_icon is preferred; a lookup result of 0 means it is absent,
            // so the app's own icon is used.
            int pushIconId = context.getResources().getIdentifier("kg_gcm_icon", "drawable", context.getPackageName());
            if (pushIconId == 0) {
                pushIconId = applicationInfo.icon;
            }

            // Tapping the notification opens the host app's launcher activity.
            Intent newIntent = pm.getLaunchIntentForPackage(applicationInfo.packageName);

            String dataInfo = (String) extras.get("data");
            if (dataInfo != null) {
                newIntent.putExtra("data", dataInfo);
            }

            // The truncated clock value is used as both the PendingIntent request code and the
            // notify id, so a later broadcast adds a separate notification instead of replacing an
            // earlier one.
            int notificationId = (int) System.currentTimeMillis();
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, newIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            // The time computed here is only used for the debug log line below.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Date triggerTime = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d("ExampleStudio", "Notification Triger Time=" + dateFormat.format(triggerTime));

            Notification notification = createNotification(context, pushIconId, pendingIntent,
                    (String) extras.get("title"), (String) extras.get("message"), (String) extras.get("soundName"));

            notificationManager.notify(notificationId, notification);
        }
    };
}
