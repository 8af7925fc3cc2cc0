// Stand-in for Unity's proxy activity: a plain Activity, whose presence marks a Unity player build.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
