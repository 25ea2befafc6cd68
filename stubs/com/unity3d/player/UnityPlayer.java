/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), the host engine that loads the
 * leaderboard SDK as a plug-in. It holds only what the SDK uses: the current activity, and
 * UnitySendMessage, which keeps every message it is sent, in order, where the game's C# side
 * would receive it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /**
     * Null until the host assigns it; Unity sets it on creating the player.
     */
    public static Activity currentActivity;

    /** Each message as "gameObject/method/message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "/" + method + "/" + message);
    }
}
