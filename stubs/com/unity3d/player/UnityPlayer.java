/*
 * Stand-in for the Unity engine's UnityPlayer, which the engine hands in at run time and which
 * can't be had here. It only prints each message sent to the engine as one line:
 * "<object> <method> <message>".
 */
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String msg) {
        // Unity itself calls method on the GameObject named obj.
        System.out.println(obj + " " + method + " " + msg);
    }
}
