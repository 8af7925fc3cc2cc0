/*
 * Holds the SDK's process-wide state in one lazily created instance: the current Activity, the
 * config, the push handler with push values cached for it, a foreground flag and a list of
 * activity callbacks. The host Activity forwards its lifecycle events here. Most of them first
 * store the Activity through setContext and then pass the event to every registered callback in
 * registration order. onStart also starts the registration service and reads push extras from the
 * launching intent; it delivers them at once or caches them until setPushNotificationHandler
 * replays them. onPause and onResume keep the foreground flag that isAppInForeground reports.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lorlabex.sdk.GCM.KGRegisterIntentService;
import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.KGUtils;

import java.util.ArrayList;
import java.util.List;

public class KGSDK {
    private static final String LOG_TAG = KGSDK.class.getSimpleName();

    /**
     * The device token reaches a handler only when the handler is set, because setPushDeviceToken
     * just stores the value. Messages arrive both when the handler is set and from onStart.
     */
    public interface PushNotificationHandler {
        void receivePushNotificationMessage(String pushMessage);
        void receivePushDeviceToken(String deviceToken);
    }

    public interface SocialAuthHandler {
        void socialAuthFinish(String resultJsonString);
    }

    private static KGSDK instance;
    /**
     * Creates the instance on the first call and returns the same one afterwards; the constructor
     * is private, so this is the only way to get one.
     */
    public static KGSDK getInstance() {
        if (instance == null) {
            instance = new KGSDK();
        }

        return instance;
    }

    private KGSDKConfig config;
    private Activity context;
    private PushNotificationHandler pushNotificationHandler = null;
    private String pushDeviceToken = null;
    private String launchIntentData = null;
    private String gcmPushMessage = null;
    private boolean isAppInForeground = false;
    /**
     * Starts empty, and entries are added only through setActivityCallback and never removed, so
     * each callback stays registered for the life of the instance.
     */
    private List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>(1);

    private KGSDK() {

    }

    /**
     * Stores the Activity and config without calling setContext, so the ad id fetch and helper
     * setup wait for the first lifecycle call that goes through setContext.
     */
    public void init(Activity sdkManagerActivity, KGSDKConfig config) {
        context = sdkManagerActivity;
        setConfig(config);
    }

    /**
     * Every lifecycle entry point below calls this, so the ad id is fetched again each time; the
     * Google and VK helpers initialize only on the first call.
     */
    public void setContext(Activity sdkManagerActivity) {
        context = sdkManagerActivity;

        KGDevice.initializeGooglePlayAdId(sdkManagerActivity);
        KGGooglePlusHelper.getInstance().googlePlusHelperInit(sdkManagerActivity);
        KGVKHelper.getInstance().vkHelperInit(sdkManagerActivity);
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Skips null and any callback already present by equals, so registering the same object twice
     * still gives one notification per event.
     */
    public void setActivityCallback(IActivityCallback activityCallback) {
        if (!activityCallbacks.contains(activityCallback) && activityCallback != null) activityCallbacks.add(activityCallback);
    }

    public void setConfig(KGSDKConfig kgsdkConfig) {
        config = kgsdkConfig;
    }

    public KGSDKConfig getConfig() {
        return config;
    }

    /**
     * Only stores the token; a handler that is already set is not told, and sees the token only
     * when setPushNotificationHandler is called again.
     */
    public void setPushDeviceToken(String deviceToken) {
        pushDeviceToken = deviceToken;
    }

    public String getPushDeviceToken() {
        return pushDeviceToken;
    }

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    public void setPushNotificationHandler(PushNotificationHandler handler) {
        pushNotificationHandler = handler;

        // Replays every cached value to the new handler: the token first, then the launch-intent
        // message, then the GCM message. Nothing clears this cache, so each later call with a
        // handler delivers the same values again; passing null just drops the handler.
        if (pushNotificationHandler != null && pushDeviceToken != null) pushNotificationHandler.receivePushDeviceToken(pushDeviceToken);
        if (pushNotificationHandler != null && launchIntentData != null) pushNotificationHandler.receivePushNotificationMessage(launchIntentData);
        if (pushNotificationHandler != null && gcmPushMessage != null) pushNotificationHandler.receivePushNotificationMessage(gcmPushMessage);
    }

    public PushNotificationHandler getPushNotificationHandler() {
        return pushNotificationHandler;
    }

    /**
     * Unlike the lifecycle methods that take an Activity, this one leaves context unchanged and
     * only forwards the event to the callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }
    }

    public void onCreate(Activity activity) {
        setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onCreate();
            }
        }
    }

    public void onStart(Activity activity) {
        setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStart();
            }
        }

        // setContext has just set context to this activity, so the service starts from it; the
        // service is started on every onStart, including the one after onRestart.
        Intent registerServiceIntent = new Intent(context, KGRegisterIntentService.class);
        context.startService(registerServiceIntent);

        KGUtils.startLocalNotificationService();

        // getIntent returns the intent this Activity was launched with; onNewIntent only forwards
        // new intents to callbacks, so later intents are not read here.
        String intentAction = activity.getIntent().getAction();
        Log.i(LOG_TAG, "onStart activity intentAction = " + intentAction);
        String intentData = activity.getIntent().getStringExtra("data");
        Log.i(LOG_TAG, "onStart activity intentData = " + intentData);

        // The extra is cached even without a handler, so a handler registered later still gets it.
        if (intentData != null) launchIntentData = intentData;
        if (pushNotificationHandler != null && intentData != null) {
            pushNotificationHandler.receivePushNotificationMessage(intentData);
        }

        // The "gcm_message" extra is handled like "data": a non-null value replaces the cached one
        // and goes to the handler if one is set. An intent with both extras therefore delivers two
        // messages, "data" first.
        String gcmIntentData = activity.getIntent().getStringExtra("gcm_message");
        Log.i(LOG_TAG, "onStart activity gcmMessage = " + gcmIntentData);
        if (gcmIntentData != null) gcmPushMessage = gcmIntentData;
        if (pushNotificationHandler != null && gcmIntentData != null) {
            pushNotificationHandler.receivePushNotificationMessage(gcmIntentData);
        }
    }

    public void onPause(Activity activity) {
        setContext(activity);
        // Cleared before the callbacks run, so a callback that calls isAppInForeground already
        // sees false.
        isAppInForeground = false;

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onPause();
            }
        }
    }

    public void onResume(Activity activity) {
        setContext(activity);
        // Set before the KGUtils calls and the callbacks, so both see the app as in the
        // foreground.
        isAppInForeground = true;
        KGUtils.cancelAllNotification(activity);
        KGUtils.clearAllNotificationAlarm();

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onResume();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    public void onStop(Activity activity) {
        setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStop();
            }
        }
    }

    public void onDestroy(Activity activity) {
        setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onDestroy();
            }
        }
    }

    public void onRestart(Activity activity) {
        setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRestart();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }
}
