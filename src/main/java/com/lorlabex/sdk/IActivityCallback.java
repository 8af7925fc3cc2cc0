/*
 * Lets SDK code receive the host activity's lifecycle, result, configuration and permission
 * events. SDKManagerActivity forwards each event to KGSDK, and KGSDKTest checks that KGSDK passes
 * each one once, in order, to a callback registered with setActivityCallback.
 */
package com.lorlabex.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the host activity's lifecycle events that KGSDK forwards.
 */
public interface IActivityCallback {
    void onCreate();
    void onStart();
    void onPause();
    void onResume();
    void onNewIntent(Intent newIntent);
    void onStop();
    void onDestroy();
    void onRestart();
    void onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent intent);
    void onConfigurationChanged(Configuration newConfig);
    void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults);
}
