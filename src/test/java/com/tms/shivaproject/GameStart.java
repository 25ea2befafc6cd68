/*
 * Runs the host's inputs in one sequence and prints what follows instead of asserting it. Each
 * step feeds the game an input, idles the main looper so receivers and tasks finish, and then
 * reads static fields of shivaproject or the fake servers to report the effect. The friends step
 * must fill SocialGraph and the file server, and create the package data folder, before
 * getInAppFriendsForMFS runs. sendGifts then uses the friend list that call produced.
 */
package com.tms.shivaproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalsavia.games.social.SocialUser;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.GameServer;
import standin.PlayStore;
import standin.SocialGraph;

/**
 * Starts the game under Robolectric with the cocos2d-x engine stand-in and plays the host's part:
 * the native side's calls, a Pokkt reward, the store's answer (unpaid), an install referrer, a
 * gift message, the signed-in player's friends. Prints what the game shows and does. Run it with
 * the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() throws Exception {
        GameHost host = new GameHost();
        shivaproject game = host.start().get();
        System.out.println("started: " + game.getClass().getName() + ", billing set up");

        Intent reward = new Intent("pokkt_receiver").putExtra("coin_status", "1").putExtra("coins", "50");
        host.app.sendBroadcast(reward);
        GameHost.idle();
        System.out.println("Pokkt reward -> coins " + shivaproject.pokktCoins);

        shivaproject.buyItem("SKU_MAN_002");
        // Takes the purchase intent that buyItem started for a result. receiveResult answers it
        // with RESULT_CANCELED and no data, so the printed consumedPacks shows what an unpaid
        // answer leaves.
        ShadowActivity.IntentForResult flow = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("buy SKU_MAN_002 -> store asked for " + flow.intent.getStringExtra(PlayStore.EXTRA_SKU));
        shadowOf(game).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        GameHost.idle();
        System.out.println("store answers unpaid -> packs bought " + shivaproject.consumedPacks);

        new AdRefTracking().onReceive(host.app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google&utm_medium=cpc"));
        System.out.println("install referrer -> campaign receiver got " + CampaignTrackingReceiver.campaigns);

        // Delivers the gift through the GCM RECEIVE intent that push builds rather than the local
        // action, so the push path is the one exercised.
        GcmHandlerTest.message(host.app, GcmHandlerTest.push(host.app), "gifts", "Asha", "has sent you a gift in Shiva!", null);
        System.out.println("gift pushed -> notification: " + GcmHandlerTest.text(GcmHandlerTest.notification(host.app)));

        String[][] friends = { { "f1", "Ben" }, { "f2", "Cara" } };
        for (String[] friend : friends) {
            // Each friend gets a picture URL on the host's file server, the bytes served at that
            // path, a place among the game's players and a device id list for the gift message.
            SocialGraph.users.put(friend[0], new SocialUser(friend[0], friend[1], host.filesUrl + "/" + friend[0] + ".jpg", Collections.<String>emptyList()));
            host.files.files.put("/" + friend[0] + ".jpg", ("picture of " + friend[1]).getBytes("UTF-8"));
            SocialGraph.players.add(friend[0]);
            SocialGraph.bsbIds.put(friend[0], Arrays.asList("bsb-" + friend[0]));
        }
        SocialGraph.users.put("me", new SocialUser("me", "Mira", host.filesUrl + "/me.jpg", Arrays.asList("f1", "f2")));
        SocialGraph.currentUser = "me";
        // Friend pictures are written into this folder, so it has to exist before the fetch runs.
        File data = new File("/data/data/" + host.app.getPackageName());
        data.mkdirs();
        game.getInAppFriendsForMFS();
        GameHost.idle();
        System.out.println("friends to gift -> names sent to the game " + Arrays.toString(shivaproject.sentGiftUsernames));
        for (String image : shivaproject.giftImages)
            System.out.println("picture saved as " + new File(data, image) + " (" + new File(data, image).length()
                    + " bytes), announced to the game as " + image);
        // Selects only the first of the eight gift slots, so sendGifts sends one message addressed
        // to the first friend's device ids.
        shivaproject.giftsFriends = new int[] { 1, 0, 0, 0, 0, 0, 0, 0 };
        shivaproject.sendGifts();
        GameHost.idle();
        System.out.println("send gifts -> messages pushed to " + GameServer.messages.get(0).getBsbKey() + ": "
                + GameServer.messages.get(0).getMessage());
        System.out.println("analytics: " + shivaproject.analytics);
        host.close();
    }
}
