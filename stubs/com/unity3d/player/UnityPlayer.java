// Stand-in for Unity's player (the engine is not rebuilt here): logs each message sent to the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + " " + method + " " + message);
    }
}
