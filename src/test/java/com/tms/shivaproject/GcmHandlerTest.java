/*
 * Sends messages to GcmHandler as broadcasts and checks the stored gift tally and the notification
 * posted under GcmHandler.NOTIFICATION_ID. GameStart also uses the static helpers. message fills
 * the extras the handler reads, including the key spelled "tittle", then broadcasts and idles so
 * the handler has run before any check. The gift test covers counting, which senders are kept, and
 * silencing through the Notification_Settings preference. The broadcast test covers where tapping
 * the notification leads.
 */
package com.tms.shivaproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmHandlerTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A message as the game's notice service sends it: the local broadcast GcmHandler is declared for. */
    static void message(Context context, String type, String username, String message, String uri) {
        // This action selects the local path. push builds the GCM RECEIVE intent instead, and both
        // go through the same overload below.
        message(context, new Intent("com.tms.shivaproject.GCMHandler"), type, username, message, uri);
    }

    /** A message as Google's push delivers it to the app. */
    static Intent push(Context context) {
        // The category equal to the package name addresses the RECEIVE intent to this app, as GCM
        // does.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName());
    }

    static void message(Context context, Intent gcm, String type, String username, String message, String uri) {
        gcm.putExtra("type", type);
        gcm.putExtra("username", username);
        gcm.putExtra("message", message);
        gcm.putExtra("tittle", "Shiva: The Time Bender");
        // The uri extra is left out entirely for gifts rather than put as null.
        if (uri != null)
            gcm.putExtra("uri", uri);
        context.sendBroadcast(gcm);
        GameHost.idle();
    }

    static Notification notification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted with that id, or null when there is none. Each new post
        // with the same id replaces the last one, which is how the tests see only the latest
        // message.
        return shadowOf(manager).getNotification(GcmHandler.NOTIFICATION_ID);
    }

    static String text(Notification notification) {
        // A null notification gives null text, so an assertion reports the missing notification
        // instead of throwing.
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    @Test
    public void giftsAreCountedWithFirstSecondAndLatestSenderAndNotified() {
        SharedPreferences gifts = host.app.getSharedPreferences(GcmHandler.PREFS_NAME, 0);
        message(host.app, push(host.app), "gifts", "Asha", "has sent you a gift in Shiva!", null);
        assertEquals("Asha has sent you a gift in Shiva!", text(notification(host.app)));
        message(host.app, "gifts", "Ben", "has sent you a gift in Shiva!", null);
        message(host.app, "gifts", "Cara", "has sent you a gift in Shiva!", null);
        message(host.app, "gifts", "Dev", "has sent you a gift in Shiva!", null);
        assertEquals(4, gifts.getInt("giftcount", 0));
        // After four senders, user1 and user2 still hold the first two, and user3 holds the
        // latest. The third sender was in user3 until the fourth overwrote it.
        assertEquals("Asha|Ben|Dev", gifts.getString("user1", "") + "|" + gifts.getString("user2", "") + "|" + gifts.getString("user3", ""));
        assertEquals("Dev has sent you a gift in Shiva!", text(notification(host.app)));

        // With notifications switched off, the gift is still counted (giftcount goes to 5), but
        // the previous notification stays in place.
        host.app.getSharedPreferences("Notification_Settings", 0).edit().putBoolean("isNotificationOn", false).commit();
        message(host.app, "gifts", "Eli", "has sent you a gift in Shiva!", null);
        assertEquals(5, gifts.getInt("giftcount", 0));
        assertEquals("Dev has sent you a gift in Shiva!", text(notification(host.app)));
    }

    @Test
    public void broadcastOpensTheGameOrItsLink() {
        message(host.app, "broadcast", "New levels are out!", null, "shiva");
        Notification game = notification(host.app);
        assertEquals("New levels are out!", text(game));
        // A uri of "shiva" makes the notification open shivaproject itself. An http uri instead
        // gives an ACTION_VIEW intent carrying that link.
        assertEquals(shivaproject.class.getName(), shadowOf(game.contentIntent).getSavedIntent().getComponent().getClassName());

        message(host.app, "broadcast", "Vote for the next world", null, "http://example.com/vote");
        Intent link = shadowOf(notification(host.app).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com/vote", link.getDataString());
    }
}
