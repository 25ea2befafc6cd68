/*
 * Prints results rather than asserting them. It first drives the service controller directly and
 * stops the host activity, then makes the same SDK calls by name through the Unity facade. Last it
 * lists every request the server received. The host made at the top resets SDK state and is closed
 * at the end.
 */
package com.welvirix;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the leaderboard SDK under Robolectric against the server stand-in, from its two starts:
 * a host activity (Welvirix_Activity), then Unity calling Welvirix_UnityJavaFacade.invokeJava.
 * Prints what comes back. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardStart {

    @Test
    public void run() throws Exception {
        WelvirixHost host = new WelvirixHost();
        System.out.println("server stand-in at " + host.url);

        System.out.println("== host activity");
        ActivityController<?> activity = host.startActivity();
        System.out.println("service active: " + Welvirix_ServiceController.isServiceActive() + ", player "
                + Welvirix_Constants.getLocalPlayer());
        System.out.println("postScore(500, 3): high score " + Welvirix_ServiceController.postScore(500, 3).isHighScore());
        System.out.println("updateUserNickname(\"neo\"): available "
                + Welvirix_ServiceController.updateUserNickname("neo").isNicknameAvailable());
        System.out.println("getLeaderboardById(3): " + Welvirix_ServiceController.getLeaderboardById(3));
        System.out.println("getPlayerRank(3, 1): " + Welvirix_ServiceController.getPlayerRank(3, 1));
        System.out.println("postVote(4, \"red\"): " + Welvirix_ServiceController.postVote(4, "red").getLeaderboardInfo());
        // Pausing and stopping the only host activity ends the session, so the next line is
        // expected to print an inactive service.
        activity.pause().stop();
        System.out.println("after onStop, service active: " + Welvirix_ServiceController.isServiceActive());

        System.out.println("== Unity");
        // Unity calls start from a plain activity set as UnityPlayer.currentActivity. initService
        // comes first and stopService last, so the calls between run against an active service.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        unity("initService");
        unity("getNickname");
        unity("postScore", 3, 700);
        unity("getHighscore");
        unity("postUserEvent", "level_up", "{\"coins\":5}");
        unity("getUserVote", 4);
        unity("stopService");

        System.out.println("== server got");
        // Each request is printed as method, path and parameter names, without values, in arrival
        // order.
        for (standin.LeaderboardServer.Request request : host.server.requests)
            System.out.println(request.method + " " + request.path + " " + request.params.keySet());
        host.close();
    }

    private static void unity(String name, Object... params) {
        // Messages are cleared first so the printed list holds only this call's replies. The
        // varargs go in as a mutable ArrayList, and idle lets posted work finish before printing.
        UnityPlayer.messages.clear();
        Welvirix_UnityJavaFacade.invokeJava(name, new ArrayList<Object>(Arrays.asList(params)));
        WelvirixHost.idle();
        System.out.println("invokeJava(" + name + ", " + Arrays.toString(params) + ") -> " + UnityPlayer.messages);
    }
}
