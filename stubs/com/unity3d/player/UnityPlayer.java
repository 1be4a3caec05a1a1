// Stand-in for Unity's UnityPlayer: no engine runs here, so UnitySendMessage writes what the game
// would get to the log, tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}
