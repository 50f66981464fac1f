// Stand-in for the Unity engine's UnityPlayer, which is not here: each message to the game is
// printed, and logged under the tag "UnitySendMessage" as "object|method|message" for tests.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "|" + method + "|" + message;
        System.out.println("UnitySendMessage " + line);
        Log.i("UnitySendMessage", line);
    }
}
