/*
 * Robolectric tests of the promo SDK against PromoServer, with a fresh PromoHost for each test.
 * They cover init and the offer download, how a stored referrer is reported and when preferences
 * mark it done, what the offer wall shows, invite and install links, redeem outcomes, and the
 * phone-number check that talk-time redeems wait for. Most checks look at the requests the server
 * recorded, the listener's rewards and the page's response data.
 */
package com.dalsavia.games.TTRAdReferer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsavia.games.otp_ttr.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import o.EnterOTPDialog;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import standin.FileServer;
import standin.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class TTRAdRefererSingletonTest {

    private PromoHost host;

    @Before
    public void setUp() throws Exception {
        // A new host for each test resets the singleton and the server's records.
        host = new PromoHost();
    }

    @After
    public void tearDown() {
        // Runs after failed tests too, so the server is always stopped and the URL property
        // cleared.
        host.close();
    }

    /**
     * Offer ids in the order the SDK holds them.
     */
    private static List<String> aids(TTRAdData data) {
        List<String> aids = new ArrayList<String>();
        for (TTRAction action : data.getActions())
            aids.add(action.getAid());
        return aids;
    }

    @Test
    public void initDownloadsTheGamesOffers() {
        TTRAdRefererSingleton ttr = host.init();
        assertTrue(ttr.isInitSDKDone());
        // All six offers come down at init; the date, geo and reward filtering seen on the wall is
        // not applied here.
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), aids(ttr.getTtrAdData()));
        // values holds the request's parameters by name.
        assertEquals(PromoHost.GAME, host.server.requestsTo("/api/promo/config/cache").get(0).values.get("gameId"));
    }

    @Test
    public void initWithAMissingValueStaysUninitialized() {
        TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
        // A null BSB id keeps init from doing anything: no request is made and no data is kept.
        ttr.init(host.activity, PromoHost.GAME, null, PromoHost.KEY, host);
        PromoHost.idle();
        assertFalse(ttr.isInitSDKDone());
        assertNull(ttr.getTtrAdData());
        assertTrue(host.server.requests.isEmpty());
    }

    private SharedPreferences preferences() {
        return host.activity.getSharedPreferences(TTRUtils.TTRPreferences, 0);
    }

    @Test
    public void storedInstallReferrerIsReportedOnce() {
        TTRAdRefererSingleton.getInstance().setReferrer(host.activity, host.referrer("TMG_INSTALL", "bsb-2002", "1"));
        host.init();
        host.init();
        List<PromoServer.Request> hits = host.server.requestsTo("/api/promo/install");
        // Two inits give one report, because the TMG_INSTALL flag set after the first report
        // blocks the second.
        assertEquals(1, hits.size());
        assertEquals("bsb-2002", hits.get(0).values.get("senderBsbId"));
        assertEquals(PromoHost.BSB, hits.get(0).values.get("receiverBsbId"));
        // An install credits the sender's count for the offer.
        assertEquals(1, host.server.count(PromoHost.GAME, "bsb-2002", "1"));
        assertTrue(preferences().getBoolean("TMG_INSTALL", false));
    }

    @Test
    public void storedUpdateReferrerIsReportedOnce() {
        TTRAdRefererSingleton.getInstance().setReferrer(host.activity, host.referrer("TMG_UPDATE", "bsb-2002", "1"));
        host.init();
        host.init();
        assertEquals(1, host.server.requestsTo("/api/promo/update").size());
        // An update credits the receiving player's own count instead of the sender's, and never
        // calls the install endpoint.
        assertEquals(1, host.server.count(PromoHost.GAME, PromoHost.BSB, "1"));
        assertTrue(preferences().getBoolean("TMG_UPDATE", false));
        assertTrue(host.server.requestsTo("/api/promo/install").isEmpty());
    }

    @Test
    public void referrerRefusedForGoodIsNotReportedAgainButOtherRefusalsAre() {
        TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
        // Offer 99 does not exist; that refusal is not final, so each init reports again.
        ttr.setReferrer(host.activity, host.referrer("TMG_INVITE", "bsb-2002", "99"));
        host.init();
        host.init();
        // Two inits give two requests, and the flag stays unset.
        assertEquals(2, host.server.requestsTo("/api/promo/install").size());
        assertFalse(preferences().getBoolean("TMG_INSTALL", false));

        // A referrer from the player's own BSB id is reported once and then marked done, so the
        // second init sends nothing and the total reaches 3.
        ttr.setReferrer(host.activity, host.referrer("TMG_INVITE", PromoHost.BSB, "1"));
        host.init();
        host.init();
        assertEquals(3, host.server.requestsTo("/api/promo/install").size());
        assertTrue(preferences().getBoolean("TMG_INSTALL", false));
    }

    @Test
    public void referrerIsStoredOnlyWithAllItsKeys() {
        TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
        String referrer = host.referrer("TMG_INSTALL", "bsb-2002", "1");
        for (String key : new String[] { "utm_source", "bsb_r", "devid_r", "gid", "aid" }) {
            // Blanks one key's value, for example gid=2 becomes gid=, and expects nothing to be
            // stored.
            ttr.setReferrer(host.activity, referrer.replaceFirst(key + "=[^&]*", key + "="));
            assertNull(key, preferences().getString(TTRUtils.TTRReferrer, null));
        }
        // An extra part without a value does not block storing, and the stored text is exactly the
        // referrer as given.
        ttr.setReferrer(host.activity, referrer + "&ad");
        assertEquals(referrer + "&ad", preferences().getString(TTRUtils.TTRReferrer, null));
    }

    /** Opens the offer wall as the game does, and gives its JavaScript linker. */
    private TTRJSLinker openOfferWall() {
        shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(other, launcher);
        host.server.setCount(PromoHost.GAME, PromoHost.BSB, "1", 3);
        host.init().showTTROfferWall(host.activity);
        PromoHost.idle();
        Intent wall = shadowOf(host.activity).getNextStartedActivity();
        // The controller is kept in a field so a test can destroy the wall activity.
        this.wall = Robolectric.buildActivity(TTRWebUI.class, wall).setup();
        PromoHost.idle();
        // The offer page's web view is the first child of the content frame.
        webView = (android.webkit.WebView) ((android.view.ViewGroup) this.wall.get().findViewById(android.R.id.content)).getChildAt(0);
        return (TTRJSLinker) shadowOf(webView()).getJavascriptInterface(TTRWebUI.JS_INTERFACE);
    }

    private android.webkit.WebView webView;
    private org.robolectric.android.controller.ActivityController<TTRWebUI> wall;

    private android.webkit.WebView webView() {
        return webView;
    }

    @Test
    public void offerWallShowsTheOffersTheUserCanTake() throws Exception {
        // Of the six offers, only 1 and 2 show: offer 1 carries the count of 3 set in
        // openOfferWall, and offer 2 has 0.
        TTRJSLinker linker = openOfferWall();
        assertEquals(TTRAdRefererSingleton.offerPageUrl, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(PromoHost.GAME, linker.getJsGameId());
        JSONObject offers = new JSONObject(linker.getJsData());
        assertEquals(2, offers.getJSONArray("actions").length());
        assertEquals("1", offers.getJSONArray("actions").getJSONObject(0).getString("aid"));
        assertEquals(3, offers.getJSONArray("actions").getJSONObject(0).getInt("count"));
        assertEquals("2", offers.getJSONArray("actions").getJSONObject(1).getString("aid"));
        assertEquals(0, offers.getJSONArray("actions").getJSONObject(1).getInt("count"));
        assertTrue(TTRAdRefererSingleton.getInstance().isDataValidated());
        // Destroying the wall activity clears the SDK's UI listener.
        wall.destroy();
        assertNull(TTRAdRefererSingleton.getInstance().getTTRUIListener());
    }

    @Test
    public void offerWallLoadsNoPageWhenTheUsersStateCannotBeFetched() throws Exception {
        TTRAdRefererSingleton ttr = host.init();
        // Starting and then stopping a FileServer leaves a URL where nothing listens, so the fetch
        // of the player's state fails.
        FileServer gone = new FileServer();
        System.setProperty("ttr.server.url", gone.start());
        gone.stop();
        ttr.showTTROfferWall(host.activity);
        PromoHost.idle();
        wall = Robolectric.buildActivity(TTRWebUI.class, shadowOf(host.activity).getNextStartedActivity()).setup();
        PromoHost.idle();
        // Without validated data, the wall's web view loads no URL at all.
        assertFalse(ttr.isDataValidated());
        assertNull(shadowOf((android.webkit.WebView) ((android.view.ViewGroup) wall.get().findViewById(android.R.id.content)).getChildAt(0))
                .getLastLoadedUrl());
    }

    private static Map<String, String> referrerOf(String link) throws Exception {
        // Takes everything after &referrer=, decodes it once, and splits it into keys and values.
        String referrer = URLDecoder.decode(link.substring(link.indexOf("&referrer=") + "&referrer=".length()), "UTF-8");
        return TTRUtils.splitQuery(referrer);
    }

    @Test
    public void inviteSharesAShortReferrerLinkAndInstallOpensTheOffer() throws Exception {
        TTRJSLinker linker = openOfferWall();
        page(linker, "1", "Invite", 0);
        Intent chooser = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come play Shiva and get 100 Coins", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text is the invite message followed by a short link on the local server.
        assertTrue(text, text.startsWith("Come play Shiva http://127.0.0.1:"));
        HttpURLConnection shortLink = (HttpURLConnection) new URL(text.substring(text.lastIndexOf(' ') + 1)).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be checked.
        shortLink.setInstanceFollowRedirects(false);
        assertEquals(302, shortLink.getResponseCode());
        String link = shortLink.getHeaderField("Location");
        assertTrue(link.startsWith("https://play.google.com/store/apps/details?id=com.dalsavia.games.shiva&referrer="));
        Map<String, String> referrer = referrerOf(link);
        assertEquals("TMG_INVITE", referrer.get("utm_source"));
        // bsb_r, aid and devid_r arrive encoded and gid arrives plain, matching
        // PromoHost.referrer.
        assertEquals(PromoHost.BSB, host.server.decode(referrer.get("bsb_r")));
        assertEquals("1", host.server.decode(referrer.get("aid")));
        assertEquals(PromoHost.GAME, referrer.get("gid"));
        assertTrue(host.server.decode(referrer.get("devid_r")).contains("ANDROID|" + PromoHost.ANDROID_ID));

        // Install on the same offer opens a view intent whose referrer source is TMG_INSTALL.
        page(linker, "1", "Install", 0);
        Intent install = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("TMG_INSTALL", referrerOf(install.getDataString()).get("utm_source"));
    }

    /** The offer page's call, as its script makes it. */
    private static void page(TTRJSLinker linker, String aid, String event, int quantity) {
        linker.jsFnCall(aid, event, quantity);
        PromoHost.idle();
    }

    /**
     * Formats the page's last response as "status: msg" to keep the asserts short.
     */
    private String pageStatus(TTRJSLinker linker) throws Exception {
        JSONObject message = new JSONObject(linker.getJsResponseData());
        return message.getString("status") + ": " + message.getString("msg");
    }

    @Test
    public void redeemRewardsTheGameOrTellsThePageWhy() throws Exception {
        TTRJSLinker linker = openOfferWall();
        // GetIt 500 exceeds eligibility and is refused with code 542, and the game hears a
        // failure.
        page(linker, "1", "GetIt", 500);
        assertEquals(List.of("failure"), host.rewards);
        assertEquals("failed: 542: Cannot Redeem More than eligibility.", pageStatus(linker));

        // Redeem 100 rewards the game and adds offer 1 after offer 6 in the server's rewarded
        // list.
        page(linker, "1", "Redeem", 100);
        assertEquals(List.of("failure", "success 100"), host.rewards);
        assertEquals("success: Reward Redeem Success", pageStatus(linker));
        assertEquals(List.of("6", "1"), host.server.rewarded(PromoHost.GAME, PromoHost.BSB));

        // A second Redeem of the same offer also succeeds; all three calls, GetIt included,
        // reached the redeem endpoint.
        page(linker, "1", "Redeem", 100);
        assertEquals(List.of("failure", "success 100", "success 100"), host.rewards);
        assertEquals(3, host.server.requestsTo("/api/promo/redeem").size());

        // A server that answers redeem with an empty object gives no status code, so the redeem
        // counts as failed and the page gets a generic message.
        FileServer noStatus = new FileServer();
        System.setProperty("ttr.server.url", noStatus.start());
        noStatus.files.put("/api/promo/redeem", "{}".getBytes(StandardCharsets.UTF_8));
        page(linker, "1", "Redeem", 100);
        noStatus.stop();
        assertEquals("a reply without a status code", List.of("failure", "success 100", "success 100", "failure"), host.rewards);
        assertEquals("failed: Please try later", pageStatus(linker));
    }

    /**
     * The dialog the SDK opened last must be the phone dialog.
     */
    private EnterOTPDialog phoneDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EnterOTPDialog);
        return (EnterOTPDialog) dialog;
    }

    private ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void talkTimeRedeemWaitsForTheConfirmedNumber() throws Exception {
        TTRJSLinker linker = openOfferWall();
        // Offer 2 pays in talk time, so the redeem is held and the phone dialog is shown instead
        // of a request being sent.
        page(linker, "2", "Redeem", 10);
        assertTrue(host.server.requestsTo("/api/promo/redeem").isEmpty());
        EnterOTPDialog dialog = phoneDialog();
        ((EditText) dialog.findViewById(R.id.editable_dialogbox)).setText("+91 98765 43210");
        ((Spinner) dialog.findViewById(R.id.circleSpinner)).setSelection(4);
        ((android.widget.RadioButton) dialog.findViewById(R.id.op_postpaid)).setChecked(true);
        // Confirm sends the code to the typed number reduced to digits; circle index 4 and
        // postpaid were chosen above, and the operator is left at the first entry.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("919876543210", lastSms().getDestinationAddress());
        // edited after the code went out: the number confirmed is still the one the code went to
        ((EditText) dialog.findViewById(R.id.editable_dialogbox)).setText("9123456789");
        // The SMS arrives from the number the code went to and carries the sent text, which
        // contains the code.
        PromoHost.receiveSms(host.activity, "919876543210", lastSms().getText());

        // A matching SMS dismisses the dialog and releases the held redeem.
        assertFalse(dialog.isShowing());
        PromoServer.Request redeem = host.server.requestsTo("/api/promo/redeem").get(0);
        // The server receives the number without the leading 91 that was typed, and gets IN from
        // the SIM country set in openOfferWall.
        assertEquals("9876543210", redeem.values.get("senderMSISDN"));
        assertEquals("Airtel", redeem.values.get("senderNwVendor"));
        assertEquals("Delhi NCR", redeem.values.get("senderCity"));
        assertEquals("postpaid", redeem.values.get("senderSimType"));
        assertEquals("IN", redeem.values.get("senderGeo"));
        assertEquals("success: Reward Redeem Success", pageStatus(linker));
        // A talk-time redeem is not reported to the game's listener.
        assertTrue(host.rewards.isEmpty());
    }

    private boolean numberValidated() {
        return host.activity.getSharedPreferences(TTRUtils.TTROTP_SETTINGS, 0).getBoolean(TTRUtils.TTROTP_VALID, false);
    }

    @Test
    public void cancelledPhoneCheckDropsTheRedeemThatWaitedForIt() throws Exception {
        TTRJSLinker linker = openOfferWall();
        page(linker, "2", "Redeem", 10);
        // Back cancels the phone check, and the held talk-time redeem is dropped, not sent later.
        phoneDialog().findViewById(R.id.btn_back).performClick();
        PromoHost.idle();
        page(linker, "1", "Redeem", 100);
        // Only offer 1's redeem reached the server.
        assertEquals(List.of("success 100"), host.rewards);
        assertEquals(1, host.server.requestsTo("/api/promo/redeem").size());
    }

    @Test
    public void talkTimeFailureClearsTheNumberUnlessTheOperatorWaits() throws Exception {
        TTRJSLinker linker = openOfferWall();
        // Stores an already confirmed number, so the talk-time redeem goes straight to the server.
        TTRAdRefererSingleton.getInstance().setOTPInfo(host.activity, "9876543210", "Jio", "Mumbai", true);
        page(linker, "2", "Redeem", 10);
        // Code 550 leaves the number marked valid.
        assertEquals("failed: 550: Please try later", pageStatus(linker));
        assertTrue(numberValidated());

        page(linker, "2", "Redeem", 99);
        // Code 542 clears the stored validation, and neither reply rewards the game.
        assertEquals("failed: 542: Cannot Redeem More than eligibility.", pageStatus(linker));
        assertFalse(numberValidated());
        assertTrue(host.rewards.isEmpty());
    }

    @Test
    public void phoneDialogRefusesShortNumbersAndBackCancels() throws Exception {
        // validatePhoneNum opens the dialog directly, with no redeem waiting on it.
        host.init().validatePhoneNum(host.activity);
        PromoHost.idle();
        EnterOTPDialog dialog = phoneDialog();
        ShadowSmsManager.TextSmsParams before = lastSms();
        TextView hint = (TextView) dialog.findViewById(R.id.hint_dialogbox_textview);
        // An empty field and a five-digit number both get the hint and send no SMS.
        for (String number : new String[] { "", "98765" }) {
            ((EditText) dialog.findViewById(R.id.editable_dialogbox)).setText(number);
            dialog.findViewById(R.id.btn_confirm).performClick();
            assertEquals("Enter your 10 digit mobile number", hint.getText().toString());
            assertEquals(before, lastSms());
        }
        ((EditText) dialog.findViewById(R.id.editable_dialogbox)).setText("9876543210");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // A valid number registers the receiver before the code goes out.
        assertTrue(dialog.receiverRegistered);
        // An SMS without the current code leaves the dialog open.
        PromoHost.receiveSms(host.activity, "9876543210", "Your verification code is 000000");
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_back).performClick();
        PromoHost.idle();
        assertFalse(dialog.isShowing());
        // The flag is false again after back, although the dialog itself never resets it, so it
        // was cleared outside the dialog when the check was cancelled.
        assertFalse(dialog.receiverRegistered);
        // The right code arriving after the cancel confirms nothing and sends no redeem.
        PromoHost.receiveSms(host.activity, "9876543210", lastSms().getText());
        assertFalse(numberValidated());
        assertTrue(host.server.requestsTo("/api/promo/redeem").isEmpty());
    }
}
