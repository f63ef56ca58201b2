// Stand-in for Unity's UnityPlayer (the host engine): the current activity and context that the
// host sets, and UnitySendMessage, which prints the message it would deliver to a game object.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

public class UnityPlayer {
    public static Activity currentActivity;
    public static Context currentContext;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
