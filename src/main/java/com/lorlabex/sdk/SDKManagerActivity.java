/*
 * Unity's player activity for the game. On creation it builds a KGSDKConfig from the string
 * resources kg_google_client_id and kg_vk_app_id and initialises KGSDK with itself and that
 * config. It then forwards every lifecycle, activity-result, configuration and permission callback
 * to KGSDK. Each override calls super first, so Unity's player has handled the event before KGSDK
 * sees it.
 */
package com.lorlabex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: configures KGSDK from the string resources and forwards its lifecycle.
 */
public class SDKManagerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KGSDKConfig config = new KGSDKConfig();
        config.setGoogleClientId(getStringResource("kg_google_client_id"));
        config.setVkAppId(getStringResource("kg_vk_app_id"));
        // init runs before onCreate(this), so KGSDK already holds the activity and config when the
        // first forwarded event arrives.
        KGSDK.getInstance().init(this, config);
        KGSDK.getInstance().onCreate(this);
    }

    private String getStringResource(String name) {
        // An unknown resource name gives identifier 0, and getString(0) throws, which would end
        // onCreate before KGSDK is initialised.
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        KGSDK.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KGSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KGSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KGSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KGSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KGSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launch intent; KGSDKTest checks
        // that it returns the newest one, with action "next".
        setIntent(intent);
        KGSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KGSDK.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KGSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform callback onRequestPermissionsResult is forwarded to KGSDK under the
        // interface's name onRequestPermissionResult.
        KGSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
