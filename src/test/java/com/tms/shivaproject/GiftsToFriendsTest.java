/*
 * Each test builds a friend list in SocialGraph and serves the friends' pictures from the host's
 * file server. It then calls getInAppFriendsForMFS and idles so the background fetch has finished
 * before it checks shivaproject's static results. The gift screen gets names for eight slots,
 * padded with empty strings, and at most six pictures saved into the data folder under numbered
 * names. sendGifts messages the selected slots' devices through GameServer. A sending date stored
 * in MyPrefsFile makes a later fetch that day return no friends.
 */
package com.tms.shivaproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.social.SocialUser;
import com.tms.shivaproject.sendgiftsfacebook.GetInappMfsInBackground;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.SocialGraph;

/**
 * The gift screen's friends (getInAppFriendsForMFS) and sending them gifts (the native side's
 * sendGifts), with the player signed in to the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsToFriendsTest {

    private GameHost host;
    private shivaproject game;
    /** The game's data folder, where the engine reads the pictures from */
    private final File data = new File("/data/data/com.dalsavia.games.shiva");
    private final List<File> written = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        // The folder must exist before start, because the game writes pictures into it. The
        // assertion stops the test early if it cannot be made.
        assertTrue("the host makes the game's data folder", data.isDirectory() || data.mkdirs());
        game = host.start().get();
    }

    @After
    public void tearDown() {
        // 7.jpeg to 12.jpeg are the six names the picture test expects. The folder outlives each
        // test, so these are deleted here.
        for (int i = 7; i <= 12; i++)
            new File(data, i + ".jpeg").delete();
        host.close();
    }

    /** The player "me" and friends f1..fN who play the game; fN+1 does not. Each has a picture. */
    private void friends(int count) {
        List<String> ids = new ArrayList<String>();
        // Goes to count + 1 so the last friend is in the player's friend list but not among the
        // players. For example, count 2 gives f1 and f2 as players and f3 as a non-player.
        for (int i = 1; i <= count + 1; i++) {
            String id = "f" + i;
            ids.add(id);
            SocialGraph.users.put(id, new SocialUser(id, "Friend" + i, host.filesUrl + "/pics/" + id + ".jpg", new ArrayList<String>()));
            host.files.files.put("/pics/" + id + ".jpg", ("picture of " + id).getBytes(StandardCharsets.UTF_8));
            if (i <= count)
                SocialGraph.players.add(id);
        }
        SocialGraph.users.put("me", new SocialUser("me", "Mira", host.filesUrl + "/pics/me.jpg", ids));
        SocialGraph.currentUser = "me";
    }

    private void refreshFriends() {
        game.getInAppFriendsForMFS();
        GameHost.idle();
    }

    private SharedPreferences sentDate() {
        return game.getSharedPreferences("MyPrefsFile", 0);
    }

    @Test
    public void giftScreenGetsEightFriendsAndSixPictures() throws Exception {
        friends(9);
        refreshFriends();
        // With nine playing friends, the names fill all eight slots and InAppfids keeps all nine.
        // Only six pictures are saved, numbered from 7: f1's picture is 7.jpeg and f6's is
        // 12.jpeg.
        assertArrayEquals(new String[] { "Friend1", "Friend2", "Friend3", "Friend4", "Friend5", "Friend6", "Friend7", "Friend8" },
                shivaproject.sentGiftUsernames);
        assertEquals(Arrays.asList("f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9"), shivaproject.InAppfids);
        assertEquals(Arrays.asList("7.jpeg", "8.jpeg", "9.jpeg", "10.jpeg", "11.jpeg", "12.jpeg"), shivaproject.giftImages);
        assertEquals("picture of f1", new String(Files.readAllBytes(new File(data, "7.jpeg").toPath()), StandardCharsets.UTF_8));
        assertEquals("picture of f6", new String(Files.readAllBytes(new File(data, "12.jpeg").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void fewFriendsArePaddedAndNoneAreFetchedOnceTodaysGiftsAreSent() {
        friends(2);
        refreshFriends();
        assertArrayEquals(new String[] { "Friend1", "Friend2", "", "", "", "", "", "" }, shivaproject.sentGiftUsernames);

        Date today = new Date();
        // Records today as the day gifts were sent. The Date getters give the day of the month,
        // the zero-based month and the years since 1900.
        sentDate().edit().putInt("day", today.getDate()).putInt("month", today.getMonth()).putInt("year", today.getYear()).commit();
        // Clears the earlier results so the checks below see only what this second refresh
        // produced.
        shivaproject.giftUsernames = new ArrayList<String>();
        shivaproject.giftImages.clear();
        refreshFriends();
        assertArrayEquals(new String[] { "", "", "", "", "", "", "", "" }, shivaproject.sentGiftUsernames);
        assertTrue(shivaproject.giftImages.isEmpty());
    }

    @Test
    public void refreshWithoutANetworkSendsNoNames() {
        // SocialGraph has no friends or current user here. The task is run directly, and an empty
        // name array is expected, not eight padded slots.
        GetInappMfsInBackground task = new GetInappMfsInBackground();
        task.setActivity(game);
        task.execute();
        GameHost.idle();
        assertArrayEquals(new String[0], shivaproject.sentGiftUsernames);
    }

    @Test
    public void giftsGoToTheSelectedFriendsDevicesAndTheLastGiftStoresTheDate() {
        friends(3);
        SocialGraph.bsbIds.put("f1", Arrays.asList("bsb-f1"));
        SocialGraph.bsbIds.put("f3", Arrays.asList("bsb-f3a", "bsb-f3b"));
        refreshFriends();
        // Selects slots 0 and 2, which hold f1 and f3. sendGifts blanks those names at once,
        // before the idle lets the message go out.
        shivaproject.giftsFriends = new int[] { 1, 0, 1, 0, 0, 0, 0, 0 };
        shivaproject.sendGifts();
        assertEquals("the sent slots are blanked in place", Arrays.asList("", "Friend2", "", "", "", "", "", ""), shivaproject.giftUsernames);
        GameHost.idle();

        MessagingKey sent = GameServer.messages.get(0);
        // Compared as sets because f3 has two device ids and the order of the keys is not part of
        // the check.
        assertEquals(new HashSet<String>(Arrays.asList("bsb-f1", "bsb-f3a", "bsb-f3b")), new HashSet<String>(sent.getBsbKey()));
        assertEquals("Mira", sent.getMessage().get("username"));
        assertEquals("gifts", sent.getMessage().get("type"));
        // f2 was not selected, so it stays in InAppfids, and no date is stored while a friend is
        // still unsent.
        assertEquals(Arrays.asList("f2"), shivaproject.InAppfids);
        assertFalse(sentDate().contains("day"));

        shivaproject.giftFids = new ArrayList<String>(Arrays.asList("f2"));
        shivaproject.giftUsernames = new ArrayList<String>(Arrays.asList("Friend2"));
        // Selects the one remaining slot. Sending it empties InAppfids and stores today's date.
        shivaproject.giftsFriends = new int[] { 1 };
        SocialGraph.bsbIds.put("f2", Arrays.asList("bsb-f2"));
        shivaproject.sendGifts();
        GameHost.idle();
        assertEquals(Arrays.asList("bsb-f2"), GameServer.messages.get(1).getBsbKey());
        assertTrue(shivaproject.InAppfids.isEmpty());
        assertEquals(new Date().getDate(), sentDate().getInt("day", -1));
        // copyOf compares exactly the first eight entries. A shorter array is padded with null,
        // which makes the check fail.
        assertArrayEquals(new String[] { "", "", "", "", "", "", "", "" }, Arrays.copyOf(shivaproject.sentGiftUsernames, 8));
    }
}
