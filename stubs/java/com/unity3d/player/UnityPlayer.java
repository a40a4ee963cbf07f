// Stand-in for Unity's UnityPlayer (the Unity engine is not part of this build): a message sent to a
// game object is written to the log as "gameObject.method(message)" under the tag "UnityPlayer".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    /**
     * Nothing reaches a game object here, whereas Unity calls the named method on that object in
     * the running scene.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
