/*
 * Builds the shared test fixture. The constructor resets the SDK singleton, creates a Robolectric
 * activity with a fixed Android id and a package signature, starts PromoServer keyed the way the
 * SDK derives its key, and loads six offers. Tests then call init, referrer and receiveSms and
 * check rewards; close must run afterwards to stop the server and clear the URL property.
 */
package com.dalsavia.games.TTRAdReferer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PromoServer;

/**
 * The game's part for the promo SDK under Robolectric: the server stand-in with the game's offers,
 * the setting that points the SDK at it, an activity, and a reward listener that keeps what it
 * hears. Background tasks run at once on the calling thread.
 */
final class PromoHost implements TTRRewardListener {

    /**
     * The game id, BSB id and key passed to init, and the Android id that tests expect to find in
     * shared links.
     */
    static final String GAME = "2", BSB = "bsb-1001", KEY = "game-key", ANDROID_ID = "5e7c1a9f03b2d4e6";

    final PromoServer server;
    final Activity activity;
    /**
     * Each listener call appends one entry in call order, such as "success 100" or "failure".
     */
    final List<String> rewards = new ArrayList<String>();

    PromoHost() throws Exception {
        // Runs AsyncTask work on the calling thread, so SDK network calls have finished once idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears the singleton's static instance by reflection so each test starts from an
        // uninitialised SDK.
        Field instance = TTRAdRefererSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // An installed app is signed: give the package the signature the store would.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature("3082019e30820107a0030201020204") };
        // The server expects the key the SDK builds from the signature set above, followed by KEY,
        // so the signature must be in place first.
        server = new PromoServer(TTRUtils.generateKey(activity) + KEY, "Airtel", "Vodafone");
        // start returns the server's base URL, and the SDK reads this property to know where to
        // send requests.
        System.setProperty("ttr.server.url", server.start());
        // Offer 1 also gets a target field. Offers 3 to 6 each differ from the first two in one
        // way: an earlier end date, a US geo, a link to another app, or a reward already granted.
        // The wall test expects only 1 and 2 to show.
        offer("1", "Invite|Come play Shiva and get 100 Coins|Hey, I found a fun way to get 100 free Coins|Come play Shiva",
                "https://play.google.com/store/apps/details?id=com.dalsavia.games.shiva", "COINS", 100, "01/01/2020", "31/12/2099", "NA").put("target", 2);
        offer("2", "Invite|Free talk time|Invite friends and get talk time", "https://play.google.com/store/apps/details?id=com.dalsavia.games.shiva",
                "TTR", 10, "01/01/2020", "31/12/2099", "IN");
        offer("3", "Invite|Old offer|Over", "https://play.google.com/store/apps/details?id=com.dalsavia.games.shiva", "COINS", 5, "01/01/2020", "31/12/2020", "NA");
        offer("4", "Invite|Elsewhere|Not here", "https://play.google.com/store/apps/details?id=com.dalsavia.games.shiva", "COINS", 5, "01/01/2020", "31/12/2099", "US");
        offer("5", "Install|Play Other|Install Other", "https://play.google.com/store/apps/details?id=com.example.other", "COINS", 5, "01/01/2020", "31/12/2099", "NA");
        offer("6", "Invite|Done|Already taken", "https://play.google.com/store/apps/details?id=com.dalsavia.games.shiva", "COINS", 5, "01/01/2020", "31/12/2099", "NA");
        // Marks offer 6 as already rewarded for this player; the list keeps insertion order, which
        // a redeem test checks.
        server.rewarded(GAME, BSB).add("6");
    }

    /**
     * geo becomes a one-element array, and the offer is returned so a caller can add fields to it.
     */
    private JSONObject offer(String aid, String info, String data, String type, int quantity, String start, String end, String geo) throws Exception {
        JSONObject offer = new JSONObject().put("aid", aid).put("info", info).put("data", data).put("reward_type", type)
                .put("reward_quantity", quantity).put("start_date", start).put("end_date", end).put("geo", new JSONArray().put(geo));
        server.addOffer(GAME, offer);
        return offer;
    }

    /** The game's init call. */
    TTRAdRefererSingleton init() {
        TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
        ttr.init(activity, GAME, BSB, KEY, this);
        idle();
        return ttr;
    }

    /** A referrer link as the SDK makes them, from the sender. */
    String referrer(String source, String sender, String aid) {
        return "utm_source=" + source + "&bsb_r=" + server.encode(sender) + "&devid_r=" + server.encode("ANDROID|friend")
                + "&gid=" + GAME + "&aid=" + server.encode(aid);
    }

    @Override
    public void onActionSuccess(int quantity) {
        rewards.add("success " + quantity);
    }

    @Override
    public void onActionFailure() {
        rewards.add("failure");
    }

    /**
     * Runs everything queued on the main looper, including delivered broadcasts and posted
     * callbacks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS reaching the phone, as the radio hands it on (3GPP, UCS-2 text). */
    static void receiveSms(Context context, String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x91);
        for (int i = 0; i < from.length(); i += 2)
            pdu.write(((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4) | (from.charAt(i) - '0'));
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[] { 0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00 });
        // UTF_16BE takes two bytes per character, so a 32-character text takes 64 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // getMessagesFromIntent reads the PDUs from "pdus" and their encoding from "format".
        sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
        sms.putExtra("format", "3gpp");
        context.sendBroadcast(sms);
        // Registered receivers get the broadcast only once the looper is idled.
        idle();
    }

    /**
     * Clearing the property keeps a later SDK from using the stopped server's URL.
     */
    void close() {
        server.stop();
        System.clearProperty("ttr.server.url");
    }
}
